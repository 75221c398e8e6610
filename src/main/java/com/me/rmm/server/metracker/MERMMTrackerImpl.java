package com.me.rmm.server.metracker;

import com.me.dc.server.metracker.MEDCTrackerImpl;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;

import java.util.HashMap;
import java.util.Properties;

/**
 * Tracker that extends the DC trackers with the RMM data handler.
 */
public class MERMMTrackerImpl extends MEDCTrackerImpl {
	private HashMap<String, String> trackerHash = null;

	public MERMMTrackerImpl() {
		super();
		// The field initializer runs after super() returns, so trackerHash is filled again here
		// before uploadData reads it.
		addTrackers();
	}

	/**
	 * Add the RMM data handler to the inherited tracker classes.
	 */
	@Override
	public HashMap addTrackers() {
		trackerHash = super.addTrackers();
		trackerHash.put("com.me.rmm.server.metracker.MERMMDataHandler", "inputgeneralsettings");
		return trackerHash;
	}

	@Override
	public void uploadData() {
		super.uploadData();
		// Runs after the inherited upload and posts the map that includes the RMM data handler.
		new METrackerHandler().postTrackingData(trackerHash);
	}

	public Properties getInstallationDetails() {
		return new METrackerHandler().getInstallationDetails();
	}
}
