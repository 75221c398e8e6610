/*
 * Shared helpers that start one launcher-backed Jetty server lazily and give tests its port, its
 * database and servlet objects. port() launches the server on its first call; login and exec call
 * it first, so their work happens against a running launcher. query does not call it, so a test
 * must have started the server before querying. http sends real requests over the loopback
 * interface, while request and response build in-memory servlet objects through dynamic proxies
 * for calling handlers directly.
 */
package com.me.rmm;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.rmm.stubs.Launcher;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/** Starts the launcher once per test run, as a user starts it, and reaches its database and web server. */
public final class TestEnv {
    /**
     * Null until the first port() call; it is never reset afterwards, so every test in the run
     * shares one server.
     */
    private static Server server;

    /**
     * Synchronized so that two first calls cannot each launch a server. Port 0 lets the system
     * pick a free port, and the chosen port is then read back from the first connector.
     */
    public static synchronized int port() throws Exception {
        if (server == null) {
            server = Launcher.start(0);
        }
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Logs the seeded user in on this thread: 1 is the administrator, 2 a technician. */
    public static void login(long loginId) throws Exception {
        port();
        ApiFactoryProvider.AuthUtilAccessAPI.setLoginID(loginId);
    }

    public static HttpResponse<String> http(String method, String path, String user, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (user != null) {
            // The user name doubles as the password: for example, "admin" is sent as the Base64
            // encoding of "admin:admin".
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The first column of the first row, or null. */
    public static Object query(String sql, Object... args) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.getInstance().prepare(connection, sql, java.util.List.of(args));
             ResultSet resultSet = statement.executeQuery()) {
            // Only the first column of the first row is returned; any further rows are ignored.
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    public static void exec(String sql, Object... args) throws Exception {
        port();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.getInstance().prepare(connection, sql, java.util.List.of(args))) {
            statement.executeUpdate();
        }
    }

    /** A servlet request with the given body and query parameters. */
    public static HttpServletRequest request(String body, Map<String, String> parameters) {
        ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        ServletInputStream stream = new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                // Reports finished once no unread bytes remain in the body.
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        };
        // Only getInputStream and getParameter are answered; every other method returns null. A
        // handler that calls a method returning a primitive would therefore get a
        // NullPointerException from the proxy.
        return (HttpServletRequest) Proxy.newProxyInstance(TestEnv.class.getClassLoader(), new Class[]{HttpServletRequest.class},
            (proxy, method, args) -> method.getName().equals("getInputStream") ? stream
                : method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
    }

    /** A servlet response whose body is written into the given writer; sendError(N) writes "error N" there. */
    public static HttpServletResponse response(StringWriter body) {
        PrintWriter writer = new PrintWriter(body);
        // Apart from getWriter, every call returns null and is otherwise ignored, except
        // sendError, which writes its code into the body.
        return (HttpServletResponse) Proxy.newProxyInstance(TestEnv.class.getClassLoader(), new Class[]{HttpServletResponse.class},
            (proxy, method, args) -> {
                if (method.getName().equals("sendError")) {
                    body.write("error " + args[0]);
                }
                return method.getName().equals("getWriter") ? writer : null;
            });
    }
}
