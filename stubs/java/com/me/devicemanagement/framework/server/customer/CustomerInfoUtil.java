// Stands in for the host's customer utility: the customer the current thread works for.
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public Long getCustomerId() {
        return CustomerInfoThreadLocal.getCustomerId();
    }
}
