package com.veldano.apponsor.client.lib.messages;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veldano.apponsor.client.lib.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for server responses. The message key picks a localized string and the message is the
 * fallback text. Subclasses supply getTitle.
 */
public abstract class Response implements Message {

    private String sessionId;
    private ResponseType responseType;

    /** The message. */
    private String message;

    /** The message key. */
    private String messageKey;

    /**
     * Leaves every field null, for responses built locally instead of parsed.
     */
    public Response() {
    }

    /**
     * All four keys are required. getString throws JSONException when any of them is missing, so
     * every subclass that calls super(jsonObject) fails on the same keys.
     */
    public Response(final JSONObject jsonObj) throws JSONException {
        setSessionId(jsonObj.getString("sessionId"));
        setResponseType(DialogHelper.findByName(ResponseType.values(),
                jsonObj.getString("responseType")));
        setMessageKey(jsonObj.getString("messageKey"));
        setMessage(jsonObj.getString("message"));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessageKey() {
        return this.messageKey;
    }

    public String getResourceStringMessage(final Context context) {
        final String resourceMessage;
        try {
            resourceMessage = context.getString(DialogHelper.getResourceId(getMessageKey()));
        } catch (Resources.NotFoundException resourceException) {
            // Only this message type logs before falling back to the plain message.
            Log.e("Response", "No resource string found returning default message: "
                    + getMessage());
            return getMessage();
        }
        return resourceMessage;
    }

    /**
     * @return the responseType
     */
    public ResponseType getResponseType() {
        return responseType;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the title of the response
     * 
     * @return The title of the message.
     */
    public abstract String getTitle();

    /**
     * Updates the message.
     * 
     * @param message
     *            The message.
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Updates the message key.
     * 
     * @param messageKey
     *            The message key.
     */
    public void setMessageKey(final String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * @param responseType
     *            the responseType to set
     */
    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
