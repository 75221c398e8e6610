// Stand-in for the host's usage-tracker contract.
package com.adventnet.sym.server.medc;

import java.util.Properties;

public interface MEDCTracker {
    Properties getTrackerProperties();
}
