package com.me.rmm.util;

import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the server's SSL certificate to the monitoring product, so it trusts this server.
 */
public class CertificateUtil {

    private static Logger logger = Logger.getLogger("RMMLogger");

    public static void distributeCertificate() {
        distributeCertificate(false);
    }

    /**
     * A failed distribution sets CERT_SYNC_REQUIRED, so RmmUtil.checkAndDistributeCertificate
     * tries again later. When isSyncPending is true, a distribution that passes clears it.
     */
    public static void distributeCertificate(boolean isSyncPending) {
        boolean isDistributed = false;
        try {
            Long opmProductId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            Long apiId = RestAPIUtil.getAPIId(opmProductId, "IMPORT_CERTIFICATE");
            Properties headers = RestAPIUtil.getAPIHeaders(apiId);
            String boundary = RmmUtil.getParamBoundary();
            headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
            HashMap<String, File> files = new HashMap<>();
            files.put("certificate", SSLCertificateUtil.getInstance().getServerCertificate());
            Object response = new RestAPI().execute(opmProductId, apiId, new Properties(), headers, files, boundary);
            isDistributed = RmmApiErrorHandling.apiResponseCheck(opmProductId, response).equals("Success");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in distributing certificate to monitoring", e);
        }
        logger.log(Level.INFO, "Certificate distributed to monitoring : {0}", isDistributed);
        if (!isDistributed || isSyncPending) {
            RmmUtil.saveOrUpdateRmmParam(RmmConstants.CERT_SYNC_REQUIRED, String.valueOf(!isDistributed));
        }
    }
}
