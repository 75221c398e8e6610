/*
 * Holds the shared string keys, file and folder names, logger names and service status codes used
 * across RMM code. Several of these values are the PARAM_NAME keys that RmmUtil reads and writes
 * in the RmmParams table, such as CREATE_DEFAULT_RO, CERT_SYNC_REQUIRED and the shortfall
 * counters. UTF_8 is the charset that RmmUtil.encodeProperties uses, and
 * MONITORING_INSTALLATION_FOLDER is the base path it uses to find rmm-product.conf.
 */
package com.me.rmm.util;

import java.io.File;

public class RmmConstants {

    /**
     * Most keys here use their own name as their value. OPM_RMM_FW_BUILDNUMBER is an exception, so
     * compare the value and not the field name when matching stored keys.
     */
    public static final String RMM_SERVER_HOST = "RMM_SERVER_HOST";
    public static final String RMM_IS_ENABLE_HTTPS = "RMM_IS_ENABLE_HTTPS";
    public static final String RMM_SAML_ENABLED_AT_FIRST = "RMM_SAML_ENABLED_AT_FIRST";
    public static final String UPDATE_DEFAULT_INTEGRATION_SETTINGS = "UPDATE_DEFAULT_INTEGRATION_SETTINGS";
    public static final String DC_RMM_FW_BUILDNUMBER = "DC_RMM_FW_BUILDNUMBER";
    public static final String OPM_RMM_FW_BUILDNUMBER = "OpManager_RMM_FW_BUILDNUMBER";
    public static final String CREATE_DEFAULT_RO = "CREATE_DEFAULT_RO";
    /**
     * Computed once when the class loads. If the server.home property is unset, string
     * concatenation produces "null/../MonitoringCentral".
     */
    public static final String MONITORING_INSTALLATION_FOLDER = System.getProperty("server.home")
                                                                + "/../MonitoringCentral";
                                                                
    public static final String OLD_PASSWORD = "OLD_PASSWORD";
    public static final String EVENT_USER = "EVENT_USER";
    public static final String EVENT_USER_DOMAIN = "EVENT_USER_DOMAIN";
    
    /**
     * This is an inner class, but its fields are compile-time constants, so they can be read as
     * RmmConstants.Loggers.RMM_LOGGER without any instance. That value matches the logger name
     * both util classes pass to Logger.getLogger.
     */
    public class Loggers {
	    public static final String RMM_LOGGER = "RMMLogger";
	    public static final String RMM_DBSYNC_LOGGER = "RMMDBSyncLogger";
    }
    
    public static final String ADMIN_CONF_FILE = "admin-settings-conf.json";
    
    public static final String TEMP_FOLDER = "temp";
    
    /**
     * Passed to URLEncoder.encode by RmmUtil.encodeProperties, so it must stay a valid charset
     * name.
     */
    public static final String UTF_8 = "UTF-8";

	public static final String OPM_SERVICE_NAME = "RMMCentral-Monitoring";
	public static final String CERT_SYNC_REQUIRED = "CERT_SYNC_REQUIRED";
	
	public static final String OPM_SDP_SETTINGS = "OPM_SDP_SETTINGS";
	public static final String REBRAND_SETTINGS = "REBRAND_SETTINGS";
	
	public static final String UEM_FEATURES = "uemFeatures";
	public static final String OPM_FEATURES = "opmFeatures";
	
	public static final String AUTO_SYNC = "AutoSync";
	public static final String FUTURE_SYNC = "futureSync";
	public static final String TICKET_TYPE = "ticketType";
	
	public static final String AUTH_KEY = "AUTH_KEY";
	public static final String OPM_DUMMY_KEY = "****************************************";
	
	public static final String SDPMSPRESTAPI = "SDPMSPRESTAPI";
	
	public static final String REBRAND_TEMP_LOGO_NAME ="rebrandedLogo";
	/**
	 * Both extension constants include the leading dot.
	 */
	public static final String PNG_FORMAT = ".png";
	public static final String GIF_FORMAT = ".gif";

	public static final String IS_LOGO_REBRANDED = "logoRebranded";
	public static final String IS_RESTORE_DEFAULT = "restoreDefault";
	
	/**
	 * This path is relative, so it resolves against the working directory of the process.
	 */
	public static final String REBRANDED_CONSOLE_LOGO_PATH =  ".."+ File.separator +"webapps"+File.separator+"DesktopCentral"+File.separator+"images"+File.separator+"sdp-blue"+File.separator+"rebranded-logo.gif";
	public static final String DS_PROBE_COUNT="DSnProbeInstalledCount";
	public static final String OPM_CREATOR_ID = "OPMCreatorID";
	public static final String LOGIN_SHORTFALL_PAGE_VISIT_COUNT = "LoginShortfallPageVisitCount";
	public static final String LICENSE_UPGRADE_SHORTFALL_PAGE_VISIT_COUNT = "LicenseUpgradeShortfallPageVisitCount";
	public static final String SHORTFALL_USER_RESOLVED_COUNT = "ShortfallUserResolvedCount";
	public static final String SHORTFALL_DEVICE_RESOLVED_COUNT = "ShortfallDeviceResolvedCount";
	public static final String TOTAL_REMOTE_OFFICES = "TotalRemoteOffices";
	public static final String TOTAL_REMOTE_OFFICES_WITH_PROBE = "TotalRemoteOfficesWithProbe";
	public static final String TOTAL_REMOTE_OFFICES_WITHOUT_PROBE = "TotalRemoteOfficesWithoutProbe";
	public static final String REMOTE_OFFICES = "RemoteOffices";
	public static final String REMOTE_OFFICES_WITH_PROBE = "RemoteOfficesWithProbe";
	public static final String REMOTE_OFFICES_WITHOUT_PROBE = "RemoteOfficesWithoutProbe";
	public static final String CUSTOMER_DETAILS = "CustomerDetails";
	public static final String OPM_NATSETTINGS_ERROR = "1112001"; //Error code for NAT settings in OPM
	public static final String DC_NATSETTINGS_ERROR = "1112000"; //Error code for NAT settings in DC
	
	/**
	 * The ids are set explicitly and do not follow declaration order. For example, RUNNING is
	 * declared first but has id 4, so use getId() and not ordinal().
	 */
	public enum serviceStatus {
		RUNNING(4),
		STOPPED(1),
		START_PENDING(2),
		STOP_PENDING(3),
		/**
		 * 255 is the id of the catch-all status.
		 */
		OTHERS(255);
		
		private final int id;

	    private serviceStatus(final int id) {
	        this.id = id;
	    }

	    public int getId() { return id; }
	}
}
