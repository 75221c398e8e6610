// Stands in for the form service: POST /{owner}/{application}/form/{form}?privatelink=… stores a Name/Email record.
package com.me.rmm.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public final class FormServer {
    private static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<>();

    /** The form records accepted so far, oldest first. */
    public static List<Map<String, String>> records() {
        return Collections.unmodifiableList(RECORDS);
    }

    public static HttpServer start(int port) throws IOException {
        return StandInHttp.serve(port, null, false, r -> {
            String[] path = r.path.split("/");
            if (!r.method.equals("POST") || path.length != 5 || !path[3].equals("form")) {
                throw error(404, "No form at " + r.route);
            }
            for (String field : new String[] {"privatelink", "Name", "Email"}) {
                if (r.s(field) == null || field.equals("Email") && !r.s(field).contains("@")) {
                    throw error(400, field + " is required");
                }
            }
            Map<String, String> record = new HashMap<>();
            r.p.keySet().stream().filter(k -> !k.equals("privatelink")).forEach(k -> record.put(k, r.p.getString(k)));
            RECORDS.add(record);
            return new JSONObject().put("code", 3000).put("data", new JSONObject().put("ID", RECORDS.size()));
        });
    }

    private static StandInHttp.Fail error(int status, String message) {
        return new StandInHttp.Fail(status, new JSONObject().put("code", 3001).put("error", message));
    }
}
