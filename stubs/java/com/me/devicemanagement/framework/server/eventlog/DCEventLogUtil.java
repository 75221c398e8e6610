// Stands in for the host's event log: records an event in the EventLog table.
package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class DCEventLogUtil {
    private static final DCEventLogUtil INSTANCE = new DCEventLogUtil();

    public static DCEventLogUtil getInstance() {
        return INSTANCE;
    }

    // The details map and the flag have no column in EventLog.
    public void addEvent(int eventCode, String userName, HashMap details, String remarksKey, Object remarksArgs,
            boolean flag, Long customerId) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO EventLog (EVENT_CODE, USER_NAME, "
                     + "REMARKS, REMARKS_ARGS, CUSTOMER_ID, EVENT_TIME) VALUES (?, ?, ?, ?, ?, ?)")) {
            statement.setInt(1, eventCode);
            statement.setString(2, userName);
            statement.setString(3, remarksKey);
            statement.setString(4, remarksArgs == null ? null : remarksArgs.toString());
            statement.setObject(5, customerId);
            statement.setLong(6, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
