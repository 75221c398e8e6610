// Stands in for the host's agent settings store: whether a remote office's Mac agent property list is ready.
package com.me.dc.som.core;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AgentSettingsDAOUtil {
    public boolean isPListReady(Long customerID, Long remoteOfficeID) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT 1 FROM MacAgentPList WHERE CUSTOMER_ID = ? AND BRANCH_OFFICE_ID = ?")) {
            statement.setObject(1, customerID);
            statement.setObject(2, remoteOfficeID);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
