-- Tables of the RMM web API layer, with their seed data.
CREATE TABLE RmmParams (PARAM_ID BIGINT AUTO_INCREMENT PRIMARY KEY, PARAM_NAME VARCHAR(100) NOT NULL UNIQUE,
    PARAM_VALUE VARCHAR(4000), ACTIVE CHAR(1) DEFAULT 'Y', MODIFIED_TIME BIGINT);
CREATE TABLE RmmRemoteOfficeProductMapping (REMOTE_OFFICE_ID BIGINT NOT NULL, PRODUCT_ID BIGINT NOT NULL,
    PRIMARY KEY (REMOTE_OFFICE_ID, PRODUCT_ID));
CREATE TABLE RmmNATServerInfoExt (NAT_ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAT_ADDRESS VARCHAR(255), MONITORING_PORT INT);
CREATE TABLE RmmRole (RMM_ROLE_ID BIGINT PRIMARY KEY, UM_ROLE_ID BIGINT NOT NULL, RMM_ROLE_NAME VARCHAR(100),
    IS_EDITABLE BOOLEAN, IS_DEFAULT_ADMINISTRATOR BOOLEAN, IS_VISIBLE BOOLEAN);
CREATE TABLE RmmSettings (SETTINGS_NAME VARCHAR(100) PRIMARY KEY, SETTINGS_VALUE VARCHAR(100000));
CREATE TABLE RmmRestAPI (API_ID BIGINT PRIMARY KEY, PRODUCT_ID BIGINT NOT NULL, API_NAME VARCHAR(100) NOT NULL,
    HTTP_METHOD VARCHAR(10) NOT NULL, API_PATH VARCHAR(255) NOT NULL, HEADERS VARCHAR(1000), UNIQUE (PRODUCT_ID, API_NAME));
CREATE TABLE RmmBuildHistory (BUILD_NUMBER BIGINT PRIMARY KEY, BUILD_VERSION VARCHAR(50), BUILD_TYPE VARCHAR(20), INSTALLED_TIME BIGINT);

INSERT INTO RmmParams (PARAM_NAME, PARAM_VALUE, ACTIVE, MODIFIED_TIME) VALUES ('CREATE_DEFAULT_RO', 'true', 'Y', 0);
INSERT INTO RmmRole VALUES (1, 1, 'Administrator', FALSE, TRUE, TRUE), (2, 2, 'Technician', TRUE, FALSE, TRUE),
    (3, 3, 'Auditor', TRUE, FALSE, TRUE), (4, 4, 'Integration', FALSE, FALSE, FALSE);
INSERT INTO RmmBuildHistory VALUES (100100, '10.1.0', 'INSTALL', 1735689600000), (100200, '10.2.0', 'UPGRADE', 1751328000000);

-- The API registry: product 1 is the parent product (DC), product 2 the monitoring product (OpManager).
INSERT INTO RmmRestAPI VALUES
 (1, 1, 'GET_NAT_SETTINGS', 'GET', '/api/1.4/admin/natSettings', 'Accept=application/json'),
 (2, 1, 'SAVE_NAT_SETTINGS', 'POST', '/api/1.4/admin/natSettings', 'Accept=application/json'),
 (3, 1, 'GET_PASSWORD_POLICY', 'GET', '/api/1.4/admin/passwordPolicy', 'Accept=application/json'),
 (4, 1, 'SAVE_PASSWORD_POLICY', 'PUT', '/api/1.4/admin/passwordPolicy', 'Accept=application/json'),
 (5, 1, 'GET_USER_ACCOUNT_POLICY', 'GET', '/api/1.4/admin/userAccountPolicy', 'Accept=application/json'),
 (6, 1, 'SAVE_USER_ACCOUNT_POLICY', 'PUT', '/api/1.4/admin/userAccountPolicy', 'Accept=application/json'),
 (7, 1, 'ADD_CUSTOMER', 'POST', '/api/1.4/customers', 'Accept=application/json'),
 (8, 1, 'UPDATE_CUSTOMER', 'PUT', '/api/1.4/customers', 'Accept=application/json'),
 (9, 1, 'DELETE_CUSTOMER', 'DELETE', '/api/1.4/customers', 'Accept=application/json'),
 (10, 1, 'DEVICE_COUNT_BY_CATEGORY', 'GET', '/api/1.4/dashboard/deviceCountByCategory', 'Accept=application/json'),
 (11, 1, 'VALIDATE_SDP_MSP', 'POST', '/api/1.4/sdp/validate', 'Accept=application/json'),
 (12, 1, 'GET_SDP_FEATURES', 'GET', '/api/1.4/sdp/features', 'Accept=application/json'),
 (13, 1, 'SAVE_SDP_FEATURES', 'POST', '/api/1.4/sdp/features', 'Accept=application/json'),
 (14, 1, 'RESET_SDP_SETTINGS', 'POST', '/api/1.4/sdp/reset', 'Accept=application/json'),
 (15, 1, 'GET_SUPPORT_TAB', 'GET', '/api/1.4/support', 'Accept=application/json'),
 (16, 1, 'SAVE_SAML_SETTINGS', 'POST', '/api/1.4/admin/saml', 'Accept=application/json'),
 (17, 1, 'REBRAND', 'POST', '/api/1.4/admin/rebrand', 'Accept=application/json'),
 (18, 1, 'RESET_REBRAND', 'DELETE', '/api/1.4/admin/rebrand', 'Accept=application/json'),
 (21, 2, 'GET_NAT_SETTINGS', 'GET', '/api/json/rmm/natSettings', 'Accept=application/json'),
 (22, 2, 'LIST_CUSTOMERS', 'GET', '/api/json/rmm/customers', 'Accept=application/json'),
 (23, 2, 'DELETE_CUSTOMER', 'POST', '/api/json/rmm/customers/delete', 'Accept=application/json'),
 (24, 2, 'OPM_ACTIVE_ALARM_COUNT_BY_SEVERITY', 'GET', '/api/json/rmm/alarmCountBySeverity', 'Accept=application/json'),
 (25, 2, 'OPM_DEVICE_COUNT_BY_SEVERITY', 'GET', '/api/json/rmm/deviceCountBySeverity', 'Accept=application/json'),
 (26, 2, 'DEVICE_COUNT_BY_CATEGORY', 'GET', '/api/json/rmm/deviceCountByCategory', 'Accept=application/json'),
 (27, 2, 'LIST_REMOTE_OFFICE', 'GET', '/api/json/rmm/probes', 'Accept=application/json'),
 (28, 2, 'GET_PROBE_NAME', 'GET', '/api/json/rmm/probeName', 'Accept=application/json'),
 (29, 2, 'GET_PROBE_DETAILS', 'GET', '/api/json/rmm/probeDetails', 'Accept=application/json'),
 (30, 2, 'GET_CREATOR_PROPS', 'GET', '/api/json/rmm/creatorProps', 'Accept=application/json'),
 (31, 2, 'IMPORT_CERTIFICATE', 'POST', '/api/json/rmm/certificate', 'Accept=application/json');
