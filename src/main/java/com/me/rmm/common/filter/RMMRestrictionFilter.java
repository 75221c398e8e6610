/*
 * A servlet filter that answers 403 with a JSON error for any request whose normalized URI exactly
 * matches an entry in the comma-separated restrictedURLs init parameter. Every other request
 * passes down the chain unchanged.
 */
package com.me.rmm.common.filter;

import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

public class RMMRestrictionFilter implements Filter {

    private List                restrictionList = new ArrayList();
    private static Logger logger = Logger.getLogger("RMMLogger");
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String restrictedURLs = filterConfig.getInitParameter("restrictedURLs");
        // Entries are split on commas without trimming, so a space around a comma becomes part of
        // the entry and stops it matching. Without the parameter, the list stays empty and nothing
        // is blocked.
        if(restrictedURLs != null)restrictionList = Arrays.asList(restrictedURLs.split(","));
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        String currURI = SecurityUtil.getNormalizedRequestURI((HttpServletRequest) request);
        // The match is an exact, case-sensitive whole-string comparison against the normalized
        // URI, with no prefix or pattern matching.
        boolean isRestricted = restrictionList.contains(currURI);
        if(isRestricted){
            logger.log(Level.WARNING, "RMMRestrictionFilter :: Access restricted for {0}", currURI);
            HttpServletResponse httpResponse=(HttpServletResponse)response;
            httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
            httpResponse.setHeader("Content-Type", "application/json;charset=UTF-8");
            PrintWriter pout = httpResponse.getWriter();
            pout.print(new APIException(Response.Status.FORBIDDEN, "IAM0002", "Unauthorized access to Forbidden API").toJSONObject().toString());
            pout.close();
            // Returning here keeps a blocked request away from the rest of the chain.
            return;
        }
        filterChain.doFilter(request,response);
    }

    @Override
    public void destroy() {
        restrictionList = null;
    }
}
