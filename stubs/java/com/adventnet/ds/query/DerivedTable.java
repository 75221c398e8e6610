// Stands in for the host's persistence framework on H2: a sub-query used as a table.
package com.adventnet.ds.query;

import java.util.List;

public class DerivedTable extends Table {
    private final Query query;

    public DerivedTable(String name, Query query) {
        super(name);
        this.query = query;
    }

    @Override
    String toSql(List<Object> params) {
        return "(" + query.toSql(params) + ") AS " + name;
    }
}
