// Stands in for the host's persistence framework on H2: a sub-query used as a criteria value.
package com.adventnet.ds.query;

public class DerivedColumn {
    final SelectQuery query;

    public DerivedColumn(String name, SelectQuery query) {
        this.query = query;
    }
}
