/*
 * Tests the demo-request handler taken from the factory once the launcher has started. One test
 * checks the country list: its sort order and which countries need consent. The other registers
 * demo requests and inspects the last record captured by the form stub, including how the date and
 * time field is split. The second test loads the country list before it registers anything.
 */
package com.me.rmm.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.rmm.TestEnv;
import com.me.rmm.stubs.FormServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RMMRequestDemoUtilTest {
    private static RMMRequestDemoUtil handler;

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
        // The test depends on the factory handing back an RMMRequestDemoUtil.
        handler = (RMMRequestDemoUtil) ApiFactoryProvider.getRequestDemoHandler();
    }

    private static Map<String, Object> details(String email) {
        // Map.of is immutable and rejects null values, so it is copied into a HashMap; this lets
        // the email be put afterwards, even when it is null.
        Map<String, Object> details = new HashMap<>(Map.of("loginName", "admin", "name", "Ada", "telephoneNumber", "+91 44 1234",
            "countryCode", "IN", "dateForDemo", "03/05/2027, 15:30", "managedDeviceCount", "250", "consent", "true"));
        details.put("email", email);
        return details;
    }

    @Test
    void countriesAreSortedByNameWithTheirConsentRule() throws Exception {
        List<Map<String, Object>> countries = handler.getCountries();
        assertEquals("Australia", countries.get(0).get("countryName"));
        assertEquals("United States", countries.get(countries.size() - 1).get("countryName"));
        assertEquals(true, countries.stream().filter(country -> country.get("countryCode").equals("GB")).findFirst().get().get("consentNeeded"));
        assertEquals(false, countries.get(0).get("consentNeeded"));
    }

    @Test
    void demoRequestIsPostedToTheFormWithTheRmmFields() throws Exception {
        handler.getCountries();
        assertEquals(200, handler.registerRequestDemo(details("ada@acme.test"), 1L).getStatus());
        Map<String, String> record = FormServer.records().get(FormServer.records().size() - 1);
        assertEquals("India", record.get("Country_Name"));
        // "03/05/2027, 15:30" is expected to become the date "5-March-2027" and the time "15:30",
        // so the first number is read as the month.
        assertEquals("5-March-2027", record.get("Demo_Date"));
        assertEquals("15:30", record.get("Demo_Time"));
        assertEquals("250", record.get("Managed_Computer"));
        assertEquals("Product Form", record.get("Source"));
        assertEquals(null, record.get("PerDtl"));

        // A malformed address comes back as a 500 response carrying a message key. A null email,
        // by contrast, escapes the call as a JSONException instead of a response.
        Response refused = handler.registerRequestDemo(details("not-an-address"), 1L);
        assertEquals(500, refused.getStatus());
        assertEquals("RMS-demopostFailure", refused.getEntity());
        assertThrows(JSONException.class, () -> handler.registerRequestDemo(details(null), 1L));
    }
}
