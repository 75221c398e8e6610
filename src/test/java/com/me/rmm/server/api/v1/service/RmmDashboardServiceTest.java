/*
 * Tests the dashboard counts for one customer that is seeded under two ids: 900 on the device side
 * and 1900 on the monitoring side. The device, alarm and probe rows are chosen so that each count
 * includes or excludes exactly one case. The failure test uses an unknown id and a null to check
 * that errors become empty results.
 */
package com.me.rmm.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.rmm.TestEnv;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmDashboardServiceTest {
    private final RmmDashboardService service = new RmmDashboardService();

    @BeforeAll
    static void start() throws Exception {
        // exec starts the launcher itself, so the first insert also brings up the database. The
        // categories are stored in lower case, while the counts below expect capitalised keys such
        // as "Laptop".
        TestEnv.exec("INSERT INTO Resource (NAME, CUSTOMER_ID, CATEGORY) VALUES ('hooli-lap', 900, 'laptop'), ('hooli-srv', 900, 'server')");
        TestEnv.exec("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (900, 'Hooli')");
        TestEnv.exec("INSERT INTO OpmCustomer (CUSTOMER_ID, CUSTOMER_NAME) VALUES (1900, 'Hooli')");
        TestEnv.exec("INSERT INTO OpmDevice (CUSTOMER_ID, NAME, CATEGORY, CLASSIFICATION, SEVERITY) VALUES "
            + "(1900, 'sw', 'Switch', 'Network', 'Critical'), (1900, 'fw', 'Firewall', 'Network', 'Clear'), (1900, 'db', 'Server', 'Server', 'Critical')");
        // The inactive Trouble alarm is there so that the active counts come out as Critical 1 and
        // Trouble 1.
        TestEnv.exec("INSERT INTO OpmAlarm (CUSTOMER_ID, DEVICE_ID, SEVERITY, IS_ACTIVE) VALUES (1900, 0, 'Critical', TRUE), (1900, 0, 'Trouble', TRUE), (1900, 0, 'Trouble', FALSE)");
        TestEnv.exec("INSERT INTO OpmProbe (CUSTOMER_ID, DISPLAY_NAME, PROBE_NAME, SERVER_NAME, NAT_NAME, SEVERITY, SERVER_STATUS, LAST_CONTACT) VALUES "
            + "(1900, 'Palo Alto', 'p1', 'pa', 'probe.pa.test', '5', 'Running', 1765900800000), (1900, 'Reno', 'p2', 'reno', NULL, '7', 'Yet to install', 0)");
    }

    @Test
    void countsFollowTheCustomersDevicesAlarmsAndProbes() {
        assertEquals(Map.of("Critical", 1L, "Trouble", 1L), service.getOpmActiveAlarmCount(1900L));
        // Only the Network classification is counted: sw is Critical and fw is Clear, while db,
        // which is classified as Server, is left out.
        assertEquals(Map.of("Critical", 1L, "Clear", 1L), service.getOpmDeviceBySeverity(1900L, "Network"));
        Map<String, Object> byCategory = service.getDeviceByCategory(900L, 1900L, "");
        assertEquals(Map.of("Laptop", 1L, "Server", 1L), byCategory.get("DC"));
        assertEquals(Map.of("Switch", 1L, "Firewall", 1L, "Server", 1L), byCategory.get("OpManager"));

        List<Map> probes = service.getOpmProbeLastContactTime(1900L);
        assertEquals(2, probes.size());
        Map reno = probes.stream().filter(probe -> probe.get("roName").equals("Reno")).findFirst().get();
        // Reno has a null NAT name, shown as "--", and a LAST_CONTACT of 0, shown as an empty
        // string; Palo Alto keeps its NAT name and gets a non-empty time.
        assertEquals("--", reno.get("natName"));
        assertEquals("", reno.get("lastContact"));
        assertTrue(probes.stream().anyMatch(probe -> probe.get("natName").equals("probe.pa.test") && !probe.get("lastContact").equals("")));
    }

    @Test
    void failuresGiveEmptyResults() {
        // An unknown customer and a null id each give an empty collection instead of an exception.
        assertEquals(Map.of(), service.getOpmActiveAlarmCount(4242L));
        assertEquals(Map.of(), service.getDcDeviceCountByCategory(null));
        assertEquals(List.of(), service.getOpmProbeLastContactTime(4242L));
    }
}
