/*
 * Maps the language code stored in secure preferences to a Locale, applies it to the given
 * Resources, and sets the shared default language header value to match.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import co.pelvozo.pay.callback.HttpHeaders;

import java.util.Locale;

public class LocaleHelper {


    private static Locale getLocale(String language){
        Locale locale = null;
        // The Chinese header value is set first, and every branch except "1" overwrites it.
        HttpHeaders.defaultLanguage = "zh-cn,zh;q=0.5";
        if("1".equals(language)){
            locale = Locale.SIMPLIFIED_CHINESE;
        }else if("2".equals(language)){
            locale = Locale.ENGLISH;
            HttpHeaders.defaultLanguage = "en";
        }else if("4".equals(language)){
            locale = Locale.FRENCH;
            HttpHeaders.defaultLanguage = "fr";
        }else{
            locale = Locale.ENGLISH;
            HttpHeaders.defaultLanguage = "en";
        }

        return locale;
    }

    public static void applyLanguage(Context context, Resources resources){
        String language = SecurePrefs.getSecureValue(context, "app_language_settings_");
        Locale locale = getLocale(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Both the setter and the field are written, and updateConfiguration then pushes the
        // change into the resources.
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
