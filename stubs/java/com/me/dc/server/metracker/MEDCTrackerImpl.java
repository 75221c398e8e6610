// Stand-in for the parent product's usage tracker; the parent's own trackers are not part of this build.
package com.me.dc.server.metracker;

import java.util.HashMap;

public class MEDCTrackerImpl {
    public HashMap addTrackers() {
        return new HashMap<>();
    }

    public void uploadData() {
    }
}
