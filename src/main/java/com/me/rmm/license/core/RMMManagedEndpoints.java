package com.me.rmm.license.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Managed endpoint counts as the products last reported them: product tag → customer name →
 * endpoint type → count. The parent product (DC) reports "computers" and "mobiles", the
 * monitoring product (OpManager) "devices".
 */
public class RMMManagedEndpoints {

    private static Logger logger = Logger.getLogger("RMMLogger");
    private static final RMMManagedEndpoints INSTANCE = new RMMManagedEndpoints();
    private final Map<String, Map<String, Map<String, Long>>> endpointsCount = new ConcurrentHashMap<>();

    public static RMMManagedEndpoints getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces what the product reported before.
     */
    void setEndpointsCount(String productTag, Map<String, Map<String, Long>> customerCounts) {
        endpointsCount.put(productTag, new ConcurrentHashMap<>(customerCounts));
    }

    /**
     * Drops the counts of customers that no longer exist in CustomerInfo.
     */
    public void removeDeletedCustomersCount() {
        for (Map<String, Map<String, Long>> customerCounts : endpointsCount.values()) {
            customerCounts.keySet().removeIf(customerName -> {
                try {
                    return SyMUtil.getPersistence().get("CustomerInfo", new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), customerName, QueryConstants.EQUAL)).isEmpty();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Error in checking customer " + customerName, e);
                    return false;
                }
            });
        }
    }

    public Long getTotalEndpoints(String customerName) {
        return getTotalDcEndpoints(customerName) + getTotalMdmEndpoints(customerName) + getTotalOpmEndpoints(customerName);
    }

    public Long getTotalDcEndpoints(String customerName) {
        return getCount("DC", "computers", customerName);
    }

    public Long getTotalMdmEndpoints(String customerName) {
        return getCount("DC", "mobiles", customerName);
    }

    public Long getTotalOpmEndpoints(String customerName) {
        return getCount("OpManager", "devices", customerName);
    }

    /**
     * A null customer name sums over all customers.
     */
    private Long getCount(String productTag, String endpointType, String customerName) {
        return endpointsCount.getOrDefault(productTag, Map.of()).entrySet().stream()
            .filter(customer -> customerName == null || customer.getKey().equals(customerName))
            .mapToLong(customer -> customer.getValue().getOrDefault(endpointType, 0L)).sum();
    }
}
