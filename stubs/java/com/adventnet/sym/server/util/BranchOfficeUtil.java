// Stand-in for the host's remote office setup.
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Properties;

/**
 * Inserts run in order because both link rows need the office id; the policy link is skipped when
 * no default policy exists.
 */
public class BranchOfficeUtil {
    /** Creates the customer's "Local Office", marks it default and links it to the default replication policy. */
    public static void createDefaultRO(Long customerId, Properties customerInfo) throws Exception {
        Persistence persistence = new Persistence();
        DataObject office = persistence.get("BranchOfficeDetails", null);
        Row row = new Row("BranchOfficeDetails");
        row.set("BRANCH_OFFICE_NAME", "Local Office");
        row.set("CUSTOMER_ID", customerId);
        row.set("HAS_MASTERAGENT", false);
        office.addRow(row);
        persistence.add(office);
        // add copied generated keys into row, supplying this id.
        Long officeId = (Long) row.get("BRANCH_OFFICE_ID");
        insert(persistence, "DefaultBranchOffice", "CUSTOMER_ID", customerId, "BRANCH_OFFICE_ID", officeId);
        Criteria defaultPolicy = new Criteria(Column.getColumn("ReplicationPolicy", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("ReplicationPolicy", "IS_DEFAULT"), true, QueryConstants.EQUAL));
        DataObject policy = persistence.get("ReplicationPolicy", defaultPolicy);
        if (!policy.isEmpty()) {
            insert(persistence, "PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID", officeId, "POLICY_ID", policy.getFirstRow("ReplicationPolicy").get("POLICY_ID"));
        }
    }

    private static void insert(Persistence persistence, String table, String column1, Object value1, String column2, Object value2) throws Exception {
        Row row = new Row(table);
        row.set(column1, value1);
        row.set(column2, value2);
        DataObject dataObject = persistence.get(table, new Criteria(Column.getColumn(table, column1), value1, QueryConstants.EQUAL));
        dataObject.addRow(row);
        persistence.add(dataObject);
    }
}
