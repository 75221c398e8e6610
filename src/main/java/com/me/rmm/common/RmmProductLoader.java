package com.me.rmm.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The add-on's product name, version and build, from conf/rmm-product.properties.
 */
public class RmmProductLoader {

    private static Logger logger = Logger.getLogger("RMMLogger");
    private static RmmProductLoader instance;
    private final Properties productProperties = new Properties();

    private RmmProductLoader() {
        try (InputStream in = RmmProductLoader.class.getResourceAsStream("/conf/rmm-product.properties")) {
            productProperties.load(in);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in loading RMM product properties", e);
        }
    }

    public static synchronized RmmProductLoader getInstance() {
        if (instance == null) {
            instance = new RmmProductLoader();
        }
        return instance;
    }

    public Map<String, Object> getProductInfo() {
        return new HashMap<>((Map) productProperties);
    }
}
