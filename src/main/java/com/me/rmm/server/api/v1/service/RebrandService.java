/*
 * Sends rebranding changes to a product as a multipart REST request, with the logo attached when
 * one was uploaded, and resets rebranding to defaults through a second call. An empty-string
 * response counts as success and leads to REBRAND_SETTINGS being updated. Any other response gives
 * HTTP 304. Both methods sync the database with subscribers in a finally block, whatever the
 * outcome.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.persistence.DataAccessException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmUtil;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class RebrandService {

	private static Logger logger = Logger.getLogger("RMMLogger");

	public Response saveRebrandDetails(File uploadedFile, Properties properties) throws Exception {
		String logoField = "dcLogo";
		// A null file means only text properties change and no logo is attached.
		boolean isLogoRebranded = uploadedFile != null;
		HashMap<String, File> fileMap = new HashMap<>();
		try {
			RestAPI restAPI = new RestAPI();
			Long productId = AdsCommonUtilExtn.getProductId();
			// The API ID is looked up under the parent product, while the call itself goes to the
			// current product ID.
			Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "REBRAND");
			Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
			String boundary = RmmUtil.getParamBoundary();
			// The same boundary must also be passed to execute so the multipart body matches this
			// header.
			headerProps.put("Content-Type", "multipart/form-data; boundary="+boundary);
			if (isLogoRebranded) {
				// The logo is copied to a temporary path of its own, and that copy is what gets sent.
				File tempFile = new File(".." + File.separator + "temp" + File.separator + "rebrandedLogo"+UUID.randomUUID()+".gif");
				ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(uploadedFile.getAbsolutePath(), tempFile.getAbsolutePath());
				// "dcLogo" is the form field name under which the copied file is sent.
				fileMap.put(logoField, tempFile);
			}
			properties = RmmUtil.encodeProperties(properties);
			Object response = restAPI.execute(productId, apiId, properties, headerProps, fileMap,boundary);
			// String.valueOf turns a null response into "null", so null falls into the
			// not-modified branch.
			if (String.valueOf(response).equals("")) {
				if (isLogoRebranded) {
					// Settings change only when a logo was sent; text-only changes leave
					// REBRAND_SETTINGS as it is.
					updateRMMSettingsForLogoChange();
				} 
				return Response.ok().build();
			} else {
				logger.log(Level.WARNING, "Error in updating Rebrand details");
				return Response.notModified().build();
			}
		}
		finally {
			// The temporary logo copy is deleted even when the request throws.
			RmmUtil.deleteFiles(fileMap);
			RmmDbSyncUtil.dbSyncWithSubscribers();
		}
	}
	
	private void updateRMMSettingsForLogoChange() throws DataAccessException {
		// The map starts from the stored settings, so other keys are kept.
		Map<String, Object> map = RMMSettingsUtil.getSettingsAsMap("REBRAND_SETTINGS");
		map.put("logoRebranded", true);
		// restoreDefault is dropped so a logo change is no longer marked as reset to defaults.
		map.remove("restoreDefault");
		RMMSettingsUtil.addOrUpdateSettings("REBRAND_SETTINGS", map);
	}
	
	public Response resetDefault() throws Exception{
		try {
			RestAPI restAPI = new RestAPI();
			Long productId = AdsCommonUtilExtn.getProductId();
			Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "RESET_REBRAND");
			Properties headers = RestAPIUtil.getAPIHeaders(apiId);
			Object response = restAPI.execute(productId, apiId, new Properties(), headers);
			if (String.valueOf(response).equals("")) {
				Map<String, Object> map = new HashMap<>();
				// Unlike the logo path, this map is built fresh and holds only restoreDefault.
				map.put("restoreDefault", true);
				RMMSettingsUtil.addOrUpdateSettings("REBRAND_SETTINGS", map);
				return Response.ok().build();
			} else {
				logger.log(Level.WARNING, "Error in Resetting Rebrand details");
				return Response.notModified().build();
			}
		}
		finally {
			RmmDbSyncUtil.dbSyncWithSubscribers();
		}
	}

}
