/*
 * Tests the customer service by calling its methods directly and checking the database through
 * TestEnv.query. One test takes a new customer through creation, update, summary and deletion.
 * Others cover the summaries of the seeded customers 1 and 2, deleting a customer stored without a
 * name, and the private copying of uploads. The last one checks that failures of the parent
 * product reach the caller as DCAPIException.
 */
package com.me.rmm.server.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.iam.security.UploadedFileItem;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.TestEnv;

import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RmmCustomerServiceTest {
    /**
     * JUnit creates a new test-class instance, and so a new service, for each test method.
     */
    private final RmmCustomerService service = new RmmCustomerService();

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    private static Properties customer(String name, String email) {
        Properties input = new Properties();
        input.put("customerName", name);
        input.put("customerEmail", email);
        return input;
    }

    @Test
    void customerIsCreatedWithItsRemoteOfficeUpdatedSummarisedAndDeleted() throws Exception {
        File logo = Files.writeString(Files.createTempFile("logo", ".png"), "png").toFile();
        // The id is read through Number because the result map does not fix the numeric type.
        Map created = service.createCustomer(Map.of("logo", new UploadedFileItem("customerLogo", logo)), customer("Umbrella & Sons", "it@umbrella.test"));
        Long id = ((Number) created.get("customerID")).longValue();
        assertEquals("Umbrella & Sons", TestEnv.query("SELECT CUSTOMER_NAME FROM CustomerInfo WHERE CUSTOMER_ID = ?", id));
        Object office = TestEnv.query("SELECT BRANCH_OFFICE_ID FROM DefaultBranchOffice WHERE CUSTOMER_ID = ?", id);
        // The new customer's default office is expected to be mapped to two products.
        assertEquals(2L, TestEnv.query("SELECT COUNT(*) FROM RmmRemoteOfficeProductMapping WHERE REMOTE_OFFICE_ID = ?", office));

        Properties update = customer("Umbrella Corp", "ops@umbrella.test");
        // The update finds the customer by the customerID carried inside the properties.
        update.put("customerID", id);
        assertEquals("Umbrella Corp", service.updateCustomer(Map.of(), update).get("customerName"));

        Map summary = service.getCustomerSummary(id);
        assertEquals("ops@umbrella.test", summary.get("customerEmail"));
        assertEquals(1, summary.get("remoteOfficeCount"));
        Map remoteOffice = (Map) ((List) summary.get("remoteOfficeDetails")).get(0);
        assertEquals("Local Office", remoteOffice.get("remoteOfficeName"));
        // The office's replication policy must be the one created for this customer in
        // ReplicationPolicy.
        assertEquals(TestEnv.query("SELECT POLICY_ID FROM ReplicationPolicy WHERE CUSTOMER_ID = ?", id), remoteOffice.get("replicationPolicyID"));
        assertEquals(0L, summary.get("managedDevices"));

        // Both ids are compared as strings because the type of customerID in the result is not
        // fixed.
        assertEquals(String.valueOf(id), String.valueOf(service.deleteCustomer(id, String.valueOf(id)).get("customerID")));
        assertNull(TestEnv.query("SELECT CUSTOMER_ID FROM CustomerInfo WHERE CUSTOMER_ID = ?", id));
        // Deletion is also expected to remove the matching OpmCustomer row, looked up here by the
        // updated name.
        assertNull(TestEnv.query("SELECT CUSTOMER_ID FROM OpmCustomer WHERE CUSTOMER_NAME = 'Umbrella Corp'"));
    }

    @Test
    void summaryShowsPolicyAndDistributionServerOfEachOffice() throws Exception {
        Map summary = service.getCustomerSummary(1L);
        assertEquals("(GMT+05:30) Asia/Kolkata", summary.get("timezone"));
        for (Object entry : (List) summary.get("remoteOfficeDetails")) {
            Map office = (Map) entry;
            switch ((String) office.get("remoteOfficeName")) {
                // Among the seeded offices of customer 1, Chennai has distribution server 1,
                // Austin has no replication policy key at all, and every other office uses policy
                // 1.
                case "Chennai" -> assertEquals(1L, office.get("disResourceID"));
                case "Austin" -> assertFalse(office.containsKey("replicationPolicyID"));
                default -> assertEquals(1L, office.get("replicationPolicyID"));
            }
        }
        // Customer 2 has no time zone, which the summary shows as "--".
        assertEquals("--", service.getCustomerSummary(2L).get("timezone"));
    }

    /** A customer the monitoring product does not list, as one stored without a name, is deleted in the parent product. */
    @Test
    void customerUnknownToMonitoringIsDeleted() throws Exception {
        // Only the email is inserted, so the row has no name and its CUSTOMER_ID is generated; the
        // next line reads it back by email.
        TestEnv.exec("INSERT INTO CustomerInfo (CUSTOMER_EMAIL) VALUES ('unnamed@test')");
        Long id = (Long) TestEnv.query("SELECT CUSTOMER_ID FROM CustomerInfo WHERE CUSTOMER_EMAIL = ?", "unnamed@test");
        assertEquals("deleted", service.deleteCustomer(id, String.valueOf(id)).get("status"));
        assertNull(TestEnv.query("SELECT CUSTOMER_ID FROM CustomerInfo WHERE CUSTOMER_ID = ?", id));
    }

    /** Each upload of one request is copied to its own temp file. */
    @Test
    void uploadsGetTheirOwnTempCopies() throws Exception {
        Method copy = RmmCustomerService.class.getDeclaredMethod("getInputFileMap", Map.class);
        // getInputFileMap is private, so it is reached through reflection.
        copy.setAccessible(true);
        Map<String, UploadedFileItem> uploads = new HashMap<>();
        for (String field : List.of("customerLogo", "banner")) {
            uploads.put(field, new UploadedFileItem(field, Files.writeString(Files.createTempFile(field, ".png"), field).toFile()));
        }
        HashMap<String, File> copies = (HashMap<String, File>) copy.invoke(service, uploads);
        try {
            for (String field : uploads.keySet()) {
                // Each source file holds its own field name as content, so a copy that came from
                // the wrong upload would fail this check.
                assertEquals(field, Files.readString(copies.get(field).toPath()));
            }
        } finally {
            // The copies are deleted even when an assertion fails.
            RmmUtil.deleteFiles(copies);
        }
    }

    @Test
    void parentProductErrorsReachTheCaller() throws Exception {
        // The name Acme is expected to exist already, so creating it again is refused with 400.
        DCAPIException duplicate = assertThrows(DCAPIException.class, () -> service.createCustomer(Map.of(), customer("Acme", "x@acme.test")));
        assertEquals(400, duplicate.getResponse().getStatus());
        // Id 999 is not a customer: its summary fails with code 1113000 and its deletion with
        // CUSTOMER_DELETION_FAILED.
        assertEquals("1113000", assertThrows(DCAPIException.class, () -> service.getCustomerSummary(999L)).toJSONObject().getString("errorCode"));
        DCAPIException missing = assertThrows(DCAPIException.class, () -> service.deleteCustomer(999L, "999"));
        assertEquals(String.valueOf(DCAPIErrorCodes.CUSTOMER_DELETION_FAILED), missing.toJSONObject().getString("errorCode"));
    }
}
