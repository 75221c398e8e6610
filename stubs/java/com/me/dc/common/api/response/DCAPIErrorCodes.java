// Stand-in for the parent product's API error codes.
package com.me.dc.common.api.response;

public class DCAPIErrorCodes {
    public static final Long INTERNAL_SERVER_ERROR = 100000L;
    public static final Long CONNECTION_FAILURE = 100001L;
    public static final Long CUSTOMER_DELETION_FAILED = 100002L;
}
