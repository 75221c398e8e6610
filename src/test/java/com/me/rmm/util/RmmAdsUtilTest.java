/*
 * Drives the RmmAdsUtil handlers that take managed-endpoint counts as JSON request bodies. Each
 * test checks both the totals kept by the RMMManagedEndpoints singleton and the usage JSON
 * returned. That singleton keeps its state between tests, so each test reports Acme's DC count
 * again before relying on it.
 */
package com.me.rmm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.me.rmm.TestEnv;
import com.me.rmm.license.core.RMMManagedEndpoints;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmAdsUtilTest {
    private final RMMManagedEndpoints endpoints = RMMManagedEndpoints.getInstance();

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    /** Posts the body (' for ") to set- or updateManagedEndpointsCount and returns the response body. */
    static String call(boolean set, String body) throws Exception {
        StringWriter out = new StringWriter();
        // Swapping ' for " lets bodies be written without escapes, so a body cannot hold a literal
        // apostrophe.
        HttpServletRequest request = TestEnv.request(body.replace('\'', '"'), Map.of());
        // set picks setManagedEndpointsCount, which needs isCustomerDeleted; otherwise
        // updateManagedEndpointsCount is used.
        if (set) {
            RmmAdsUtil.getInstance().setManagedEndpointsCount(request, TestEnv.response(out));
        } else {
            RmmAdsUtil.getInstance().updateManagedEndpointsCount(request, TestEnv.response(out));
        }
        return out.toString();
    }

    /** Each product's report replaces its earlier one; totals add the products up, per customer and overall. */
    @Test
    void productsReportManagedEndpoints() throws Exception {
        call(false, "{'productTag':'DC','customers':[{'customerName':'Acme','computers':5,'mobiles':2}]}");
        JSONObject usage = new JSONObject(call(false,
            "{'productTag':'OpManager','customers':[{'customerName':'Acme','devices':4},{'customerName':'Globex','devices':1}]}"));
        // Acme: 5 computers plus 2 mobiles from DC and 4 devices from OpManager make 11.
        assertEquals(List.of(5L, 2L, 4L, 11L), List.of(endpoints.getTotalDcEndpoints("Acme"), endpoints.getTotalMdmEndpoints("Acme"),
            endpoints.getTotalOpmEndpoints("Acme"), endpoints.getTotalEndpoints("Acme")));
        // Usage sums every customer: 5 + 2 + 4 + 1 (Globex) = 12 managed, and monitoringDevices =
        // 4 + 1 = 5.
        assertEquals(Map.of("managedEndpoints", 12, "computers", 5, "mobiles", 2, "monitoringDevices", 5), usage.toMap());
        call(false, "{'productTag':'DC','customers':[{'customerName':'Globex','computers':3}]}");
        // The new DC report names only Globex, so Acme's DC counts vanish and only its 4 OpManager
        // devices remain.
        assertEquals(4L, endpoints.getTotalEndpoints("Acme"));
    }

    /** With isCustomerDeleted the counts of customers missing from CustomerInfo are dropped for every product. */
    @Test
    void deletedCustomersAreDropped() throws Exception {
        String gone = "Gone-" + System.nanoTime();
        // This name is never inserted into CustomerInfo.
        call(false, "{'productTag':'OpManager','customers':[{'customerName':'" + gone + "','devices':2}]}");
        String body = "{'productTag':'DC','isCustomerDeleted':%s,'customers':[{'customerName':'Acme','computers':5},{'customerName':'" + gone + "','computers':7}]}";
        call(true, String.format(body, false));
        // With isCustomerDeleted false the unknown customer keeps 2 OpManager + 7 DC = 9.
        assertEquals(9L, endpoints.getTotalEndpoints(gone));
        JSONObject usage = new JSONObject(call(true, String.format(body, true)));
        // With true it is dropped for every product, including the OpManager count given in
        // another report.
        assertEquals(0L, endpoints.getTotalEndpoints(gone));
        assertEquals(5L, endpoints.getTotalDcEndpoints("Acme"));
        // Only Acme's 5 computers remain in the usage.
        assertEquals(5, usage.getInt("computers"));
    }

    /** A body that is not JSON, without productTag, or without isCustomerDeleted when resetting, stores nothing and answers 500. */
    @Test
    void incompleteBodiesAreRefused() throws Exception {
        call(false, "{'productTag':'DC','customers':[{'customerName':'Acme','computers':5}]}");
        assertEquals("error 500", call(false, "productTag=DC"));
        assertEquals("error 500", call(false, "{'customers':[{'customerName':'Acme','computers':99}]}"));
        assertEquals("error 500", call(true, "{'productTag':'DC','customers':[{'customerName':'Acme','computers':99}]}"));
        // The refused bodies left the earlier value of 5 untouched.
        assertEquals(5L, endpoints.getTotalDcEndpoints("Acme"));
    }
}
