/*
 * Gathers NAT settings from every integrated product over REST and merges them into one map, then
 * adds two flags: one saying whether NAT for the secure gateway is set up, which holds when the
 * management HTTPS port equals the monitoring port, and one saying whether a forwarding server is
 * configured. Saving runs in a fixed order: it checks the input and, when needed, the add-on
 * licence, then sends the settings to the parent product and stores the NAT address and monitoring
 * port in a local table. After that it syncs the database with subscribers and, unless a
 * third-party SSL certificate is installed, distributes the certificate.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSynchronizer;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.security.securegatewayserver.core.SecureGatewayServerLicenseUtils;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.util.CertificateUtil;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RmmConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class NatSettingsService {

	private static Logger logger = Logger.getLogger("RMMLogger");

	public Map<Object, List> getRmmNatSettings() {
		Map<Object, List> natSettings = new HashMap<>();
		// Each product ID found here is queried separately, so the result depends on every
		// integrated product.
		Map<Long, Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
		Set<Long> productIds = productIdTagNames.keySet();
		for(Long productId : productIds) {
			try {
				RestAPI restAPI = new RestAPI();
				Properties reqParams = new Properties();
				Long apiId = RestAPIUtil.getAPIId(productId, "GET_NAT_SETTINGS");
				Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
				// An empty request-parameter set is sent, since the GET takes no input.
				Object responseJSON = restAPI.execute(productId, apiId, reqParams, headerProps);
				// A null response, an empty text response or a non-JSON response is skipped, and
				// that product adds nothing to the map.
				if(responseJSON != null && !responseJSON.toString().isEmpty() &&  responseJSON instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) responseJSON;
					if(jsonObject.length() != 0) {
						// putAll lets a later product overwrite a key of the same name returned by
						// an earlier one.
						natSettings.putAll(CommonUtil.jsonObjectToMap(jsonObject));						
					}
				}
			} catch (Exception e) {
				// A failure for one product is only logged, so the loop goes on with the remaining
				// products.
				logger.log(Level.SEVERE, "Error in getting NAT settings for product :: " + AdsCommonUtilExtn.getProductName(productId), e);
			}
		}
		String fwsConfigured = SyMUtil.getSyMParameter("forwarding_server_config");
		HashMap sgsMap = new HashMap();
		// If no product returned natHttpsPort, String.valueOf turns the null into the text "null"
		// rather than throwing.
		String natHttpsPort = String.valueOf(natSettings.get("natHttpsPort"));
		sgsMap.put("isNatForSgsConfigured",false);
		if(natSettings.containsKey("natport")) {
			String natMonPort = String.valueOf(natSettings.get("natport"));
			// For example, natHttpsPort 8443 and natport 8443 match, so the flag becomes true,
			// while 8443 against 9443 leaves it false.
			if(natHttpsPort.equalsIgnoreCase(natMonPort)) {
				sgsMap.put("isNatForSgsConfigured",true);
			}
		}
		// A null or any value other than "true" (in any case) counts as not configured.
		if(fwsConfigured != null && fwsConfigured.equalsIgnoreCase("true")) {
			sgsMap.put("isForwardingServerConfigured",true);
		}else{
			sgsMap.put("isForwardingServerConfigured",false);
		}
		// The flags are merged last, so they replace any same-named keys that came from the
		// products.
		natSettings.putAll(sgsMap);
		return natSettings;
	}

	public Map<String, Object> rmmSaveNatSettings(HttpServletRequest request, Map natDetails) throws APIException {
		logger.log(Level.INFO, "Updating RMM NAT Settings");
		Map<String, Object> returnMap = new HashMap<>();
		Long parentProductId = AdsCommonUtilExtn.getParentProductId();
		Map dcHost = new HashMap();
		Map opmHost = new HashMap();
		Object natMonitoringHttpsPort = null;
		String natAddress = (String) natDetails.get("natAddress");
		Object natMgmtHttpsPort = natDetails.get("natHttpsPort");
		try {
			
			// Without natMonitoringHttpsPort the monitoring port stays null, and null is what gets
			// logged and stored in the local table.
			if (natDetails.containsKey("natMonitoringHttpsPort")) {
				natMonitoringHttpsPort = natDetails.get("natMonitoringHttpsPort");
				if(natDetails.containsKey("isNatForSgsConfigured") && natDetails.containsKey("natHttpsPort")) {
					// The cast expects a Boolean, and any other type throws ClassCastException,
					// which the generic catch below turns into a 500 error.
					if ((boolean)natDetails.get("isNatForSgsConfigured")) {

                        String fs_license_valid = SyMUtil.getSyMParameter("fs_license_valid");
                        // The request passes if any one holds: forwarding server enabled in the
                        // licence, fs_license_valid set to "true", or the SGS trial flag on with
                        // an expiry period above zero.
                        if (!RMMLicenseProvider.getInstance().isFwsEnabled() && (fs_license_valid == null || !fs_license_valid.equalsIgnoreCase("true")) && !(SecureGatewayServerLicenseUtils.isSGSTrialFlagEnabled() && SecureGatewayServerLicenseUtils.getSGSTrialExpiryPeriod() > 0)) {
							throw new APIException(Response.Status.BAD_REQUEST, "1112000", "rmm.admin.nat.buy_sgs_addon");
						}
						// With NAT for the gateway, monitoring reuses the management HTTPS port.
						natMonitoringHttpsPort = natDetails.get("natHttpsPort");
					}
					natDetails.remove("isNatForSgsConfigured");
				}
				// These keys are only for local handling, so they are removed before natDetails
				// becomes the request parameters for the parent product.
				natDetails.remove("natMonitoringHttpsPort");
			}
		}catch(APIException e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage());
			throw e;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage());
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, RmmConstants.DC_NATSETTINGS_ERROR, "Error in saving NAT settings");
		}
		natDetails.remove("isForwardingServerConfigured");
		logger.log(Level.INFO, "NAT address : {0}. Management Port : {1}. Monitoring Port : {2}", new Object[] { natAddress, natMgmtHttpsPort, natMonitoringHttpsPort });
		try {
			RestAPI restAPI = new RestAPI();
			Properties reqParams = new Properties();
			// Every remaining key in natDetails is sent as a request parameter.
			reqParams.putAll(natDetails);
			Long apiId = RestAPIUtil.getAPIId(parentProductId, "SAVE_NAT_SETTINGS");
			Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
			Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true);
			String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
			// A null check result or "Failed" becomes a 400 error, using errorCode and errorMsg
			// from the response when present and falling back to the defaults otherwise.
			if (responseCheck == null || responseCheck.equals("Failed")) {
				JSONObject jsonObject = (JSONObject) responseJSON;
				throw new APIException(Response.Status.BAD_REQUEST, jsonObject.optString("errorCode", RmmConstants.DC_NATSETTINGS_ERROR), jsonObject.optString("errorMsg", "Error in saving NAT settings for the parent product"));
			}
			// The parent product's JSON reply becomes the map this method returns.
			returnMap = CommonUtil.jsonObjectToMap((JSONObject) responseJSON);
			dcHost.put("PROTOCOL", "https");
			dcHost.put("HOST", natAddress);
			dcHost.put("PORT", natMgmtHttpsPort);
		} catch(APIException e) {
			logger.log(Level.SEVERE, "Error in saving NAT settings for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in saving NAT settings for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, RmmConstants.DC_NATSETTINGS_ERROR, "Error in saving NAT settings");
		}
		try {
			// For NAT Monitoring Port
			DataObject dataObject = SyMUtil.getPersistence().get("RmmNATServerInfoExt", (Criteria) null);
			// The table is used as a single row: the first save adds it and later saves update the
			// first row found.
			if (dataObject.isEmpty()) {
				Row rmmNATRow = new Row("RmmNATServerInfoExt");
				rmmNATRow.set("NAT_ADDRESS", natAddress);
				rmmNATRow.set("MONITORING_PORT", natMonitoringHttpsPort);
				dataObject.addRow(rmmNATRow);
				AdsCommonUtilExtn.getPersistence().add(dataObject);
			} else {
				Row rmmNATRow = dataObject.getFirstRow("RmmNATServerInfoExt");
				rmmNATRow.set("NAT_ADDRESS", natAddress);
				rmmNATRow.set("MONITORING_PORT", natMonitoringHttpsPort);
				dataObject.updateRow(rmmNATRow);
				AdsCommonUtilExtn.getPersistence().update(dataObject);
			}
			opmHost.put("PROTOCOL", "https");
			opmHost.put("HOST", natAddress);
			opmHost.put("PORT", natMonitoringHttpsPort);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in saving monitoring NAT port", e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, RmmConstants.OPM_NATSETTINGS_ERROR, "Error in saving monitoring NAT port");
		}
		// This is reached only when both saves succeed, since each failure above throws.
		DBSynchronizer.syncWithSubscribers();

		try {
			// A certificate error here is only logged, so the save still returns the parent
			// product's reply.
			if(!SSLCertificateUtil.getInstance().isThirdPartySSLInstalled()) {
				logger.log(Level.INFO, "Distributing certificate to OpManager");
				CertificateUtil.distributeCertificate();
			} else {
				logger.log(Level.INFO, "No need to distributd certificate, since using third party certificate");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in checking if third party SSL is configured", e);
		}
		return returnMap;
	}
	
}
