// Stands in for the host's agent settings cache: per-customer Linux and Mac agent switches.
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AgentSettingsUtil {
    public String getLinuxSettingsfromCache(Long customerID) {
        return read("SELECT IS_LINUX_ENABLED FROM AgentSettings WHERE CUSTOMER_ID = ?", customerID);
    }

    public String getMacSettingsfromCache(Long customerID) {
        return read("SELECT IS_MAC_ENABLED FROM AgentSettings WHERE CUSTOMER_ID = ?", customerID);
    }

    private String read(String sql, Long customerID) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setObject(1, customerID);
            try (ResultSet rs = statement.executeQuery()) {
                return String.valueOf(rs.next() && rs.getBoolean(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
