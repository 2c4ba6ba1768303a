/*
 * Sets up process-wide services and resolves the user's language choice. onCreate stores the
 * static instance, creates the default EventBus, then starts AppManager, Fresco and JPush. It then
 * applies the saved language to the resource configuration and only afterwards fills in the
 * refresh header and footer labels, so those strings are read in the chosen locale. applyLanguage
 * and getLanguage both read the "app_language_settings_" value from SecurePrefs. Through
 * resolveLocale, applyLanguage also sets HttpHeaders.defaultLanguage.
 */
package co.pelvozo.pay;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import co.pelvozo.pay.api.AppManager;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class PelvoZoApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static PelvoZoApplication instance;

    public static PelvoZoApplication getInstance() {
        return instance;
    }

    private void initJPush(){
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initRefreshLayouts(){

        // These are static fields of the refresh library, so these assignments change the labels
        // of every ClassicsHeader and ClassicsFooter created later.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getResources().getString(R.string.refresh_pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getResources().getString(R.string.refresh_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getResources().getString(R.string.refresh_header_hint_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getResources().getString(R.string.refresh_header_hint_ready);
        ClassicsHeader.REFRESH_HEADER_FINISH = getResources().getString(R.string.refresh_completed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getResources().getString(R.string.refresh_failed);
        // The date pattern is appended after the localized prefix, so the last-refresh line shows
        // the label followed by month, day, hour and minute.
        ClassicsHeader.REFRESH_HEADER_LASTTIME = getResources().getString(R.string.refresh_header_last_time)+" MM-dd HH:mm";
        ClassicsHeader.REFRESH_HEADER_SECOND_FLOOR= getResources().getString(R.string.refresh_footer_hint_ready);
        ClassicsFooter.REFRESH_FOOTER_PULLUP= getResources().getString(R.string.refresh_footer_hint_normal);
        ClassicsFooter.REFRESH_FOOTER_RELEASE= getResources().getString(R.string.refresh_footer_hint_ready);
        ClassicsFooter.REFRESH_FOOTER_LOADING= getResources().getString(R.string.refresh_header_hint_loading);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING= getResources().getString(R.string.refresh_refreshing);
        ClassicsFooter.REFRESH_FOOTER_FINISH= getResources().getString(R.string.refresh_footer_loading_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED= getResources().getString(R.string.refresh_footer_loading_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED= getResources().getString(R.string.refresh_footer_hint_finished);
    }
    /**
     * Maps the stored code to a Locale and sets the request language header: "1" keeps the Chinese
     * header value and gives Simplified Chinese, "2" gives English, "4" gives French, and null or
     * any other value falls back to English.
     */
    private Locale resolveLocale(String language){
        HttpHeaders.defaultLanguage="zh-cn,zh;q=0.5";
        if("1".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }else if("2".equals(language)) {
            HttpHeaders.defaultLanguage="en";
            return Locale.ENGLISH;
        }else if("4".equals(language)){
            HttpHeaders.defaultLanguage="fr";
            return Locale.FRENCH;
        }
        HttpHeaders.defaultLanguage="en";
        return Locale.ENGLISH;
    }

    private void applyLanguage() {
        String lang = SecurePrefs.getSecureValue(this, "app_language_settings_");

        Locale locale = this.resolveLocale(lang);
        Configuration configuration = getResources().getConfiguration();
        // Both the setter and the public locale field are set, and the configuration is then
        // pushed into this application's resources with updateConfiguration.
        configuration.setLocale(locale);
        configuration.locale = locale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Returns "1", "2" or "4": a stored "1", "2" or "4" is returned as it is; otherwise the
     * current configuration locale decides, so "zh_CN" gives "1" and "en_US" gives "2".
     */
    public String getLanguage(){
        String language = SecurePrefs.getSecureValue(this, "app_language_settings_");

        Logger.logDebug("--->getLanguage:"+Locale.ENGLISH+":"+Locale.UK+":"+Locale.US);
        String lang = "1";
        if (!lang.equals(language)) {
            if ("2".equals(language)) {
                lang = "2";
            }else if("4".equals(language)) {
                lang="4";
            }else {
                Locale locale = getResources().getConfiguration().locale;
                Logger.logDebug("--->langelse"+locale.toString());
                if(locale.toString().contains("zh")) {
                    Logger.logDebug("--->langchinese"+lang);
                }else{
                    lang = "2";
                    Logger.logDebug("--->langenglish"+lang);
                }
            }
        }

        Logger.logDebug("--->lang"+lang);
        return lang;

    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Calling getDefault here creates the shared bus instance before any component uses it.
        EventBus.getDefault();
        AppManager.init(this);

        Fresco.initialize(this);
        //极光加载
        initJPush();
        // Must run before initRefreshLayouts, because that method reads its label strings from
        // resources in the locale set here.
        applyLanguage();
        initRefreshLayouts();
    }

    /**
     * 这个函数有时不会被调用，有可能被底层直接kill了进程。
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases what AppManager.init set up in onCreate.
        AppManager.getInstance().release(this);
    }

}
