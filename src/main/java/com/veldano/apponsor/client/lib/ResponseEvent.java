/*
 * Carries the result of one manager operation to listeners: the operation code, whether it ended
 * in a response or an exception, and that payload. Each payload constructor sets the type to
 * match. The no-argument constructor leaves the method undefined and the type null until setters
 * fill them.
 */
package com.veldano.apponsor.client.lib;

import com.veldano.apponsor.client.lib.messages.Response;

public class ResponseEvent {
    /**
     * Codes for the operation that produced the event; METHOD_REGISTER, for example, tags every
     * event sent by the registration runnable.
     */
    public static final int METHOD_READ_STATE = 0;
    public static final int METHOD_FIND_SPONSOR = 1;
    public static final int METHOD_APPROVE = 2;
    public static final int METHOD_REGISTER = 3;
    public static final int METHOD_UNDEFINED = -1;
    private int method = METHOD_UNDEFINED;
    private ResponseEventType eventType;
    private Response response;
    private Exception exception;

    public ResponseEvent() {
    }

    public ResponseEvent(int method, Response response) {
        this.eventType = ResponseEventType.RESPONSE;
        this.method = method;
        this.response = response;
    }

    public ResponseEvent(int method, Exception exception) {
        this.eventType = ResponseEventType.EXCEPTION;
        this.method = method;
        this.exception = exception;
    }

    public ResponseEventType getEventType() {
        return this.eventType;
    }

    public Exception getException() {
        return this.exception;
    }

    public int getMethod() {
        return this.method;
    }

    public Response getResponse() {
        return this.response;
    }

    public void setEventType(ResponseEventType eventType) {
        this.eventType = eventType;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
