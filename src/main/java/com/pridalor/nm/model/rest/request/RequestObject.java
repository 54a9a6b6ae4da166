/*
 * Pairs an already built message envelope with its int request code; both are fixed when the
 * object is constructed.
 */
package com.pridalor.nm.model.rest.request;

import org.json.JSONObject;

/**
 * One request to the API: the envelope that a message builder made, and its request code.
 */
public class RequestObject {

    private final JSONObject message;
    private final int code;

    public RequestObject(JSONObject message, int code) {
        this.message = message;
        this.code = code;
    }

    public JSONObject getMessage() {
        return(message);
    }

    /**
     * Returns the code given to the constructor, even though the getter's name differs from the
     * field's.
     */
    public int getMessageType() {
        return(code);
    }
}
