/*
 * Saves SAML settings by forwarding the caller's details to the parent product's
 * SAVE_SAML_SETTINGS API, but only when secure-only communication is already in effect. It refuses
 * the request while insecure communication is still allowed or while a restart to apply it is
 * pending. A failed remote reply becomes a DCAPIException that carries the remote error code, the
 * message and, when present, a reference URI.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class SamlSettingsService {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("RMMLogger");

    /**
     * The checks run in order: insecure access first, then the pending restart. A server that
     * still allows insecure communication gets the https_required key even when the restart flag
     * is also set.
     */
    public Map<String, Object> rmmSaveSamlSettings(HttpServletRequest request, Map samlDetails) throws DCAPIException {

        Map<String, Object> returnMap = new HashMap<>();
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            // Reads the JVM system property showInsecureCommRestartMsg; an unset property or any
            // text other than true parses to false.
            Boolean isHTTPSRestartRequired = Boolean.parseBoolean(System.getProperty("showInsecureCommRestartMsg"));
            if (!EnforceSecurePortUtil.isInsecureCommDisabled()) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, 1112011L, "rmm.admin.https_required");
            }
            if (isHTTPSRestartRequired) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, 1112011L, "rmm.admin.https_restart");
            }
            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            reqParams.putAll(samlDetails);

            Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_SAML_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true);

            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            
            // A null check result is handled the same as Failed; any other value counts as
            // success.
            if (responseCheck == null || responseCheck.equals("Failed")) {
                JSONObject jsonObject = (JSONObject) responseJSON;
                logger.log(Level.SEVERE, "Error in SAML update :: {0}", jsonObject);
                if (jsonObject.has("referenceURI")) {
                    // errorCode defaults to 1112011 and errorMsg to a generic text when the reply
                    // omits them. A reply that is not a JSONObject fails the cast and ends in the
                    // generic catch.
                    throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.getString("referenceURI"), jsonObject.optLong("errorCode", 1112011), jsonObject.optString("errorMsg", "Error in saving SAML settings for the parent product"));
                }
                throw new DCAPIException(Response.Status.BAD_REQUEST, jsonObject.optLong("errorCode", 1112011), jsonObject.optString("errorMsg", "Error in saving SAML settings for the parent product"));
            }
            // On success the whole remote reply is returned as a map.
            returnMap = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
        } catch (DCAPIException dce) {
            throw dce;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in saving SAML settings for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
            // The wrapped error carries the cause's localized message, and the log names the
            // parent product.
            throw new DCAPIException(1112011L, "Error", "Error in saving SAML settings for the parent product", e.getLocalizedMessage());
        }
        return returnMap;
    }

}
