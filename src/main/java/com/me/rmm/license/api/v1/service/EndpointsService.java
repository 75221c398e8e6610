package com.me.rmm.license.api.v1.service;

import com.me.rmm.license.core.RMMLicenseUtil;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EndpointsService {

    /**
     * Stores a product's report ({"productTag": ..., "customers": [...]}) and returns the usage
     * that follows from it.
     */
    public Map updateEndpointsCount(HashMap detailsMap) {
        JSONObject details = CommonUtil.mapToJSONObject(detailsMap);
        String productTag = details.getString("productTag");
        RMMLicenseUtil licenseUtil = RMMLicenseUtil.getInstance();
        licenseUtil.setManagedEndpointsCount(licenseUtil.getManagedEndpointsCount(productTag, details), productTag);
        return new RMMLicenseService().getLicenseUsageDetails();
    }
}
