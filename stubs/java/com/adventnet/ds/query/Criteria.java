// Stands in for the host's persistence framework on H2: a WHERE condition (0 equal, 1 not equal, 9 not in a sub-query).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import java.util.List;
import java.util.Objects;

/**
 * and() builds a tree that toSql and matches walk left before right, so params stay in placeholder
 * order.
 */
public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private Criteria left, right;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria and(Criteria other) {
        Criteria both = new Criteria(null, null, -1);
        both.left = this;
        both.right = other;
        return both;
    }

    public String toSql(List<Object> params) {
        if (left != null) {
            return "(" + left.toSql(params) + " AND " + right.toSql(params) + ")";
        }
        String col = column.toSql(params);
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL:
                params.add(value);
                return col + (comparator == QueryConstants.EQUAL ? " = ?" : " <> ?");
            case QueryConstants.NOT_IN:
                return col + " NOT IN (" + ((DerivedColumn) value).query.toSql(params) + ")";
            default:
                throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
    }

    // The table of the first column: the table a delete acts on.
    public String getTableName() {
        return left != null ? left.getTableName() : column.table;
    }

    // In-memory match of equal / not equal conditions against a row.
    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object actual = row.get(column.name);
        // Numbers compare by long value, so Integer 5 matches Long 5, which Objects.equals
        // rejects.
        boolean equal = actual instanceof Number && value instanceof Number
                ? ((Number) actual).longValue() == ((Number) value).longValue() : Objects.equals(actual, value);
        if (comparator != QueryConstants.EQUAL && comparator != QueryConstants.NOT_EQUAL) {
            throw new IllegalArgumentException("Comparator " + comparator + " cannot be matched in memory");
        }
        return equal == (comparator == QueryConstants.EQUAL);
    }
}
