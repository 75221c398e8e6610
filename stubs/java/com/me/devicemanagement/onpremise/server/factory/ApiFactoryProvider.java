// Stands in for the host's implementation registry: the handlers the add-on registers in conf/rmm-factory.properties.
package com.me.devicemanagement.onpremise.server.factory;

import com.me.ems.onpremise.common.core.RequestDemoHandler;
import java.io.InputStream;
import java.util.Properties;

public class ApiFactoryProvider {
    private static RequestDemoHandler requestDemoHandler;

    public static synchronized RequestDemoHandler getRequestDemoHandler() {
        if (requestDemoHandler == null) {
            try (InputStream in = ApiFactoryProvider.class.getResourceAsStream("/conf/rmm-factory.properties")) {
                Properties props = new Properties();
                props.load(in);
                requestDemoHandler = (RequestDemoHandler) Class.forName(props.getProperty("request_demo_handler"))
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the request demo handler", e);
            }
        }
        return requestDemoHandler;
    }
}
