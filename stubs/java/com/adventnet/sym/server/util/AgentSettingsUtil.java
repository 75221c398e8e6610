// Stands in for the host's agent settings cache: per-customer Linux and Mac agent switches.
package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccessException;

public class AgentSettingsUtil {
    public String getLinuxSettingsfromCache(Long customerID) throws DataAccessException {
        return String.valueOf(Boolean.TRUE.equals(DBUtil.getValueFromDB("AgentSettings", "CUSTOMER_ID", customerID, "IS_LINUX_ENABLED")));
    }

    public String getMacSettingsfromCache(Long customerID) throws DataAccessException {
        return String.valueOf(Boolean.TRUE.equals(DBUtil.getValueFromDB("AgentSettings", "CUSTOMER_ID", customerID, "IS_MAC_ENABLED")));
    }
}
