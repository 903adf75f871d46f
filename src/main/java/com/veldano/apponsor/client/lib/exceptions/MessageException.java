package com.veldano.apponsor.client.lib.exceptions;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.DialogHelper;
import com.veldano.apponsor.client.lib.messages.Message;

/**
 * Exception, holding both, an exception message key and an exception message.
 * 
 * The message key is used to look up a localized resource string; the message is
 * used as fallback when no such resource exists.
 */
public abstract class MessageException extends Exception implements Message {

    /**
     * getMessage is overridden to return this field, so setMessage changes what callers read,
     * while the detail message handed to the Throwable constructor stays as it was.
     */
    private String message;
    private String messageKey;

    public MessageException(final String message, final String messageKey) {
        super(message);
        setMessage(message);
        setMessageKey(messageKey);
    }

    public MessageException(final String message, final String messageKey, final Throwable cause) {
        super(message, cause);
        setMessage(message);
        setMessageKey(messageKey);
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
    
    /**
     * Returns the localized message for the message key, or the default message if no
     * resource string exists.
     */
    public String getResourceStringMessage(final Context context) {
        final String resourceMessage;
        try {
            resourceMessage = context.getString(DialogHelper.getResourceId(getMessageKey()));
        } catch (Resources.NotFoundException resourceException) {
            return getMessage();
        }
        return resourceMessage;
    }
    
    /**
     * Updates the message.
     * @param message The message.
     */
    public void setMessage(final String message) {
        this.message = message;
    }
    
    /**
     * Updates the message key.
     * @param messageKey The message key.
     */
    public void setMessageKey(final String messageKey) {
        this.messageKey = messageKey;
    }
}
