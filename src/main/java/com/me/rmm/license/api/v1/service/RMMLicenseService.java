package com.me.rmm.license.api.v1.service;

import com.me.rmm.license.core.RMMManagedEndpoints;

import java.util.HashMap;
import java.util.Map;

public class RMMLicenseService {

    /**
     * Managed endpoints over all customers, in total and by type.
     */
    public Map getLicenseUsageDetails() {
        RMMManagedEndpoints managedEndpoints = RMMManagedEndpoints.getInstance();
        Map usageDetails = new HashMap();
        usageDetails.put("managedEndpoints", managedEndpoints.getTotalEndpoints(null));
        usageDetails.put("computers", managedEndpoints.getTotalDcEndpoints(null));
        usageDetails.put("mobiles", managedEndpoints.getTotalMdmEndpoints(null));
        usageDetails.put("monitoringDevices", managedEndpoints.getTotalOpmEndpoints(null));
        return usageDetails;
    }
}
