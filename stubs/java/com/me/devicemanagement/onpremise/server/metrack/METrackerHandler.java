// Stand-in for the host's usage-tracking uploader: runs the registered trackers and keeps what it would post.
package com.me.devicemanagement.onpremise.server.metrack;

import com.adventnet.sym.server.medc.MEDCTracker;
import com.me.dc.server.metracker.MEDCTrackerImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class METrackerHandler {
    private static final Logger LOGGER = Logger.getLogger("METrackLog");
    private static final Map<String, Properties> POSTED = new ConcurrentHashMap<>();

    /** The tracker implementation the add-on registers in conf/rmm-factory.properties. */
    public static MEDCTrackerImpl getTrackerImpl() throws Exception {
        Properties factory = new Properties();
        try (InputStream in = METrackerHandler.class.getResourceAsStream("/conf/rmm-factory.properties")) {
            factory.load(in);
        }
        return (MEDCTrackerImpl) Class.forName(factory.getProperty("me_tracker_impl")).getDeclaredConstructor().newInstance();
    }

    public static Map<String, Properties> getPostedData() {
        return POSTED;
    }

    public void postTrackingData(HashMap<String, String> trackerHash) {
        for (String className : trackerHash.keySet()) {
            try {
                MEDCTracker tracker = (MEDCTracker) Class.forName(className).getDeclaredConstructor().newInstance();
                POSTED.put(className, tracker.getTrackerProperties());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Tracker failed: " + className, e);
            }
        }
    }

    public Properties getInstallationDetails() {
        Properties details = new Properties();
        details.put("installationDir", String.valueOf(System.getProperty("server.home")));
        details.put("os", System.getProperty("os.name"));
        return details;
    }
}
