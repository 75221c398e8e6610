// Stand-in for the host framework's product lookup; the add-on's AdsCommonUtilExtn holds the query.
package com.manageengine.ads.fw.util;

import com.me.rmm.ads.util.AdsCommonUtilExtn;

public class CommonUtil {
    public static Long getProductIdByTagName(String tagName) {
        return AdsCommonUtilExtn.getProductIdByTagName(tagName);
    }
}
