/*
 * Builds the support-page data by calling the parent product's GET_SUPPORT_TAB API. When the reply
 * reports demo mode, host, path, server name and database details are stripped before use. Local
 * product details are then merged into the productInfo section. Build history comes straight from
 * SupportDao.
 */
package com.me.rmm.server.api.v1.service;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.server.dao.SupportDao;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class RmmSupportService {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("RMMLogger");
    private SupportDao supportDao = new SupportDao();

    /**
     * Never throws. A failed remote call is logged and yields an empty map, so callers cannot tell
     * a failure from an empty reply.
     */
    public Map getSupportPageDetails() {
        Map responseMap = new HashMap();
        JSONObject responseJSON = null;
        Long productId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            Long apiId = RestAPIUtil.getAPIId(productId, "GET_SUPPORT_TAB");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            Object response = restAPI.execute(productId, apiId, reqParams, headerProps);
            // Only a non-empty JSONObject reply is used; null, blank text or any other type leaves
            // responseMap empty.
            if (response != null && !response.toString().isEmpty() && response instanceof JSONObject) {
                responseJSON = (JSONObject) response;
                if (responseJSON.length() != 0) {
                    // getBoolean throws JSONException when isDemoMode is missing. The catch below
                    // then logs it and the map stays empty, because putAll has not run yet.
                    Boolean isDemoMode = responseJSON.getBoolean("isDemoMode");
                    if (isDemoMode) {
                        removeSensitiveInfo(responseJSON);
                    }
                    responseMap.putAll(CommonUtil.jsonObjectToMap(responseJSON));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting support tab API in the product :: " + productId, e);
        }
        // Add the local product information to the productInfo section
        responseMap.computeIfPresent("productInfo", (k, v) -> {
            // Only a map-valued productInfo is extended, and local entries overwrite remote ones
            // with the same key. When productInfo is absent, for example after a failed call,
            // nothing is added.
            if (v instanceof Map) {
                ((Map) v).putAll(RmmProductLoader.getInstance().getProductInfo());
            }
            return v;
        });

        return responseMap;
    }

    /**
     * Changes the reply in place before it is copied into the map. getJSONObject throws if
     * systemInfo or serverInfo is missing, and the caller's catch then returns an empty result.
     */
    private void removeSensitiveInfo(JSONObject responseJSON) {

        responseJSON.getJSONObject("systemInfo").remove("hostName");
        responseJSON.getJSONObject("serverInfo").remove("workingDirectory");
        responseJSON.remove("serverName");
        responseJSON.remove("databaseInfo");
    }

    public List getBuildHistory() throws Exception {
        return supportDao.getBuildHistory();
    }
}
