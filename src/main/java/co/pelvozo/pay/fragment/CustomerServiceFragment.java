/*
 * Shows the online customer service page in a WebView and picks the page language from a stored
 * setting. onCreateView sets up the WebView and starts the load. It then swaps the loading view in
 * contentLayout for rootView at once and leaves the progress bar to track the page load. Back
 * steps through WebView history before finishing the activity. onDestroy clears cookies, cache and
 * history, then destroys the WebView.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;
import co.pelvozo.pay.util.StatusBarUtils;

import java.util.Locale;

/**
 * 在线客服系统
 */
public class CustomerServiceFragment extends BaseFragment {

    private ProgressBar progressBar;
    private WebView webView;

    private View rootView;

    /**
     * A stored "1" gives "cn". A stored "0" follows the system locale and gives "cn" only when
     * that locale equals Locale.SIMPLIFIED_CHINESE (zh_CN). For example, "0" with zh_TW gives
     * "en", and any other or missing value also gives "en".
     */
    private String getLanguageCode() {
        String language = SecurePrefs.getSecureValue(getContext(), "app_language_settings_");
        String currentLanguage = "en";
        if ("1".equals(language)) {
            return "cn";
        } else if ("0".equals(language)) {
            Resources resources = Resources.getSystem();
            Configuration config = resources.getConfiguration();
            Locale locale = config.locale;
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                return "cn";
            }
        }
        return currentLanguage;
    }

    /**
     * Uses the webView field for the cache and history, so it must run before webView is
     * destroyed.
     */
    public void clearWebCookies(Context context) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void retry() {
        if (webView != null) {
            webView.clearCache(true);
            webView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_service, null);
        getContentLayout().addView(getLoadingView());

        View topLayout = rootView.findViewById(R.id.layout_top);
        StatusBarUtils.initTopLayout(getContext(), topLayout);

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_webview_load);
        webView = (WebView) rootView.findViewById(R.id.customWebView);
        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        // 设置成自动适应屏幕，这样加载来的网页才会正常显示
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        WebChromeClient client = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 100 and reappears on any lower value, such as when a new page
                // starts loading.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失

                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);//设置进度值
                }
                super.onProgressChanged(view, progress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //设置网页标题
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }
        };
        webView.setWebChromeClient(client);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact endings ".pdf" and ".PDF" go to Logger.openBrowser; every other
                // URL loads in this WebView. Returning true means the WebView does not also load
                // the URL itself.
                if (!TextUtils.isEmpty(url) && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
                    Logger.openBrowser(getContext(), url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // The language code goes into the lang query parameter, for example lang=cn.
        String language = getLanguageCode();
        webView.loadUrl("https://support.service-desk.example/tidio.html?lang=" + language);
        getContentLayout().removeAllViews();
        getContentLayout().addView(rootView);
        return getContentLayout();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and webView.destroy because clearWebCookies still uses
        // webView.
        clearWebCookies(getContext());
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
