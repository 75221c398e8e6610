// Stand-in for the host's per-request customer context.
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoThreadLocal {
    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = ThreadLocal.withInitial(() -> "false");
    private static final ThreadLocal<Long> CUSTOMER_ID = new ThreadLocal<>();

    public static String getSkipCustomerFilter() {
        return SKIP_CUSTOMER_FILTER.get();
    }

    public static void setSkipCustomerFilter(String skipCustomerFilter) {
        SKIP_CUSTOMER_FILTER.set(skipCustomerFilter);
    }

    public static Long getCustomerId() {
        return CUSTOMER_ID.get();
    }

    public static void setCustomerId(Long customerId) {
        CUSTOMER_ID.set(customerId);
    }
}
