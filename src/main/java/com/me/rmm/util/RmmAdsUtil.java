/*
 * Handles two HTTP requests that carry JSON bodies and update endpoint and license counts. Each
 * handler reads the body through getString, hands the parsed data to the license or endpoint
 * services, and writes the resulting map back as a JSONObject on the response writer. Any
 * exception in a handler turns into a 500 response. A single shared instance is created on first
 * use by getInstance.
 */
package com.me.rmm.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.rmm.license.api.v1.service.EndpointsService;
import com.me.rmm.license.api.v1.service.RMMLicenseService;
import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.license.core.RMMManagedEndpoints;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RmmAdsUtil {
	
	/**
	 * Must stay volatile for the double-checked locking below, so that a thread reading a non-null
	 * value also sees a fully constructed object.
	 */
	private static volatile RmmAdsUtil instance = null;
	private static Logger logger = Logger.getLogger("RMMLogger");
	
	public static RmmAdsUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RmmAdsUtil.class) {
                if (instance == null) {
                    instance = new RmmAdsUtil();
                }
            }
        }

        return instance;
    }

	/**
	 * Reads a JSON request body as a map and returns the endpoint update result as JSON. Any
	 * exception is printed and answered with status 500. The return value is always null.
	 */
	public String updateManagedEndpointsCount(HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.log(Level.INFO,"Getting Managed Endpoint Count for all customers");
		try {
			// The body arrives with its line breaks removed, because getString joins the lines
			// without separators.
			String requestText = getString(request.getInputStream());
			ObjectMapper mapper = new ObjectMapper();
			// With the raw HashMap target, Jackson turns nested JSON objects into Maps and arrays
			// into Lists.
			HashMap detailsMap = mapper.readValue(requestText, HashMap.class);

			EndpointsService endpointsService = new EndpointsService();
			Map responseMap = endpointsService.updateEndpointsCount(detailsMap);
			logger.log(Level.INFO,"Request object for update endpoints API" + detailsMap.toString());
			JSONObject jsonObject = CommonUtil.mapToJSONObject(responseMap);
			logger.log(Level.INFO,"Reponse object for update endpoints API" + jsonObject.toString());
			// Set before getWriter() is called, which the servlet API needs for the content type
			// to apply to the writer.
			response.setContentType("application/managedEndpoints.v1+json");
			PrintWriter out = response.getWriter();
			out.println(jsonObject);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
	
	/**
	 * The body must carry "productTag" and a boolean "isCustomerDeleted". If either is absent,
	 * get() or getBoolean() throws, and the request is answered with status 500.
	 */
	public String setManagedEndpointsCount(HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.log(Level.INFO,"Resetting the managed endpoint of DC");
		try {
			String requestText = getString(request.getInputStream());
			JSONObject requestJSON = new JSONObject(requestText);
			// The cast throws ClassCastException when productTag is not a JSON string, for example
			// a number, and that ends in the 500 branch.
			String productTag = (String) requestJSON.get("productTag");
			// org.json getBoolean also accepts the strings "true" and "false", case-insensitive.
			Boolean isCustomerDeleted = requestJSON.getBoolean("isCustomerDeleted");
			// The counts are read first and then stored under the same product tag, so this order
			// must hold.
			Map detailsMap = RMMLicenseUtil.getInstance().getManagedEndpointsCount(productTag,requestJSON);
			RMMLicenseUtil.getInstance().setManagedEndpointsCount(detailsMap, productTag);
			if(isCustomerDeleted){
				RMMManagedEndpoints.getInstance().removeDeletedCustomersCount();
			}				
			RMMLicenseService licenseService = new RMMLicenseService();
			// The reply is the overall license usage read after the update, not the map that was
			// just stored.
			Map responseMap = licenseService.getLicenseUsageDetails();
			logger.log(Level.INFO,"Response object for update endpoints API" + responseMap.toString());
			JSONObject jsonObject = CommonUtil.mapToJSONObject(responseMap);
			PrintWriter out = response.getWriter();
			out.println(jsonObject);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
	
	/**
	 * Reads the stream with the platform default charset and appends each line without its
	 * terminator. For example, a body "ab\ncd\n" yields "abcd", and an empty stream yields "".
	 * Closing the reader also closes the given stream.
	 */
	public static String getString(InputStream is) throws Exception {
        BufferedReader br = null;
        StringBuilder response = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = br.readLine()) != null) {
                response.append(str);
            }
        } catch (Exception e) {
            // Only the message of the original exception is carried over; its type and stack are
            // not kept.
            throw new Exception(e.getMessage());
        }finally{
            try{
                if(br!=null){
                    br.close();
                }
            }catch(Exception ex){
                // A failure while closing is only logged, so text that was already read is still
                // returned.
                logger.log(Level.INFO, " ", ex);
            }
        }
        return response.toString();
    }
}
