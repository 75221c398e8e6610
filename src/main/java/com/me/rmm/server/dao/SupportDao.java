package com.me.rmm.server.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.ads.fw.util.JSONUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.List;

public class SupportDao {

    /**
     * The installed builds, newest first, one map of RmmBuildHistory columns each.
     */
    public List getBuildHistory() throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RmmBuildHistory"));
        selectQuery.addSelectColumn(Column.getColumn("RmmBuildHistory", "*"));
        selectQuery.addSortColumn(new SortColumn("RmmBuildHistory", "INSTALLED_TIME", false));
        return JSONUtil.getTableDataAsJSON(AdsCommonUtilExtn.getPersistence().get(selectQuery), "RmmBuildHistory").toList();
    }
}
