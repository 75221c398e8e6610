/*
 * A JAX-RS resource that exposes four endpoints for RMM admin settings: saving NAT settings,
 * reading secure gateway server settings, and reading or saving the password policy. Each method
 * only delegates to one of three service objects and returns its result, so the checks and storage
 * happen in those services. The annotations fix the required role and the vendor media types each
 * endpoint accepts and produces.
 */
package com.me.rmm.ems.server.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.rmm.server.api.v1.service.AdminSettingsService;
import com.me.rmm.server.api.v1.service.NatSettingsService;
import com.me.rmm.server.api.v1.service.RmmUserManagementService;

import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("")
public class RmmEmsAdminController {

    /**
     * Each controller instance creates its own three services, with no injection.
     */
    private NatSettingsService natSettingsService = new NatSettingsService();
    private AdminSettingsService adminSettingsService = new AdminSettingsService();
    private RmmUserManagementService rmmUserManagementService = new RmmUserManagementService();

    @POST
    @RolesAllowed({"Settings_Write"})
    @Path("rmmSaveNatSettings")
    @Consumes({"application/natSettingsParameters.v1+json"})
    @Produces({"application/natSettingsSaveStatus.v1+json"})
    public Map<String, Object> rmmSaveNatSettings(@Context HttpServletRequest request, Map natDetails) throws APIException {
        // The servlet request is handed to the service along with the posted body map.
        return natSettingsService.rmmSaveNatSettings(request, natDetails);
    }

    @GET
    @Path("rmmSecureGatewayServerSettings")
    @RolesAllowed({"Settings_Write"})
    @Produces({"application/sgsSettings.v1+json"})
    @CustomerSegmented(requireCustomerID = false, hasCustomerScope = false)
    public Map showSecureGatewayServerSettings() throws APIException {
        return adminSettingsService.getSecureGatewaySettings();
    }

    @GET
    @Path("rmmPasswordPolicy")
    @Produces({"application/passwordPolicyResponse.v1+json"})
    public Map getRmmPasswordPolicy() throws APIException {
        // Unlike the other three endpoints, this read carries no @RolesAllowed annotation.
        return rmmUserManagementService.getPolicyDetails();
    }

    @POST
    @Path("rmmPasswordPolicy")
    @RolesAllowed({"Settings_Write"})
    @Consumes({"application/savePasswordPolicy.v1+json"})
    public Response saveRmmPasswordPolicy(Map passwordPolicy) throws APIException {
        // The service builds the whole HTTP Response, so status and body are decided there.
        return rmmUserManagementService.savePolicyDetails(passwordPolicy);
    }

}
