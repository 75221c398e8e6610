// Stands in for the host's request-demo base: default form fields, form credentials and source.
package com.me.ems.onpremise.common.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RequestDemoUtil {
    public static final String[] CONSENT_NEEDED_COUNTRIES = {"AT", "BE", "DE", "DK", "ES", "FR", "GB", "IE", "IT", "NL", "SE"};

    public Map<String, Object> productSpecificHandling(Map<String, Object> detailsMap) throws Exception {
        List<String> fieldList = new ArrayList<>();
        fieldList.add("Email");
        fieldList.add("Source");
        fieldList.add("PerDtl");
        Properties creatorProperties = new Properties();
        try (InputStream in = RequestDemoUtil.class.getResourceAsStream("/conf/request-demo.properties")) {
            creatorProperties.load(in);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("fieldList", fieldList);
        map.put("creatorProperties", creatorProperties);
        map.put("Source", "{productcode} Product Form");
        return map;
    }

    public Properties getAdditionalPropsToPost(Map<String, Object> detailsMap) throws Exception {
        return new Properties();
    }
}
