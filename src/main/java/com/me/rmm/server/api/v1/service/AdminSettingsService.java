package com.me.rmm.server.api.v1.service;

import java.util.Map;

/**
 * Admin settings pages. The secure gateway page shows the NAT settings that NatSettingsService
 * keeps, with its gateway and forwarding server flags.
 */
public class AdminSettingsService {

    private NatSettingsService natSettingsService = new NatSettingsService();

    public Map getSecureGatewaySettings() {
        return natSettingsService.getRmmNatSettings();
    }
}
