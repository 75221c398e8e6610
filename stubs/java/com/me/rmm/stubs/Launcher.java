// Stand-in for the host's start-up: database, the products' servers, and the web server with its login.
package com.me.rmm.stubs;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.webapp.WebAppContext;

public final class Launcher {

    /** Starts everything on loopback; port 0 picks a free port. Settings: rmm.port, rmm.db.url, server.home. */
    public static Server start(int port) throws Exception {
        File home = new File(System.getProperty("server.home", "stubs/home/ParentServer"));
        System.setProperty("server.home", home.getAbsolutePath());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/rmm-schema.sql'");
            setting(connection, "MERGE INTO ADSProductParams VALUES (1, 'SERVER_URL', ?)", url(ParentProductServer.start(0).getAddress()));
            setting(connection, "MERGE INTO ADSProductParams VALUES (2, 'SERVER_URL', ?)", url(MonitoringServer.start(0).getAddress()));
            setting(connection, "MERGE INTO SyMParameter VALUES ('creator_url', ?)", url(FormServer.start(0).getAddress()));
        }
        UserStore users = new UserStore();
        users.addUser("admin", new Password("admin"), new String[]{"User", "Settings_Write"});
        users.addUser("tech", new Password("tech"), new String[]{"User"});
        HashLoginService loginService = new HashLoginService("RMM");
        loginService.setUserStore(users);
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.addBean(loginService);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    private static String url(InetSocketAddress address) {
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    private static void setting(Connection connection, String sql, String value) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, value);
            statement.executeUpdate();
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("rmm.port", 8080));
        System.out.println("RMM web API listening on " + server.getURI());
        server.join();
    }
}
