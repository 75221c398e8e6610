package com.me.rmm.license.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RMMLicenseUtil {

    private static final RMMLicenseUtil INSTANCE = new RMMLicenseUtil();

    public static RMMLicenseUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Reads a product's report, {"customers": [{"customerName": "Acme", "computers": 5, ...}]},
     * as customer name → endpoint type → count.
     */
    public Map<String, Map<String, Long>> getManagedEndpointsCount(String productTag, JSONObject details) {
        Map<String, Map<String, Long>> customerCounts = new HashMap<>();
        JSONArray customers = details.optJSONArray("customers");
        for (int i = 0; customers != null && i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            Map<String, Long> counts = new HashMap<>();
            for (String endpointType : customer.keySet()) {
                if (!endpointType.equals("customerName")) {
                    counts.put(endpointType, customer.getLong(endpointType));
                }
            }
            customerCounts.put(customer.getString("customerName"), counts);
        }
        return customerCounts;
    }

    public void setManagedEndpointsCount(Map<String, Map<String, Long>> customerCounts, String productTag) {
        RMMManagedEndpoints.getInstance().setEndpointsCount(productTag, customerCounts);
    }
}
