package com.me.rmm.dc;

import com.me.dc.common.api.utils.DCAPIException;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class DcApiErrorHandling {

    /**
     * Throws the parent product's error as a DCAPIException when the reply is a JSON object
     * with errorCode or errorMsg. Any other reply returns normally.
     */
    public static void throwAPIException(Object response) throws DCAPIException {
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            if (json.has("errorCode") || json.has("errorMsg")) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, json.optLong("errorCode", 60000L), json.optString("errorMsg", "Error in the parent product"));
            }
        }
    }
}
