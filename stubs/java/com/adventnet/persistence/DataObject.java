// Stands in for the host's persistence framework on H2: rows of one or more tables, with pending inserts and updates.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Table names match ignoring case; addRow makes a row readable at once and queues it for
 * Persistence.add, while updateRow only queues it for Persistence.update.
 */
public class DataObject {
    private final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<Row> added = new ArrayList<>();
    final List<Row> updated = new ArrayList<>();

    void put(Row row) {
        tables.computeIfAbsent(row.table, t -> new ArrayList<>()).add(row);
    }

    private List<Row> rows(String table) {
        return tables.getOrDefault(table, Collections.emptyList());
    }

    public boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    public int size(String table) {
        return rows(table).size();
    }

    public Row getRow(String table) {
        return getFirstRow(table);
    }

    public Row getFirstRow(String table) {
        List<Row> rows = rows(table);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String table, Criteria criteria) {
        for (Row row : rows(table)) {
            if (criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public Iterator<Row> getRows(String table) {
        return rows(table).iterator();
    }

    public void addRow(Row row) {
        put(row);
        added.add(row);
    }

    public void updateRow(Row row) {
        updated.add(row);
    }
}
