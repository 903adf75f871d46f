package com.veldano.apponsor.client.lib.exceptions;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.DialogHelper;

/**
 * The permission is kept separately so that it can be formatted into the localized text.
 */
public class MissingPermissionException extends MessageException {

    private String permission;

    /**
     * Constructor
     * 
     * @param permission The missing permission of the application.
     */
    public MissingPermissionException(final String permission) {
        super("The app needs the permission %1$s", "com.veldano.apponsor.exception.missing.permission");
        this.permission = permission;
    }

    /**
     * Constructor
     * @param permission The missing permission of the application.
     * @param cause The cause.
     */
    public MissingPermissionException(final String permission, final Throwable cause) {
        super("The app needs the permission %1$s", "com.veldano.apponsor.exception.missing.permission", cause);
        this.permission = permission;
    }

    @Override
    public String getResourceStringMessage(final Context context) {
        final String resourceMessage;
        try {
            // The permission is passed as a format argument, which fills the %1$s placeholder of
            // the resource string.
            resourceMessage = context.getString(DialogHelper.getResourceId(getMessageKey()),
                    permission);
        } catch (Resources.NotFoundException resourceException) {
            // The fallback is formatted with the permission as well.
            return String.format(getMessage(), permission);
        }
        return resourceMessage;
    }
}
