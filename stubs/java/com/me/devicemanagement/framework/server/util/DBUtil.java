// Stand-in for the host's DataObject helper.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataObject;

public class DBUtil {
    public static int getDOSize(DataObject dataObject, String table) {
        return dataObject.size(table);
    }
}
