// Stands in for the host's chart data source: a chart's properties and its label-to-value data.
package com.me.devicemanagement.framework.webclient.zohoCharts;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface GraphDataProducer {
    HashMap<String, String> getChartProps(String chartName, HashMap params);

    LinkedHashMap<String, Number> getChartData(String chartName, HashMap params);
}
