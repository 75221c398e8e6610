/*
 * Stores named settings maps in the RmmSettings table, one row per name, with the whole map
 * serialized as a JSON string in SETTINGS_VALUE. Both public methods find the row through
 * getSettingsDO by exact name match. The reader parses the stored JSON back into a map. The writer
 * fills one Row and then either adds it or updates it, depending on whether the lookup found
 * anything.
 */
package com.me.rmm.util.settings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Named settings maps, each kept as one JSON value in RmmSettings.
 */
public class RMMSettingsUtil {

    /**
     * A mutable copy; empty when nothing is saved under the name.
     */
    public static Map<String, Object> getSettingsAsMap(String settingsName) throws DataAccessException {
        DataObject dataObject = getSettingsDO(AdsCommonUtilExtn.getPersistence(), settingsName);
        // A name with no row gives an empty mutable map instead of null, so a caller can put keys
        // into it and save it straight back.
        if (dataObject.isEmpty()) {
            return new HashMap<>();
        }
        // If several rows ever share the name, only the first one is read.
        return CommonUtil.jsonObjectToMap(new JSONObject(dataObject.getFirstRow("RmmSettings").getString("SETTINGS_VALUE")));
    }

    /**
     * Replaces the whole map saved under the name; keys not in the new map are gone.
     */
    public static void addOrUpdateSettings(String settingsName, Map settings) throws DataAccessException {
        Persistence persistence = AdsCommonUtilExtn.getPersistence();
        DataObject dataObject = getSettingsDO(persistence, settingsName);
        // The same Row is filled on both paths; the emptiness check below then decides between add
        // and update.
        Row row = dataObject.isEmpty() ? new Row("RmmSettings") : dataObject.getFirstRow("RmmSettings");
        row.set("SETTINGS_NAME", settingsName);
        // Nested maps and lists inside the map end up inside this single JSON string.
        row.set("SETTINGS_VALUE", CommonUtil.mapToJSONObject(settings).toString());
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            persistence.add(dataObject);
        } else {
            dataObject.updateRow(row);
            persistence.update(dataObject);
        }
    }

    private static DataObject getSettingsDO(Persistence persistence, String settingsName) throws DataAccessException {
        // Matches SETTINGS_NAME with EQUAL, so only a name spelled exactly the same finds the row.
        return persistence.get("RmmSettings", new Criteria(Column.getColumn("RmmSettings", "SETTINGS_NAME"), settingsName, QueryConstants.EQUAL));
    }
}
