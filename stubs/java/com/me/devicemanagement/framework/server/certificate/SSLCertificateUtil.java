// Stand-in for the host's SSL certificate store: the server certificate under <server.home>/conf.
package com.me.devicemanagement.framework.server.certificate;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

public class SSLCertificateUtil {
    private static final SSLCertificateUtil INSTANCE = new SSLCertificateUtil();

    public static SSLCertificateUtil getInstance() {
        return INSTANCE;
    }

    public boolean isThirdPartySSLInstalled() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("thirdPartySSLInstalled"));
    }

    public File getServerCertificate() {
        return new File(System.getProperty("server.home"), "conf" + File.separator + "server.crt");
    }
}
