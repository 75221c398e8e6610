// Stands in for the host's persistence framework on H2: a column, function or arithmetic expression.
package com.adventnet.ds.query;

import java.util.List;
import java.util.StringJoiner;

/**
 * toSql recurses into Column arguments and turns any other argument into a ? placeholder,
 * appending its value to params in order.
 */
public class Column {
    final String table, name;
    private final String function, separator;
    private final Object[] args;
    String alias;
    private String dataType;

    public Column(String table, String name) {
        this(table, name, null, null, null);
    }

    private Column(String table, String name, String function, String separator, Object[] args) {
        this.table = table;
        this.name = name;
        this.function = function;
        this.separator = separator;
        this.args = args;
    }

    public static Column getColumn(String table, String name) {
        return new Column(table, name);
    }

    public static Column getColumn(String table, String name, String alias) {
        Column column = new Column(table, name);
        column.alias = alias;
        return column;
    }

    public static Column createOperation(Operation.operationType op, Column left, Column right) {
        return new Column(null, null, "", op.symbol, new Object[]{left, right});
    }

    public static Column createFunction(String function, Object[] args) {
        // Rendered with H2's LISTAGG.
        return new Column(null, null, "ARRAY_STRING_ARRAY_ARG".equals(function) ? "LISTAGG" : function, ", ", args);
    }

    public Column count() {
        Column column = new Column(null, null, "COUNT", ", ", new Object[]{this});
        column.dataType = "INT";
        return column;
    }

    public void setColumnAlias(String alias) {
        this.alias = alias;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    // The SQL type the host records for a column; H2 infers it here.
    public void setType(int type) {
    }

    String toSql(List<Object> params) {
        String sql = table == null ? name : table + "." + name;
        if (args != null) {
            StringJoiner joiner = new StringJoiner(separator, function + "(", ")");
            for (Object arg : args) {
                if (arg instanceof Column) {
                    joiner.add(((Column) arg).toSql(params));
                } else {
                    params.add(arg);
                    joiner.add("?");
                }
            }
            sql = joiner.toString();
        }
        // E.g. count() on T.ID renders CAST(COUNT(T.ID) AS INT).
        return dataType == null ? sql : "CAST(" + sql + " AS " + dataType + ")";
    }
}
