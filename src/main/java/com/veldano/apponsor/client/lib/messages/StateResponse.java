/*
 * Adds a state, a payment result and an online flag to the common response. Built locally from a
 * state and a payment, it fills in a fixed message text and key for that state and marks itself as
 * data. Built from a JSON reply, it reads the base fields and marks itself online.
 */
package com.veldano.apponsor.client.lib.messages;

import com.veldano.apponsor.client.lib.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StateResponse extends Response {

    private Payment payment;
    private State state;
    private boolean online;

    /**
     * A locally created response is offline; only the JSON constructor sets online to true.
     */
    public StateResponse() {
        this.online = false;
    }

    /**
     * @param state
     *            the registration state
     * @param payment
     *            the payment
     */
    public StateResponse(State state, Payment payment) {
        super();
        setState(state);
        setPayment(payment);
        // Switching on a null state throws NullPointerException. Each constant gets a fallback
        // text and a resource key, so getResourceStringMessage can localize the message.
        switch (state) {
            case UNKNOWN:
                setMessage("Your registration state is unknown. Please register first");
                setMessageKey("state.response.state.unknown");
                break;
            case REGISTERED:
                setMessage("You are registered.");
                setMessageKey("state.response.state.registered");
                break;
            case BLOCKED:
                setMessage("Your email address or in combination with your device is blocked by apponsor. Registration is impossible.");
                setMessageKey("state.response.state.blocked");
                break;
            case EXPIRED:
                setMessage("Your registration state is expired. Please register");
                setMessageKey("state.response.state.expired");
                break;
            default:
                break;
        }
        // The response type is set to DATA for every state, because the base no-argument
        // constructor leaves it null.
        setResponseType(ResponseType.DATA);
    }

    public StateResponse(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Unlike in the registration reply, state and payment are optional here, and a missing key
        // leaves that field null.
        if (jsonObject.has("state")) {
            setState(DialogHelper.findByName(State.values(), jsonObject.getString("state")));
        }
        if (jsonObject.has("payment")) {
            setPayment(DialogHelper.findByName(Payment.values(),
                    jsonObject.getString("payment")));
        }
        setOnline(true);
    }

    /**
     * @return the payment
     */
    public Payment getPayment() {
        return payment;
    }

    /**
     * @return the state
     */
    public State getState() {
        return state;
    }

    @Override
    public String getTitle() {
        return "State response";
    }

    /**
     * @return the online
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * @param online
     *            the online to set
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * @param payment
     *            the payment to set
     */
    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(State state) {
        this.state = state;
    }

}
