/*
 * Tests RmmUtil's helpers: the param store, product lookups, properties read from the
 * MonitoringServer stub, locale choice, probe naming and certificate sync. The expected values
 * come from the test environment's data and stub files.
 */
package com.me.rmm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.me.rmm.TestEnv;
import com.me.rmm.stubs.MonitoringServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmUtilTest {
    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    /** An inactive param reads as null; saving again reuses the one row and activates it. */
    @Test
    void paramsReadOnlyActiveRowsAndReuseTheRow() throws Exception {
        // A fresh key has no row, so the first read is null.
        String key = "TEST_PARAM_" + System.nanoTime();
        assertNull(RmmUtil.getValueFromRmmParam(key));
        RmmUtil.saveOrUpdateRmmParam(key, "v1");
        assertEquals("v1", RmmUtil.getValueFromRmmParam(key));
        // The third argument saves the row inactive, and inactive rows read as null.
        RmmUtil.saveOrUpdateRmmParam(key, "v2", false);
        assertNull(RmmUtil.getValueFromRmmParam(key));
        RmmUtil.saveOrUpdateRmmParam(key, "v3");
        assertEquals("v3", RmmUtil.getValueFromRmmParam(key));
        // All three saves wrote the same single row.
        assertEquals(1L, TestEnv.query("SELECT COUNT(*) FROM RmmParams WHERE PARAM_NAME = ?", key));
    }

    @Test
    void productsAndTheirParams() throws Exception {
        assertEquals("/webclient#/uems/home", RmmUtil.getHomeURI(1L));
        // Product 3 does not exist, so there is no home URI.
        assertNull(RmmUtil.getHomeURI(3L));
        JSONArray products = RmmUtil.getProductList();
        assertEquals(2, products.length());
        // Products come back in the order DC then OpManager.
        assertEquals("DC", products.getJSONObject(0).get("TAG_NAME"));
        assertEquals("OpManager", products.getJSONObject(1).get("TAG_NAME"));
    }

    @Test
    void monitoringPropertyIsEmptyWhenMissing() {
        assertEquals("127100", RmmUtil.getProductPropertyFromMonitoring("buildnumber"));
        // A missing key reads as "", not null.
        assertEquals("", RmmUtil.getProductPropertyFromMonitoring("no.such.key"));
    }

    /** A supported system locale is kept; any other gives en_US. */
    @Test
    void defaultLocale() {
        // The default locale is JVM-wide, so it is restored in finally for the tests that follow.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            assertEquals("fr_FR", RmmUtil.getDefaultLocale());
            Locale.setDefault(new Locale("pt", "BR"));
            // pt_BR is not supported, so en_US is returned.
            assertEquals("en_US", RmmUtil.getDefaultLocale());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void probeUniqueName() {
        // Joins customer, office and "probe" in lower case; an office the helper cannot find gives
        // null.
        assertEquals("acme-chennai-probe", RmmUtil.getProbeUniqueName("Chennai", "Acme"));
        assertNull(RmmUtil.getProbeUniqueName("Nowhere", "Acme"));
    }

    /** A pending sync sends the server certificate to the monitoring product and clears the flag. */
    @Test
    void pendingCertificateSyncIsSent() throws Exception {
        RmmUtil.saveOrUpdateRmmParam(RmmConstants.CERT_SYNC_REQUIRED, "true");
        RmmUtil.checkAndDistributeCertificate();
        // The stub must have received exactly the bytes of the parent server's certificate file.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/home/ParentServer/conf/server.crt")), MonitoringServer.importedCertificate());
        assertEquals("false", RmmUtil.getValueFromRmmParam(RmmConstants.CERT_SYNC_REQUIRED));
    }
}
