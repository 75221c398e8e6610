/*
 * Reads RmmRole rows through RoleManagementDao to answer two questions: which roles are visible,
 * returned as small sorted maps, and whether the role with a given UM_ROLE_ID is the default
 * administrator. Database errors are logged and answered with an empty list or false, never
 * thrown.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.rmm.server.dao.RoleManagementDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

public class RoleManagementService {
    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("RMMLogger");
    private RoleManagementDao roleManagementDao = new RoleManagementDao();

    public List<Map> getRmmRoles(DCUser dcUser) {
        List<Map> roleList = new ArrayList<>();
        try {
            DataObject dataObject = roleManagementDao.getVisibleRoles();
            // No rows, or a null DataObject, returns an empty list. Otherwise roles appear in the
            // row order the DataObject gives.
            if (dataObject != null && dataObject.size("RmmRole") > 0) {
                Iterator rmmRole = dataObject.getRows("RmmRole");
                while (rmmRole.hasNext()) {
                    Row rmmRoleRow = (Row) rmmRole.next();
                    // TreeMap keeps the five keys in sorted order, so every role entry has the
                    // same key order.
                    TreeMap map = new TreeMap();
                    map.put("umRoleID", rmmRoleRow.get("UM_ROLE_ID"));
                    map.put("rmmRoleID", rmmRoleRow.get("RMM_ROLE_ID"));
                    map.put("isEditable", rmmRoleRow.get("IS_EDITABLE"));
                    map.put("isDefaultAdministratorRole", rmmRoleRow.get("IS_DEFAULT_ADMINISTRATOR"));
                    map.put("roleName", rmmRoleRow.get("RMM_ROLE_NAME"));
                    roleList.add(map);
                }
            }
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE,"DataAcess Error in getting RMM roles",e);
        }
        return roleList;
    }

    public Map<String, Boolean> isDefaultAdministratorRole(Long umRoleID) {
        boolean isDefaultAdministratorRole = false;
        try {
            DataObject rmmRoleDO = roleManagementDao.getRmmRoleByUMRoleId(umRoleID);
            // Only the first RmmRole row is read. When no row matches, the answer stays false.
            if (rmmRoleDO != null && (DBUtil.getDOSize(rmmRoleDO,"RmmRole") > 0)) {
                isDefaultAdministratorRole = (Boolean) rmmRoleDO.getRow("RmmRole").get("IS_DEFAULT_ADMINISTRATOR");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE,"DataAcess Error in getting default admin role", e);
        }
        // The flag is returned in a one-key map under isDefaultAdministratorRole, whether it was
        // found or it defaulted to false after an error.
        Map<String, Boolean> result = new HashMap<>();
        result.put("isDefaultAdministratorRole", isDefaultAdministratorRole);
        return result;
    }
}
