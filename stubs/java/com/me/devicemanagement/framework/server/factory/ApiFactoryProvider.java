// Stand-in for the host's API factory: the logged-in user and file access.
package com.me.devicemanagement.framework.server.factory;

import com.adventnet.sym.server.util.DBUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ApiFactoryProvider {
    private static final AuthUtilAccessAPI AUTH_UTIL_ACCESS_API = new AuthUtilAccessAPI();
    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH_UTIL_ACCESS_API;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }

    /** The user the host logged in on this thread; details come from AaaLogin. */
    public static class AuthUtilAccessAPI {
        private static final ThreadLocal<Long> LOGIN_ID = new ThreadLocal<>();

        public static void setLoginID(Long loginId) {
            LOGIN_ID.set(loginId);
        }

        public Long getLoginID() {
            return LOGIN_ID.get();
        }

        public Long getUserID() throws Exception {
            return (Long) DBUtil.getValueFromDB("AaaLogin", "LOGIN_ID", getLoginID(), "USER_ID");
        }

        public String getLoginName() throws Exception {
            return (String) DBUtil.getValueFromDB("AaaLogin", "LOGIN_ID", getLoginID(), "NAME");
        }
    }

    public static class FileAccessAPI {
        public boolean copyFileWithResponse(String source, String destination) throws Exception {
            Path target = Path.of(destination);
            Files.createDirectories(target.getParent());
            Files.copy(Path.of(source), target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }
}
