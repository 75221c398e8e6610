package com.me.rmm.util;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts between org.json values and Java collections. Nested objects and arrays are
 * converted too, and JSON null becomes null.
 */
public class CommonUtil {

    public static Map jsonObjectToMap(JSONObject jsonObject) {
        return jsonObject.toMap();
    }

    public static List jsonArrayToList(JSONArray jsonArray) {
        return jsonArray.toList();
    }

    public static JSONObject mapToJSONObject(Map map) {
        return new JSONObject(map);
    }
}
