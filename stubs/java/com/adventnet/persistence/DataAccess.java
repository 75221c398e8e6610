// Stands in for the host's persistence framework on H2: static reads.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class DataAccess {
    public static DataObject get(String table, Criteria criteria) throws DataAccessException {
        return new Persistence().get(table, criteria);
    }
}
