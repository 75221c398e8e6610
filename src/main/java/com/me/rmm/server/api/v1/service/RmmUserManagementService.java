/*
 * Reads and writes password policy and user account lockout policy through two pairs of
 * parent-product REST APIs, renaming fields between this API's names and the remote ones. Reading
 * calls GET_PASSWORD_POLICY and then GET_USER_ACCOUNT_POLICY and merges selected fields into one
 * map. Saving calls SAVE_PASSWORD_POLICY and then SAVE_USER_ACCOUNT_POLICY with bodies that add
 * fixed values for fields the caller cannot set. Failures surface as APIException with status 500.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RmmUserManagementService {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("RMMLogger");

    /**
     * The attributes in this method are mapped between the DC API and the
     * corresponding ADS API attributes.
     *
     * @throws com.me.ems.framework.common.api.utils.APIException
     */
    public Map getPolicyDetails() throws APIException{
        // The account policy call runs only if the password policy call succeeds. Either failure
        // throws and discards the fields already gathered.
        try {
            Map<String, Object> responseMap = new HashMap<>();
            RestAPI restAPI = new RestAPI();
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "GET_PASSWORD_POLICY");
            Properties headers = RestAPIUtil.getAPIHeaders(apiId);
            Object response = restAPI.execute(parentProductId, apiId, new Properties(), headers);
            // The result of apiResponseCheck is compared with Success ignoring case.
            boolean check = (RmmApiErrorHandling.apiResponseCheck(parentProductId, response)).equalsIgnoreCase("Success");
            if (!check) {
                logger.log(Level.SEVERE, "Error while fetching password policy details - {0}", response);
                throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in getting Password Policy");
            }
            // Only four password fields are copied and other reply fields are dropped. A key
            // missing from the reply gives a null value in the result.
            Map apiResponse = CommonUtil.jsonObjectToMap((JSONObject) response);
            responseMap.put("loginNameUsageRestricted", apiResponse.get("loginNameUsageRestricted"));
            responseMap.put("minimumLength", apiResponse.get("minimumLength"));
            responseMap.put("preventReuseFor", apiResponse.get("preventReuseFor"));
            responseMap.put("loginRestrictionEnabled", apiResponse.get("loginRestrictionEnabled"));
            apiId = RestAPIUtil.getAPIId(parentProductId, "GET_USER_ACCOUNT_POLICY");
            headers = RestAPIUtil.getAPIHeaders(apiId);
            response = restAPI.execute(parentProductId, apiId, new Properties(), headers);
            check = (RmmApiErrorHandling.apiResponseCheck(parentProductId, response)).equalsIgnoreCase("Success");
            if (!check) {
                logger.log(Level.SEVERE, "Error while fetching password policy details - {0}", response);
                throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in getting User Account policy");
            }
            Map accountPolicyResponse = CommonUtil.jsonObjectToMap((JSONObject) response);
            // Renames lockoutDuration to lockPeriod and invalidAttemptsCount to badAttemptCount,
            // the reverse of constructUserAccountPolicyApiBody.
            responseMap.put("lockPeriod", accountPolicyResponse.get("lockoutDuration"));
            responseMap.put("badAttemptCount", accountPolicyResponse.get("invalidAttemptsCount"));
            return responseMap;
        } catch (APIException ex) {
            throw ex;
        } catch (Exception e) {
            // Any other failure, such as a ClassCastException when a reply is not a JSONObject, is
            // reported with this one generic message.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in getting Policy details");
        }
    }

    /**
     * The attributes in this method are mapped between the DC API and the
     * corresponding ADS API attributes.
     *
     * @throws com.me.ems.framework.common.api.utils.APIException
     */
    public Response savePolicyDetails(Map policyDetails) throws APIException {
        // The two saves are separate calls. If the account policy save fails, the password policy
        // already sent stays saved. The subscriber sync in finally runs in every case.
        try {
            RestAPI restAPI = new RestAPI();
            Long parentProductId = AdsCommonUtilExtn.getParentProductId();
            logger.log(Level.INFO, "Calling DC save Password policy method");
            Long apiID = RestAPIUtil.getAPIId(parentProductId, "SAVE_PASSWORD_POLICY");
            Properties headers = RestAPIUtil.getAPIHeaders(apiID);
            Object response = restAPI.execute(parentProductId, apiID, null, constructPasswordPolicyApiBody(policyDetails), headers, true);
            // Success is an empty String reply. Other text throws the APIException below, and a
            // non-String reply fails the cast and ends in the generic error.
            boolean respCheck = ((String) response).isEmpty();
            if (!respCheck) {
                logger.log(Level.SEVERE, "Error when saving DC Password policy API. Response - {0}", new Object[]{response});
                throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in saving Password Policy");
            }
            logger.log(Level.INFO, "Calling DC save User Account policy method");
            apiID = RestAPIUtil.getAPIId(parentProductId, "SAVE_USER_ACCOUNT_POLICY");
            headers = RestAPIUtil.getAPIHeaders(apiID);
            response = restAPI.execute(parentProductId, apiID, null, constructUserAccountPolicyApiBody(policyDetails), headers, true);
            respCheck = ((String) response).isEmpty();
            if (!respCheck) {
                logger.log(Level.SEVERE, "Error when saving DC Password policy API. Response - {0}", new Object[]{response});
                throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in saving User account policy details");
            }
            // 202 Accepted is returned only after both saves came back empty.
            return Response.accepted().build();
        } catch (APIException ex) {
            throw ex;
        } catch (Exception e) {
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "600000L", "Error in saving Policy details");
        } finally {
            RmmDbSyncUtil.dbSyncWithSubscribers();
        }
    }

    /**
     * Copies the four caller-set fields and adds fixed ones: minimumSpecialChars 1,
     * complexPasswordEnabled true, and passwordExpireAfter 0 with passwordExpireConfigure false,
     * so every save sends these same values. Properties rejects null values, so a caller map
     * missing any of the four keys makes put throw and the save ends in the generic error.
     */
    private Properties constructPasswordPolicyApiBody(Map policyDetails) {
        Properties passPolicy = new Properties();
        passPolicy.put("minimumLength", policyDetails.get("minimumLength"));
        passPolicy.put("preventReuseFor", policyDetails.get("preventReuseFor"));
        passPolicy.put("loginRestrictionEnabled", policyDetails.get("loginRestrictionEnabled"));
        passPolicy.put("loginNameUsageRestricted", policyDetails.get("loginNameUsageRestricted"));
        passPolicy.put("minimumSpecialChars", 1);
        passPolicy.put("complexPasswordEnabled", true);
        passPolicy.put("passwordExpireAfter", 0);
        passPolicy.put("passwordExpireConfigure", false);
        return passPolicy;
    }

    /**
     * Maps lockPeriod and badAttemptCount to the remote names and adds fixed values: actionType 1,
     * inactiveAfter 0 with its configure flag false, configurable session expiry of 120, and
     * hideLoginDomainList false. A missing lockPeriod or badAttemptCount makes put throw, because
     * Properties rejects null values.
     */
    private Properties constructUserAccountPolicyApiBody(Map policyDetails) {
        Properties uacPolicy = new Properties();
        uacPolicy.put("lockoutDuration", policyDetails.get("lockPeriod"));
        uacPolicy.put("invalidAttemptsCount", policyDetails.get("badAttemptCount"));
        uacPolicy.put("actionType", 1);
        uacPolicy.put("inactiveAfter", 0);
        uacPolicy.put("inactiveAfterConfigure", false);
        uacPolicy.put("isSessionExpiryConfigurable", true);
        uacPolicy.put("hideLoginDomainList", false);
        uacPolicy.put("sessionExpiry", 120);
        return uacPolicy;
    }

}
