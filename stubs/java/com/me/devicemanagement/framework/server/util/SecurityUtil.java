// Stand-in for the host's request URI normaliser.
package com.me.devicemanagement.framework.server.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {
    /** The request path with repeated slashes and "." / ".." segments resolved, e.g. "/a//b/../c" → "/a/c". */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        return URI.create(request.getRequestURI().replaceAll("/{2,}", "/")).normalize().getPath();
    }
}
