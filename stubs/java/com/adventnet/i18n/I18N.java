// Stands in for the host's message lookup: resolves keys from the ApplicationResources bundle.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {
    public static String getMsg(String key, Object[] args) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle("ApplicationResources").getString(key), args);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
