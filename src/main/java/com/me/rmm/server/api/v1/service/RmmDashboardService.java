/*
 * Gathers dashboard figures for a customer from OpManager and the DC product over their REST APIs.
 * Each fetch finds the product ID by tag name, calls one named API, and turns a JSON object
 * response into a map from string keys to long counts. A missing product, a response of another
 * shape, or an exception is logged or ignored and gives an empty map or list, so callers never get
 * an error from these methods. getDeviceByCategory places the DC and OpManager category counts
 * side by side.
 */
package com.me.rmm.server.api.v1.service;

import com.me.devicemanagement.framework.server.util.Utils;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RmmDashboardService {
	private static Logger logger = Logger.getLogger("RMMLogger");

	/**
	 * Sends the OpManager customer ID as both CustomerID and selCustomerID. Each value is parsed
	 * from its string form, so {"Critical": "3"} becomes Critical mapped to 3L. A non-numeric
	 * value makes parseLong throw inside the stream, which is caught, and the result is an empty
	 * map.
	 */
	public HashMap<String, Long> getOpmActiveAlarmCount(Long opmCustomerID) {
		try {
			Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
			if (productId == null) {
				logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
			} else {
				RestAPI restAPI = new RestAPI();
				Properties params = new Properties();
				params.put("CustomerID", opmCustomerID);
				params.put("selCustomerID", opmCustomerID);
				Object responseJSON = restAPI.execute(productId, "OPM_ACTIVE_ALARM_COUNT_BY_SEVERITY", params, new Properties());
				if (responseJSON instanceof JSONObject) {
					Map<Object, Object> alarmBySeverity = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
					return (HashMap<String, Long>) alarmBySeverity.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().toString(), value -> (Long.parseLong(value.getValue().toString()))));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting monitoring active alarm count by severity", e);
		}
		return new HashMap<>();
	}
        
       /**
        * Same flow as getOpmActiveAlarmCount, with the classification parameter added and the
        * OPM_DEVICE_COUNT_BY_SEVERITY API.
        */
       public HashMap<String, Long> getOpmDeviceBySeverity(Long opmCustomerID, String classification) {
            try {
                    Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
                    if (productId == null) {
                            logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                    } else {
                            RestAPI restAPI = new RestAPI();
                            Properties params = new Properties();
                            params.put("classification", classification);  
                            params.put("CustomerID", opmCustomerID);
                            params.put("selCustomerID", opmCustomerID);
                            Object responseJSON = restAPI.execute(productId, "OPM_DEVICE_COUNT_BY_SEVERITY", params, new Properties());
                            if (responseJSON instanceof JSONObject) {
                                    Map<Object, Object> deviceBySeverity = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
                                    return (HashMap<String, Long>) deviceBySeverity.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().toString(), value -> (Long.parseLong(value.getValue().toString()))));
                            }
                    }
            } catch (Exception e) {
                    logger.log(Level.SEVERE, "Error in getting monitoring device count by severity", e);
            }
            return new HashMap<>();
    }
  
    
    public HashMap<String,Object> getDeviceByCategory(Long dcCustomerID, Long opmCustomerID, String classification){
        
       // Each helper already returns an empty map on failure, so the result always holds both the
       // DC and OpManager keys, even if one side failed.
       Map<String, Long> dcCount = getDcDeviceCountByCategory(dcCustomerID);
       Map<String, Long> opmCount = getOpmDeviceCountByCategory(opmCustomerID, classification);
               
       // Builds the result with an anonymous HashMap subclass whose instance initializer adds the
       // two entries.
       return new HashMap<String, Object>() {
                 {
                       put("DC", dcCount);
                       put("OpManager", opmCount);
                   }
                };
       
   }
   public HashMap<String, Long> getDcDeviceCountByCategory(Long customerID) {
            try {
                    Long productId = AdsCommonUtilExtn.getProductIdByTagName("DC");
                    if (productId == null) {
                            logger.log(Level.SEVERE, "ProductID is null for tagname - DC");
                    } else {
                            RestAPI restAPI = new RestAPI();
                            Properties param = new Properties();
                            Properties header = new Properties();
                            // The DC customer is sent through the X-Customer and customer_id
                            // headers; the request parameters passed to execute are empty.
                            header.put("X-Customer", customerID.toString());
                            header.put("customer_id", customerID.toString());
                            param.put("customer_id", customerID.toString());
                            Object responseJSON = restAPI.execute(productId, "DEVICE_COUNT_BY_CATEGORY", new Properties(), header);
                            if (responseJSON instanceof JSONObject) {
                                    Map<Object, Object> map = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
                                    // Keys are capitalized, so a key foo becomes Foo. The
                                    // OpManager version below keeps its keys as returned, so the
                                    // two maps can differ in key case.
                                    return (HashMap<String, Long>) map.entrySet().stream().collect(Collectors.toMap(entry -> StringUtils.capitalize(entry.getKey().toString()), value -> (Long.parseLong(value.getValue().toString()))));
                            }
                    }
            } catch (Exception e) {
                    logger.log(Level.SEVERE, "Error in getting DC device count by category", e);
            }
            return new HashMap<>();
    }
        
    public HashMap<String, Long> getOpmDeviceCountByCategory(Long opmCustomerID, String classification) {
        try {
           	Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
           	if (productId == null) {
           		logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
           	} else {
           	    RestAPI restAPI = new RestAPI();
           	    Properties params = new Properties();
                    params.put("classification", classification);  
           	    params.put("CustomerID", opmCustomerID);
                    params.put("selCustomerID", opmCustomerID);
           	    // Calls the same API name as the DC method, but on the OpManager product with the
           	    // customer and classification sent as parameters.
           	    Object responseJSON = restAPI.execute(productId, "DEVICE_COUNT_BY_CATEGORY", params, new Properties());
           	    if (responseJSON instanceof JSONObject) {
           	    	Map<Object, Object> map = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
           	    	return (HashMap<String, Long>) map.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().toString(), value -> (Long.parseLong(value.getValue().toString()))));
           	    }
            }
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Error in getting monitoring device count by category", e);
        }
        return new HashMap<>();
    }

	/**
	 * This function used to get all the probe server last contact details. 
	 * @param opmCustomerID
	 * @return List
	 */
	public List<Map> getOpmProbeLastContactTime(Long opmCustomerID) {
		Map<String, Object> responseMap = new HashMap<>();
		try {
			Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
			if (productId == null) {
				logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
			} else {
				RestAPI restAPI = new RestAPI();
				Properties params = new Properties();
				params.put("CustomerID", opmCustomerID);
				params.put("selCustomerID", opmCustomerID);
				Object responseJSON = restAPI.execute(productId, "LIST_REMOTE_OFFICE", params, new Properties());
				// A JSON object here is treated as a possible error payload; it is logged only
				// when the check reports Failed, and the method then returns an empty list.
				if (responseJSON instanceof JSONObject) {
					if ((RmmApiErrorHandling.apiResponseCheck(productId, responseJSON)).equals("Failed")) {
						logger.log(Level.SEVERE, "Monitoring - list probe error - " + responseJSON);
					}
					
				} else if (responseJSON instanceof JSONArray) {
					// Keeps only entries whose PRIMARY map is present and non-empty. From each
					// PRIMARY entry it takes the contact time, probe host name, display name and
					// server status.
					List<Map> list = (List<Map>) CommonUtil.jsonArrayToList((JSONArray) responseJSON);
					return list.stream().map(e -> (Map<String, HashMap>) e)
							.filter(e -> e.containsKey("PRIMARY") && !e.get("PRIMARY").isEmpty())
							.map(e -> (Map<String, String>) e.get("PRIMARY"))
							.map((e) -> {
								Map map = new HashMap();
								// A missing lastContactTimeInMillis becomes 0, and 0 gives an
								// empty lastContact string instead of a formatted time.
								Long lastContactTimeInMillis = Long
										.parseLong(Optional.ofNullable(e.get("lastContactTimeInMillis")).orElse("0").toString());
								String dateString = lastContactTimeInMillis != 0
										? (String) Utils.getTime(lastContactTimeInMillis) : "";
								String probeComputerName = String.valueOf(e.get("natName"));
								// String.valueOf turns a missing natName into "null", which is
								// then shown as "--". A real name spelled "null" in any case is
								// replaced the same way.
								probeComputerName = probeComputerName.equalsIgnoreCase("null") ? "--" : probeComputerName;
								map.put("lastContact", dateString);
								map.put("natName", probeComputerName);
								map.put("roName", e.get("probeDisplayName"));
								map.put("serverStatus", e.get("serverStatus"));
								return map;
							}).collect(Collectors.toList());
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting monitoring last contact time", e);
		}
		return new ArrayList<>();
	}
}
