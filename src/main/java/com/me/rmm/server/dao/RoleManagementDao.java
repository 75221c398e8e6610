package com.me.rmm.server.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class RoleManagementDao {

    public DataObject getVisibleRoles() throws DataAccessException {
        return SyMUtil.getPersistence().get("RmmRole", new Criteria(Column.getColumn("RmmRole", "IS_VISIBLE"), true, QueryConstants.EQUAL));
    }

    public DataObject getRmmRoleByUMRoleId(Long umRoleId) throws DataAccessException {
        return SyMUtil.getPersistence().get("RmmRole", new Criteria(Column.getColumn("RmmRole", "UM_ROLE_ID"), umRoleId, QueryConstants.EQUAL));
    }
}
