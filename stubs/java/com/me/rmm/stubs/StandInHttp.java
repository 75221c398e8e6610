// Stands in for the host products' HTTP plumbing: request parsing, routing, JSON replies and JDBC helpers.
package com.me.rmm.stubs;

import com.adventnet.db.api.RelationalAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class StandInHttp {
    private static final Logger LOGGER = Logger.getLogger("StandInHttp");
    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final int status;
        final JSONObject body;

        Fail(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String code, String msg) {
        return new Fail(status, new JSONObject().put("errorCode", code).put("errorMsg", msg));
    }

    /** Query and body fields in p, uploaded files by part name; route is the API name, else "METHOD path". */
    static final class Req {
        final HttpExchange ex;
        final String method, path;
        final JSONObject p = new JSONObject();
        final Map<String, byte[]> files = new HashMap<>();
        Connection c;
        String route;

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            route = method + " " + path;
        }

        String s(String k) {
            String v = p.optString(k, null);
            return v == null || v.isEmpty() ? null : v;
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }
    }

    /** Whole number from a JSON number or numeric text, else null. */
    static Long num(Object v) {
        if (v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()) {
            return ((Number) v).longValue();
        }
        return v instanceof String && ((String) v).trim().matches("-?\\d{1,18}") ? Long.valueOf(((String) v).trim()) : null;
    }

    /** Serves on loopback; with a product id, names the route by the RmmRestAPI row of the method and path. */
    static HttpServer serve(int port, Long product, boolean urlEncodedParts, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            int status = 200;
            Object out;
            try (Connection c = product == null ? null : db()) {
                Req r = read(ex, urlEncodedParts);
                r.c = c;
                List<JSONObject> api = product == null ? List.of() : rows(c, "SELECT API_NAME FROM RmmRestAPI WHERE PRODUCT_ID = ? AND HTTP_METHOD = ? AND API_PATH = ?",
                        product, r.method, r.path);
                r.route = api.isEmpty() ? r.route : api.get(0).getString("API_NAME");
                out = handler.handle(r);
            } catch (Fail f) {
                status = f.status;
                out = f.body;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Stand-in request failed", e);
                status = 500;
                out = new JSONObject().put("errorCode", "500").put("errorMsg", String.valueOf(e));
            }
            byte[] body = out == null ? new byte[0] : out.toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(out == null ? 204 : status, out == null ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private static Req read(HttpExchange ex, boolean urlEncodedParts) throws IOException {
        Req r = new Req(ex);
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(r.header("Content-Type")), text = new String(body, UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (m.find()) {
                    String head = part.substring(0, split), val = part.substring(split + 4);
                    byte[] bytes = (val.endsWith("\r\n") ? val.substring(0, val.length() - 2) : val).getBytes(ISO_8859_1);
                    if (head.toLowerCase().contains("filename=")) {
                        r.files.put(m.group(1), bytes);
                    } else {
                        String v = new String(bytes, UTF_8);
                        r.p.put(m.group(1), urlEncodedParts ? URLDecoder.decode(v, UTF_8) : v);
                    }
                }
            }
        } else if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            json.keySet().forEach(k -> r.p.put(k, json.get(k)));
        } else {
            form(text, r.p);
        }
        return r;
    }

    private static void form(String s, JSONObject into) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static Connection db() throws SQLException {
        return RelationalAPI.getInstance().getConnection();
    }

    /** Rows as objects keyed by column label; SQL NULLs are left out. */
    static List<JSONObject> rows(Connection c, String sql, Object... args) throws SQLException {
        List<JSONObject> out = new ArrayList<>();
        try (PreparedStatement st = prepare(c, sql, args); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                }
                out.add(row);
            }
        }
        return out;
    }

    /** {K: N} over the rows, e.g. of "SELECT CATEGORY K, COUNT(*) N ... GROUP BY CATEGORY". */
    static JSONObject counts(Connection c, String sql, Object... args) throws SQLException {
        JSONObject out = new JSONObject();
        rows(c, sql, args).forEach(row -> out.put(row.optString("K", "null"), row.get("N")));
        return out;
    }

    /** Runs an update; returns the generated key of an INSERT, else the row count. */
    static long exec(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(c, sql, args)) {
            int n = st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : n;
            }
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement st = c.prepareStatement(sql, sql.startsWith("INSERT") ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }
}
