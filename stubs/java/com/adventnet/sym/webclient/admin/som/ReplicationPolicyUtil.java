// Stand-in for the host's replication policy setup.
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Properties;

public class ReplicationPolicyUtil {
    /** Adds the customer's default replication policy unless it has one. */
    public static void addDefaultReplicationpolicy(Long customerId, Properties policyProperties) throws Exception {
        Persistence persistence = new Persistence();
        Criteria criteria = new Criteria(Column.getColumn("ReplicationPolicy", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
            .and(new Criteria(Column.getColumn("ReplicationPolicy", "IS_DEFAULT"), true, QueryConstants.EQUAL));
        DataObject dataObject = persistence.get("ReplicationPolicy", criteria);
        if (dataObject.isEmpty()) {
            Row row = new Row("ReplicationPolicy");
            row.set("CUSTOMER_ID", customerId);
            row.set("POLICY_NAME", "Default Policy");
            row.set("IS_DEFAULT", true);
            dataObject.addRow(row);
            persistence.add(dataObject);
        }
    }
}
