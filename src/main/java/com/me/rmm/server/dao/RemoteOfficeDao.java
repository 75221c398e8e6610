/*
 * Reads and writes RmmRemoteOfficeProductMapping rows, which pair a remote office ID with a
 * product ID, and runs read-only queries over BranchOfficeDetails, DisServerDetails and
 * CustomerInfo. Mapping writes first call getRemoteOfficeDOForProduct(productID, remoteOfficeId),
 * so a pair is inserted when absent and updated when present. Deletes use criteria on the mapping
 * table and need no prior read. The counting query switches the customer filter thread-local off
 * while it runs and restores the caller's value in a finally block, so other queries on the same
 * thread keep their filtering.
 */
package com.me.rmm.server.dao;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteOfficeDao {
    private static Logger logger = Logger.getLogger("RMMLogger");

    /***
     * Add or update the mapping of a remote office for every product in the product list.
     * @param remoteOfficeId remote office ID
     * @throws DataAccessException
     */
    public void addOrUpdateRemoteOfficeForAllProducts(Long remoteOfficeId) throws DataAccessException {
        // Each entry must carry PRODUCT_ID. If getLong or a write throws, the loop stops, and
        // products earlier in the list keep their new mapping.
        JSONArray productList = RmmUtil.getProductList();
        for (int i = 0; i < productList.length(); i++) {
            JSONObject productDetails = productList.getJSONObject(i);
            Long productId = productDetails.getLong("PRODUCT_ID");
            addOrUpdateRemoteOfficeForProduct(productId, remoteOfficeId);
        }
    }

    /**
     * Reads the existing mapping for the pair, then either inserts the row built here or applies
     * it as an update to the fetched DataObject. The built row is returned in both cases; it is
     * not a row read back from the database.
     */
    public Row addOrUpdateRemoteOfficeForProduct(Long productID, Long remoteOfficeId) throws DataAccessException {
        DataObject productRemoteOfficesDO = getRemoteOfficeDOForProduct(productID, remoteOfficeId);
        Row row = new Row("RmmRemoteOfficeProductMapping");
        row.set("REMOTE_OFFICE_ID", remoteOfficeId);
        row.set("PRODUCT_ID", productID);
        Persistence persistence = SyMUtil.getPersistence();

        // An empty DataObject means no row matches both IDs, so this is the only branch that
        // creates a mapping.
        if (productRemoteOfficesDO.isEmpty()) {
            productRemoteOfficesDO.addRow(row);
            persistence.add(productRemoteOfficesDO);
        } else {
            productRemoteOfficesDO.updateRow(row);
            persistence.update(productRemoteOfficesDO);
        }

        return row;
    }

    /**
     * Returns remote office counts keyed by customer ID across every customer, because the
     * customer filter is skipped. A null productID counts the mappings of all products. For
     * example, a customer with 3 offices mapped to product 1 and 2 mapped to product 2 gives one
     * entry of 5 when productID is null, and 3 when productID is 1. On any exception the map holds
     * only what was read before the failure, possibly nothing.
     */
    public Map getProductWiseRemoteOfficeCountMap(Long productID) {
        Map<Long, Integer> remoteOfficesCountMap = new HashMap<>();

        DataSet dataSet = null;
        Connection connection = null;
        // The caller's filter value is kept so the finally block can put it back, instead of
        // leaving the flag set to true on this thread.
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        try {
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));

            Column customerIDCol = Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID");
            Column productIDCol = Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID");
            Column remoteOfficeIDCol = Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID");
            Column remoteOfficeCountCol = remoteOfficeIDCol.count();
            remoteOfficeCountCol.setColumnAlias("REMOTE_OFFICE_COUNT");

            selectQuery.addSelectColumn(customerIDCol);
            selectQuery.addSelectColumn(productIDCol);
            selectQuery.addSelectColumn(remoteOfficeCountCol);
            // Mapping rows are matched to branch offices where REMOTE_OFFICE_ID equals
            // BRANCH_OFFICE_ID.
            selectQuery.addJoin(new Join("BranchOfficeDetails", "RmmRemoteOfficeProductMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"REMOTE_OFFICE_ID"}, 1));

            // Without this criteria the grouping yields one row per customer and product pair.
            if (productID != null) {
                Criteria productCriteria = new Criteria(productIDCol, productID, QueryConstants.EQUAL);
                selectQuery.setCriteria(productCriteria);
            }

            List columns = new ArrayList();
            columns.add(customerIDCol);
            columns.add(productIDCol);
            GroupByClause groupByClause = new GroupByClause(columns);
            selectQuery.setGroupByClause(groupByClause);

            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            // The map is keyed by customer ID alone, so the per-product counts of a customer are
            // added up.
            while (dataSet.next()){
                Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
                // The count column is cast to Integer, so the driver must return it as that type.
                // Any other type throws and ends the loop through the catch below.
                int count = (Integer) dataSet.getValue("REMOTE_OFFICE_COUNT");
                remoteOfficesCountMap.merge(customerID, count, Integer::sum);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception when executing productwise remote office count query", e);
        } finally {
            CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
            // The connection and data set are closed whether or not the query succeeded. Both may
            // still be null if the failure came first.
            RmmUtil.closeConnection(connection, dataSet);
        }
        return remoteOfficesCountMap;
    }

    /***
     * Get DataObject that contains all remote office
     * @throws DataAccessException
     * @return DataObject containing all remote office
     */
    public DataObject getAllRemoteOffices() throws DataAccessException {
        // Returns the mapping rows of the product found by this tag name, not a query over
        // BranchOfficeDetails.
        Long dcProductID = AdsCommonUtilExtn.getProductIdByTagName("DC");
        return getRemoteOfficeDOForProduct(dcProductID);
    }

    /***
     * Get DataObject that has remote offices with probe
     * @throws DataAccessException
     * @return DataObject containing remote offices that has probe
     */
    public DataObject getRemoteOfficesWithProbe() throws DataAccessException {
        // Same lookup as getAllRemoteOffices, but for a different tag name. The result is whatever
        // mapping rows exist for that product ID.
        Long opmProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        return getRemoteOfficeDOForProduct(opmProductID);
    }

    /***
     * Get DataObject that has remote office ID's for specified product
     * @param productID product ID
     * @return DataObject containing remote office ID for the specified product
     * @throws DataAccessException
     */
    public DataObject getRemoteOfficeDOForProduct(Long productID) throws DataAccessException {
        // Fetches every mapping row whose PRODUCT_ID equals productID, one row per remote office
        // mapped to it.
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, QueryConstants.EQUAL);
        return DataAccess.get("RmmRemoteOfficeProductMapping", productCriteria);
    }

    /***
     * Delete specified remote office details from all products
     * @param remoteOfficeID remote office ID
     * @throws DataAccessException
     */
    public void deleteRemoteOfficeForAllProducts(Long remoteOfficeID) throws DataAccessException {
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
        Persistence persistence = SyMUtil.getPersistence();
        // Removes every mapping row of this remote office, whatever its product, in one criteria
        // delete.
        persistence.delete(roCriteria);
    }

    /***
     * Delete specified remote office details from specified product
     * @param productID product ID
     * @param remoteOfficeID remote office ID
     * @throws DataAccessException
     */
    public void deleteRemoteOfficeForProduct(Long productID, Long remoteOfficeID) throws DataAccessException {
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, QueryConstants.EQUAL);
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
        Persistence persistence = SyMUtil.getPersistence();
        // Both criteria must hold, so only the single product and office pair is removed and other
        // products keep their mapping.
        persistence.delete(productCriteria.and(roCriteria));
    }

    /***
     * Get DataObject of specified product containing remote office details
     * @param productID product ID
     * @param remoteOfficeID remote office ID
     * @return  DataObject of specified product containing remote office details
     * @throws DataAccessException
     */
    public DataObject getRemoteOfficeDOForProduct(Long productID, Long remoteOfficeID) throws DataAccessException {
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, QueryConstants.EQUAL);
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL);
        // Matches at most the rows for one product and office pair. An empty result tells
        // addOrUpdateRemoteOfficeForProduct to insert.
        return DataAccess.get("RmmRemoteOfficeProductMapping", productCriteria.and(roCriteria));
    }

    //Return true if at least one remote office other than the local office is managed
    public boolean isManagedRemoteOffices() throws DataAccessException {
        // A branch office qualifies only when its name is not Local Office, its distribution
        // server status equals 22 and it has a master agent. The three conditions are joined with
        // and.
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 22, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        // Branch offices are joined to DisServerDetails on BRANCH_OFFICE_ID so that the status
        // column can be tested.
        Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2);
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(criteria);
        selectQuery.addJoin(masterAgentJoin);
        DataObject data = SyMUtil.getPersistence().get(selectQuery);
        // Any returned row is enough for true; no count is taken.
        if (!data.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Get all the customer details who don't have a default ROs associated
     *
     * @param userID login user ID whose customers are checked
     * @return list of maps holding CUSTOMER_ID and CUSTOMER_NAME
     * @throws Exception
     */
    public List getCustomersWithoutDefaultRO(Long userID) throws Exception {
        // The result holds customers mapped to userID in LoginUserCustomerMapping whose
        // CUSTOMER_ID is absent from every DefaultBranchOffice row.
        List<Map> customers = new ArrayList<Map>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        Column customerIDcol = Column.getColumn("CustomerInfo", "CUSTOMER_ID");
        selectQuery.addSelectColumn(customerIDcol);
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));

        Join userCustomerMapping = new Join("CustomerInfo", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2);

        selectQuery.addJoin(userCustomerMapping);

        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("DefaultBranchOffice"));
        subQuery.addSelectColumn(Column.getColumn("DefaultBranchOffice", "CUSTOMER_ID"));
        // The subquery lists each customer that already has a default branch office and feeds the
        // NOT_IN test below.
        DerivedColumn derivedColumn = new DerivedColumn("derived_column", subQuery);
        Criteria userIDCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL);
        Criteria noDefaultRO = new Criteria(customerIDcol, derivedColumn, QueryConstants.NOT_IN);
        Criteria criteria = noDefaultRO.and(userIDCriteria);
        selectQuery.setCriteria(criteria);
        DataObject customerDO = SyMUtil.getPersistence().get(selectQuery);
        // With no matching customer the method returns an empty list rather than null. Each row
        // becomes a new map holding just the two columns.
        if (!customerDO.isEmpty()) {
            Iterator itr = customerDO.getRows("CustomerInfo");
            while (itr.hasNext()) {
                Row custRow = (Row) itr.next();
                Map customerMap = new HashMap();
                customerMap.put("CUSTOMER_ID", custRow.get("CUSTOMER_ID"));
                customerMap.put("CUSTOMER_NAME", custRow.get("CUSTOMER_NAME"));
                customers.add(customerMap);
            }
        }
        return customers;
    }
}
