// Stands in for the host's persistence framework on H2: one row of a table.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Column names are upper-cased on set and get, so lookups ignore case.
 */
public class Row {
    final String table;
    final Map<String, Object> values = new LinkedHashMap<>();

    public Row(String table) {
        this.table = table;
    }

    public void set(String column, Object value) {
        values.put(column.toUpperCase(Locale.ROOT), value);
    }

    public Object get(String column) {
        return values.get(column.toUpperCase(Locale.ROOT));
    }

    public java.util.Set<String> getColumns() {
        return values.keySet();
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
