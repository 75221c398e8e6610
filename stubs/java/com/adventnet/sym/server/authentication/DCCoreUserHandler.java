// Stand-in for the host's user-to-role lookup.
package com.adventnet.sym.server.authentication;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Non-Long values throw ClassCastException here.
 */
public class DCCoreUserHandler {
    public static Long getRoleIdForUser(Long loginId) throws DataAccessException {
        return (Long) DBUtil.getValueFromDB("AaaLogin", "LOGIN_ID", loginId, "UM_ROLE_ID");
    }
}
