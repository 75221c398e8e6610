// Stand-in for the parent product's sync hook for the add-on's tables.
package com.me.dc.common.util;

import com.manageengine.ads.fw.dbsync.DBSynchronizer;

public class RmmDbSyncUtil {
    public static void dbSyncWithSubscribers() {
        DBSynchronizer.syncWithSubscribers();
    }
}
