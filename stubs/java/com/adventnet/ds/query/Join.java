// Stands in for the host's persistence framework on H2: a join (type 1 left outer, 2 inner).
package com.adventnet.ds.query;

import java.util.List;

/**
 * For tables A and B, left {X,Y} with right {P,Q} renders ON A.X = B.P AND A.Y = B.Q.
 */
public class Join {
    private final Table left, right;
    private final String[] leftCols, rightCols;
    private final int type;

    public Join(String left, String right, String[] leftCols, String[] rightCols, int type) {
        this(new Table(left), new Table(right), leftCols, rightCols, type);
    }

    public Join(Table left, Table right, String[] leftCols, String[] rightCols, int type) {
        this.left = left;
        this.right = right;
        this.leftCols = leftCols;
        this.rightCols = rightCols;
        this.type = type;
    }

    String toSql(List<Object> params) {
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException("Unknown join type " + type);
        }
        StringBuilder sb = new StringBuilder(type == 1 ? " LEFT OUTER JOIN " : " INNER JOIN ").append(right.toSql(params));
        for (int i = 0; i < leftCols.length; i++) {
            sb.append(i == 0 ? " ON " : " AND ").append(left.name).append('.').append(leftCols[i])
                    .append(" = ").append(right.name).append('.').append(rightCols[i]);
        }
        return sb.toString();
    }
}
