/*
 * Adjusts how the customer summary table renders. The ACTION column is dropped when the isExport
 * request parameter is "true" in any case. After base rendering, renderCell replaces the cell
 * value of three device-count columns with endpoint totals from RMMManagedEndpoints, keyed by the
 * cell's value as a string, and turns BranchOffice_Count into a Long. Unless the view is being
 * exported, it also attaches a PAYLOAD JSON carrying that number. Exceptions are logged and
 * rethrown.
 */
package com.me.rmm.util.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.dc.msp.CustomerSummaryTransformer;
import com.me.rmm.license.core.RMMManagedEndpoints;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RmmCustomerTransformer extends CustomerSummaryTransformer {

	private static Logger logger = Logger.getLogger("RMMLogger");

	@Override
	protected boolean checkIfColumnRendererable(
			TransformerContext tableContext) throws Exception 
	{
		String columnAlias = tableContext.getPropertyName();
		ViewContext viewContext = tableContext.getViewContext();
		HttpServletRequest request = viewContext.getRequest();
		String isExport = request.getParameter("isExport");
		// A missing isExport parameter keeps the column, because the null check short-circuits
		// before equalsIgnoreCase.
		if(columnAlias.equalsIgnoreCase("ACTION") && isExport != null &&  isExport.equalsIgnoreCase("true"))
		{
			return false;
		}
		return super.checkIfColumnRendererable(tableContext);
	}

	@Override
	public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			// The attributes map is edited in place, and VALUE is read after base rendering, so
			// the lookups use whatever the base put there.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			String columnAlias = tableContext.getPropertyName();
			ViewContext viewContext = tableContext.getViewContext();
			HttpServletRequest request = viewContext.getRequest();
			String isExport = request.getParameter("isExport");
			Object value = columnProperties.get("VALUE");
			if (columnAlias.equals("MANAGED_DEVICES")) {
				// A null VALUE makes toString throw. The exception is logged and rethrown below.
				Long endpoints = RMMManagedEndpoints.getInstance()
						.getTotalEndpoints(value.toString());
				columnProperties.put("VALUE", endpoints);
				// The payload is added when isExport is absent or "false", as in the remote office
				// transformer.
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					payload.put("endpointCount", endpoints);
					columnProperties.put("PAYLOAD", payload);
				}
			}
			else if (columnAlias.equals("MOBILE_DEVICES")) {
				Long endpoints = RMMManagedEndpoints.getInstance()
						.getTotalMdmEndpoints(value.toString());
				columnProperties.put("VALUE", endpoints);
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					payload.put("endpointCount", endpoints);
					columnProperties.put("PAYLOAD", payload);
				}
			}
			
			else if (columnAlias.equals("MONITORING_DEVICES")) {
				Long endpoints = RMMManagedEndpoints.getInstance()
						.getTotalOpmEndpoints(value.toString());
				columnProperties.put("VALUE", endpoints);
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					payload.put("endpointCount", endpoints);
					columnProperties.put("PAYLOAD", payload);
				}
			}
			
			else if (columnAlias.equals("BranchOffice_Count")) { 
				// The value's text must parse as a long, for example "3" gives 3L; anything else
				// throws NumberFormatException.
				Long remoteOfficeCount = Long.valueOf(value.toString());
				columnProperties.put("VALUE", remoteOfficeCount);
				if (isExport == null || isExport.equalsIgnoreCase("false")) {
					JSONObject payload = new JSONObject();
					payload.put("remoteOfficeCount", remoteOfficeCount);
					columnProperties.put("PAYLOAD", payload);
				}
			}
			
			else {
				// For every other column, base renderCell runs a second time on the same context.
				super.renderCell(tableContext);
			}
		} catch (Exception e) {
			// The exception is rethrown after logging, so the caller still sees the failure.
			logger.log(Level.SEVERE,
					"Error in transforming managed device info", e);
			throw e;
		}

	}
}
