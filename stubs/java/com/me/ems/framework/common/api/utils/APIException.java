// Stand-in for the host's API error: a JAX-RS error reply with a JSON body of code and message.
package com.me.ems.framework.common.api.utils;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class APIException extends WebApplicationException {
    private final String errorCode;

    public APIException(Response.Status status, String errorCode, String errorMsg) {
        super(errorMsg, status);
        this.errorCode = errorCode;
    }

    public JSONObject toJSONObject() {
        return new JSONObject().put("errorCode", errorCode).put("errorMsg", getMessage());
    }

    @Override
    public Response getResponse() {
        return Response.fromResponse(super.getResponse()).entity(toJSONObject().toString()).type(MediaType.APPLICATION_JSON).build();
    }
}
