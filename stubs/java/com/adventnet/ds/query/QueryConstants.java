// Stands in for the host's persistence framework on H2: criteria comparators.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int NOT_IN = 9;
}
