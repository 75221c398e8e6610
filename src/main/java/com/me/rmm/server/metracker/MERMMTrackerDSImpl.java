/*
 * Counts machines that host both a distribution server and a probe. One list comes from a database
 * query over branch offices, their customer, the distribution server and the resource name. The
 * other comes from a REST call for probe details. Both are turned into ServerDetails values, and
 * the count is the number of distribution server entries that the probe list contains by equals. A
 * failure in either source is logged and gives an empty list, so the count then becomes zero.
 */
package com.me.rmm.server.metracker;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This impl counts the machines that have both a distribution server and a probe installed.
 */
public class MERMMTrackerDSImpl {

    private final Logger logger = Logger.getLogger("METrackLog");

    public void addTrackingProperties(JSONObject rmmTrackerProperties) {
        logger.log(Level.INFO, "RMM DSnProbe Tracking Impl Starts ...");
        Long dsNProbeInstalledCount = getDSnProbeInstalledCount();
        // The count is stored as a string, so the JSON holds the text 3 rather than the number 3.
        rmmTrackerProperties.put("DSnProbeInstalledCount", String.valueOf(dsNProbeInstalledCount));
    }

    private Long getDSnProbeInstalledCount() {
        List<ServerDetails> dsServerList = getRemoteOfficeWithDSList();
        List<ServerDetails> probeDetails = getProbeMachineList();
        // Counts entries of the distribution server list, so a duplicate entry found in the probe
        // list counts twice. For example, a distribution server list of A and B checked against a
        // probe list holding an entry equal to A gives 1.
        return dsServerList.stream().filter(probeDetails::contains).count();
    }

    private List<ServerDetails> getProbeMachineList() {
        logger.log(Level.INFO, "Inside MERMMTrackerDSImpl::getProbeMachineList");
        JSONArray responseJSON = null;
        try {
            Long opmProductId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            RestAPI restAPI = new RestAPI();
            restAPI.execute(opmProductId, "GET_PROBE_DETAILS", new Properties());
            Object response = restAPI.getResponseObject();
            // A response that is not a JSONArray throws here and leaves responseJSON null, which
            // converts to an empty list.
            responseJSON = (JSONArray) response;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while accessing getProbeMachineDetails API", e);
        }
        return convertProbeJSON(responseJSON);
    }

    private List<ServerDetails> convertProbeJSON(JSONArray probeJSON) {
        List<ServerDetails> probeDetails = new ArrayList<>();
        // A null or empty array gives an empty list.
        if (probeJSON != null && probeJSON.length() > 0) {
            for (int i = 0; i < probeJSON.length(); i++) {
                JSONObject probe = (JSONObject) probeJSON.get(i);
                String serverName = probe.getString("serverName");
                // Probes whose serverName is the text null, in any letter case, are left out of
                // the list.
                if (!serverName.equalsIgnoreCase("null")) {
                    ServerDetails serverDetails = new ServerDetails(serverName, probe.getString("customerName"));
                    probeDetails.add(serverDetails);
                }
            }
        }
        return probeDetails;
    }

    private List<ServerDetails> getRemoteOfficeWithDSList() {
        logger.log(Level.INFO, "Inside MERMMTrackerDSImpl::getRemoteOfficeWithDSList");
        List<ServerDetails> dsServerDetails = new ArrayList<>();
        DataSet dataSet = null;
        Connection connection = null;
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        try {
            // The customer filter is skipped so that distribution servers of every customer are
            // listed. The previous value is restored in the finally block.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");

            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            // Each result row pairs the resource name of a distribution server with its customer
            // name, the same two fields the probe side fills.
            selectQuery.addJoin(new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2));

            selectQuery.addJoin(new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));

            selectQuery.addJoin(new Join("DisServerDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

            selectQuery.addSelectColumn(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));

            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                String serverName = dataSet.getAsString("NAME");
                String customerName = dataSet.getAsString("CUSTOMER_NAME");
                ServerDetails serverDetails = new ServerDetails(serverName, customerName);
                dsServerDetails.add(serverDetails);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while getting the data for DS installed machine", e);
        } finally {
            CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
            RmmUtil.closeConnection(connection, dataSet);
        }
        return dsServerDetails;
    }
}
