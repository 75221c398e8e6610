// Stands in for the host's persistence framework on H2: arithmetic between columns.
package com.adventnet.ds.query;

public class Operation {
    public enum operationType {
        ADD(" + "), SUBTRACT(" - ");

        final String symbol;

        operationType(String symbol) {
            this.symbol = symbol;
        }
    }
}
