/*
 * Turns a request-demo form submission into a post to a Creator form, and supplies the country
 * list the form offers. registerRequestDemo gets product-specific settings and extra fields from
 * the handler that ApiFactoryProvider returns. It builds a JSON payload and reads values out of it
 * in the order of a field-name list. It zips names and values into multipart form data and answers
 * 200 on success or 500 on failure. getCountries fills the countriesConfData cache from
 * countries.conf. registerRequestDemo reads that same cache to turn a submitted country code into
 * a country name.
 */
package com.me.rmm.common.core;

import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.CreatorUtil;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.EvaluatorTrackerUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.ems.onpremise.common.core.RequestDemoHandler;
import com.me.ems.onpremise.common.core.RequestDemoUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RMMRequestDemoUtil extends RequestDemoUtil implements RequestDemoHandler {
	private static Logger logger = Logger.getLogger(RequestDemoUtil.class.getName());
	/**
	 * Maps country code to country name in name order. It stays empty until getCountries first
	 * loads it. The cache belongs to each instance, so a fresh instance reads the file again.
	 */
	private Map<String,String> countriesConfData = new LinkedHashMap<>();
	@Override
	public Map<String, Object> productSpecificHandling(Map<String, Object> detailsMap) throws Exception {
		// Begins from the parent's map and adjusts it. The cast below expects the parent to have
		// stored an ArrayList under fieldList.
		Map<String, Object> productSpecificMap = super.productSpecificHandling(detailsMap);
		productSpecificMap.put("Source","Product Form");
        List<String> fieldList = (ArrayList<String>) productSpecificMap.get("fieldList");
        // List.remove(Object) drops only the first "PerDtl" and does nothing if the list has none.
        fieldList.remove("PerDtl");
        productSpecificMap.put("fieldList", fieldList);
		return productSpecificMap;
	}
	@Override
	public Properties getAdditionalPropsToPost(Map<String,Object> detailsMap) throws Exception{
		// registerRequestDemo copies every entry of these properties into the JSON payload under
		// the same key.
		Properties submitProperties = new Properties();
		String compCount = (String) detailsMap.get("managedDeviceCount");
        submitProperties.put("Managed_Computer", compCount);
		String consent = (String) detailsMap.get("consent");
        submitProperties.put("Consent", consent);
		return submitProperties;
	}
	private List<String> loadFieldNames(){
		// These names are appended after the parent-supplied names. Together they fix the order in
		// which values are read from the payload and zipped into the Creator form.
		List<String> fieldList=new ArrayList<String>();
		fieldList.add("Name");
        fieldList.add("Phone");
        fieldList.add("Country_Name");		
        fieldList.add("Demo_Date");
        fieldList.add("Demo_Time");
        fieldList.add("Managed_Computer");
        fieldList.add("Consent");
        fieldList.add("productname");
        fieldList.add("leadsource");

        return fieldList;
	}
	@SuppressWarnings("unchecked")
	public Response registerRequestDemo(Map<String, Object> detailsMap,Long loginID) throws Exception {
        String loginName = (String) detailsMap.get("loginName");
        // The handler comes from the factory rather than from this instance, so its
        // productSpecificHandling and getAdditionalPropsToPost decide the field list, Source and
        // extra fields.
        Map<String, Object> productSpecificMap = ApiFactoryProvider.getRequestDemoHandler().productSpecificHandling(detailsMap);
        Properties creatorProperties = (Properties) productSpecificMap.get("creatorProperties");
        productSpecificMap.put("demoDateFieldName","Demo_Date");
        productSpecificMap.put("demoTimeFieldName","Demo_Time");
        
        String formName=null;
        String ownerName=null;
        String applicationName=null;
        String privateKey=null;
        
        // Without creatorProperties, all four Creator settings stay null and are passed to
        // apiProps as null.
        if(creatorProperties !=null) {
            privateKey = creatorProperties.getProperty("request_demo_creator_private_key");
            formName =    creatorProperties.getProperty("request_demo_creator_form_name");
            ownerName = 	  creatorProperties.getProperty("request_demo_creator_owner_name");
            applicationName = creatorProperties.getProperty("request_demo_creator_application_name");
        }

        JSONObject submitJSONObject = new JSONObject();

        List<String> fieldList = (List<String>) productSpecificMap.get("fieldList");
        // This mutates the list held in productSpecificMap, adding these names after the ones
        // already there.
        fieldList.addAll(loadFieldNames());
        String name=(String) detailsMap.get("name");
        String email=(String) detailsMap.get("email");
        String phone=(String) detailsMap.get("telephoneNumber");
        String countryCode=(String) detailsMap.get("countryCode");
        String dateTime=(String) detailsMap.get("dateForDemo");
        String demoTimeFieldName = (String) productSpecificMap.get("demoTimeFieldName");
        submitJSONObject.put("Name", name);
        submitJSONObject.put("Email", email);
        submitJSONObject.put("Phone", phone);
        // The name comes from the getCountries cache, so an unknown code, or a cache not yet
        // loaded, yields null.
        if(countryCode != null)
        	submitJSONObject.put("Country_Name", countriesConfData.get(countryCode));
		String preferredTime = null ;

        if(dateTime != null) {
                try {
                    // Demo_Date is written as day-of-month without padding, the full month name in
                    // the default locale and the four-digit year, joined by hyphens. If parsing
                    // fails, neither the date nor preferredTime is set.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                    Date demoDateTime = sdf.parse(dateTime);
                    String demoDateFieldName = (String) productSpecificMap.get("demoDateFieldName");
                    Calendar date = Calendar.getInstance();
                    date.setTime(demoDateTime);
                    submitJSONObject.put(demoDateFieldName, date.get(Calendar.DAY_OF_MONTH) + "-" + new SimpleDateFormat("MMMM").format(date.getTime()) + "-" + date.get(Calendar.YEAR));
                    // The time is the trimmed text after the first comma, so a value ending in ",
                    // 09:45" gives "09:45".
                    preferredTime = dateTime.substring(dateTime.indexOf(",")+1).trim();
                } catch (ParseException e) {
                    logger.log(Level.WARNING,"Exception occurred while parsing date");
                    logger.log(Level.WARNING,e.getMessage());
                }

        }
        submitJSONObject.put(demoTimeFieldName, preferredTime);
        
        Properties additionalProperties = ApiFactoryProvider.getRequestDemoHandler().getAdditionalPropsToPost(detailsMap);
        
        for (Map.Entry<Object ,Object> entry : additionalProperties.entrySet()) {  
        	submitJSONObject.put((String)entry.getKey(), entry.getValue());  
        }
        String source=(String)productSpecificMap.get("Source");
        source = replacePlaceHolders(source);
        submitJSONObject.put("Source", source);
        submitJSONObject.put("leadsource", "Web Demo");
        submitJSONObject.put("productname", ProductUrlLoader.getInstance().getGeneralProperites().getProperty("displayname"));
        List<Object> list = new ArrayList<>();
        // Values are gathered in fieldList order so that they line up with the names zipped into
        // formFieldDetails.
        for(String key : fieldList) {
            list.add(submitJSONObject.get(key));
        }
        Map<String, String> apiProps = new HashMap<>();
        apiProps.put("zcOwnerName",ownerName);
        apiProps.put("appLinkName",applicationName);
        apiProps.put("formLinkName",formName);
        apiProps.put("privatelink",privateKey);
        Map<String, Object> formFieldDetails = CreatorUtil.zipListsToMap(fieldList, list);
        logger.log(Level.INFO, "Posting data to creator: " + list);
        CreatorUtil creatorUtil = new CreatorUtil();
        creatorUtil.setMultipartFormData(formFieldDetails, null);
        // The boolean reports whether the post succeeded. The response body and return code are
        // read back from the same CreatorUtil afterwards.
        boolean statusCode = creatorUtil.creatorDataPost(apiProps, 2);
        String trackingCode=ProductUrlLoader.getInstance().getValue("trackingcode");
        String failureParams=trackingCode+"-demopostFailure";
        String resultJson = creatorUtil.getResponse();
        if(statusCode){
            logger.log(Level.INFO,"Status code obtained is 200..Connection established successfully");
            logger.log(Level.INFO, "Demo Response: " + resultJson);
            // Only a successful post records an event-log entry; both branches increment the
            // RequestDemoRegisteredUser count for the login.
            DCEventLogUtil.getInstance().addEvent(121, loginName, null, "dm.request.demo.event.logger", loginName, false , CustomerInfoUtil.getInstance().getCustomerId());
            EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("RequestDemoRegisteredUser", String.valueOf(loginID));
            return Response.ok().build();
        }
        else{
            logger.log(Level.INFO, "Error Code obtained while posting data to creator : {0}", creatorUtil.getReturnCode());
            logger.log(Level.INFO, "Failure response : {0}",resultJson);
            EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("RequestDemoRegisteredUser", String.valueOf(loginID));
            // The 500 body is the product tracking code followed by "-demopostFailure".
            return Response.serverError().entity(failureParams).build();
        }
    }
	/**
	 * Replaces each "{key}" in source with that product property's value; with key x mapped to y,
	 * "Trial {x}" becomes "Trial y". Any exception, including a null source, is logged and the
	 * string is returned as replaced so far.
	 */
	private String replacePlaceHolders(String source) {
		try{
			Map<String,String> productProperties = SyMUtil.getProductLoaderProperties();
			for(String key:productProperties.keySet()){
				if(source.contains("{".concat(key).concat("}"))){
					source = source.replace("{".concat(key).concat("}"),productProperties.get(key));
				}
			}
		} catch(Exception ex){
		    logger.log(Level.WARNING,"Exception occurred while fetching product properties ");
		    logger.log(Level.WARNING,ex.getMessage());
		}
		return source;
	}
	
	public List<Map<String, Object>> getCountries() throws Exception {

		List<Map<String, Object>> finalList;
		List<String> consentNeededCountriesList =  Arrays.asList(RequestDemoUtil.CONSENT_NEEDED_COUNTRIES);

		// On first use, the file is read, copied into a HashMap and streamed sorted by country
		// name into a LinkedHashMap, which keeps that order for later iteration.
		if (countriesConfData.isEmpty()) {
				String fileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "countries.conf";
				Properties props = FileAccessUtil.readProperties(fileName);
				Map<String,String> temporaryMap = new HashMap<>((Map) props);
				
				// Cache the countries sorted by name
				countriesConfData = temporaryMap.entrySet().stream().sorted(Map.Entry.comparingByValue()).
					collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (kept, duplicate) -> kept, LinkedHashMap::new));
		}
		

		finalList =  new ArrayList<>(countriesConfData.size());
		for(Map.Entry<String, String> entry : countriesConfData.entrySet()) {
			Map<String, Object> tempMap = new HashMap<>(4);
			String countryCode = entry.getKey();
			// A country is flagged when its code appears in the parent's CONSENT_NEEDED_COUNTRIES
			// array.
			boolean consentNeeded = consentNeededCountriesList.contains(countryCode);
			tempMap.put("countryCode", countryCode);
			tempMap.put("countryName", entry.getValue());
			tempMap.put("consentNeeded", consentNeeded);
			finalList.add(tempMap);
		}

		return finalList;		
	}


}
