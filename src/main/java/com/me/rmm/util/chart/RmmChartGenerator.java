/*
 * Builds the JSON description of a chart by starting from the base generator's output and then
 * replacing its canvas, seriesdata, metadata, chart and legend entries. constructChartData looks
 * up axis label keys in the chart properties the data producer returns, localizes them, and nests
 * axis, tick label, grid and pie/bar plot settings taken from zohoChartProps. It calls this
 * class's constructMetaData and constructLegendJSON overrides, and the legend override turns the
 * legend off. Any exception is logged, and the caller gets whatever was added to the map before
 * the failure.
 */
package com.me.rmm.util.chart;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RmmChartGenerator extends ZohoChartJSONGeneratorImpl {

	private static Logger logger = Logger.getLogger("RMMLogger");

	@Override
	public JSONObject constructChartData() {
		JSONObject chartData = super.constructChartData();
		try {
			// parameterMap is base-class state, so XML_NAME stays in it after this call and is
			// part of what getChartProps receives.
			parameterMap.put("XML_NAME", xmlFileName);
			HashMap<String, String> chartProps = graphDataProducer.getChartProps(chartName, parameterMap);
			// The chart properties hold message keys rather than display text, and each key is
			// resolved with no arguments.
			String xAxisLabelName = I18N.getMsg(chartProps.get("xaxislabel"), new Object[0]);
			String yAxisLabelName = I18N.getMsg(chartProps.get("yaxislabel"), new Object[0]);
			// These puts overwrite any values the base constructChartData stored under the same
			// keys; metadata goes through the override below.
			chartData.put("canvas", constructCanvasData());
			chartData.put("seriesdata", constructSeriesData());
			chartData.put("metadata", constructMetaData(xAxisLabelName, yAxisLabelName));

			JSONObject chartObj = new JSONObject();
			JSONObject axesObj = new JSONObject();
			JSONObject eventObj = new JSONObject();
			JSONObject xAxesObj = new JSONObject();
			JSONObject tickLabel = new JSONObject();
			JSONObject yAxesObj = new JSONObject();

			JSONObject xAxisLabel = new JSONObject();

			//AxisLabel
			JSONObject yAxisLabel = new JSONObject();
			JSONArray yAxesArr = new JSONArray();
			JSONObject pieInnerLabelObj = new JSONObject();
			JSONObject dataLabelObj = new JSONObject();
			JSONObject pieObj = new JSONObject();
			JSONObject barObj = new JSONObject();
			JSONObject plotOptionObj = new JSONObject();
			JSONObject plotObj = new JSONObject();
			JSONObject yGridObj = new JSONObject();

			xAxisLabel.put("text", xAxisLabelName);
			xAxisLabel.put("fontSize", zohoChartProps.get("xAxisLabelFontSize"));
			xAxisLabel.put("marginTop", zohoChartProps.get("xAxisLabelMarginTop"));
			// The click and doubleclick handlers of the x axis tick labels both take the
			// xAxisLabelClick property.
			eventObj.put("click", zohoChartProps.get("xAxisLabelClick"));
			eventObj.put("doubleclick", zohoChartProps.get("xAxisLabelClick"));
			yAxisLabel.put("text", yAxisLabelName);
			yAxisLabel.put("fontSize", zohoChartProps.get("yAxisLabelFontSize"));
			yAxisLabel.put("marginRight", zohoChartProps.get("yAxisLabelMarginRight"));
			xAxesObj.put("label", xAxisLabel);
			tickLabel.put("alignMode", zohoChartProps.get("xAxisRotation"));
			tickLabel.put("fontSize", zohoChartProps.get("TickLabelFontSize"));
			tickLabel.put("events", eventObj);
			xAxesObj.put("ticklabel", tickLabel);
			yAxesObj.put("label", yAxisLabel);
			yGridObj.put("color", zohoChartProps.get("yAxesGridColor"));
			yGridObj.put("strokeWidth", zohoChartProps.get("yAxesGridStrokeWidth"));
			yAxesObj.put("grid", yGridObj);
			// Fresh objects are needed because the earlier tickLabel and eventObj are already
			// nested in xAxesObj, and editing them would change the x axis settings too.
			tickLabel = new JSONObject();
			eventObj = new JSONObject();
			eventObj.put("cursor", zohoChartProps.get("yAxisLabelCursorType"));
			tickLabel.put("events", eventObj);
			yAxesObj.put("ticklabel", tickLabel);

			// The y axis is sent as a one-element array, while the x axis is a single object.
			yAxesArr.add(yAxesObj);

			// JSON Entry for pieInnerLabel
			pieInnerLabelObj.put("show", zohoChartProps.get("plotPieInnerLableShow"));
			pieInnerLabelObj.put("showAs", zohoChartProps.get("plotPieInnerLableShowAs"));
			// JSON Entry for datalabel
			dataLabelObj.put("type", zohoChartProps.get("plotPieDataLableType"));
			dataLabelObj.put("innerLabel", pieInnerLabelObj);
			dataLabelObj.put("showAs", zohoChartProps.get("plotPieDataLableShowAs"));
			// JSON Entry for Pie
			pieObj.put("datalabels", dataLabelObj);
			pieObj.put("maxRadius", zohoChartProps.get("plotPieMaxRadius"));
			pieObj.put("innerRadius", zohoChartProps.get("PlotPieInnerRadius"));
			// JSON Entry for Bar
			barObj.put("maxBandWidth", zohoChartProps.get("PlotMaxBandwidth"));

			plotOptionObj.put("bar", barObj);
			plotOptionObj.put("pie",pieObj);

			plotObj.put("plotoptions", plotOptionObj);
			chartObj.put("plot", plotObj);

			axesObj.put("xaxis", xAxesObj);
			axesObj.put("yaxis", yAxesArr);
			chartObj.put("axes", axesObj);

			chartData.put("chart",chartObj);
			chartData.put("legend", constructLegendJSON(chartName));

			// The pie datalabels object built above is read back, and its showAs and type are
			// overwritten, so the plotPieDataLableShowAs and plotPieDataLableType properties never
			// reach the output.
			JSONObject chart =  (JSONObject)chartData.get("chart");
			JSONObject plot = (JSONObject)chart.get("plot");
			JSONObject plotOptions = (JSONObject) plot.get("plotoptions");
			JSONObject pie = (JSONObject)plotOptions.get("pie");
			JSONObject dataLabels = (JSONObject)pie.get("datalabels");
			dataLabels.put("showAs", "x");
			dataLabels.put("type", "circular");

		} catch(Exception e) {
			// Failures are logged rather than rethrown, so the result may hold only the base data
			// plus any entries added before the exception.
			logger.log(Level.WARNING, "Exception in constructing OSD Chart data...", e);
		}
		return chartData;
	}

	@Override
	public JSONObject constructMetaData(String xAxisLabelName, String yAxisLabelName)
	{
		JSONObject metaData = super.constructMetaData(xAxisLabelName, yAxisLabelName);

		// The metadata is returned as the base built it, but these lookups need at least two
		// columns and a numeric.format object in the second one. Otherwise they throw, and
		// constructChartData catches the exception.
		JSONArray columns = (JSONArray)metaData.get("columns");
		JSONObject yaxisColumn = (JSONObject)columns.get(1);
		JSONObject yaxisDataType = (JSONObject)yaxisColumn.get("numeric");
		JSONObject yaxisDataFormat = (JSONObject)yaxisDataType.get("format");

		return metaData;
	}

	@Override
	public JSONObject constructLegendJSON(String chartName)
	{
		JSONObject legendJSON = super.constructLegendJSON(chartName);
		// The legend is disabled for every chart name, whatever the base generator produced.
		legendJSON.put("enabled", false);
		return legendJSON;
	}

}
