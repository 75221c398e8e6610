// Stands in for the monitoring product (product 2): its REST APIs for NAT, customers, dashboard counts, probes and certificates.
package com.me.rmm.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.me.rmm.stubs.StandInHttp.counts;
import static com.me.rmm.stubs.StandInHttp.exec;
import static com.me.rmm.stubs.StandInHttp.fail;
import static com.me.rmm.stubs.StandInHttp.num;
import static com.me.rmm.stubs.StandInHttp.rows;

public final class MonitoringServer {
    private static volatile byte[] certificate;

    /** The bytes of the last imported certificate, null when none. */
    public static byte[] importedCertificate() {
        return certificate;
    }

    public static HttpServer start(int port) throws IOException {
        return StandInHttp.serve(port, 2L, true, r -> switch (r.route) {
            case "GET_NAT_SETTINGS" -> first(rows(r.c, "SELECT NAT_ADDRESS AS \"natAddress\", MONITORING_PORT AS \"natport\" FROM RmmNATServerInfoExt ORDER BY NAT_ID"));
            case "LIST_CUSTOMERS" -> {
                exec(r.c, "INSERT INTO OpmCustomer (CUSTOMER_NAME) SELECT CUSTOMER_NAME FROM CustomerInfo i WHERE CUSTOMER_NAME IS NOT NULL"
                        + " AND NOT EXISTS (SELECT 1 FROM OpmCustomer o WHERE o.CUSTOMER_NAME = i.CUSTOMER_NAME) ORDER BY CUSTOMER_ID");
                yield new JSONArray(rows(r.c, "SELECT CUSTOMER_ID AS \"CustomerID\", CUSTOMER_NAME AS \"CustomerName\" FROM OpmCustomer ORDER BY CUSTOMER_ID"));
            }
            case "DELETE_CUSTOMER" -> {
                long id = customer(r);
                for (String table : List.of("OpmAlarm", "OpmDevice", "OpmProbe", "OpmCustomer")) {
                    exec(r.c, "DELETE FROM " + table + " WHERE CUSTOMER_ID = ?", id);
                }
                yield new JSONObject().put("CustomerID", id).put("status", "deleted");
            }
            case "OPM_ACTIVE_ALARM_COUNT_BY_SEVERITY" ->
                    counts(r.c, "SELECT SEVERITY K, COUNT(*) N FROM OpmAlarm WHERE CUSTOMER_ID = ? AND IS_ACTIVE GROUP BY SEVERITY", customer(r));
            case "OPM_DEVICE_COUNT_BY_SEVERITY", "DEVICE_COUNT_BY_CATEGORY" -> {
                String column = r.route.equals("DEVICE_COUNT_BY_CATEGORY") ? "CATEGORY" : "SEVERITY";
                String classification = r.s("classification") == null ? "" : r.s("classification");
                yield counts(r.c, "SELECT " + column + " K, COUNT(*) N FROM OpmDevice WHERE CUSTOMER_ID = ? AND (CAST(? AS VARCHAR) = '' OR CLASSIFICATION = ?)"
                        + " GROUP BY " + column, customer(r), classification, classification);
            }
            case "LIST_REMOTE_OFFICE" -> {
                JSONArray offices = new JSONArray();
                for (JSONObject probe : rows(r.c, "SELECT DISPLAY_NAME AS \"probeDisplayName\", NAT_NAME AS \"natName\", SERVER_STATUS AS \"serverStatus\","
                        + " CAST(LAST_CONTACT AS VARCHAR) AS \"lastContactTimeInMillis\" FROM OpmProbe WHERE CUSTOMER_ID = ? ORDER BY PROBE_ID", customer(r))) {
                    offices.put(new JSONObject().put("PRIMARY", probe));
                }
                yield offices;
            }
            case "GET_PROBE_NAME" -> {
                List<JSONObject> found = rows(r.c, "SELECT p.PROBE_NAME AS \"probeName\" FROM OpmProbe p JOIN OpmCustomer o ON o.CUSTOMER_ID = p.CUSTOMER_ID"
                        + " WHERE o.CUSTOMER_NAME = ? AND p.DISPLAY_NAME = ?", r.s("customerName"), r.s("displayName"));
                if (found.isEmpty()) {
                    throw fail(404, "10404", "No probe " + r.s("displayName") + " for customer " + r.s("customerName"));
                }
                yield found.get(0);
            }
            case "GET_PROBE_DETAILS" -> new JSONArray(rows(r.c, "SELECT COALESCE(p.SERVER_NAME, ?) AS \"serverName\", o.CUSTOMER_NAME AS \"customerName\","
                    + " p.DISPLAY_NAME AS \"displayName\", p.NAT_NAME AS \"natName\", p.SEVERITY AS \"severity\", p.SERVER_STATUS AS \"serverStatus\""
                    + " FROM OpmProbe p JOIN OpmCustomer o ON o.CUSTOMER_ID = p.CUSTOMER_ID ORDER BY p.PROBE_ID", "null"));
            case "GET_CREATOR_PROPS" -> first(rows(r.c, "SELECT SETTING_VALUE AS \"ID\" FROM OpmSettings WHERE NAME = ?", "creatorID"));
            case "IMPORT_CERTIFICATE" -> {
                byte[] bytes = r.files.get("certificate");
                if (bytes == null) {
                    throw fail(400, "10001", "certificate file is required");
                }
                certificate = bytes;
                yield new JSONObject().put("status", "imported").put("fingerprint", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
            }
            default -> throw fail(404, "10404", "No such API: " + r.route);
        });
    }

    private static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? new JSONObject() : rows.get(0);
    }

    /** The monitoring customer id from CustomerID (or selCustomerID); 400 when missing, 404 when unknown. */
    private static long customer(StandInHttp.Req r) throws SQLException {
        Long id = num(r.p.opt(r.p.has("CustomerID") ? "CustomerID" : "selCustomerID"));
        if (id == null) {
            throw fail(400, "10001", "CustomerID is required");
        }
        if (rows(r.c, "SELECT 1 FROM OpmCustomer WHERE CUSTOMER_ID = ?", id).isEmpty()) {
            throw fail(404, "10404", "No customer with id " + id);
        }
        return id;
    }
}
