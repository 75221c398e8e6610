/*
 * Tests the remote office and customer cell transformers on rows fetched by the view's own query.
 * start() maps the seeded offices and adds a default office and a hub. It then joins
 * BranchOfficeDetails to CustomerInfo and lets RemoteOfficeViewRetrieverAction add its criteria.
 * It runs the query and keeps each row by office ID in ROWS. cell() wraps a row in a
 * TransformerContext, marked as an export when asked, runs renderCell, and returns the rendered
 * attributes for comparison.
 */
package com.me.rmm.util.transformer;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.rmm.TestEnv;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;
import com.me.rmm.util.RmmAdsUtil;
import com.me.rmm.util.retriever.RemoteOfficeViewRetrieverAction;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteOfficeViewTest {
    /**
     * Only the first five labels are selected here; the last three must come from the criteria
     * that setCriteria adds, or getValue cannot find them.
     */
    static final List<String> LABELS = List.of("BranchOfficeDetails.BRANCH_OFFICE_ID", "BranchOfficeDetails.BRANCH_OFFICE_NAME", "BranchOfficeDetails.CUSTOMER_ID",
        "BranchOfficeDetails.HAS_MASTERAGENT", "CustomerInfo.CUSTOMER_NAME", "BranchOfficeDetails.IS_DEFAULT", "DefaultRemoteOffices.DIRECT_RO_COUNT", "APPLICABLE_PRODUCTS");
    static final Map<Long, Map<String, Object>> ROWS = new HashMap<>();
    /**
     * IDs of the office made in start() for each of the two new customers.
     */
    static long own, hub;

    /** Seeded offices mapped to all products, an own default office to DC only; the view query built as the host does. */
    @BeforeAll
    static void start() throws Exception {
        // Logs in as 1 before building the view context.
        TestEnv.login(1L);
        RemoteOfficeService service = new RemoteOfficeService();
        // A null map maps each of offices 1 to 5 to every product.
        for (long office = 1; office <= 5; office++) {
            service.addOrDeleteRemoteOfficesForProducts(office, null);
        }
        String name = "RV-" + System.nanoTime();
        TestEnv.exec("INSERT INTO CustomerInfo (CUSTOMER_NAME) VALUES (?)", name);
        // A customer whose only office, Branch, has no master agent; it is made the default and
        // mapped to DC alone.
        TestEnv.exec("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) SELECT 'Branch', CUSTOMER_ID, FALSE FROM CustomerInfo WHERE CUSTOMER_NAME = ?", name);
        own = (Long) TestEnv.query("SELECT MAX(BRANCH_OFFICE_ID) FROM BranchOfficeDetails");
        TestEnv.exec("INSERT INTO DefaultBranchOffice SELECT CUSTOMER_ID, ? FROM CustomerInfo WHERE CUSTOMER_NAME = ?", own, name);
        service.addOrDeleteRemoteOfficesForProducts(own, Map.of(1L, true));
        TestEnv.exec("INSERT INTO CustomerInfo (CUSTOMER_NAME) VALUES (?)", name + "-hub");
        // A second customer whose office, Hub, has a master agent and is not its default; it too
        // gets DC alone.
        TestEnv.exec("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) SELECT 'Hub', CUSTOMER_ID, TRUE FROM CustomerInfo WHERE CUSTOMER_NAME = ?", name + "-hub");
        hub = (Long) TestEnv.query("SELECT MAX(BRANCH_OFFICE_ID) FROM BranchOfficeDetails");
        service.addOrDeleteRemoteOfficesForProducts(hub, Map.of(1L, true));

        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addJoin(new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2));
        for (String column : LABELS.subList(0, 5)) {
            // The alias is the full label, so dataSet.getValue(label) finds each column.
            query.addSelectColumn(Column.getColumn(column.split("\\.")[0], column.split("\\.")[1], column));
        }
        // An empty body with no parameters, as a plain page request.
        new RemoteOfficeViewRetrieverAction().setCriteria(query, new ViewContext(TestEnv.request("", Map.of())));
        // try-with-resources closes the connection even if the query fails.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataSet.next()) {
                Map<String, Object> row = new HashMap<>();
                for (String label : LABELS) {
                    row.put(label, dataSet.getValue(label));
                }
                ROWS.put((Long) row.get(LABELS.get(0)), row);
            }
        }
    }

    static Map<String, Object> cell(Consumer<TransformerContext> transformer, Map<String, Object> row, String column, String isExport) {
        TransformerContext context = new TransformerContext(new ViewContext(TestEnv.request("", isExport == null ? Map.of() : Map.of("isExport", isExport))), column, row);
        transformer.accept(context);
        // PAYLOAD is turned into a Map so Map.of can be compared with it; computeIfPresent leaves
        // it absent after an export.
        context.getRenderedAttributes().computeIfPresent("PAYLOAD", (key, payload) -> ((JSONObject) payload).toMap());
        return context.getRenderedAttributes();
    }

    static Map<String, Object> office(long office, String column) {
        // Office rows rendered normally, without export.
        return cell(new RmmRemoteOfficeTransformer()::renderCell, ROWS.get(office), column, null);
    }

    /** Chennai of Acme: agent actions from its row and its running probe. */
    @Test
    void remoteOfficeRowShowsActionsAndProbe() {
        assertEquals(Map.of("isDefault", false, "isDCROAvail", true, "hasDS", true, "enableLinks", true, "isMacEnabled", true, "islinuxEnabled", false,
            "agentDetails", Map.of("remoteOfficeName", "Chennai", "remoteOfficeID", "2", "hasDS", true, "isPListReady", true)), office(2, "ACTION").get("PAYLOAD"));
        assertEquals(Map.of("VALUE", "probe.chennai.acme.test", "PAYLOAD", Map.of("imgLocation", "images/common/success-big-icon.png",
            "toolTipMessage", "The probe is running")), office(2, "PROBE_COMPUTER_NAME"));
        // A running probe has severity 5.
        assertEquals(Map.of("VALUE", "Running", "PAYLOAD", Map.of("probeSeverity", "5", "toolTipMessage", "The probe is running")), office(2, "PROBE_STATUS"));
    }

    /** A lost probe, one yet to install, an office without a probe and one not mapped to the monitoring product. */
    @Test
    void probeCellsFollowProbeStateAndMapping() {
        assertEquals(Map.of("VALUE", "Communication Lost", "PAYLOAD", Map.of("probeSeverity", "1", "toolTipMessage", "Communication with the probe is lost")),
            office(3, "PROBE_STATUS"));
        assertEquals(Map.of("imgLocation", "images/common/error-big-icon.png", "toolTipMessage", "Communication with the probe is lost"),
            office(3, "PROBE_COMPUTER_NAME").get("PAYLOAD"));
        // A probe yet to install has severity 7, no tooltip and an empty icon.
        assertEquals(Map.of("VALUE", "Yet to install", "PAYLOAD", Map.of("probeSeverity", "7")), office(5, "PROBE_STATUS"));
        assertEquals(Map.of("VALUE", "--", "PAYLOAD", Map.of("imgLocation", "")), office(5, "PROBE_COMPUTER_NAME"));
        // Office 1 has no probe details.
        assertEquals(Map.of("VALUE", "--", "PAYLOAD", Map.of("toolTipMessage", "Probe details are not available")), office(1, "PROBE_COMPUTER_NAME"));
        assertEquals(Map.of("VALUE", "NA", "PAYLOAD", Map.of("toolTipMessage", "Probe monitoring is not enabled for this remote office")),
            office(own, "PROBE_COMPUTER_NAME"));
    }

    /**
     * The customer's only direct office is its default one, without DS or Mac agent; a customer with no direct office keeps
     * its office and actions; a row without products keeps its payloads; export drops payloads but keeps values.
     */
    @Test
    void defaultOfficeActionsAndExport() {
        assertEquals(Map.of("isDefault", true, "isDCROAvail", false, "hasDS", false, "enableLinks", true, "isMacEnabled", false, "islinuxEnabled", false,
            "agentDetails", Map.of("remoteOfficeName", "Branch", "remoteOfficeID", String.valueOf(own), "hasDS", false)), office(own, "ACTION").get("PAYLOAD"));
        assertEquals(Map.of("isDefault", false, "isDCROAvail", false, "hasDS", true, "enableLinks", true, "isMacEnabled", false, "islinuxEnabled", false,
            "agentDetails", Map.of("remoteOfficeName", "Hub", "remoteOfficeID", String.valueOf(hub), "hasDS", true)), office(hub, "ACTION").get("PAYLOAD"));
        Map<String, Object> unmapped = new HashMap<>(ROWS.get(own));
        // With APPLICABLE_PRODUCTS null, the icon cell still gives a payload with isDefault.
        unmapped.put("APPLICABLE_PRODUCTS", null);
        assertEquals(Map.of("isDefault", true), cell(new RmmRemoteOfficeTransformer()::renderCell, unmapped, "icons_column", null).get("PAYLOAD"));
        // With isExport the payload is gone while VALUE stays.
        assertNull(cell(new RmmRemoteOfficeTransformer()::renderCell, ROWS.get(2L), "ACTION", "true").get("PAYLOAD"));
        assertEquals(Map.of("VALUE", "Running"), cell(new RmmRemoteOfficeTransformer()::renderCell, ROWS.get(2L), "PROBE_STATUS", "true"));
    }

    /** Customer rows: managed devices from the reported endpoints, office count as a number; export drops the payload. */
    @Test
    void customerRowsShowEndpointAndOfficeCounts() throws Exception {
        String name = "CT-" + System.nanoTime();
        // Reports 5 computers and 2 mobiles under DC for a unique customer name.
        RmmAdsUtil.getInstance().updateManagedEndpointsCount(TestEnv.request("{\"productTag\":\"DC\",\"customers\":[{\"customerName\":\"" + name
            + "\",\"computers\":5,\"mobiles\":2}]}", Map.of()), TestEnv.response(new StringWriter()));
        Consumer<TransformerContext> transformer = new RmmCustomerTransformer()::renderCell;
        // The cell holds the customer name, and the transformer replaces it with that customer's
        // total of 5 + 2 = 7.
        assertEquals(Map.of("VALUE", 7L, "PAYLOAD", Map.of("endpointCount", 7L)), cell(transformer, Map.of("MANAGED_DEVICES", name), "MANAGED_DEVICES", null));
        // The count arrives as the string "3" and comes out as the Long 3.
        assertEquals(Map.of("VALUE", 3L, "PAYLOAD", Map.of("remoteOfficeCount", 3L)), cell(transformer, Map.of("BranchOffice_Count", "3"), "BranchOffice_Count", null));
        // Export keeps the value of 7 but drops the payload.
        assertEquals(Map.of("VALUE", 7L), cell(transformer, Map.of("MANAGED_DEVICES", name), "MANAGED_DEVICES", "true"));
    }
}
