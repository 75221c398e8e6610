// Stands in for the host's agent settings store: whether a remote office's Mac agent property list is ready.
package com.me.dc.som.core;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.util.DBUtil;

public class AgentSettingsDAOUtil {
    public boolean isPListReady(Long customerID, Long remoteOfficeID) throws DataAccessException {
        return customerID.equals(DBUtil.getValueFromDB("MacAgentPList", "BRANCH_OFFICE_ID", remoteOfficeID, "CUSTOMER_ID"));
    }
}
