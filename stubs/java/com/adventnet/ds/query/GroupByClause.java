// Stands in for the host's persistence framework on H2: the GROUP BY columns.
package com.adventnet.ds.query;

import java.util.List;

public class GroupByClause {
    final List<Column> columns;

    public GroupByClause(List<Column> columns) {
        this.columns = columns;
    }
}
