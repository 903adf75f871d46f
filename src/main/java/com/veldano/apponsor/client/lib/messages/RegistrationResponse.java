/*
 * Extends the common response with a registration state and a payment result, set through setters
 * or read from a JSON reply after the base fields are parsed.
 */
package com.veldano.apponsor.client.lib.messages;

import com.veldano.apponsor.client.lib.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResponse extends Response {

    private Payment payment;
    private RegistrationState registrationState;

    public RegistrationResponse() {
        super();
    }

    /**
     * The base constructor first reads sessionId, responseType, messageKey and message. getString
     * throws JSONException if registrationState or payment is absent, so both keys are required
     * here.
     */
    public RegistrationResponse(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The JSON text is matched against the enum constants through DialogHelper.findByName.
        registrationState = DialogHelper.findByName(RegistrationState.values(),
                jsonObject.getString("registrationState"));
        payment = DialogHelper.findByName(Payment.values(), jsonObject.getString("payment"));
    }

    /**
     * @return the payment
     */
    public Payment getPayment() {
        return payment;
    }

    /**
     * @return the registration state
     */
    public RegistrationState getRegistrationState() {
        return registrationState;
    }

    @Override
    public String getTitle() {
        return "Registration response";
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
     *            the registration state to set
     */
    public void setRegistrationState(RegistrationState state) {
        this.registrationState = state;
    }
}
