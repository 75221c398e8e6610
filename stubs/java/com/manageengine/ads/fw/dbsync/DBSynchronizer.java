// Stand-in for the host's database sync to subscribed products; here all products share one database.
package com.manageengine.ads.fw.dbsync;

import java.util.logging.Logger;

public class DBSynchronizer {
    public static void syncWithSubscribers() {
        Logger.getLogger("RMMDBSyncLogger").info("Database shared with the subscribed products; nothing to push");
    }
}
