// Stands in for the host's persistence framework on H2: a table of a query.
package com.adventnet.ds.query;

import java.util.List;

public class Table {
    final String name;

    public Table(String name) {
        this.name = name;
    }

    public static Table getTable(String name) {
        return new Table(name);
    }

    public String getTableName() {
        return name;
    }

    String toSql(List<Object> params) {
        return name;
    }
}
