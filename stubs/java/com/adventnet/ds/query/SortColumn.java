// Stands in for the host's persistence framework on H2: an ORDER BY column.
package com.adventnet.ds.query;

public class SortColumn {
    final String sql;

    public SortColumn(String table, String column, boolean ascending) {
        sql = table + "." + column + (ascending ? " ASC" : " DESC");
    }
}
