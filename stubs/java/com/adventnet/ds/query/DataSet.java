// Stands in for the host's persistence framework on H2: rows of an executed query, read by label.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * close shuts the result set, then the statement even if that throws.
 */
public class DataSet {
    private final Statement statement;
    private final ResultSet resultSet;

    public DataSet(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public Object getValue(String label) throws SQLException {
        return resultSet.getObject(label);
    }

    public String getAsString(String label) throws SQLException {
        Object value = getValue(label);
        return value == null ? null : value.toString();
    }

    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
