// Stand-in for the host's server utilities: persistence, server parameters, locales and time zones.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.util.DBUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMUtil {
    private static Logger logger = Logger.getLogger("RMMLogger");

    public static Persistence getPersistence() {
        return new Persistence();
    }

    /** A server parameter from SyMParameter, or null. No licence state is held here, so licence flags read as unset. */
    public static String getSyMParameter(String name) {
        if (name.endsWith("_license_valid")) {
            return null;
        }
        try {
            return (String) DBUtil.getValueFromDB("SyMParameter", "PARAM_NAME", name, "PARAM_VALUE");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read server parameter " + name, e);
            return null;
        }
    }

    /** The locales the server's UI supports, keyed like "en_US". */
    public static Properties getLocalesProperties() {
        Properties locales = new Properties();
        try (InputStream in = SyMUtil.class.getResourceAsStream("/conf/locales.properties")) {
            locales.load(in);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read locales", e);
        }
        return locales;
    }

    /** For example "(GMT+05:30) Asia/Kolkata". */
    public static String getFormattedTimeZone(String timeZoneId) {
        int offsetMinutes = TimeZone.getTimeZone(timeZoneId).getRawOffset() / 60000;
        return String.format("(GMT%s%02d:%02d) %s", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60, timeZoneId);
    }
}
