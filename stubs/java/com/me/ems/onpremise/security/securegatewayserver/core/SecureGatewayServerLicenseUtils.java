// Stand-in for the host's secure gateway licence: no licence or trial is held here, so it is always unlicensed.
package com.me.ems.onpremise.security.securegatewayserver.core;

public class SecureGatewayServerLicenseUtils {
    public static boolean isSGSTrialFlagEnabled() {
        return false;
    }

    public static long getSGSTrialExpiryPeriod() {
        return 0L;
    }
}
