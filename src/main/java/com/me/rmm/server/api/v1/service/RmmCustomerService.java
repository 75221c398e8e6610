/*
 * Handles customer create, update, summary and delete for the RMM server API, by calling product
 * REST APIs and reading local customer tables. Create and update follow one path: getInputFileMap
 * copies the uploads to temp files, customerFileMapping holds the logo's temp name while the
 * multipart call runs, and the finally block syncs subscribers, removes that entry and deletes the
 * copies. The summary joins CustomerInfo data, branch offices with their policy and distribution
 * server rows, and endpoint counts. Delete needs a CustomerInfo row; it lists OpManager customers,
 * deletes the customer through the parent product, then deletes the OpManager customer with the
 * same name.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.manageengine.ads.fw.util.CommonUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmCustomerService {

    private static Logger logger = Logger.getLogger("RMMLogger");
    /**
     * Maps a customer name to the temp file name of its uploaded logo. An entry is added only when
     * a customerLogo upload is present, and it is removed in the finally block of the same create
     * or update call, only while it still holds that call's file. It therefore exists only while
     * that call is running.
     */
    public static Map<String, String> customerFileMapping = new ConcurrentHashMap<>();

    /**
     * Sends the request as multipart to ADD_CUSTOMER. On success it sets up remote offices for the
     * new customer's default branch office and returns the response body as a map. Uploaded files
     * are copied to temp files once the request is read, and those copies are always deleted at
     * the end.
     */
    public Map createCustomer(Map<String, UploadedFileItem> uploadedFiles, Properties input) throws Exception {
        Long productId = AdsCommonUtilExtn.getProductId();
        RestAPI api = new RestAPI();
        // The same boundary goes into the Content-Type header and into execute, so the multipart
        // body is split by the marker the header announces.
        String boundary = RmmUtil.getParamBoundary();
        Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "ADD_CUSTOMER");
        Properties headers = RestAPIUtil.getAPIHeaders(apiId);
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        // This runs before the try, so a missing customerName fails with a plain
        // NullPointerException rather than a DCAPIException, and no temp files exist yet to clean
        // up.
        String customerName = input.get("customerName").toString();
        // Also outside the try: if a copy fails, getInputFileMap has already deleted its own
        // copies, and the finally block (subscriber sync, mapping cleanup) does not run.
        HashMap<String, File> fileMap = getInputFileMap(uploadedFiles);
        try {
            if (fileMap.containsKey("customerLogo")) {
                customerFileMapping.put(customerName, fileMap.get("customerLogo").getName());
            }
            // The name was read before encoding, so the customerFileMapping key is the raw
            // customer name, not the encoded one.
            input = RmmUtil.encodeProperties(input);
            Object response = api.execute(productId, apiId, input, headers, fileMap, boundary);
            // Only the exact string "Success" counts as success; any other result goes to
            // throwAPIException.
            boolean result = RmmApiErrorHandling.apiResponseCheck(productId, response).equals("Success");
            if (result) {
                JSONObject responseJson = (JSONObject) response;
                long customerID = responseJson.getLong("customerID");
                // A new customer's remote office setup starts from its default branch office,
                // found through the DefaultBranchOffice table by the customerID that ADD_CUSTOMER
                // returned.
                Long remoteOfficeID = (Long) DBUtil.getValueFromDB("DefaultBranchOffice", "CUSTOMER_ID", customerID, "BRANCH_OFFICE_ID");
                RemoteOfficeService remoteOfficeService = new RemoteOfficeService();
                remoteOfficeService.addOrDeleteRemoteOfficesForProducts(remoteOfficeID, new HashMap<>());
                return responseJson.toMap();
            }
            // A DCAPIException thrown here passes through the catch unchanged. If this returns
            // without throwing, the method ends with the empty map below.
            DcApiErrorHandling.throwAPIException(response);
        } catch (Exception exception) {
            // Product error codes reach the caller as they are. Any other failure, including a
            // failed branch office lookup or remote office setup after the customer was already
            // created, becomes a generic INTERNAL_SERVER_ERROR.
            if (exception instanceof DCAPIException) {
                throw exception;
            }
            logger.log(Level.WARNING, "Error creating new customer - {0}", customerName);
            logger.log(Level.WARNING, "Exception occurred in creating customer - ", exception);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Error creating new customer");
        } finally {
            // The sync runs on every outcome of the call, failures included.
            RmmDbSyncUtil.dbSyncWithSubscribers();
            if (fileMap.containsKey("customerLogo")) {
                customerFileMapping.remove(customerName, fileMap.get("customerLogo").getName());
            }
            RmmUtil.deleteFiles(fileMap);
        }
        return new HashMap<>();
    }

    /**
     * Follows the createCustomer flow against UPDATE_CUSTOMER, with the same temp file and
     * customerFileMapping handling, but returns the response body with no remote office setup.
     * customerName must be present in input, since it keys the logo mapping and the log messages.
     */
    public Map updateCustomer(Map<String, UploadedFileItem> uploadedFiles, Properties input) throws Exception {
        Long productId = AdsCommonUtilExtn.getProductId();
        RestAPI api = new RestAPI();
        String boundary = RmmUtil.getParamBoundary();
        Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "UPDATE_CUSTOMER");
        Properties headers = RestAPIUtil.getAPIHeaders(apiId);
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        String customerName = input.get("customerName").toString();
        HashMap<String, File> fileMap = getInputFileMap(uploadedFiles);
        try {
            if (fileMap.containsKey("customerLogo")) {
                customerFileMapping.put(customerName, fileMap.get("customerLogo").getName());
            }
            input = RmmUtil.encodeProperties(input);
            Object response = api.execute(productId, apiId, input, headers, fileMap, boundary);
            boolean result = RmmApiErrorHandling.apiResponseCheck(productId, response).equals("Success");
            if (result) {
                JSONObject responseJson = (JSONObject) response;
                return responseJson.toMap();
            }
            DcApiErrorHandling.throwAPIException(response);
        } catch (Exception exception) {
            if (exception instanceof DCAPIException) {
                throw exception;
            }
            logger.log(Level.WARNING, "Error updating customer - {0}", customerName);
            logger.log(Level.WARNING, "Exception occurred in updating customer - ", exception);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Error updating customer details");
        } finally {
            RmmDbSyncUtil.dbSyncWithSubscribers();
            if (fileMap.containsKey("customerLogo")) {
                customerFileMapping.remove(customerName, fileMap.get("customerLogo").getName());
            }
            RmmUtil.deleteFiles(fileMap);
        }
        return new HashMap<>();
    }

    /**
     * Copies each upload into ../temp, resolved against the process working directory, and keys
     * the copy by its form field name. The file name is a random UUID with a fixed .png
     * extension. If a copy fails, the copies already made are deleted.
     */
    private HashMap<String, File> getInputFileMap(Map<String, UploadedFileItem> uploadedFiles) throws Exception {
        HashMap<String, File> fileMap = new HashMap<>();
        for (Map.Entry entry : uploadedFiles.entrySet()) {
            UploadedFileItem uploadedFileItem = (UploadedFileItem) entry.getValue();
            String tempFileName = UUID.randomUUID() + ".png";
            // The file goes into the map before the copy, so a failed copy also deletes its own
            // partly written target.
            File tempFile = new File(".." + File.separator + "temp" + File.separator + tempFileName);
            // Entries are keyed by form field name, which is how create and update find the logo
            // under customerLogo.
            fileMap.put(uploadedFileItem.getFieldName(), tempFile);
            try {
                ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(uploadedFileItem.getUploadedFile()
                        .getAbsolutePath(), tempFile.getAbsolutePath());
            } catch (Exception e) {
                RmmUtil.deleteFiles(fileMap);
                throw e;
            }
        }
        return fileMap;
    }

    /**
     * Builds the summary in three stages. Customer info failures become code 1113000, branch
     * office query failures become 1114001, and endpoint counts are looked up by customer name.
     */
    public Map getCustomerSummary(Long customerID) throws DCAPIException {
        Map returnMap = new HashMap<>();
        List roList = new ArrayList<>();
        String customerName = null;
        try {
            Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerID);
            if (customerInfo.size() == 0) {
                // The catch blocks below also catch this exception and rethrow it with the same
                // code and the generic summary message.
                throw new DCAPIException(1113000L, "Empty customer info.");
            }
            customerName = (String) customerInfo.get("CUSTOMER_NAME");
            String timezone = (String) customerInfo.get("TIMEZONE");
            String email = (String) customerInfo.get("CUSTOMER_EMAIL");

            returnMap.put("customerID", customerID);
            returnMap.put("customerName", customerName);
            returnMap.put("customerEmail", email);
            // A stored timezone is formatted for display; a missing one shows as "--".
            returnMap.put("timezone", timezone != null ? SyMUtil.getFormattedTimeZone(timezone) : "--");
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException in getting customer summary for customerid - " + customerID, e);
            throw new DCAPIException(1113000L, "Error in getting customer summary");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting customer summary for customerid - " + customerID, e);
            throw new DCAPIException(1113000L, "Error in getting customer summary");
        }
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BranchOfficeDetails"));
            Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            // Both joins match on BRANCH_OFFICE_ID, so one query fetches each branch office with
            // its policy relation and distribution server rows into a single DataObject.
            Join policyROJoin = new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 1);
            Join disROJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 1);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.addJoin(policyROJoin);
            selectQuery.addJoin(disROJoin);
            selectQuery.setCriteria(criteria);
            DataObject branchDO = SyMUtil.getPersistence().get(selectQuery);
            // The count is the number of BranchOfficeDetails rows for this customer; it is zero
            // when the customer has none.
            returnMap.put("remoteOfficeCount", branchDO.size("BranchOfficeDetails"));
            if (branchDO != null && branchDO.size("BranchOfficeDetails") > 0) {
                Iterator branchItr = branchDO.getRows("BranchOfficeDetails");
                while (branchItr.hasNext()) {
                    Map map = new HashMap<>();
                    Row branchRow = (Row) branchItr.next();
                    Long branchID = (Long) branchRow.get("BRANCH_OFFICE_ID");
                    String branchName = (String) branchRow.get("BRANCH_OFFICE_NAME");
                    map.put("remoteOfficeID", branchID);
                    map.put("remoteOfficeName", branchName);
                    // The related rows come from the already fetched DataObject by branch ID, not
                    // from a new query per branch.
                    Row policyRelRow = branchDO.getRow("PolicyToBranchOfficeRel", new Criteria(Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
                    if (policyRelRow != null) {
                        Long policyID = (Long) policyRelRow.get("POLICY_ID");
                        map.put("replicationPolicyID", policyID);
                    }
                    // With no master agent, disResourceID is set to null explicitly. With a master
                    // agent but no DisServerDetails row, the key is left out. A client therefore
                    // sees a null value in one case and no key in the other.
                    if ((Boolean) branchRow.get("HAS_MASTERAGENT")) {
                        Row dsRow = branchDO.getRow("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
                        if (dsRow != null) {
                            map.put("disResourceID", dsRow.get("RESOURCE_ID"));
                        }
                    } else {
                        map.put("disResourceID", null);
                    }
                    roList.add(map);
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccessException in getting branch office details", e);
            throw new DCAPIException(1114001L, "Error in getting branch office details");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting branch office details", e);
            throw new DCAPIException(1114001L, "Error in getting branch office details by customer");
        }
        // If CustomerInfo had no CUSTOMER_NAME, the endpoint counts and remoteOfficeDetails are
        // left out, and the map holds only the basic fields and remoteOfficeCount.
        if (customerName != null) {
            RMMManagedEndpoints rmmManagedEndpoints = RMMManagedEndpoints.getInstance();
            Long totalEndpoints = rmmManagedEndpoints.getTotalEndpoints(customerName);
            Long dcEndpoints = rmmManagedEndpoints.getTotalDcEndpoints(customerName);
            Long mdmEndpoints = rmmManagedEndpoints.getTotalMdmEndpoints(customerName);
            Long opmEndpoints = rmmManagedEndpoints.getTotalOpmEndpoints(customerName);
            returnMap.put("managedDevices", totalEndpoints);
            returnMap.put("computerDevices", dcEndpoints);
            returnMap.put("mobileDevices", mdmEndpoints);
            returnMap.put("monitoringDevices", opmEndpoints);
            returnMap.put("remoteOfficeDetails", roList);
        }
        return returnMap;
    }

    /**
     * customerId selects the local row and the DELETE_CUSTOMER query parameter; customerIdStr is
     * sent as the X-Customer header.
     */
    public Map deleteCustomer(Long customerId, String customerIdStr) throws Exception {
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        RestAPI api = new RestAPI();
        String customerName = null;
        Properties properties = new Properties();
        Criteria criteria = new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerInfo", criteria);
        if (dataObject != null && !dataObject.isEmpty()) {
            Row r = dataObject.getFirstRow("CustomerInfo");
            customerName = r.getString("CUSTOMER_NAME");
            Long opmProductId = CommonUtil.getProductIdByTagName("OpManager");
            Long apiId = RestAPIUtil.getAPIId(opmProductId, "LIST_CUSTOMERS");
            Properties headers = RestAPIUtil.getAPIHeaders(apiId);
            // OpManager customers are listed before anything is deleted, so a failed listing stops
            // the delete with PRECONDITION_FAILED while both products still hold the customer.
            Object responseJSON = api.execute(opmProductId, apiId, properties, headers);
            Boolean result = RmmApiErrorHandling.apiResponseCheck(opmProductId, responseJSON).equals("Success");
            if (!result) {
                logger.log(Level.SEVERE, "Error in getting Customer List from OPM {0}", responseJSON);
                throw new DCAPIException(Response.Status.PRECONDITION_FAILED, 600000L, "rmm.admin.customer.deletion_failure", customerName);
            }
            Map<Long, String> customerIds = new HashMap<>();
            // A successful response that is not an array leaves this map empty, so no OpManager ID
            // is matched below and nothing is deleted there.
            if (responseJSON instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) responseJSON;
                for (Object obj : jsonArray) {
                    JSONObject jsonObject = (JSONObject) obj;
                    customerIds.put(jsonObject.getLong("CustomerID"), jsonObject.getString("CustomerName"));
                }
            }
            Properties queryParam = new Properties();
            queryParam.put("customerID", customerId);
            apiId = RestAPIUtil.getAPIId(parentProductId, "DELETE_CUSTOMER");
            headers = RestAPIUtil.getAPIHeaders(apiId);
            headers.setProperty("X-Customer", customerIdStr);
            // No request body is sent; the customer travels as the customerID query parameter.
            Object dcResponse = api.execute(parentProductId, apiId, null, queryParam, headers);
            result = RmmApiErrorHandling.apiResponseCheck(parentProductId, dcResponse).equals("Success");
            if (!result) {
                JSONObject jsonObjectresp = (JSONObject) dcResponse;
                logger.log(Level.INFO, dcResponse.toString());

                // Uses the product's own errorCode and errorMsg when the response has them.
                // Otherwise it falls back to 60000 and a message naming the customer.
                throw new DCAPIException(jsonObjectresp.optLong("errorCode", 60000L), jsonObjectresp.optString("errorMsg", "Error is deleting Customer - " + customerName));
            }
            Long opmCustomerId = null;
            // The two products use different customer IDs, so the OpManager ID is found by exact,
            // case-sensitive name match. The loop stops at the first match.
            for (Map.Entry<Long, String> entry : customerIds.entrySet()) {
                if (entry.getValue().equals(customerName)) {
                    opmCustomerId = entry.getKey();
                    break;
                }
            }
            // A customer that OpManager does not list has nothing to delete there.
            if (opmCustomerId != null) {
                properties.put("CustomerID", opmCustomerId);
                // The OpManager response is only logged; its result does not change the DC
                // response returned below.
                Object opmResponse = api.execute(opmProductId, "DELETE_CUSTOMER", properties, new Properties());
                logger.log(Level.INFO, "Opm Delete Customer API response - {0}", opmResponse.toString());
            }
            return ((JSONObject) dcResponse).toMap();
        } else {
            // With no CustomerInfo row for the ID, no remote call is made.
            throw new DCAPIException(DCAPIErrorCodes.CUSTOMER_DELETION_FAILED, "dc.rest.api.customer_delete.missing.error_message");
        }
    }
}
