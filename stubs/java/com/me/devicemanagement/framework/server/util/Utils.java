// Stand-in for the host's date formatting helper.
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static Object getTime(Long timeInMillis) {
        return new SimpleDateFormat("MMM d, yyyy hh:mm a").format(new Date(timeInMillis));
    }
}
