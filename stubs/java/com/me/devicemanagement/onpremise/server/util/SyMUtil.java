// Stands in for the host's on-premise server utility: product properties and the installation folder.
package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.sym.webclient.common.ProductUrlLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SyMUtil {
    public static Map<String, String> getProductLoaderProperties() {
        Properties props = ProductUrlLoader.getInstance().getGeneralProperites();
        Map<String, String> map = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    public static String getInstallationDir() {
        return System.getProperty("server.home");
    }
}
