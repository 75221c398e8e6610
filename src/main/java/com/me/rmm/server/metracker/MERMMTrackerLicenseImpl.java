/*
 * Adds four shortfall counters, read from RMM parameters, to the shared tracking JSON as integers.
 */
package com.me.rmm.server.metracker;

import com.me.rmm.util.RmmUtil;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This impl adds the license shortfall tracking counts.
 */
public class MERMMTrackerLicenseImpl {
    private static Logger logger = Logger.getLogger("METrackLog");

    /**
     * This method is package-private, so only callers in this package, such as MERMMDataHandler,
     * can use it.
     */
    void addTrackingProperties(JSONObject rmmTrackerProperties) {
        logger.log(Level.INFO, "RMM License Tracking Impl Starts ...");
        addShortfallPageVisitData(rmmTrackerProperties);
    }

    private void addShortfallPageVisitData(JSONObject rmmTrackerProperties) {
        // A missing parameter counts as 0. A stored value that is not a decimal integer makes
        // Integer.valueOf throw, and this method does not catch that exception.
        rmmTrackerProperties.put("LoginShortfallPageVisitCount", Integer.valueOf(Optional.ofNullable(RmmUtil.getValueFromRmmParam("LoginShortfallPageVisitCount")).orElse("0")));
        rmmTrackerProperties.put("LicenseUpgradeShortfallPageVisitCount", Integer.valueOf(Optional.ofNullable(RmmUtil.getValueFromRmmParam("LicenseUpgradeShortfallPageVisitCount")).orElse("0")));
        rmmTrackerProperties.put("ShortfallDeviceResolvedCount", Integer.valueOf(Optional.ofNullable(RmmUtil.getValueFromRmmParam("ShortfallDeviceResolvedCount")).orElse("0")));
        rmmTrackerProperties.put("ShortfallUserResolvedCount", Integer.valueOf(Optional.ofNullable(RmmUtil.getValueFromRmmParam("ShortfallUserResolvedCount")).orElse("0")));
    }
}
