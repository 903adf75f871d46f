/*
 * Holds a message text and a message key, both set only through the setters, and turns the key
 * into a localized string from an Android context. If no string resource is found, it falls back
 * to the plain text.
 */
package com.veldano.apponsor.client.lib.messages;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.DialogHelper;

public class GenericMessage implements Message {

    /** The message. */
    private String message;

    /** The message key. */
    private String messageKey;
    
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
            // Context.getString throws Resources.NotFoundException when the id has no string, and
            // the catch turns that into the plain message. Both fields stay null until their
            // setters run.
            resourceMessage = context.getString(DialogHelper.getResourceId(getMessageKey()));
        } catch (Resources.NotFoundException resourceException) {
            return getMessage();
        }
        return resourceMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
