/*
 * Builds a pie chart with RmmChartGenerator and checks the json-simple object it returns. chart()
 * feeds it an inline GraphDataProducer with fixed props and the given data, initializes it with
 * option settings, then calls constructChartData. at() walks the result by a path of keys and
 * indexes.
 */
package com.me.rmm.util.chart;

import static org.junit.jupiter.api.Assertions.*;

import com.me.devicemanagement.framework.webclient.zohoCharts.GraphDataProducer;
import com.me.rmm.TestEnv;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmChartGeneratorTest {
    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    static JSONObject chart(HashMap params, LinkedHashMap<String, Number> data) {
        GraphDataProducer producer = new GraphDataProducer() {
            public HashMap<String, String> getChartProps(String chartName, HashMap p) {
                // xaxislabel is a message key; the chart shows its text, "The probe is running".
                return new HashMap<>(Map.of("type", "pie", "xaxislabel", "rmm.admin.remoteoffice.probe_running", "yaxislabel", "Count"));
            }

            public LinkedHashMap<String, Number> getChartData(String chartName, HashMap p) {
                // Passing null data makes the data step fail, which failingDataKeepsThePartBuilt
                // relies on.
                return data;
            }
        };
        RmmChartGenerator generator = new RmmChartGenerator();
        generator.initialize("probes", "probes.xml", params, producer,
            new HashMap<>(Map.of("xAxisLabelClick", "drill", "yAxisLabelCursorType", "pointer", "plotPieDataLableShowAs", "percent", "plotPieDataLableType", "normal")));
        return generator.constructChartData();
    }

    static Object at(Object json, Object... path) {
        for (Object key : path) {
            // Integer keys index a JSONArray and any other key looks up a JSONObject; a path that
            // does not match the shape throws ClassCastException.
            json = key instanceof Integer ? ((JSONArray) json).get((Integer) key) : ((JSONObject) json).get(key);
        }
        return json;
    }

    /** Series from the data, labels from the chart props, hidden legend and circular pie labels shown as "x". */
    @Test
    void constructChartData() {
        HashMap params = new HashMap();
        LinkedHashMap<String, Number> data = new LinkedHashMap<>();
        data.put("Running", 3);
        data.put("Lost", 1);
        JSONObject chart = chart(params, data);
        // initialize records the XML name in the caller's params map.
        assertEquals("probes.xml", params.get("XML_NAME"));
        // The LinkedHashMap order carries into seriesdata as [label, value] pairs.
        assertEquals("[[\"Running\",3],[\"Lost\",1]]", JSONArray.toJSONString((JSONArray) chart.get("seriesdata")));
        assertEquals("The probe is running", at(chart, "metadata", "columns", 0, "columnname"));
        assertEquals("Count", at(chart, "metadata", "columns", 1, "columnname"));
        assertEquals("The probe is running", at(chart, "chart", "axes", "xaxis", "label", "text"));
        assertEquals("Count", at(chart, "chart", "axes", "yaxis", 0, "label", "text"));
        assertEquals(Map.of("click", "drill", "doubleclick", "drill"), at(chart, "chart", "axes", "xaxis", "ticklabel", "events"));
        assertEquals(Map.of("cursor", "pointer"), at(chart, "chart", "axes", "yaxis", 0, "ticklabel", "events"));
        // The legend must be present and disabled.
        assertEquals(false, at(chart, "legend", "enabled"));
        assertEquals("x", at(chart, "chart", "plot", "plotoptions", "pie", "datalabels", "showAs"));
        assertEquals("circular", at(chart, "chart", "plot", "plotoptions", "pie", "datalabels", "type"));
    }

    /** A failing data source still returns the part built before it. */
    @Test
    void failingDataKeepsThePartBuilt() {
        JSONObject chart = chart(new HashMap(), null);
        assertEquals("pie", chart.get("type"));
        assertTrue(chart.containsKey("canvas"));
        // type and canvas are built before the data is read; chart comes after it, so it is absent
        // when the data fails.
        assertFalse(chart.containsKey("chart"));
    }
}
