package com.me.rmm.ads;

import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RmmApiErrorHandling {

    private static Logger logger = Logger.getLogger("RMMLogger");

    /**
     * "Failed" for no reply, a time-out, or a JSON reply carrying errorCode or errorMsg;
     * "Success" for any other reply, an empty one included.
     */
    public static String apiResponseCheck(Long productId, Object response) {
        boolean isError = response instanceof JSONObject && (((JSONObject) response).has("errorCode") || ((JSONObject) response).has("errorMsg"));
        if (response == null || "ConnectionTimedOut".equals(response) || isError) {
            logger.log(Level.WARNING, "API call to {0} failed: {1}", new Object[]{AdsCommonUtilExtn.getProductName(productId), response});
            return "Failed";
        }
        return "Success";
    }
}
