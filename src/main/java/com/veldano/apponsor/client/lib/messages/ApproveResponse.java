/*
 * Builds a response locally from the user's choice, setting a fixed English message and message
 * key for yes or for no. This lets the approve result reach the listener as the same Response type
 * that server answers use.
 */
package com.veldano.apponsor.client.lib.messages;

/**
 * The answer of the user on the registration screen, built locally without a server reply.
 */
public class ApproveResponse extends Response {

    private boolean approved;

    /**
     * @param approved
     *            True if the user approved the registration.
     */
    public ApproveResponse(boolean approved) {
        super();
        this.approved = approved;
        if (approved) {
            setMessage("You approved the registration.");
            setMessageKey("apponsor.messages.response.approve.yes");
        } else {
            setMessage("You did not approve the registration.");
            setMessageKey("apponsor.messages.response.approve.no");
        }
        // The type is DATA in both cases, so a decline is not marked as an error response.
        setResponseType(ResponseType.DATA);
    }

    /**
     * @return True if the user approved the registration.
     */
    public boolean isApproved() {
        return approved;
    }

    @Override
    public String getTitle() {
        return "Approve response";
    }
}
