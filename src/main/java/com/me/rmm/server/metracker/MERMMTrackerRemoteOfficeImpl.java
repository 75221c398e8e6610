package com.me.rmm.server.metracker;

import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.util.RmmConstants;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This impl adds the remote office counts, in total and per customer, with and without a probe.
 */
public class MERMMTrackerRemoteOfficeImpl {
    private final Logger logger = Logger.getLogger("METrackLog");
    private RemoteOfficeDao remoteOfficeDao = new RemoteOfficeDao();

    public void addTrackingProperties(JSONObject rmmTrackerProperties) {
        logger.log(Level.INFO, "RMM Remote Office Tracking Impl Starts ...");
        try {
            int totalCount = remoteOfficeDao.getAllRemoteOffices().size("RmmRemoteOfficeProductMapping");
            int withProbeCount = remoteOfficeDao.getRemoteOfficesWithProbe().size("RmmRemoteOfficeProductMapping");
            rmmTrackerProperties.put(RmmConstants.TOTAL_REMOTE_OFFICES, totalCount);
            rmmTrackerProperties.put(RmmConstants.TOTAL_REMOTE_OFFICES_WITH_PROBE, withProbeCount);
            rmmTrackerProperties.put(RmmConstants.TOTAL_REMOTE_OFFICES_WITHOUT_PROBE, totalCount - withProbeCount);

            Map<Object, Integer> customerCounts = remoteOfficeDao.getProductWiseRemoteOfficeCountMap(AdsCommonUtilExtn.getProductIdByTagName("DC"));
            Map<Object, Integer> customerProbeCounts = remoteOfficeDao.getProductWiseRemoteOfficeCountMap(AdsCommonUtilExtn.getProductIdByTagName("OpManager"));
            JSONArray customerDetails = new JSONArray();
            for (Map.Entry<Object, Integer> customer : customerCounts.entrySet()) {
                int probeCount = customerProbeCounts.getOrDefault(customer.getKey(), 0);
                customerDetails.put(new JSONObject().put(RmmConstants.REMOTE_OFFICES, customer.getValue())
                    .put(RmmConstants.REMOTE_OFFICES_WITH_PROBE, probeCount)
                    .put(RmmConstants.REMOTE_OFFICES_WITHOUT_PROBE, customer.getValue() - probeCount));
            }
            rmmTrackerProperties.put(RmmConstants.CUSTOMER_DETAILS, customerDetails);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting remote office tracking data", e);
        }
    }
}
