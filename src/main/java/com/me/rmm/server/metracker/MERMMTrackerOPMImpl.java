package com.me.rmm.server.metracker;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This impl adds the OpManager creator ID to the tracking details.
 */
public class MERMMTrackerOPMImpl {
    private final Logger logger = Logger.getLogger("METrackLog");

    public void addTrackingProperties(JSONObject rmmTrackerProperties) {
        logger.log(Level.INFO, "RMM OPM Tracking Impl Starts ...");
        String opmCreatorID = getOPMCreatorID();
        rmmTrackerProperties.put("OPMCreatorID", opmCreatorID);
    }

    private String getOPMCreatorID() {
        // Stays empty when the call fails or returns no JSON, so OPMCreatorID is always put into
        // the tracking data.
        String opmCreatorID = "";
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            RestAPI restAPI = new RestAPI();
            restAPI.execute(productId, "GET_CREATOR_PROPS");
            JSONObject responseJSON = restAPI.getResponseJSON();
            if (responseJSON != null && !responseJSON.toString().isEmpty()) {
                logger.log(Level.INFO, "OPM zoho creator details - {0}", responseJSON);
                // A missing ID or a value that is not a string throws, and the catch below then
                // leaves opmCreatorID empty.
                opmCreatorID = (String) responseJSON.get("ID");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting OPM Creator properties", e);
        }
        return opmCreatorID;
    }
}
