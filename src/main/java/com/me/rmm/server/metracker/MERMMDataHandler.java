/*
 * Gathers RMM tracking values from four tracker classes into one JSONObject and returns them as a
 * single Properties entry. Each tracker writes its own keys into the shared object in turn, and
 * the object is then serialized to a string under RMMDetails.
 */
package com.me.rmm.server.metracker;

import com.adventnet.sym.server.medc.MEDCTracker;

import java.util.Properties;

import org.json.JSONObject;

/**
 * This handler collects the RMM specific tracking information into a single RMMDetails property.
 */
public class MERMMDataHandler implements MEDCTracker {

    @Override
    public Properties getTrackerProperties() {
        JSONObject rmmTrackerProperties = new JSONObject();

        MERMMTrackerDSImpl dataSourceMachineTracker = new MERMMTrackerDSImpl();
        dataSourceMachineTracker.addTrackingProperties(rmmTrackerProperties);

        MERMMTrackerOPMImpl opmTracker = new MERMMTrackerOPMImpl();
        opmTracker.addTrackingProperties(rmmTrackerProperties);

        MERMMTrackerRemoteOfficeImpl roTracker = new MERMMTrackerRemoteOfficeImpl();
        roTracker.addTrackingProperties(rmmTrackerProperties);

        MERMMTrackerLicenseImpl licenseTracker = new MERMMTrackerLicenseImpl();
        licenseTracker.addTrackingProperties(rmmTrackerProperties);

        Properties rmmDetails = new Properties();
        // String.valueOf turns the JSON object into its text form, so callers receive one string
        // property rather than separate keys.
        rmmDetails.put("RMMDetails", String.valueOf(rmmTrackerProperties));
        return rmmDetails;
    }
}
