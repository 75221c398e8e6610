// Stand-in for the host framework's DataObject-to-JSON helper.
package com.manageengine.ads.fw.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
    /** One JSON object per row of the table, keyed by column name. */
    public static JSONArray getTableDataAsJSON(DataObject dataObject, String table) {
        JSONArray rows = new JSONArray();
        for (Iterator<Row> it = dataObject.getRows(table); it.hasNext(); ) {
            Row row = it.next();
            JSONObject json = new JSONObject();
            row.getColumns().forEach(column -> json.put(column, row.get(column)));
            rows.put(json);
        }
        return rows;
    }
}
