/*
 * Tests the support page details, the build history and the role listing through their services.
 * The support test switches the demo-mode parameter on, checks that server details are hidden, and
 * always switches it off again. The role test checks which roles are listed and which login ids
 * hold the default administrator role.
 */
package com.me.rmm.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.rmm.TestEnv;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmSupportAndRoleServiceTest {

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    @Test
    void supportPageAddsTheRmmProductAndHidesServerDetailsInDemoMode() throws Exception {
        RmmSupportService service = new RmmSupportService();
        Map details = service.getSupportPageDetails();
        Map productInfo = (Map) details.get("productInfo");
        assertEquals("RMM Add-on", productInfo.get("productName"));
        // The build number comes back as a string.
        assertEquals("100200", productInfo.get("buildNumber"));
        assertTrue(((Map) details.get("systemInfo")).containsKey("hostName"));
        try {
            // The demo flag lives in SyMParameter; the finally block resets it so other tests see
            // normal mode.
            TestEnv.exec("UPDATE SyMParameter SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'isDemoMode'");
            Map demo = service.getSupportPageDetails();
            assertFalse(((Map) demo.get("systemInfo")).containsKey("hostName"));
            assertFalse(((Map) demo.get("serverInfo")).containsKey("workingDirectory"));
            assertFalse(demo.containsKey("serverName") || demo.containsKey("databaseInfo"));
        } finally {
            TestEnv.exec("UPDATE SyMParameter SET PARAM_VALUE = 'false' WHERE PARAM_NAME = 'isDemoMode'");
        }
        List<Map> history = service.getBuildHistory();
        // The history is expected newest build first: 100200 and then 100100.
        assertEquals(List.of(100200L, 100100L), history.stream().map(build -> ((Number) build.get("BUILD_NUMBER")).longValue()).collect(Collectors.toList()));
    }

    @Test
    void onlyVisibleRolesAreListedAndTheDefaultAdministratorIsKnown() {
        RoleManagementService service = new RoleManagementService();
        List<Map> roles = service.getRmmRoles(new DCUser());
        // Role names are sorted before comparing, since the order of the list is not fixed.
        assertEquals(List.of("Administrator", "Auditor", "Technician"), roles.stream().map(role -> role.get("roleName")).sorted().collect(Collectors.toList()));
        assertEquals(Map.of("isDefaultAdministratorRole", true), service.isDefaultAdministratorRole(1L));
        assertEquals(Map.of("isDefaultAdministratorRole", false), service.isDefaultAdministratorRole(2L));
        // An unknown login id gives false instead of an error.
        assertEquals(Map.of("isDefaultAdministratorRole", false), service.isDefaultAdministratorRole(99L));
    }
}
