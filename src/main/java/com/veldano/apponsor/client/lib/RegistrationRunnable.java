/*
 * Performs one registration call against the service and reports its outcome to the manager that
 * created it as a single register-tagged event. It reads the manager's shared state (whether the
 * register button was hit, the chosen sponsor, locale, package name) and its preferences, and
 * checks preconditions in a fixed order before any network use. Server answers pass an error check
 * and are stored into preferences. They are then mapped: failed and invalid states become
 * exceptions, and all other states go out as the response itself. Message exceptions raised on the
 * way are caught and dispatched as events rather than thrown from run.
 */
package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidRegistrationException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.NoActiveSessionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationFailedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationNotApprovedException;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.service.ApponsorService;

final class RegistrationRunnable implements Runnable {
    /**
     * Both the source of the state read here and the receiver of the resulting event; run
     * dereferences it first, so it must not be null.
     */
    private ApponsorManager manager;

    RegistrationRunnable(ApponsorManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Fetched up front because both the session lookup and storing the response state use the
        // same preferences.
        SharedPreferences prefs = ApponsorManager.getPreferences(this.manager);
        // Approval is checked before the sponsor, so a user who never hit register gets the
        // not-approved error even when no sponsor is chosen either.
        if (!this.manager.registerButtonHit) {
            this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new RegistrationNotApprovedException()));
        } else if (this.manager.sponsor == null) {
            this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new NoSponsorSelectedException()));
        } else {
            try {
                // A failed connection check throws a MessageException that the outer catch turns
                // into an event, so no request is attempted.
                ApponsorManager.checkConnection(this.manager, this.manager.locale);
                String sessionId = ApponsorManager.getValidSessionId(prefs);
                // Null and empty session ids are both treated as no session, and the request is
                // not sent.
                if (sessionId == null || sessionId.length() <= 0) {
                    this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new NoActiveSessionException()));
                } else {
                    ApponsorService endpoint = this.manager.getEndpoint();
                    RegistrationResponse response;
                    try {
                        // Sends the locale as text, a fixed version literal, the platform string,
                        // the package name, the session id, and the sponsor's id with its encoded
                        // profile; the sponsor was checked non-null above.
                        response = endpoint.register(this.manager.locale.toString(), "0.1.8b", ApponsorConstants.PLATFORM_VERSION, this.manager.packageName, sessionId, this.manager.sponsor.getSponsorId(), this.manager.sponsor.getSponsorProfile().getEncoded());
                        try {
                            // Runs before storing, so a response flagged as an error leaves the
                            // saved state untouched and is dispatched as the thrown exception
                            // instead.
                            ApponsorManager.checkErrorResponse(response);
                            // Stored before the switch, so FAILED and INVALID answers also update
                            // the saved state.
                            ApponsorManager.storeResponseState(this.manager, response, prefs);
                            switch (response.getRegistrationState()) {
                                case FAILED:
                                    // The server's message and message key travel inside the
                                    // exception so listeners can show them.
                                    this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new RegistrationFailedException(response.getMessage(), response.getMessageKey())));
                                    return;
                                case INVALID:
                                    this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new InvalidRegistrationException(response.getMessage(), response.getMessageKey())));
                                    return;
                                // Any other registration state counts as a normal answer, and the
                                // whole response is handed to listeners.
                                default:
                                    this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, response));
                                    return;
                            }
                        } catch (ErrorResponseException e) {
                            this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
                            return;
                        }
                    } catch (DoRequestException e) {
                        // A failed request is reported as the service being unavailable, with the
                        // cause kept inside.
                        this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new ApponsorServiceNotAvailableException(e)));
                    } catch (MessageException e) {
                        this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
                    }
                }
            } catch (MessageException e) {
                // Catches failures from the connection check and the other steps before the
                // request.
                this.manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
            }
        }
    }
}
