/*
 * Shows a web page in a WebView. The page's settings come from the Action argument: arg3 is the
 * URL, arg4 the header title, arg9 hides the top bar and arg10 loads the page without extra
 * headers. Links to the first page's host or the backend host stay in the WebView, while PDFs and
 * other hosts open in the external browser. Page scripts reach the app through the "android"
 * bridge, whose monthly-delay commands call AppApi and then reload the page through retry. Back
 * walks the WebView history before finishing the activity, and onDestroy clears cookies and cache
 * before destroying the WebView.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ActionH5;
import co.pelvozo.pay.callback.HttpHeaders;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.util.DialogHelper;

import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

/**
 * 自定义H5页面
 */
public class CustomH5Fragment extends BaseFragment {
    /**
     * Assigned in onCreateView; clearWebCache, retry, onBackPressed and the bridge all act on it,
     * so they rely on the view having been created.
     */
    private WebView webView;
    /**
     * When non-empty it stays as the header text; when empty, onPageFinished fills the header from
     * the loaded page's own title.
     */
    private String title;
    /**
     * The first page to load; its host also decides which later links stay inside the WebView.
     */
    private String url;
    private ProgressBar progressBar;
    private boolean hideTopBar = false;
    private boolean showShare = false;
    /**
     * True loads the first page without the headers from HttpHeaders.buildHeaders.
     */
    private boolean plainLoad = false;

    // 清理WEB缓存
    public void clearWebCache(Context ctx) {
        // Clears every cookie in the process-wide CookieManager, not only this page's, then the
        // WebView disk cache and history; any exception is swallowed so onDestroy still carries
        // on.
        try {
            // CookieSyncManager.getInstance fails unless createInstance has run first; sync then
            // flushes the removals to storage.
            CookieSyncManager.createInstance(ctx);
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
        // Back is always consumed: it steps through web history, and only when none is left does
        // it finish the whole host activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void retry() {
        if (webView != null) {
            // The cache mode is LOAD_CACHE_ELSE_NETWORK, so without clearing the cache a reload
            // could show the stale cached copy instead of the server's new state.
            webView.clearCache(true);
            webView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Action argument must be present; its fields are read directly without null checks.
        View view = inflater.inflate(R.layout.fragment_h5, null);
        Action action = (Action) getActionArg();
        final RelativeLayout layoutTop = view.findViewById(R.id.layout_top);
        url = action.arg3;
        title = action.arg4;
        hideTopBar = action.arg9;
        plainLoad = action.arg10;

        final RelativeLayout topBar = view.findViewById(R.id.layout_top);
        progressBar = view.findViewById(R.id.pb_webview_load);
        // With the bar GONE, the web content takes the full height.
        if (!hideTopBar) {
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
        // Routed through onBackPressed so it goes back in history first, whereas the close icon
        // below finishes the activity at once.
        View back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView icClose = view.findViewById(R.id.iv_close);
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        final ImageView icShare = view.findViewById(R.id.ivShare);
        if (showShare) {
            icShare.setVisibility(View.VISIBLE);
            int index = url.indexOf("?");
            String param = "";
            if (index >= 0) {
                param = url.substring(index + 1);
            }
        } else {
            icShare.setVisibility(View.GONE);
        }
        icShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        final TextView titleTv = view.findViewById(R.id.customweb_title);
        // An empty title leaves the layout's default text until onPageFinished replaces it.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        // Pads the bar so it isn't drawn under the status bar when immersive mode is on.
        if (StatusBarUtils.isImmersiveEnabled()) {
            StatusBarUtils.addStatusBarPadding(getContext(), topBar);
        }

        webView = view.findViewById(R.id.customWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        // Cached copies are used even if stale; this is why retry clears the cache before
        // reloading.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every value below 100 shows the bar again, so each new navigation brings it
                // back: 30 shows it at 30, and 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //监听页面主题加载变化
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Sets the activity title, separate from the header TextView; the null check
                // covers callbacks that arrive after the fragment is detached.
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (TextUtils.isEmpty(title)) {
                    String pageTitle = view.getTitle();
                    // Used only when no title was passed; the page title is cut to 20 characters
                    // by Logger.truncateWithEllipsis.
                    titleTv.setText(Logger.truncateWithEllipsis(pageTitle, 20));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Only the exact suffixes ".pdf" and ".PDF" match, so "a.Pdf" or "a.pdf?x=1"
                    // falls through to the host check below.
                    if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                        Logger.openBrowser(getContext(), url);
                        return true;
                    }
                }
                // Only the opened page's own site and the backend's stay here, with the bridge;
                // any other site opens in the browser.
                String host = Uri.parse(url).getHost();
                if (host == null || !(host.equalsIgnoreCase(Uri.parse(CustomH5Fragment.this.url).getHost())
                        || host.equalsIgnoreCase(Uri.parse(HttpHeaders.baseUrl).getHost()))) {
                    Logger.openBrowser(getContext(), url);
                    return true;
                }
                // Later pages load without the buildHeaders headers; returning true tells the
                // WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // Page scripts call these methods as android.appCmd(json) and android.back().
        webView.addJavascriptInterface(new JsBridge(), "android");
        if (plainLoad) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, HttpHeaders.buildHeaders(getContext(), url));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        clearWebCache(getContext());
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each method is called from JavaScript, and those that touch the WebView post their work to
     * its thread.
     */
    public class JsBridge {
        /** A WebView calls this on a thread of its own: the command runs on the main thread. */
        @JavascriptInterface
        public void appCmd(final String json) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    runCmd(json);
                }
            });
        }

        /**
         * Expects a JSON object whose type field selects the command; empty input and unknown
         * types do nothing. Both commands show loading, call AppApi, and on success toast and
         * reload; on failure they toast the server's message.
         */
        private void runCmd(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            final ActionH5 actionH5 = new GsonBuilder().create().fromJson(json, ActionH5.class);
            if ("cmd_join_mondelay".equals(actionH5.type)) {
                showLoading(getString(R.string.loading_process));
                AppApi.getInstance(getContext()).applyMonthlyDelay(new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        DialogHelper.showToastById(getContext(), R.string.home_balance_join_activity_ok);
                        dismissLoading();
                        // Reloads with a cleared cache so the page shows the joined state.
                        retry();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        DialogHelper.showToast(getContext(), errorMessage);
                        dismissLoading();
                    }
                });
            } else if ("cmd_cancel_mondelay".equals(actionH5.type)) {
                showLoading(getString(R.string.loading_process));
                AppApi.getInstance(getContext()).cancelMonthlyDelay(new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        retry();
                        DialogHelper.showToastById(getContext(), R.string.home_balance_cancel_activity_ok);
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        DialogHelper.showToast(getContext(), errorMessage);
                        dismissLoading();
                    }
                });
            }
        }

        @JavascriptInterface
        public void back() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void back(final int toApp) {
            // -1 finishes the activity at once, skipping web history; any other value acts like
            // back().
            if(toApp == -1){
                getActivity().finish();
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
