// Stands in for the host's persistence framework on H2: a SELECT query being built.
package com.adventnet.ds.query;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void setGroupByClause(GroupByClause groupBy);

    void addSortColumn(SortColumn sortColumn);
}
