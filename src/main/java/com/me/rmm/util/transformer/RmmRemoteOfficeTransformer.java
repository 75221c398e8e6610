/*
 * Renders remote office table cells after base rendering, using the extra columns the retriever
 * query adds to each row. ACTION and icons_column get a PAYLOAD JSON with the default-office flag,
 * direct office availability, distribution server flag and agent OS settings. PROBE_COMPUTER_NAME
 * and PROBE_STATUS take their VALUE and tooltip from in-memory probe details looked up by office
 * and customer name, but only when the row's APPLICABLE_PRODUCTS includes "OpManager". PAYLOAD is
 * attached only when isExport is absent or "false". Exceptions inside the try are logged and
 * swallowed, leaving base rendering plus any changes already made.
 */
package com.me.rmm.util.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeTransformer;
import com.me.dc.som.core.AgentSettingsDAOUtil;
import com.me.rmm.remoteoffice.RMMRemoteOfficeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RmmRemoteOfficeTransformer extends BranchOfficeTransformer {

	private static Logger logger = Logger.getLogger("RMMLogger");

	@Override
	public void renderCell(TransformerContext tableContext) 
	{
		HashMap columnProperties = tableContext.getRenderedAttributes();
		String columnAlias = tableContext.getPropertyName();
		ViewContext viewContext = tableContext.getViewContext();
		HttpServletRequest request = viewContext.getRequest();
		String isExport = request.getParameter("isExport");
		// These reads happen before the try, so a failing cast here reaches the caller instead of
		// being logged.
		Long remoteOfficeID = (Long)tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
		String remoteOfficeName = (String)tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
		String customerName = (String)tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_NAME");
		try {
			super.renderCell(tableContext);
			// This check runs for every column. A row with no product mapping has a null
			// APPLICABLE_PRODUCTS, which counts as no product.
			Boolean isProbeEnabled = isApplicableForProduct(tableContext,"OpManager");

			if (columnAlias.equalsIgnoreCase("ACTION")) {
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					Boolean hasDS = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
					// A null HAS_MASTERAGENT counts as false, and the flag is also false whenever
					// isSAS returns true.
					hasDS = hasDS != null && hasDS && !CustomerInfoUtil.isSAS();
					Long isDefault = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.IS_DEFAULT");
					// A null count means the customer has no direct office. A Long value throws, and
					// the cell keeps the base rendering.
					Integer DCROTotal = (Integer) tableContext.getAssociatedPropertyValue("DefaultRemoteOffices.DIRECT_RO_COUNT");
					// IS_DEFAULT is the ID difference from the retriever, so only 0 marks the
					// default office. Using equals keeps a null IS_DEFAULT from throwing and gives
					// false.
					payload.put("isDefault", new Long(0L).equals(isDefault));
					// The count must be more than one: 2 gives true, while 1 or null gives false.
					payload.put("isDCROAvail", DCROTotal != null && DCROTotal > 1);
					payload.put("hasDS", hasDS.booleanValue());
					payload.put("enableLinks", true);
					// CUSTOMER_ID is parsed from its string form, so any numeric type the row
					// holds is accepted.
					Long customerID = Long.valueOf(tableContext.getAssociatedPropertyValue("BranchOfficeDetails.CUSTOMER_ID").toString());
					AgentSettingsDAOUtil agentSettingsDAOUtil = new AgentSettingsDAOUtil();
					AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
					// A null cached setting throws here. The exception is caught below, so this
					// cell gets no PAYLOAD.
					boolean islinuxEnabled = (agentSettingsUtil.getLinuxSettingsfromCache(customerID)).equals("true");
					boolean isMacEnabled = (agentSettingsUtil.getMacSettingsfromCache(customerID)).equals("true");
					payload.put("isMacEnabled", isMacEnabled);
					payload.put("islinuxEnabled", islinuxEnabled);
					Map regenerationResponse = new HashMap();
					regenerationResponse.put("remoteOfficeName", remoteOfficeName);
					regenerationResponse.put("remoteOfficeID", remoteOfficeID.toString());
					regenerationResponse.put("hasDS", hasDS);
					// isPListReady is looked up, and added to the payload, only when Mac agents
					// are enabled.
					if (isMacEnabled) {
						Boolean isPListReady = agentSettingsDAOUtil.isPListReady(customerID, remoteOfficeID);
						regenerationResponse.put("isPListReady", isPListReady);
					}
					payload.put("agentDetails", regenerationResponse);
					columnProperties.put("PAYLOAD", payload);
				}
			} else if (columnAlias.equalsIgnoreCase("icons_column")) {
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					Long isDefault = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.IS_DEFAULT");
					payload.put("isDefault", new Long(0L).equals(isDefault));
					columnProperties.put("PAYLOAD", payload);
				}
			} else if(columnAlias.equalsIgnoreCase("PROBE_COMPUTER_NAME")){
				String probeComputerName = "--";
				JSONObject payload = new JSONObject();
				String tooltipMsg;
				if(isProbeEnabled){
					Map probeDetails = RMMRemoteOfficeHandler.getInstance().getProbeDetails(remoteOfficeName, customerName);
					String imgLocation = "";
					if(!probeDetails.isEmpty()){
						String probeSeverity = (String)probeDetails.get("severity");
						// A null severity throws on switch and is caught below. Severity "7" and
						// any value not listed leave the name "--" with an empty image location.
						switch(probeSeverity){
						case "5":
							probeComputerName = (String)probeDetails.get("natName");
							imgLocation = "images/common/success-big-icon.png";
							break;
						case "7":
							break;
						case "1":
							probeComputerName = (String)probeDetails.get("natName");
							imgLocation = "images/common/error-big-icon.png";
							break;
						}
						payload.put("imgLocation", imgLocation);
					}
					else
					{
						probeComputerName = "--";
					}
					// The tooltip can be null, for example for severity "7"; in that case no
					// toolTipMessage key is added.
					tooltipMsg = getProbeStatusTooltipMessage(probeDetails);
				}
				else
				{
					probeComputerName = "NA";
					tooltipMsg =  I18N.getMsg("rmm.admin.remoteoffice.probe_disabled", new Object[0]);
				}
				if(tooltipMsg != null){
					payload.put("toolTipMessage",tooltipMsg);
				}
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					columnProperties.put("PAYLOAD", payload);
				}
				// VALUE is set even when exporting, so exports show the probe name, "NA" or "--",
				// and only PAYLOAD is skipped.
				columnProperties.put("VALUE", probeComputerName);
			}
			else if(columnAlias.equalsIgnoreCase("PROBE_STATUS")){
				String probeStatusText = "--";
				String tooltipMsg = "";
				JSONObject payload = new JSONObject();
				if(isProbeEnabled)
				{
					Map probeDetails = RMMRemoteOfficeHandler.getInstance().getProbeDetails(remoteOfficeName, customerName);
					
					if(!probeDetails.isEmpty()){
						String probeSeverity = (String)probeDetails.get("severity");
						// Unlike the name column, severities not listed here still show the
						// serverStatus text.
						switch(probeSeverity){
						case "5":
							probeStatusText = (String)probeDetails.get("serverStatus");
							break;
						case "7":
							probeStatusText = I18N.getMsg("dc.db.som.status.yet_to_install", new Object[0]);
							break;
						case "1":
							probeStatusText = (String)probeDetails.get("serverStatus");
							break;
						default :
							probeStatusText = (String)probeDetails.get("serverStatus");
						}
						payload.put("probeSeverity",probeSeverity);
					}
					
					// Empty probe details leave the status "--" with no probeSeverity, and the
					// tooltip becomes the probe error message.
					tooltipMsg = getProbeStatusTooltipMessage(probeDetails);
				}
				else
				{
					tooltipMsg = I18N.getMsg("rmm.admin.remoteoffice.probe_disabled", new Object[0]);
				}

				if(tooltipMsg != null){
					payload.put("toolTipMessage",tooltipMsg);
				}
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					columnProperties.put("PAYLOAD", payload);
				}
				columnProperties.put("VALUE", probeStatusText);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Error in transforming remote office info", e);
		}
	}
	
	/**
	 * Maps severity "5" and "1" to message keys and "7" to null, so callers then omit the tooltip.
	 * Any other severity uses the raw serverStatus text, and an empty map gives the probe error
	 * message. A null map or null severity throws.
	 */
	private String getProbeStatusTooltipMessage(Map probeDetails){
		String tooltipMsg;
		if(!probeDetails.isEmpty()){
			String probeSeverity = (String)probeDetails.get("severity");
			switch(probeSeverity){
			case "5":
				tooltipMsg = I18N.getMsg("rmm.admin.remoteoffice.probe_running", new Object[0]);
				break;
			case "7":
				tooltipMsg = null;
				break;
			case "1":
				tooltipMsg = I18N.getMsg("rmm.admin.remoteoffice.probe_comm_lost", new Object[0]);
				break;
			default :
				tooltipMsg = (String)probeDetails.get("serverStatus");
			}
		}
		else
		{
			tooltipMsg = I18N.getMsg("rmm.admin.remoteoffice.probe_error", new Object[0]);
		}
		return tooltipMsg;
	}
	
	/**
	 * The tag must equal one split part exactly, including case and surrounding spaces.
	 */
	private Boolean isApplicableForProduct(TransformerContext tableContext,String productTag){
		return getApplicableProducts(tableContext).contains(productTag);
	}
	
	/**
	 * A new set is built on each call by splitting on commas: "OpManager,X" gives {"OpManager",
	 * "X"}, and duplicate tags collapse into one.
	 */
	private HashSet getApplicableProducts(TransformerContext tableContext){
		String productsStr = (String)tableContext.getAssociatedPropertyValue("APPLICABLE_PRODUCTS");
		// Parts are not trimmed, so "X, OpManager" yields " OpManager", which does not match. A null
		// value gives an empty set.
		return new HashSet<String>(productsStr == null ? new ArrayList<String>() : Arrays.asList(productsStr.split(",")));
	}

}
