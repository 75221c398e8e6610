/*
 * Checks the usage tracker's RMM upload. upload() clears the posted data, runs the registered
 * tracker, and parses the RMMDetails property posted under MERMMDataHandler's class name.
 * uploadPostsRmmDetails compares each figure with an independent SQL count. trackerRules adds its
 * own machines and checks only the change between two uploads, so rows already in the database do
 * not matter.
 */
package com.me.rmm.server.metracker;

import static org.junit.jupiter.api.Assertions.*;

import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;
import com.me.rmm.TestEnv;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;
import com.me.rmm.util.RmmUtil;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MERMMTrackerTest {
    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    static JSONObject upload() throws Exception {
        // Clearing first ensures the entry read below comes from this upload.
        METrackerHandler.getPostedData().clear();
        METrackerHandler.getTrackerImpl().uploadData();
        return new JSONObject(METrackerHandler.getPostedData().get(MERMMDataHandler.class.getName()).getProperty("RMMDetails"));
    }

    static Object id(String table, String name) throws Exception {
        // The table name is concatenated in; it is used with CustomerInfo and OpmCustomer, both
        // keyed by CUSTOMER_NAME. Equal names link an RMM customer to a monitoring customer.
        TestEnv.exec("INSERT INTO " + table + " (CUSTOMER_NAME) VALUES (?)", name);
        return TestEnv.query("SELECT CUSTOMER_ID FROM " + table + " WHERE CUSTOMER_NAME = ?", name);
    }

    /** An office with a DS machine, and a probe on probeServer ("" = none) of the monitoring customer. */
    static void machine(Object customer, String server, Object opmCustomer, String probeServer, Map<Long, Boolean> products) throws Exception {
        TestEnv.exec("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) VALUES (?, ?, TRUE)", server, customer);
        Long office = (Long) TestEnv.query("SELECT MAX(BRANCH_OFFICE_ID) FROM BranchOfficeDetails");
        TestEnv.exec("INSERT INTO Resource (NAME, CUSTOMER_ID) VALUES (?, ?)", server, customer);
        // MAX(RESOURCE_ID) takes the resource just inserted, and its DS row gets status 21.
        TestEnv.exec("INSERT INTO DisServerDetails SELECT MAX(RESOURCE_ID), ?, 21 FROM Resource", office);
        // NULLIF stores SQL NULL as SERVER_NAME when probeServer is "", giving a probe tied to no
        // server.
        TestEnv.exec("INSERT INTO OpmProbe (CUSTOMER_ID, DISPLAY_NAME, SERVER_NAME, SEVERITY) VALUES (?, ?, NULLIF(?, ''), '5')", opmCustomer, server, probeServer);
        // A null map maps the office to both products; a map maps it only as given.
        new RemoteOfficeService().addOrDeleteRemoteOfficesForProducts(office, products);
    }

    /** The registered tracker posts RMMDetails with the DS/probe, creator, remote office and shortfall figures. */
    @Test
    void uploadPostsRmmDetails() throws Exception {
        // Dropping the counter row makes the two increments below read exactly 2.
        TestEnv.exec("DELETE FROM RmmParams WHERE PARAM_NAME = 'LoginShortfallPageVisitCount'");
        RmmUtil.increaseLoginShortFallPageVisitCount();
        RmmUtil.increaseLoginShortFallPageVisitCount();
        JSONObject details = upload();
        assertEquals(2, details.get("LoginShortfallPageVisitCount"));
        assertEquals(TestEnv.query("SELECT SETTING_VALUE FROM OpmSettings WHERE NAME = 'creatorID'"), details.get("OPMCreatorID"));
        // Counts DS machines whose resource name equals the SERVER_NAME of a probe of the
        // same-named monitoring customer. The tracker posts this as a string, hence
        // String.valueOf.
        assertEquals(String.valueOf(TestEnv.query("SELECT COUNT(*) FROM DisServerDetails d, Resource r, BranchOfficeDetails b, CustomerInfo c WHERE r.RESOURCE_ID = d.RESOURCE_ID"
            + " AND b.BRANCH_OFFICE_ID = d.BRANCH_OFFICE_ID AND c.CUSTOMER_ID = b.CUSTOMER_ID AND EXISTS (SELECT 1 FROM OpmProbe p, OpmCustomer o"
            + " WHERE o.CUSTOMER_ID = p.CUSTOMER_ID AND o.CUSTOMER_NAME = c.CUSTOMER_NAME AND p.SERVER_NAME = r.NAME)")), details.get("DSnProbeInstalledCount"));
        long total = (Long) TestEnv.query("SELECT COUNT(*) FROM RmmRemoteOfficeProductMapping WHERE PRODUCT_ID = 1");
        long withProbe = (Long) TestEnv.query("SELECT COUNT(*) FROM RmmRemoteOfficeProductMapping WHERE PRODUCT_ID = 2");
        // Offices mapped to product 1 are the total, those mapped to product 2 have a probe, and
        // the difference has none.
        assertEquals(total, details.getLong("TotalRemoteOffices"));
        assertEquals(withProbe, details.getLong("TotalRemoteOfficesWithProbe"));
        assertEquals(total - withProbe, details.getLong("TotalRemoteOfficesWithoutProbe"));
    }

    /** DS machines count only with a probe of the same server and customer ("null" servers skipped); a failed creator call gives "". */
    @Test
    void trackerRules() throws Exception {
        JSONObject before = upload();
        String name = "TR-" + System.nanoTime();
        Object customer = id("CustomerInfo", name), opm = id("OpmCustomer", name), otherOpm = id("OpmCustomer", name + "-other");
        // Counted: its probe is on the same server under the matching monitoring customer.
        machine(customer, name + "-ds", opm, name + "-ds", null);
        // Not counted: the server is named "null" and the probe has no server.
        machine(customer, "null", opm, "", null);
        // Not counted: the probe belongs to another monitoring customer. Mapped to product 1 only,
        // it adds an office without a probe.
        machine(customer, name + "-x", otherOpm, name + "-x", Map.of(1L, true));
        Object creator = TestEnv.query("SELECT SETTING_VALUE FROM OpmSettings WHERE NAME = 'creatorID'");
        // With creatorID removed the upload must still work; the finally block puts the value back
        // even if it fails.
        TestEnv.exec("DELETE FROM OpmSettings WHERE NAME = 'creatorID'");
        JSONObject after;
        try {
            after = upload();
        } finally {
            TestEnv.exec("INSERT INTO OpmSettings VALUES ('creatorID', ?)", creator);
        }
        assertEquals(before.getInt("DSnProbeInstalledCount") + 1, after.getInt("DSnProbeInstalledCount"));
        // All three new offices map to product 1, and the first two also to product 2, giving +3
        // offices, +2 with probe and +1 without.
        assertEquals(before.getInt("TotalRemoteOffices") + 3, after.getInt("TotalRemoteOffices"));
        assertEquals(before.getInt("TotalRemoteOfficesWithProbe") + 2, after.getInt("TotalRemoteOfficesWithProbe"));
        assertEquals(before.getInt("TotalRemoteOfficesWithoutProbe") + 1, after.getInt("TotalRemoteOfficesWithoutProbe"));
        // This customer's entry carries only the three counts, 3, 2 and 1.
        assertTrue(after.getJSONArray("CustomerDetails").toList().contains(Map.of("RemoteOffices", 3, "RemoteOfficesWithProbe", 2, "RemoteOfficesWithoutProbe", 1)));
        assertEquals("", after.get("OPMCreatorID"));
    }
}
