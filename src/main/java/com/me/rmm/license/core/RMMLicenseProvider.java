package com.me.rmm.license.core;

/**
 * The add-on's licence state. No licence is installed with this build, so it answers as an
 * unlicensed install.
 */
public class RMMLicenseProvider {

    private static final RMMLicenseProvider INSTANCE = new RMMLicenseProvider();

    public static RMMLicenseProvider getInstance() {
        return INSTANCE;
    }

    public boolean isFwsEnabled() {
        return false;
    }
}
