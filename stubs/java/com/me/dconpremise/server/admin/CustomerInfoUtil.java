// Stand-in for the parent product's customer details lookup.
package com.me.dconpremise.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Properties;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    /** The customer's non-null CustomerInfo columns; empty for an unknown customer. */
    public Properties getCustomerInfo(Long customerId) throws DataAccessException {
        Properties info = new Properties();
        DataObject dataObject = new Persistence().get("CustomerInfo", new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("CustomerInfo");
            row.getColumns().stream().filter(column -> row.get(column) != null).forEach(column -> info.put(column, row.get(column)));
        }
        return info;
    }
}
