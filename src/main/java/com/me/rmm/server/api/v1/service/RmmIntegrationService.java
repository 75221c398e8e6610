/*
 * Forwards integration settings reads and writes to REST APIs of the parent product, looked up by
 * key names, and turns their replies or failures into DCAPIException. Each method resolves the
 * parent product id and an API id for a named key, builds request Properties and usually headers
 * for that id, runs RestAPI.execute, and passes the reply through checkResponse or
 * RmmApiErrorHandling. The two update methods and the reset method call
 * RmmDbSyncUtil.dbSyncWithSubscribers in a finally block, so the sync runs whether the call
 * succeeds or throws. Feature settings are split between the remote reply and a local settings
 * store under OPM_SDP_SETTINGS.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RmmIntegrationService {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("RMMLogger");

    /**
     * Sends every entry of postData to the VALIDATE_SDP_MSP API and returns the reply as a map. A
     * DCAPIException from the checks is logged and rethrown as is, while any other failure becomes
     * a 500 with a connection-failure code.
     */
    public Map<String, Object> updateApplicationSettings(Map postData) throws DCAPIException {
        try {
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            // Properties is a Hashtable, so a null key or value in postData makes putAll throw
            // NullPointerException, which ends in the generic internal error below.
            reqParams.putAll(postData);
            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "VALIDATE_SDP_MSP");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            Object response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true);
            checkResponse(response);
            // checkResponse lets through only a JSONObject, so this cast only sees JSONObject
            // replies.
            return ((JSONObject) response).toMap();
        } catch (DCAPIException ex) {
            logger.log(Level.SEVERE, "Error updating UEM-SDP integration application settings", ex);
            throw ex;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error updating UEM-SDP integration application settings", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.CONNECTION_FAILURE, "dc.rest.api_internal_error");
        } finally {
            // Runs after the normal return and after either catch, so subscribers are synced even
            // when the update fails.
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
    }

    /**
     * Returns the remote flags from GET_SDP_FEATURES under uemFeatures and the locally stored
     * OPM_SDP_SETTINGS map under opmFeatures. Unlike the other calls here, it sends empty headers
     * and makes no subscriber sync.
     */
    public JSONObject getAppFeatureSettings() throws DCAPIException {

        try {
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "GET_SDP_FEATURES");
            Object uemResponse = restAPI.execute(parentProductId, apiId, new Properties(), new Properties());

            // Any result other than Success logs the reply's errorMsg and hands the reply to
            // DcApiErrorHandling to raise the matching exception. If errorMsg is absent, getString
            // throws JSONException, which the generic catch turns into a 500.
            if (RmmApiErrorHandling.apiResponseCheck(parentProductId, uemResponse) != "Success") {
                logger.log(Level.SEVERE, ((JSONObject) uemResponse).getString("errorMsg"));
                DcApiErrorHandling.throwAPIException(uemResponse);
            }

            JSONObject response = new JSONObject();
            response.put("uemFeatures", uemResponse);
            response.put("opmFeatures", RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));
            return response;
        } catch (DCAPIException e) {
            // Rethrown unchanged so the status and code chosen by the error handling are not
            // replaced by the generic internal error below.
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error getting application features", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.CONNECTION_FAILURE, "dc.rest.api_internal_error");
        }
    }

    /**
     * Expects postData to hold a uemFeatures map and an opmFeatures map; a missing uemFeatures map
     * causes a NullPointerException that ends as the generic internal error. The local
     * OPM_SDP_SETTINGS are written only after the remote save passes, so a rejected remote save
     * leaves them unchanged.
     */
    public String updateAppFeatureSettings(Map postData) throws DCAPIException {
        try {
            Map uemFeatures = (Map) postData.get("uemFeatures");
            // Forces templateEnabled to false whatever the caller sent; this changes the nested
            // map inside the caller's postData.
            uemFeatures.put("templateEnabled", false);

            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            reqParams.putAll(uemFeatures);
            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_SDP_FEATURES");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            String response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true).toString();
            // An empty reply counts as success and skips the check. A non-empty reply reaches
            // checkResponse as a String, never a JSONObject, so the exact text ConnectionTimedOut
            // gives a 504 and any other text gives a 500.
            if (!response.isEmpty()) {
                checkResponse(response);
            }
            RMMSettingsUtil.addOrUpdateSettings("OPM_SDP_SETTINGS", (Map) postData.get("opmFeatures"));
            return response;

        } catch (DCAPIException e) {
            throw e;
        } catch (Exception ex) {

            logger.log(Level.SEVERE, ex.getLocalizedMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.CONNECTION_FAILURE, "Internal Error occurred, please refer logs");
        } finally {
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
    }

    /**
     * Sends postData to RESET_SDP_SETTINGS. It succeeds only on an empty reply and returns that
     * empty string. Any non-empty text is rejected by checkResponse.
     */
    public String resetAppSettings(Map postData) throws DCAPIException {
        String response = null;
        try {
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Properties reqParams = new Properties();
            reqParams.putAll(postData);
            RestAPI restAPI = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "RESET_SDP_SETTINGS");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            response = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true).toString();
            if (!response.isEmpty()) {
                checkResponse(response);
            }
            return response;
        } catch (DCAPIException e) {
            logger.log(Level.SEVERE, "Error resetting integration settings", e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error resetting integration settings", e.getLocalizedMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.CONNECTION_FAILURE, "Internal Error occurred, please refer logs");
        } finally {
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
    }

    /**
     * Classifies a reply. A JSONObject passes unless it has both errorCode and errorMsg, in which
     * case DcApiErrorHandling raises the mapped exception; an object with only one of the two keys
     * passes. The exact string ConnectionTimedOut becomes 504 Gateway Timeout, and any other value
     * becomes 500.
     */
    private void checkResponse(Object response) throws Exception {
        if (response instanceof JSONObject) {
            if (((JSONObject) response).has("errorCode") && ((JSONObject) response).has("errorMsg")) {
                logger.log(Level.SEVERE, ((JSONObject) response).getString("errorMsg"));
                DcApiErrorHandling.throwAPIException(response);
            }
        } else if (response.equals("ConnectionTimedOut")) {
            logger.log(Level.SEVERE, "Error updating Application settings, Timed out exception");
            throw new DCAPIException(Response.Status.GATEWAY_TIMEOUT, DCAPIErrorCodes.CONNECTION_FAILURE, "desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_MSP");

        } else {
            logger.log(Level.SEVERE, "Error updating Application settings");
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "dc.rest.api_internal_error");
        }
    }
}
