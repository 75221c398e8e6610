// Stands in for the host's request-demo handler contract: a product's fields and extra values for the demo form.
package com.me.ems.onpremise.common.core;

import java.util.Map;
import java.util.Properties;

public interface RequestDemoHandler {
    Map<String, Object> productSpecificHandling(Map<String, Object> detailsMap) throws Exception;

    Properties getAdditionalPropsToPost(Map<String, Object> detailsMap) throws Exception;
}
