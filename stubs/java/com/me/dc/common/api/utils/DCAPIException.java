// Stand-in for the parent product's API error, with optional message arguments and reference URI.
package com.me.dc.common.api.utils;

import com.me.ems.framework.common.api.utils.APIException;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class DCAPIException extends APIException {
    private final String referenceURI;
    private final String[] args;

    public DCAPIException(Response.Status status, String referenceURI, Long errorCode, String errorMsg) {
        super(status, String.valueOf(errorCode), errorMsg);
        this.referenceURI = referenceURI;
        this.args = new String[0];
    }

    public DCAPIException(Response.Status status, Long errorCode, String errorMsg, String... args) {
        super(status, String.valueOf(errorCode), errorMsg);
        this.referenceURI = null;
        this.args = args;
    }

    public DCAPIException(Long errorCode, String errorMsg, String... args) {
        this(Response.Status.INTERNAL_SERVER_ERROR, errorCode, errorMsg, args);
    }

    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject().put("referenceURI", referenceURI).put("args", args);
    }
}
