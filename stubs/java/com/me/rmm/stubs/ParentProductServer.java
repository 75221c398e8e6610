// Stands in for the parent product (product 1): its REST APIs for settings, customers, dashboard and support data.
package com.me.rmm.stubs;

import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.json.JSONObject;

import static com.me.rmm.stubs.StandInHttp.exec;
import static com.me.rmm.stubs.StandInHttp.fail;
import static com.me.rmm.stubs.StandInHttp.num;
import static com.me.rmm.stubs.StandInHttp.rows;

public final class ParentProductServer {
    private static final String OFFICES = "(SELECT BRANCH_OFFICE_ID FROM BranchOfficeDetails WHERE CUSTOMER_ID = ?)";

    public static HttpServer start(int port) throws IOException {
        JSONObject nat = new JSONObject(), sdp = new JSONObject(), saml = new JSONObject(), rebrand = new JSONObject();
        JSONObject password = new JSONObject("{minimumLength:8,preventReuseFor:3,loginRestrictionEnabled:false,loginNameUsageRestricted:true,"
                + "minimumSpecialChars:1,complexPasswordEnabled:true,passwordExpireAfter:0,passwordExpireConfigure:false}");
        JSONObject account = new JSONObject("{lockoutDuration:30,invalidAttemptsCount:5,actionType:1,inactiveAfter:0,inactiveAfterConfigure:false,"
                + "isSessionExpiryConfigurable:true,hideLoginDomainList:false,sessionExpiry:120}");
        return StandInHttp.serve(port, 1L, true, r -> switch (r.route) {
            case "GET_NAT_SETTINGS" -> nat;
            case "SAVE_NAT_SETTINGS" -> {
                Long natPort = num(r.p.opt("natHttpsPort"));
                if (r.s("natAddress") == null || natPort == null || natPort < 1 || natPort > 65535) {
                    throw fail(400, "1112000", "natAddress and natHttpsPort (1-65535) are required");
                }
                yield putAll(nat, r.p);
            }
            case "GET_PASSWORD_POLICY" -> password;
            case "SAVE_PASSWORD_POLICY" -> merge(password, r.p, "minimumLength", 5, 25, "preventReuseFor", 0, 10);
            case "GET_USER_ACCOUNT_POLICY" -> account;
            case "SAVE_USER_ACCOUNT_POLICY" -> merge(account, r.p, "lockoutDuration", 1, 1440, "invalidAttemptsCount", 1, 20);
            case "ADD_CUSTOMER" -> {
                String name = r.s("customerName");
                if (name == null) {
                    throw fail(400, "10001", "customerName is required");
                }
                uniqueName(r.c, name, -1);
                long id = exec(r.c, "INSERT INTO CustomerInfo (CUSTOMER_NAME, CUSTOMER_EMAIL, TIMEZONE) VALUES (?, ?, ?)", name, r.s("customerEmail"), r.s("timezone"));
                ReplicationPolicyUtil.addDefaultReplicationpolicy(id, null);
                BranchOfficeUtil.createDefaultRO(id, null);
                exec(r.c, "INSERT INTO LoginUserCustomerMapping VALUES (?, ?)", 1L, id);
                yield customer(r.c, id);
            }
            case "UPDATE_CUSTOMER" -> {
                long id = customer(r.c, num(r.p.opt("customerID"))).getLong("customerID");
                uniqueName(r.c, r.s("customerName"), id);
                exec(r.c, "UPDATE CustomerInfo SET CUSTOMER_NAME = COALESCE(?, CUSTOMER_NAME), CUSTOMER_EMAIL = COALESCE(?, CUSTOMER_EMAIL),"
                        + " TIMEZONE = COALESCE(?, TIMEZONE) WHERE CUSTOMER_ID = ?", r.s("customerName"), r.s("customerEmail"), r.s("timezone"), id);
                yield customer(r.c, id);
            }
            case "DELETE_CUSTOMER" -> {
                Long id = num(r.p.has("customerID") ? r.p.opt("customerID") : r.header("X-Customer"));
                JSONObject customer = customer(r.c, id);
                r.c.setAutoCommit(false);
                exec(r.c, "DELETE FROM RmmRemoteOfficeProductMapping WHERE REMOTE_OFFICE_ID IN " + OFFICES, id);
                exec(r.c, "DELETE FROM PolicyToBranchOfficeRel WHERE BRANCH_OFFICE_ID IN " + OFFICES, id);
                exec(r.c, "DELETE FROM DisServerDetails WHERE BRANCH_OFFICE_ID IN " + OFFICES
                        + " OR RESOURCE_ID IN (SELECT RESOURCE_ID FROM Resource WHERE CUSTOMER_ID = ?)", id, id);
                for (String table : List.of("DefaultBranchOffice", "BranchOfficeDetails", "ReplicationPolicy", "LoginUserCustomerMapping", "Resource", "CustomerInfo")) {
                    exec(r.c, "DELETE FROM " + table + " WHERE CUSTOMER_ID = ?", id);
                }
                r.c.commit();
                yield new JSONObject().put("customerID", id).put("customerName", customer.opt("customerName")).put("status", "deleted");
            }
            case "DEVICE_COUNT_BY_CATEGORY" -> StandInHttp.counts(r.c, "SELECT CATEGORY K, COUNT(*) N FROM Resource WHERE CUSTOMER_ID = ? GROUP BY CATEGORY",
                    customer(r.c, num(r.header("X-Customer"))).get("customerID"));
            case "VALIDATE_SDP_MSP" -> {
                String url = r.s("serverURL");
                if (url == null || r.s("apiKey") == null || !url.startsWith("http://") && !url.startsWith("https://")) {
                    throw fail(400, "10001", "serverURL (http:// or https://) and apiKey are required");
                }
                sdp.put("serverURL", url).put("apiKey", r.s("apiKey"));
                if (!sdp.has("features")) {
                    sdp.put("features", new JSONObject("{templateEnabled:false,AutoSync:true,futureSync:false,ticketType:incident}"));
                }
                yield new JSONObject().put("serverURL", url).put("status", "validated");
            }
            case "GET_SDP_FEATURES" -> sdpFeatures(sdp);
            case "SAVE_SDP_FEATURES" -> merge(sdpFeatures(sdp), r.p);
            case "RESET_SDP_SETTINGS" -> {
                sdp.clear();
                yield null;
            }
            case "GET_SUPPORT_TAB" -> {
                String host = InetAddress.getLoopbackAddress().getHostName();
                JSONObject product = rows(r.c, "SELECT (SELECT PRODUCT_NAME FROM ADSProducts WHERE PRODUCT_ID = ?) AS \"productName\", (SELECT CAST(MAX(BUILD_NUMBER)"
                        + " AS VARCHAR) FROM RmmBuildHistory) AS \"buildNumber\", (SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?) AS DEMO", 1L, "isDemoMode").get(0);
                yield new JSONObject().put("isDemoMode", "true".equals(product.remove("DEMO"))).put("productInfo", product)
                        .put("systemInfo", new JSONObject().put("hostName", host).put("osName", System.getProperty("os.name")))
                        .put("serverInfo", new JSONObject().put("workingDirectory", System.getProperty("user.dir")).put("serverPort", r.ex.getLocalAddress().getPort()))
                        .put("serverName", host)
                        .put("databaseInfo", new JSONObject().put("database", r.c.getMetaData().getDatabaseProductName()));
            }
            case "SAVE_SAML_SETTINGS" -> {
                String url = r.s("idpLoginURL");
                if (url == null || !url.startsWith("https://") || r.s("idpEntityId") == null) {
                    throw new StandInHttp.Fail(400, new JSONObject().put("errorCode", "1112011").put("errorMsg", "idpLoginURL (https://) and idpEntityId are required")
                            .put("referenceURI", "/webclient#/uems/admin/saml"));
                }
                putAll(saml, r.p).put("samlEnabled", true);
                yield new JSONObject().put("samlEnabled", true).put("idpEntityId", r.s("idpEntityId"));
            }
            case "REBRAND" -> {
                byte[] logo = r.files.get("dcLogo");
                if (r.p.isEmpty() && logo == null) {
                    throw fail(400, "10001", "No rebrand details given");
                }
                putAll(rebrand, r.p);
                if (logo != null) {
                    rebrand.put("logoSize", logo.length);
                }
                yield null;
            }
            case "RESET_REBRAND" -> {
                rebrand.clear();
                yield null;
            }
            default -> throw fail(404, "10404", "No such API: " + r.route);
        });
    }

    /** The customer object; 400 without an id, 404 for an unknown one. */
    private static JSONObject customer(Connection c, Long id) throws SQLException {
        if (id == null) {
            throw fail(400, "10001", "customerID is required");
        }
        List<JSONObject> found = rows(c, "SELECT CUSTOMER_ID AS \"customerID\", CUSTOMER_NAME AS \"customerName\", CUSTOMER_EMAIL AS \"customerEmail\","
                + " TIMEZONE AS \"timezone\" FROM CustomerInfo WHERE CUSTOMER_ID = ?", id);
        if (found.isEmpty()) {
            throw fail(404, "10404", "No customer with id " + id);
        }
        return found.get(0);
    }

    private static void uniqueName(Connection c, String name, long exceptId) throws SQLException {
        if (!rows(c, "SELECT 1 FROM CustomerInfo WHERE CUSTOMER_NAME = ? AND CUSTOMER_ID <> ?", name, exceptId).isEmpty()) {
            throw fail(400, "10002", "Customer " + name + " already exists");
        }
    }

    private static JSONObject sdpFeatures(JSONObject sdp) {
        if (!sdp.has("features")) {
            throw fail(400, "10003", "SDP settings have not been validated yet");
        }
        return sdp.getJSONObject("features");
    }

    private static JSONObject putAll(JSONObject into, JSONObject from) {
        from.keySet().forEach(k -> into.put(k, from.get(k)));
        return into;
    }

    /** Merges fields, keeping the stored type of known ones, checks (name, min, max) ranges, replies empty. */
    private static Object merge(JSONObject into, JSONObject in, Object... ranges) {
        JSONObject next = new JSONObject(into.toString());
        for (String k : in.keySet()) {
            Object old = into.opt(k), v = in.get(k);
            if (old instanceof Number) {
                v = num(v);
            } else if (old instanceof Boolean && v instanceof String) {
                v = v.equals("true") ? Boolean.TRUE : v.equals("false") ? Boolean.FALSE : null;
            }
            if (v == null) {
                throw fail(400, "10001", "Invalid value for " + k);
            }
            next.put(k, v);
        }
        for (int i = 0; i < ranges.length; i += 3) {
            long v = next.getLong((String) ranges[i]);
            if (v < (int) ranges[i + 1] || v > (int) ranges[i + 2]) {
                throw fail(400, "10001", ranges[i] + " must be from " + ranges[i + 1] + " to " + ranges[i + 2]);
            }
        }
        putAll(into, next);
        return null;
    }
}
