// Stand-in for the host's secure-port setting.
package com.me.ems.onpremise.server.core;

import com.me.devicemanagement.framework.server.util.SyMUtil;

public class EnforceSecurePortUtil {
    public static boolean isInsecureCommDisabled() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("InsecureCommDisabled"));
    }
}
