/*
 * Tests how remote offices map to products, the per-product office counts, the managed-office
 * check and default remote office creation, all against the shared database that TestEnv provides.
 * The helpers add customers and offices under unique names. They read mappings back as a sorted,
 * comma-joined list of product IDs, so each test sees only its own rows. The tests expect products
 * 1 and 2 to be the integrated ones. Logins 1 and 2 carry the roles the test comments describe.
 */
package com.me.rmm.server.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.rmm.TestEnv;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;
import com.me.rmm.util.RmmConstants;
import com.me.rmm.util.RmmUtil;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteOfficeDaoTest {
    private final RemoteOfficeService service = new RemoteOfficeService();
    private final RemoteOfficeDao dao = new RemoteOfficeDao();

    @BeforeAll
    static void start() throws Exception {
        TestEnv.port();
    }

    static long customer() throws Exception {
        // The nanoTime suffix keeps the name unique across runs sharing one database, so the
        // lookup by name finds exactly this row.
        String name = "RO-" + System.nanoTime();
        TestEnv.exec("INSERT INTO CustomerInfo (CUSTOMER_NAME) VALUES (?)", name);
        return (Long) TestEnv.query("SELECT CUSTOMER_ID FROM CustomerInfo WHERE CUSTOMER_NAME = ?", name);
    }

    static long office(long customer, String name, boolean masterAgent) throws Exception {
        TestEnv.exec("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) VALUES (?, ?, ?)", name, customer, masterAgent);
        // MAX(BRANCH_OFFICE_ID) takes the office just inserted; this holds only while IDs grow and
        // nothing else inserts in between.
        return (Long) TestEnv.query("SELECT MAX(BRANCH_OFFICE_ID) FROM BranchOfficeDetails");
    }

    static Object products(Object office) throws Exception {
        // The ordered LISTAGG gives "1,2" whatever order the mappings were added in; an office
        // with no mappings yields SQL NULL.
        return TestEnv.query("SELECT LISTAGG(PRODUCT_ID, ',') WITHIN GROUP (ORDER BY PRODUCT_ID) FROM RmmRemoteOfficeProductMapping WHERE REMOTE_OFFICE_ID = ?", office);
    }

    static Object defaultOffice(long customer) throws Exception {
        // Yields null when the customer has no default office row, which nonAdminUsers asserts.
        return TestEnv.query("SELECT BRANCH_OFFICE_ID FROM DefaultBranchOffice WHERE CUSTOMER_ID = ?", customer);
    }

    /** A null map maps the office to every integrated product, once; true/false adds or deletes one product. */
    @Test
    void addUpdateAndDeleteProductMapping() throws Exception {
        long office = office(customer(), "Pune", false);
        service.addOrDeleteRemoteOfficesForProducts(office, null);
        // The second null call must not add duplicate rows, or the list would read "1,1,2,2".
        service.addOrDeleteRemoteOfficesForProducts(office, null);
        assertEquals("1,2", products(office));
        service.addOrDeleteRemoteOfficesForProducts(office, Map.of(2L, false));
        assertEquals("1", products(office));
        // String keys and values are accepted as well as Long and Boolean ones, so the service
        // parses them.
        service.addOrDeleteRemoteOfficesForProducts(office, Map.of("2", "true"));
        assertEquals("1,2", products(office));
    }

    @Test
    void remoteOfficeCountPerProduct() throws Exception {
        long customer = customer();
        // Office A gets both products through the null map, and office B gets only product 1.
        service.addOrDeleteRemoteOfficesForProducts(office(customer, "A", false), null);
        service.addOrDeleteRemoteOfficesForProducts(office(customer, "B", false), Map.of(1L, true));
        assertEquals(2, dao.getProductWiseRemoteOfficeCountMap(1L).get(customer));
        assertEquals(1, dao.getProductWiseRemoteOfficeCountMap(2L).get(customer));
        // A null product counts every mapping of the customer: 2 for product 1 plus 1 for product
        // 2 gives 3.
        assertEquals(3, dao.getProductWiseRemoteOfficeCountMap(null).get(customer));
        // A fresh customer with no offices gets no key at all rather than a zero.
        assertFalse(dao.getProductWiseRemoteOfficeCountMap(1L).containsKey(customer()));
        // The DAO call must leave the customer filter flag at "false" afterwards.
        assertEquals("false", CustomerInfoThreadLocal.getSkipCustomerFilter());
    }

    /** Only an office other than "Local Office" with a master agent and a DS in status 22 counts. */
    @Test
    void managedRemoteOffices() throws Exception {
        // Parks every existing status-22 DS row at 1022, so that only this test's rows can make
        // isManagedRemoteOffices true; the finally block undoes it.
        TestEnv.exec("UPDATE DisServerDetails SET DS_STATUS = 1022 WHERE DS_STATUS = 22");
        try {
            long customer = customer(), hub = office(customer, "Hub", true);
            for (long office : new long[]{office(customer, "Local Office", true), office(customer, "Hub", false), hub}) {
                // Resource IDs are offset by 1_000_000 to stay apart from other rows. "Local
                // Office" and the Hub without a master agent get status 22, and the hub gets 21,
                // so no office passes all three conditions yet.
                TestEnv.exec("INSERT INTO DisServerDetails VALUES (?, ?, ?)", 1_000_000 + office, office, office == hub ? 21 : 22);
            }
            assertFalse(dao.isManagedRemoteOffices());
            // Once the hub's DS reaches status 22 it meets every condition, and the check turns
            // true.
            TestEnv.exec("UPDATE DisServerDetails SET DS_STATUS = 22 WHERE BRANCH_OFFICE_ID = ?", hub);
            assertTrue(dao.isManagedRemoteOffices());
        } finally {
            TestEnv.exec("UPDATE DisServerDetails SET DS_STATUS = 22 WHERE DS_STATUS = 1022");
        }
    }

    @Test
    void customersOfUserWithoutDefaultRemoteOffice() throws Exception {
        // user + 1 acts as a second user; otherUsers belongs only to that user and must not be
        // listed.
        long user = System.nanoTime(), without = customer(), with = customer(), otherUsers = customer();
        TestEnv.exec("INSERT INTO LoginUserCustomerMapping VALUES (?, ?), (?, ?), (?, ?)", user, without, user, with, user + 1, otherUsers);
        TestEnv.exec("INSERT INTO DefaultBranchOffice VALUES (?, ?)", with, office(with, "Local Office", false));
        Object name = TestEnv.query("SELECT CUSTOMER_NAME FROM CustomerInfo WHERE CUSTOMER_ID = ?", without);
        // Of the user's two customers only `without` is returned, since `with` has a default
        // office; rows come back as column-name maps.
        assertEquals(List.of(Map.of("CUSTOMER_ID", without, "CUSTOMER_NAME", name)), dao.getCustomersWithoutDefaultRO(user));
    }

    /** An admin run creates the missing default office, maps it to the products and clears the flag. */
    @Test
    void adminCreatesMissingDefaultRemoteOffice() throws Exception {
        long customer = customer();
        // Maps login 1 to the new customer, so the run finds it among the customers lacking a
        // default office.
        TestEnv.exec("INSERT INTO LoginUserCustomerMapping VALUES (1, ?)", customer);
        RmmUtil.saveOrUpdateRmmParam(RmmConstants.CREATE_DEFAULT_RO, "true");
        TestEnv.login(1L);
        RmmUtil.checkAndCreateDefaultRO();
        assertEquals("Local Office", TestEnv.query("SELECT BRANCH_OFFICE_NAME FROM BranchOfficeDetails WHERE BRANCH_OFFICE_ID = ?", defaultOffice(customer)));
        // The created default office is mapped to both products, like a null map.
        assertEquals("1,2", products(defaultOffice(customer)));
        // An admin run resets the CREATE_DEFAULT_RO flag, so later runs do nothing.
        assertEquals("false", RmmUtil.getValueFromRmmParam(RmmConstants.CREATE_DEFAULT_RO));
        assertEquals("false", CustomerInfoThreadLocal.getSkipCustomerFilter());
    }

    /** Without CA_Write nothing is created and the caller's filter stays; CA_Write without the admin role creates the office but keeps the flag. */
    @Test
    void nonAdminUsers() throws Exception {
        long login = System.nanoTime(), customer = customer(), techCustomer = customer();
        TestEnv.exec("INSERT INTO AaaLogin VALUES (?, ?, ?, 1)", login, login, "viewer" + login);
        TestEnv.exec("INSERT INTO LoginUserCustomerMapping VALUES (?, ?), (2, ?)", login, customer, techCustomer);
        RmmUtil.saveOrUpdateRmmParam(RmmConstants.CREATE_DEFAULT_RO, "true");
        TestEnv.login(login);
        // Set to "true" first, to show that a run which creates nothing leaves the caller's filter
        // as it was.
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        RmmUtil.checkAndCreateDefaultRO();
        assertEquals("true", CustomerInfoThreadLocal.getSkipCustomerFilter());
        // Puts the filter back to "false" before the later checks.
        CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        // The viewer lacks CA_Write, so no office is made for its customer.
        assertNull(defaultOffice(customer));
        TestEnv.login(2L);
        RmmUtil.checkAndCreateDefaultRO();
        // Login 2 is mapped to techCustomer and, having CA_Write, gets its default office created.
        assertNotNull(defaultOffice(techCustomer));
        // Without the admin role the flag stays "true".
        assertEquals("true", RmmUtil.getValueFromRmmParam(RmmConstants.CREATE_DEFAULT_RO));
        // Logs back in as 1, the login the other tests use.
        TestEnv.login(1L);
    }
}
