/*
 * Static helpers for RMM server code. Most of them use the RmmParams table, where
 * getValueFromRmmParam reads only active rows by PARAM_NAME and saveOrUpdateRmmParam inserts or
 * updates a row by name. Flags and counters such as CREATE_DEFAULT_RO, CERT_SYNC_REQUIRED and the
 * shortfall counts go through these two methods. Other helpers list products, read
 * rmm-product.conf from the monitoring install, choose a locale, create default remote offices for
 * customers, encode properties and close JDBC resources. All static synchronized methods here
 * share the class lock, so a counter update waits while default remote offices are being created.
 */
package com.me.rmm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.manageengine.ads.fw.util.JSONUtil;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.server.dao.RoleManagementDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmUtil {

    private static Logger         logger                  = Logger.getLogger("RMMLogger");
    /**
     * One instance is shared by every call to getRmmRoleId.
     */
    private static RoleManagementDao roleManagementDao = new RoleManagementDao();

    /**
     * Maps the login to its UM role id and then to an RmmRole row, returning the first row's
     * RMM_ROLE_ID. Returns null for a null login, when no RmmRole row exists, or on a data access
     * error.
     */
    public static Long getRmmRoleId(Long loginId) {
        try {
            if (loginId == null) {
                return null;
            }
            Long umRoleId = DCCoreUserHandler.getRoleIdForUser(loginId);
            DataObject dataObject = roleManagementDao.getRmmRoleByUMRoleId(umRoleId);
            if (dataObject != null && dataObject.size("RmmRole") > 0) {
                Row row = dataObject.getRow("RmmRole");
                return (Long) row.get("RMM_ROLE_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "DataAccess Error in getting RMM role ID", e);

        }
        return null;
    }

    /**
     * Rows whose ACTIVE is not "Y" are ignored. If several match, the first row is used, and
     * toString turns a stored Integer 5 into "5". Returns null when nothing matches or on a data
     * access error.
     */
    public static String getValueFromRmmParam(String key) {
        Persistence persistence = AdsCommonUtilExtn.getPersistence();
        Criteria criteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), key,
            QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("RmmParams", "ACTIVE"), "Y",
            QueryConstants.EQUAL));
        DataObject dataObject;
        try {
            dataObject = persistence.get("RmmParams", criteria);
            if (dataObject.isEmpty()) {
                return null;
            }
            return dataObject.getFirstRow("RmmParams").get("PARAM_VALUE").toString();
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception in getting value from RmmParams." + "KEY=" + key, e);
        }
        return null;
    }

    public static void saveOrUpdateRmmParam(String key, Object value) {
        saveOrUpdateRmmParam(key, value, true);
    }
    
    /**
     * The lookup matches on name only and ignores ACTIVE. So an inactive row is reused and
     * reactivated, and saving with isActive false stores "D", which getValueFromRmmParam then
     * treats as absent.
     */
    public static void saveOrUpdateRmmParam(String key, Object value, Boolean isActive) {
    	Persistence persistence = AdsCommonUtilExtn.getPersistence();
        Criteria criteria = new Criteria(new Column("RmmParams", "PARAM_NAME"), key,
            QueryConstants.EQUAL);

        DataObject dataObject;
        try {
            dataObject = persistence.get("RmmParams", criteria);
            // A fresh row is used only when none exists; otherwise the stored row is taken, so the
            // update keeps its primary key.
            Row row = new Row("RmmParams");
            if (!dataObject.isEmpty()) {
                row = dataObject.getFirstRow("RmmParams");
            }
            row.set("ACTIVE", isActive ? "Y" : "D");
            row.set("PARAM_NAME", key);
            row.set("PARAM_VALUE", value);
            // Stored as epoch milliseconds.
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            // The emptiness check from the lookup decides between update and insert. Between the
            // lookup and the write, another caller could insert the same name.
            if (!dataObject.isEmpty()) {
                dataObject.updateRow(row);
                persistence.update(dataObject);
            } else {
                dataObject.addRow(row);
                persistence.add(dataObject);
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception in saving RmmParams. "+"Key="+key, e);

        }

    }
    
    public static String getHomeURI(Long productId) {
    	// Looks up a fixed product param name for the given product id.
    	return AdsCommonUtilExtn.getProductParamValue(productId,"HOME_URI_FOR_LEFT_PANE");
    }
    
    /**
     * Returns non-custom products in ascending PRIORITY_ID order, one JSON object per ADSProducts
     * row with all columns.
     */
    public static JSONArray getProductList() throws DataAccessException{
    	SelectQuery sq = new SelectQueryImpl(Table.getTable("ADSProducts"));
		sq.addSelectColumn(Column.getColumn("ADSProducts", "*"));
		sq.addSortColumn(new SortColumn("ADSProducts", "PRIORITY_ID", true));
		sq.setCriteria(new Criteria(Column.getColumn("ADSProducts", "IS_CUSTOM_APP"), false, QueryConstants.EQUAL));
		Persistence per = AdsCommonUtilExtn.getPersistence();
		DataObject productsDO = per.get(sq);
		return JSONUtil.getTableDataAsJSON(productsDO, "ADSProducts");
    }
    
    /**
     * A missing file or a missing key both give "", because the loader returns empty Properties
     * rather than failing. null comes back only if an exception reaches the catch here.
     */
    public static String getProductPropertyFromMonitoring(String key) {
        logger.log(Level.INFO, "Reading property:{0} from monitoring rmm-product.conf", key);
        String value = null;
        try {
            Properties props = RmmUtil.getRMMFWPropertiesFromMonitoring();
            value = props.getProperty(key);
            if (value == null) {
                value = "";
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting product property from monitoring: " + key, ex);
        }
        return value;
    }
    
    public static Properties getRMMFWPropertiesFromMonitoring() {
        // The path is MonitoringCentral/conf/RMM/rmm-product.conf under the monitoring folder; the
        // last part uses a literal "/".
        final String confFileName = RmmConstants.MONITORING_INSTALLATION_FOLDER + File.separator + "conf"
                                    + File.separator + "RMM/rmm-product.conf";
        final Properties props = new Properties();
        InputStream inputStream = null;
        try {
            final File file = new File(confFileName);
            // A missing file is not an error and leaves props empty. A load failure is logged, and
            // whatever was loaded up to that point is returned.
            if (file.exists()) {
                inputStream = new FileInputStream(confFileName);
                props.load(inputStream);
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while reading properties from file: " + confFileName, ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final Exception ex) {
                logger.log(Level.WARNING, "Exception while closing InputStream", ex);
            }
        }
        return props;
    }
    
    /**
     * <CODE>getDefaultLocale</CODE> method get the system default locale lang . If locale is not
     * in the List then pass default locale
     * 
     * @return String locale - Returns the locale which is supported for the user.
     */
    public static String getDefaultLocale() {
        String languageCode = "en";
        String countryCode = "US";
        Properties localeProp = SyMUtil.getLocalesProperties();
        if (localeProp != null) {
            Locale systemLocale = Locale.getDefault();
            // Keys are matched in Locale.toString form. For example, a system locale fr_FR listed
            // in the properties yields "fr_FR", and an unlisted one yields "en_US".
            if (localeProp.containsKey(systemLocale.toString())) {
                languageCode = systemLocale.getLanguage();
                countryCode = systemLocale.getCountry();
            }
        }
        // Rebuilding from language and country drops any variant or script of the system locale.
        Locale defaultLocale = new Locale(languageCode, countryCode);
        return defaultLocale.toString();
    }

    /**
     * Runs only when the CREATE_DEFAULT_RO param reads true and the current user holds CA_Write.
     * The flag is cleared only for admin users, so a non-admin run leaves it set and the work is
     * attempted again on the next call. Any exception is logged, and the customer filter value is
     * restored either way.
     */
    public static synchronized void checkAndCreateDefaultRO() {
        // This holds the thread's previous filter value, which the finally block restores.
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        try {
            // parseBoolean(null) is false, so a missing or inactive param skips all the work.
            Boolean createDefaultRO = Boolean.parseBoolean(getValueFromRmmParam(RmmConstants.CREATE_DEFAULT_RO));
            if (createDefaultRO) {
                Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                Boolean isAuthorized = DMUserHandler.isUserInRole(loginId, "CA_Write");
                if (isAuthorized) {
                    Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    // Set just before the customer query and put back in the finally block.
                    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                    List<Map> customers = new RemoteOfficeDao().getCustomersWithoutDefaultRO(userId);
                    logger.log(Level.INFO, "RMM : Creating Default RO as user : {0}", loginUserName);
                    createDefaultROForCustomers(customers);
                    Boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId);
                    if (isAdmin) {
                        // Stored as the string "false", which parseBoolean reads back as false.
                        saveOrUpdateRmmParam(RmmConstants.CREATE_DEFAULT_RO, "false");
                    }
                    logger.log(Level.INFO, "RMM :::: Default RO Creation COMPLETED ::::");
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in checkAndCreateDefaultRO for RMM", e);
        }
        finally{
            CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
        }
    }

    /**
     * For each customer, this adds the default replication policy, creates the default remote
     * office and then reads its id from DefaultBranchOffice. That read depends on createDefaultRO
     * having written the row first. An exception for any customer stops the loop and skips the
     * final sync, and the caller logs it.
     */
    private static void createDefaultROForCustomers(List<Map> customerList) throws Exception {
        for (Map customer : customerList) {
            Long customerID = (Long) customer.get("CUSTOMER_ID");
            String customerName = (String) customer.get("CUSTOMER_NAME");
            logger.log(Level.INFO, "RMM : Going to create Default RO for customer - {0}", customerID);
            ReplicationPolicyUtil.addDefaultReplicationpolicy(customerID, null);
            Properties customerInfo = new Properties();
            customerInfo.put("CUSTOMER_NAME", customerName);
            BranchOfficeUtil.createDefaultRO(customerID, customerInfo);
            Long remoteOfficeID = (Long) com.adventnet.sym.server.util.DBUtil.getValueFromDB("DefaultBranchOffice",
                "CUSTOMER_ID", customerID, "BRANCH_OFFICE_ID");
            RemoteOfficeService remoteOfficeService = new RemoteOfficeService();
            remoteOfficeService.addOrDeleteRemoteOfficesForProducts(remoteOfficeID, null);
        }
        // Syncs once after the whole list instead of once per customer.
        RmmDbSyncUtil.dbSyncWithSubscribers();
    }

    public static String getParamBoundary() {
        // For example, a clock reading of 1700000000000 gives "--------1700000000000". Two calls
        // in the same millisecond return the same value.
        return "--------" + System.currentTimeMillis();
    }
    
    /**
     * Only the map values are used. The result of delete() is not checked.
     */
    public static void deleteFiles(HashMap<String,File> fileMap){
    	for(File file : fileMap.values()) {
    	    if(file.exists()) {
    	    	file.delete();
    	    }
    	}
    }
    
    /**
     * Keys are copied unchanged. Each value is passed through String.valueOf and URL-encoded as
     * UTF-8, so "a b&c" becomes "a+b%26c". The input Properties is not modified.
     */
    public static Properties encodeProperties(Properties properties) throws UnsupportedEncodingException {
    	Properties encodedProps = new Properties();
        Iterator paramSetIterator = properties.entrySet().iterator();
        while (paramSetIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) paramSetIterator.next();
            encodedProps.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()),RmmConstants.UTF_8));
        }
    	return encodedProps;
    }
    
    /**
     * The two resources are closed in separate try blocks, so a failure closing the dataset still
     * lets the connection close. Either argument may be null.
     */
    public static void closeConnection(Connection connection, DataSet dataSet) {
		try {
			if (dataSet != null) {
				dataSet.close();
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occurred while closing dataset....", e);
		}
		try {
			if (connection != null) {
				connection.close();
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occurred in closing connection....", e);
		}
	}
    
    /**
     * Read, increment and write are serialized only within this JVM by the class lock. A missing
     * param starts from 0 and stores "1". A non-numeric stored value throws NumberFormatException
     * to the caller.
     */
    public static synchronized void increaseLoginShortFallPageVisitCount() {
    	int pageVisitCount = 0;
    	String pageVisitCountStr; 
    	pageVisitCountStr = RmmUtil.getValueFromRmmParam(RmmConstants.LOGIN_SHORTFALL_PAGE_VISIT_COUNT);
    	if (pageVisitCountStr != null) {
    		pageVisitCount = Integer.parseInt(pageVisitCountStr);
    	}
    	pageVisitCount++;
    	RmmUtil.saveOrUpdateRmmParam(RmmConstants.LOGIN_SHORTFALL_PAGE_VISIT_COUNT, Integer.toString(pageVisitCount));
    	logger.log(Level.INFO,"License Shortfall Page visit count updated :: Count - {0}",pageVisitCount);
    }

    /**
     * Uses the same read-increment-write pattern as the login counter, on its own param key.
     */
    public static synchronized void increaseShortfallDeviceResolvedCount() {
        logger.log(Level.INFO, "Inside increaseShortfallDeviceResolvedCount()");
        int shortfallDeviceResolvedCount = 0;
        String shortfallDeviceResolvedCountStr = RmmUtil.getValueFromRmmParam(RmmConstants.SHORTFALL_DEVICE_RESOLVED_COUNT);
        if (shortfallDeviceResolvedCountStr != null) {
            shortfallDeviceResolvedCount = Integer.parseInt(shortfallDeviceResolvedCountStr);
        }
        shortfallDeviceResolvedCount++;
        RmmUtil.saveOrUpdateRmmParam(RmmConstants.SHORTFALL_DEVICE_RESOLVED_COUNT, String.valueOf(shortfallDeviceResolvedCount));
        logger.log(Level.INFO, "Shortfall Device Resolved count updated :: Count - {0}", shortfallDeviceResolvedCount);
    }

    /**
     * Sends customerName and displayName to the OpManager product's GET_PROBE_NAME call and
     * returns the probeName field as text. Any failure, including a missing probeName key, returns
     * null, and the exception is not included in the log.
     */
    public static String getProbeUniqueName(String remoteOfficeName, String customerName) {
        String probeUniqueName = null;
        try {
            RestAPI restAPI = new RestAPI();
            Long opmProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            Properties properties = new Properties();
            properties.put("customerName", customerName);
            properties.put("displayName", remoteOfficeName);
            restAPI.execute(opmProductID, "GET_PROBE_NAME", properties);
            JSONObject responseJSON = (JSONObject) restAPI.getResponseObject();
            probeUniqueName = String.valueOf(responseJSON.get("probeName"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting Probe Unique name");
        }
        return probeUniqueName;
    }

    /**
     * A missing param reads as false. This method does not reset the flag after distributing.
     */
    public static void checkAndDistributeCertificate() {
        Boolean isCertificateSyncRequired = Boolean.parseBoolean(RmmUtil.getValueFromRmmParam(RmmConstants.CERT_SYNC_REQUIRED));
        logger.log(Level.INFO,"Checking if certificate sync is required - {0} ::: {1}",new Object[] {RmmConstants.CERT_SYNC_REQUIRED,isCertificateSyncRequired});
        if (isCertificateSyncRequired) {
            CertificateUtil.distributeCertificate(true);
        }
    }
}
