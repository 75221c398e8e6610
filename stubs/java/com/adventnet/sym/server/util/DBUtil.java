// Stand-in for the host's single-value database lookup.
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

public class DBUtil {
    /** The value of returnColumn in the first row of table whose column equals value, or null. */
    public static Object getValueFromDB(String table, String column, Object value, String returnColumn) throws DataAccessException {
        DataObject dataObject = new Persistence().get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(table).get(returnColumn);
    }
}
