/*
 * End-to-end tests of the admin endpoints. Each request goes over HTTP to the launcher's server
 * with Basic credentials. The tests check status codes, JSON error bodies and the rows the saves
 * leave behind. "admin" and "tech" are the seeded administrator and technician; a null user sends
 * no Authorization header. The NAT rows written by one test stay in the database for the rest of
 * the run.
 */
package com.me.rmm.ems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.rmm.TestEnv;

import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The admin HTTP API through Jetty, the login, the restriction filter and Jersey. */
class RmmEmsAdminApiTest {
    /**
     * This versioned content type is the one the NAT save endpoint is called with.
     */
    private static final String NAT = "application/natSettingsParameters.v1+json";

    private static HttpResponse<String> saveNat(String user, String body) throws Exception {
        return TestEnv.http("POST", "/emsapi/rmmSaveNatSettings", user, NAT, body);
    }

    @Test
    void natSettingsAreSavedToBothProductsAndShownBack() throws Exception {
        assertEquals(200, saveNat("admin", "{\"natAddress\":\"rmm.acme.test\",\"natHttpsPort\":8443,\"natMonitoringHttpsPort\":9443,\"isNatForSgsConfigured\":false}").statusCode());
        // The monitoring port is stored separately, in RmmNATServerInfoExt.
        assertEquals(9443, TestEnv.query("SELECT MONITORING_PORT FROM RmmNATServerInfoExt WHERE NAT_ADDRESS = 'rmm.acme.test'"));
        JSONObject shown = new JSONObject(TestEnv.http("GET", "/emsapi/rmmSecureGatewayServerSettings", "admin", null, null).body());
        assertEquals("rmm.acme.test", shown.getString("natAddress"));
        assertEquals(8443, shown.getInt("natHttpsPort"));
        // The stored monitoring port is read back under the key natport.
        assertEquals(9443, shown.getInt("natport"));
        assertEquals(false, shown.getBoolean("isNatForSgsConfigured"));

        // Saving again without natMonitoringHttpsPort is expected to clear that column and still
        // leave exactly one row, so a second save updates the row instead of adding one.
        saveNat("admin", "{\"natAddress\":\"rmm.acme.test\",\"natHttpsPort\":8443}");
        assertNull(TestEnv.query("SELECT MONITORING_PORT FROM RmmNATServerInfoExt"));
        assertEquals(1L, TestEnv.query("SELECT COUNT(*) FROM RmmNATServerInfoExt"));
    }

    @Test
    void sharingTheNatWithTheGatewayNeedsALicenceThatNoSettingGives() throws Exception {
        // The licence parameter is set to true, yet sharing the NAT with the gateway is still
        // refused, and no row for gw.acme.test is written.
        TestEnv.exec("MERGE INTO SyMParameter VALUES ('fs_license_valid', 'true')");
        HttpResponse<String> refused = saveNat("admin", "{\"natAddress\":\"gw.acme.test\",\"natHttpsPort\":8443,\"natMonitoringHttpsPort\":9443,\"isNatForSgsConfigured\":true}");
        assertEquals(400, refused.statusCode());
        assertEquals("rmm.admin.nat.buy_sgs_addon", new JSONObject(refused.body()).getString("errorMsg"));
        assertNull(TestEnv.query("SELECT NAT_ADDRESS FROM RmmNATServerInfoExt WHERE NAT_ADDRESS = 'gw.acme.test'"));
    }

    @Test
    void savingNeedsSettingsWriteAndTheParentsConsent() throws Exception {
        // A technician gets 403 and a request without credentials gets 401, even though the body
        // is valid.
        assertEquals(403, saveNat("tech", "{\"natAddress\":\"t.acme.test\",\"natHttpsPort\":8443}").statusCode());
        assertEquals(401, saveNat(null, "{\"natAddress\":\"t.acme.test\",\"natHttpsPort\":8443}").statusCode());
        // An empty address and port 70000, which is above 65535, are rejected together with one
        // error code.
        HttpResponse<String> rejected = saveNat("admin", "{\"natAddress\":\"\",\"natHttpsPort\":70000}");
        assertEquals(400, rejected.statusCode());
        assertEquals("1112000", new JSONObject(rejected.body()).getString("errorCode"));
    }

    @Test
    void passwordPolicyIsSavedAndReadBackUnderTheRmmNames() throws Exception {
        String policy = "{\"minimumLength\":12,\"preventReuseFor\":4,\"loginRestrictionEnabled\":true,\"loginNameUsageRestricted\":false,\"lockPeriod\":45,\"badAttemptCount\":3}";
        assertEquals(202, TestEnv.http("POST", "/emsapi/rmmPasswordPolicy", "admin", "application/savePasswordPolicy.v1+json", policy).statusCode());
        HttpResponse<String> read = TestEnv.http("GET", "/emsapi/rmmPasswordPolicy", "tech", null, null);
        assertEquals(200, read.statusCode());
        // Compared as maps, so the key order of the returned JSON does not matter.
        assertEquals(new JSONObject(policy).toMap(), new JSONObject(read.body()).toMap());

        assertEquals(403, TestEnv.http("POST", "/emsapi/rmmPasswordPolicy", "tech", "application/savePasswordPolicy.v1+json", policy).statusCode());
        String tooShort = policy.replace("\"minimumLength\":12", "\"minimumLength\":2");
        // A minimumLength of 2 and a missing lockPeriod each make the save fail with 500.
        assertEquals(500, TestEnv.http("POST", "/emsapi/rmmPasswordPolicy", "admin", "application/savePasswordPolicy.v1+json", tooShort).statusCode());
        String noLockPeriod = policy.replace("\"lockPeriod\":45,", "");
        assertEquals(500, TestEnv.http("POST", "/emsapi/rmmPasswordPolicy", "admin", "application/savePasswordPolicy.v1+json", noLockPeriod).statusCode());
    }

    @Test
    void onlyTheExactRestrictedUrisAreRefused() throws Exception {
        // The restricted URI is refused with IAM0002 before any login is needed. A path with a
        // doubled slash and a "." segment resolves to the same URI and is refused too, while an
        // extra trailing segment no longer matches and reaches a plain 404.
        HttpResponse<String> refused = TestEnv.http("GET", "/api/1.4/admin/natSettings", null, null, null);
        assertEquals(403, refused.statusCode());
        assertEquals("IAM0002", new JSONObject(refused.body()).getString("errorCode"));
        assertEquals(403, TestEnv.http("GET", "/api//1.4/admin/./natSettings", null, null, null).statusCode());
        assertEquals(404, TestEnv.http("GET", "/api/1.4/admin/natSettings/extra", null, null, null).statusCode());
    }
}
