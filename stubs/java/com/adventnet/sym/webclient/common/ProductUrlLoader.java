// Stands in for the host's product details loader: reads conf/product-url.properties.
package com.adventnet.sym.webclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ProductUrlLoader {
    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();
    private final Properties properties = new Properties();

    private ProductUrlLoader() {
        try (InputStream in = ProductUrlLoader.class.getResourceAsStream("/conf/product-url.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    public Properties getGeneralProperites() {
        return properties;
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
