/*
 * Tests the integration service's application settings and its per-product feature settings. It
 * also tests how the service behaves when the parent product's server does not answer. The first
 * test relies on its own order: settings are validated, features are saved and then reset. The
 * second test points the parent's SERVER_URL at a socket that never replies, and restores the URL
 * and the timeout property afterwards.
 */
package com.me.rmm.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.TestEnv;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmIntegrationServiceTest {
    private final RmmIntegrationService service = new RmmIntegrationService();

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    @Test
    void sdpIsValidatedItsFeaturesSavedOnBothSidesAndReset() throws Exception {
        // Before any application settings are saved, reading the feature settings fails with 400.
        assertEquals(400, assertThrows(DCAPIException.class, () -> service.getAppFeatureSettings()).getResponse().getStatus());
        // A server URL with the ftp scheme is rejected with 400.
        assertEquals(400, assertThrows(DCAPIException.class, () -> service.updateApplicationSettings(Map.of("serverURL", "ftp://sdp", "apiKey", "k"))).getResponse().getStatus());
        assertEquals("validated", service.updateApplicationSettings(Map.of("serverURL", "https://sdp.acme.test", "apiKey", "k1")).get("status"));

        Map<String, Object> features = new HashMap<>();
        features.put("uemFeatures", new HashMap<>(Map.of("AutoSync", false, "templateEnabled", true)));
        features.put("opmFeatures", Map.of("ticketType", "alarm"));
        assertEquals("", service.updateAppFeatureSettings(features));
        JSONObject saved = service.getAppFeatureSettings();
        assertEquals(false, saved.getJSONObject("uemFeatures").getBoolean("AutoSync"));
        // Although templateEnabled is sent as true, it is expected to read back as false.
        assertEquals(false, saved.getJSONObject("uemFeatures").getBoolean("templateEnabled"));
        assertEquals("alarm", saved.getJSONObject("opmFeatures").getString("ticketType"));

        // The second save sends only futureSync, and the stored OPM_SDP_SETTINGS map holds just
        // that key: ticketType is gone because the whole map is replaced.
        features.put("opmFeatures", Map.of("futureSync", true));
        service.updateAppFeatureSettings(features);
        assertEquals(Map.of("futureSync", true), RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));

        assertEquals("", service.resetAppSettings(Map.of()));
        // After the reset, reading the feature settings fails again, as it did before anything was
        // set.
        assertThrows(DCAPIException.class, () -> service.getAppFeatureSettings());
    }

    @Test
    void aParentThatDoesNotAnswerInTimeGivesGatewayTimeout() throws Exception {
        // Kept so that the finally block can put the real URL back for later tests.
        Object serverUrl = TestEnv.query("SELECT PARAM_VALUE FROM ADSProductParams WHERE PRODUCT_ID = 1 AND PARAM_NAME = 'SERVER_URL'");
        // The socket accepts connections into its backlog but never answers them, so requests can
        // connect yet get no reply until the 300 ms timeout set below runs out.
        try (ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("rmm.api.timeout.millis", "300");
            TestEnv.exec("UPDATE ADSProductParams SET PARAM_VALUE = ? WHERE PRODUCT_ID = 1 AND PARAM_NAME = 'SERVER_URL'", "http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(504, assertThrows(DCAPIException.class, () -> service.resetAppSettings(Map.of())).getResponse().getStatus());
        } finally {
            System.clearProperty("rmm.api.timeout.millis");
            TestEnv.exec("UPDATE ADSProductParams SET PARAM_VALUE = ? WHERE PRODUCT_ID = 1 AND PARAM_NAME = 'SERVER_URL'", serverUrl);
        }
    }
}
