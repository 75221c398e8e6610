// Stands in for the host's file access utility: reads a properties file from disk.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileAccessUtil {
    public static Properties readProperties(String fileName) throws IOException {
        Properties props = new Properties();
        if (new File(fileName).isFile()) {
            try (InputStream in = new FileInputStream(fileName)) {
                props.load(in);
            }
        }
        return props;
    }
}
