// Stands in for the host's persistence framework on H2: a SELECT query that renders to parameterised SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * toSql emits SELECT, FROM, joins, WHERE, GROUP BY, then ORDER BY, rendering each part once so
 * params follow placeholder order.
 */
public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sorts = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setGroupByClause(GroupByClause groupBy) {
        this.groupBy = groupBy;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sorts.add(sortColumn);
    }

    public String toSql(List<Object> params) {
        StringJoiner select = new StringJoiner(", ", "SELECT ", " FROM ");
        for (Column column : columns) {
            select.add(column.toSql(params) + (column.alias == null ? "" : " AS \"" + column.alias + "\""));
        }
        StringBuilder sb = new StringBuilder(select.toString()).append(table.toSql(params));
        for (Join join : joins) {
            sb.append(join.toSql(params));
        }
        if (criteria != null) {
            sb.append(" WHERE ").append(criteria.toSql(params));
        }
        if (groupBy != null) {
            StringJoiner group = new StringJoiner(", ", " GROUP BY ", "");
            for (Column column : groupBy.columns) {
                group.add(column.toSql(params));
            }
            sb.append(group);
        }
        // The empty value drops ORDER BY entirely when no sort was added.
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        for (SortColumn sort : sorts) {
            order.add(sort.sql);
        }
        return sb.append(order).toString();
    }
}
