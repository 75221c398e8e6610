package com.me.rmm.remoteoffice;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Keeps the monitoring product's probe details in memory, one map per remote office (the probe's
 * display name) and customer.
 */
public class RMMRemoteOfficeHandler {

    private static Logger logger = Logger.getLogger("RMMLogger");
    private static final RMMRemoteOfficeHandler INSTANCE = new RMMRemoteOfficeHandler();
    private volatile Map<String, Map> probeDetails = new HashMap<>();

    public static RMMRemoteOfficeHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the details with GET_PROBE_DETAILS. When the call fails, the earlier details stay.
     */
    public void updateProbeDetailsInMemory() {
        try {
            RestAPI restAPI = new RestAPI();
            restAPI.execute(AdsCommonUtilExtn.getProductIdByTagName("OpManager"), "GET_PROBE_DETAILS", new Properties());
            if (restAPI.getResponseObject() instanceof JSONArray) {
                Map<String, Map> details = new HashMap<>();
                for (Object probe : ((JSONArray) restAPI.getResponseObject()).toList()) {
                    Map probeMap = (Map) probe;
                    details.put(getKey((String) probeMap.get("displayName"), (String) probeMap.get("customerName")), probeMap);
                }
                probeDetails = details;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in updating probe details", e);
        }
    }

    /**
     * The probe of the remote office, holding severity, natName and serverStatus; empty when the
     * office has none.
     */
    public Map getProbeDetails(String remoteOfficeName, String customerName) {
        return probeDetails.getOrDefault(getKey(remoteOfficeName, customerName), new HashMap());
    }

    private static String getKey(String remoteOfficeName, String customerName) {
        return customerName + "/" + remoteOfficeName;
    }
}
