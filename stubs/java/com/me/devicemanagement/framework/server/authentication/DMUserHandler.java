// Stand-in for the host's user role checks over AaaLogin, UMRole and LoginAuthorizedRole.
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;

public class DMUserHandler {
    public static Boolean isUserInRole(Long loginId, String roleName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("LoginAuthorizedRole", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("LoginAuthorizedRole", "ROLE_NAME"), roleName, QueryConstants.EQUAL));
        return !new Persistence().get("LoginAuthorizedRole", criteria).isEmpty();
    }

    public static Boolean isUserInAdminRole(Long loginId) throws Exception {
        Long umRoleId = DCCoreUserHandler.getRoleIdForUser(loginId);
        return "Administrator".equals(DBUtil.getValueFromDB("UMRole", "UM_ROLE_ID", umRoleId, "UM_ROLE_NAME"));
    }
}
