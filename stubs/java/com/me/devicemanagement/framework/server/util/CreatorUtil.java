// Stands in for the host's form-service client: posts multipart form data to a form at the configured creator URL.
package com.me.devicemanagement.framework.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreatorUtil {
    private static final Logger logger = Logger.getLogger(CreatorUtil.class.getName());
    private Map<String, Object> fields;
    private String response;
    private int returnCode;

    public static LinkedHashMap<String, Object> zipListsToMap(List<String> keys, List<Object> values) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        Iterator<Object> it = values.iterator();
        for (String key : keys) {
            map.put(key, it.next());
        }
        return map;
    }

    // Posts text fields only; the add-on sends no file parts (it passes files as null).
    public void setMultipartFormData(Map<String, Object> fields, Map<String, File> files) {
        this.fields = fields;
    }

    public boolean creatorDataPost(Map<String, String> apiProps, int attempts) {
        String boundary = "----" + UUID.randomUUID();
        byte[] body = multipartBody(boundary);
        String url = SyMUtil.getSyMParameter("creator_url") + "/" + apiProps.get("zcOwnerName") + "/" + apiProps.get("appLinkName") + "/form/"
                + apiProps.get("formLinkName") + "?privatelink="
                + URLEncoder.encode(String.valueOf(apiProps.get("privatelink")), StandardCharsets.UTF_8);
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                returnCode = connection.getResponseCode();
                InputStream in = returnCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return returnCode == 200;
            } catch (IOException e) {
                logger.log(Level.WARNING, "Posting form data failed, attempt " + attempt + " of " + attempts, e);
            }
        }
        return false;
    }

    public String getResponse() {
        return response;
    }

    public int getReturnCode() {
        return returnCode;
    }

    private byte[] multipartBody(String boundary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                out.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + field.getValue() + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
