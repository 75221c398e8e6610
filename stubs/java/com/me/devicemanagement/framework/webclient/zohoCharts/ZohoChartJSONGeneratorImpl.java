// Stands in for the host's chart JSON generator: builds chart JSON from a GraphDataProducer.
package com.me.devicemanagement.framework.webclient.zohoCharts;

import java.util.HashMap;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

@SuppressWarnings("unchecked")
public class ZohoChartJSONGeneratorImpl {
    protected HashMap parameterMap;
    protected String xmlFileName;
    protected String chartName;
    protected HashMap<String, Object> zohoChartProps;
    protected GraphDataProducer graphDataProducer;

    public void initialize(String chartName, String xmlFileName, HashMap parameterMap, GraphDataProducer producer,
            HashMap zohoChartProps) {
        this.chartName = chartName;
        this.xmlFileName = xmlFileName;
        this.parameterMap = parameterMap;
        this.graphDataProducer = producer;
        this.zohoChartProps = zohoChartProps;
    }

    public JSONObject constructChartData() {
        JSONObject chartData = new JSONObject();
        chartData.put("chartName", chartName);
        chartData.put("type", graphDataProducer.getChartProps(chartName, parameterMap).get("type"));
        return chartData;
    }

    public JSONObject constructCanvasData() {
        JSONObject title = new JSONObject();
        title.put("text", graphDataProducer.getChartProps(chartName, parameterMap).get("title"));
        JSONObject canvas = new JSONObject();
        canvas.put("title", title);
        return canvas;
    }

    public JSONArray constructSeriesData() {
        JSONArray series = new JSONArray();
        for (Map.Entry<String, Number> entry : graphDataProducer.getChartData(chartName, parameterMap).entrySet()) {
            JSONArray point = new JSONArray();
            point.add(entry.getKey());
            point.add(entry.getValue());
            series.add(point);
        }
        return series;
    }

    public JSONObject constructMetaData(String xAxisLabelName, String yAxisLabelName) {
        JSONObject metaData = (JSONObject) JSONValue.parse("{\"axes\":{\"x\":[0],\"y\":[[1]]},\"columns\":["
                + "{\"dataindex\":0,\"datatype\":\"ordinal\"},"
                + "{\"dataindex\":1,\"datatype\":\"numeric\",\"numeric\":{\"format\":{}}}]}");
        JSONArray columns = (JSONArray) metaData.get("columns");
        ((JSONObject) columns.get(0)).put("columnname", xAxisLabelName);
        ((JSONObject) columns.get(1)).put("columnname", yAxisLabelName);
        return metaData;
    }

    public JSONObject constructLegendJSON(String chartName) {
        JSONObject legend = new JSONObject();
        legend.put("enabled", true);
        return legend;
    }
}
