// Stands in for the host's persistence framework on H2: a query that renders to SQL with bound parameters.
package com.adventnet.ds.query;

import java.util.List;

public interface Query {
    String toSql(List<Object> params);
}
