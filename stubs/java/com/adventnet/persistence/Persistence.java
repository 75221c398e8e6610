// Stands in for the host's persistence framework on H2: reads and writes DataObjects with parameterised SQL.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Each public method opens its own connection from RelationalAPI and closes it before returning,
 * so no transaction spans two calls; SQLExceptions come back wrapped in DataAccessException.
 */
public class Persistence {
    public DataObject get(String table, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    // Splits each result row into one Row per table (tables as the database reports them); all-null
    // parts of outer joins are dropped and repeated parts are kept once (same values = same key).
    public DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.toSql(params);
        DataObject dataObject = new DataObject();
        Map<String, Set<List<Object>>> seen = new HashMap<>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = RelationalAPI.getInstance().prepare(con, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Row> parts = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String table = md.getTableName(i);
                    if (table != null && !table.isEmpty()) {
                        parts.computeIfAbsent(table.toUpperCase(Locale.ROOT), Row::new).set(md.getColumnName(i), rs.getObject(i));
                    }
                }
                for (Row row : parts.values()) {
                    List<Object> values = new ArrayList<>(row.values.values());
                    // E.g. A LEFT JOIN B matching two B rows gives two result rows with the same A
                    // values, so A's Row is kept once.
                    if (!values.stream().allMatch(Objects::isNull)
                            && seen.computeIfAbsent(row.table, t -> new HashSet<>()).add(values)) {
                        dataObject.put(row);
                    }
                }
            }
            return dataObject;
        } catch (SQLException e) {
            throw new DataAccessException("Query failed: " + sql, e);
        }
    }

    public DataObject add(DataObject dataObject) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            for (Row row : dataObject.added) {
                // Column names come from the row's keys, already upper-cased by Row.set, and
                // values bind in the same insertion order.
                String sql = "INSERT INTO " + row.table + " (" + String.join(", ", row.values.keySet()) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(row.values.size(), "?")) + ")";
                try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                    List<Object> values = new ArrayList<>(row.values.values());
                    for (int i = 0; i < values.size(); i++) {
                        ps.setObject(i + 1, values.get(i));
                    }
                    ps.executeUpdate();
                    // Identity values that the database generated are written back into the row.
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        ResultSetMetaData md = keys.getMetaData();
                        while (keys.next()) {
                            for (int i = 1; i <= md.getColumnCount(); i++) {
                                row.set(md.getColumnName(i), keys.getObject(i));
                            }
                        }
                    }
                }
            }
            dataObject.added.clear();
            return dataObject;
        } catch (SQLException e) {
            throw new DataAccessException("Insert failed", e);
        }
    }

    public DataObject update(DataObject dataObject) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            for (Row row : dataObject.updated) {
                List<String> pk = primaryKey(con, row.table);
                // Every primary key column must be set on the row, because those columns form the
                // WHERE clause.
                if (pk.isEmpty() || !row.values.keySet().containsAll(pk)) {
                    throw new DataAccessException("No primary key value to update " + row.table + " by", null);
                }
                List<Object> params = new ArrayList<>();
                StringJoiner set = new StringJoiner(", ", "UPDATE " + row.table + " SET ", " WHERE ");
                row.values.forEach((column, value) -> {
                    if (!pk.contains(column)) {
                        set.add(column + " = ?");
                        params.add(value);
                    }
                });
                // A row holding only key columns has nothing to set and issues no statement.
                if (!params.isEmpty()) {
                    StringJoiner where = new StringJoiner(" AND ");
                    pk.forEach(column -> {
                        where.add(column + " = ?");
                        params.add(row.get(column));
                    });
                    execute(con, set + where.toString(), params);
                }
            }
            dataObject.updated.clear();
            return dataObject;
        } catch (SQLException e) {
            throw new DataAccessException("Update failed", e);
        }
    }

    public void delete(Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + criteria.getTableName() + " WHERE " + criteria.toSql(params);
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            execute(con, sql, params);
        } catch (SQLException e) {
            throw new DataAccessException("Delete failed: " + sql, e);
        }
    }

    private static void execute(Connection con, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = RelationalAPI.getInstance().prepare(con, sql, params)) {
            ps.executeUpdate();
        }
    }

    private static List<String> primaryKey(Connection con, String table) throws SQLException {
        List<String> columns = new ArrayList<>();
        try (ResultSet rs = con.getMetaData().getPrimaryKeys(null, null, table.toUpperCase(Locale.ROOT))) {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        }
        return columns;
    }
}
