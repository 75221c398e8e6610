/*
 * Tests saving SAML settings, which depends on the secure-communication state. The SAML test sets
 * a system property and an SyMParameter value, and restores both in its finally block. The rebrand
 * test saves a logo, then resets to the defaults, and after each step reads the REBRAND_SETTINGS
 * map that the service writes through RMMSettingsUtil.
 */
package com.me.rmm.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.TestEnv;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SamlAndRebrandServiceTest {

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    @Test
    void samlIsSavedOnlyOverSecureCommunication() throws Exception {
        SamlSettingsService service = new SamlSettingsService();
        // An https login URL is accepted and turns SAML on.
        assertEquals(true, service.rmmSaveSamlSettings(null, Map.of("idpLoginURL", "https://idp.acme.test/sso", "idpEntityId", "acme")).get("samlEnabled"));

        DCAPIException rejected = assertThrows(DCAPIException.class, () -> service.rmmSaveSamlSettings(null, Map.of("idpLoginURL", "http://idp", "idpEntityId", "acme")));
        // An http login URL is refused with code 1112011 and a reference to the SAML admin page.
        assertEquals("1112011", rejected.toJSONObject().getString("errorCode"));
        assertEquals("/webclient#/uems/admin/saml", rejected.toJSONObject().getString("referenceURI"));
        try {
            System.setProperty("showInsecureCommRestartMsg", "true");
            // With the restart property set, the save fails with the restart message even for an
            // empty map. With insecure communication allowed, it fails with the https-required
            // message instead.
            assertEquals("rmm.admin.https_restart", assertThrows(DCAPIException.class, () -> service.rmmSaveSamlSettings(null, Map.of())).getMessage());
            TestEnv.exec("UPDATE SyMParameter SET PARAM_VALUE = 'false' WHERE PARAM_NAME = 'InsecureCommDisabled'");
            assertEquals("rmm.admin.https_required", assertThrows(DCAPIException.class, () -> service.rmmSaveSamlSettings(null, Map.of())).getMessage());
        } finally {
            System.clearProperty("showInsecureCommRestartMsg");
            TestEnv.exec("UPDATE SyMParameter SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'InsecureCommDisabled'");
        }
    }

    @Test
    void rebrandIsSentToTheParentAndItsResetReplacesTheSettings() throws Exception {
        RebrandService service = new RebrandService();
        Properties fields = new Properties();
        fields.put("productName", "Acme RMM");
        File logo = Files.writeString(Files.createTempFile("logo", ".gif"), "GIF89a").toFile();
        assertEquals(200, service.saveRebrandDetails(logo, fields).getStatus());
        // After the save, the stored rebrand settings hold only logoRebranded; the product name is
        // not kept in this map.
        assertEquals(Map.of("logoRebranded", true), RMMSettingsUtil.getSettingsAsMap("REBRAND_SETTINGS"));

        // No logo and no fields mean nothing to change, which is answered with 304.
        assertEquals(304, service.saveRebrandDetails(null, new Properties()).getStatus());
        assertEquals(200, service.resetDefault().getStatus());
        // The reset replaces the whole map, so logoRebranded is gone and only restoreDefault
        // remains.
        assertEquals(Map.of("restoreDefault", true), RMMSettingsUtil.getSettingsAsMap("REBRAND_SETTINGS"));
    }
}
