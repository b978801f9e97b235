/*
 * Returns the configuration locale in its toString form, for example en_US.
 */
package net.welvofen.vkwaiv.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil {
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;

        return locale.toString();
    }
}
