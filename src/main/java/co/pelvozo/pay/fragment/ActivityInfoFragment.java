/*
 * Shows one activity's detail page. The activity id comes from the Action argument's arg3; AppApi
 * fetches the record, then bindInfo fills the title, the publish time and the HTML body in a
 * WebView. The content layout inherited from BaseFragment holds the loading view first, and the
 * fetch callback swaps it for the filled rootView or for the failure view. Tapping the failure
 * view calls the overridden retry, which fetches again in place. Back presses step back through
 * the WebView's page history before they finish the activity, and onDestroy clears cookies and
 * cache before it destroys the WebView.
 */
package co.pelvozo.pay.fragment;

import android.content.Context;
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
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.ActivityInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;

public class ActivityInfoFragment extends BaseFragment {


    private WebView webView;
    private ProgressBar progressBar;
    private String activityId;
    private View rootView;
    private TextView titleView;
    private TextView timeView;

    /**
     * Called only from the fetch success callback, before rootView is put into the content layout,
     * so the views are filled before they appear. The body is loaded as an HTML string rather than
     * as a URL.
     */
    private void bindInfo(ActivityInfo activityInfo) {
        titleView.setText(activityInfo.getTitle());
        timeView.setText((activityInfo.getPublish_time_format()));
        webView.loadDataWithBaseURL(null, activityInfo.getContent(), "text/html", "utf-8", null);
    }

    /**
     * The cookie part uses the older CookieSyncManager API. createInstance must run before
     * getInstance(), and sync() pushes the cleared cookie state. Any exception is swallowed, so
     * onDestroy goes on to super.onDestroy and webView.destroy.
     */
    public void clearWebCache(Context context) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();

            // The true argument removes the disk cache files as well as the in-memory cache.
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

    /**
     * Reloads the WebView and fetches the activity again in place instead of recreating the
     * fragment as BaseFragment.retry does. The null check covers a call before onCreateView.
     */
    @Override
    public void retry() {
        if (webView != null) {
            webView.clearCache(true);
            webView.reload();
            // The loading view stays until loadActivityInfo's callback replaces it with rootView
            // or with a new failure view.
            getContentLayout().removeAllViews();
            getContentLayout().addView(getLoadingView());
            loadActivityInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated without a parent and is not shown yet. The content layout, which
        // holds only the loading view at this point, is what gets returned.
        rootView = inflater.inflate(R.layout.fragment_activity_detail, null);
        getContentLayout().addView(getLoadingView());

        View layout_top = rootView.findViewById(R.id.layout_top);
        StatusBarUtils.adjustTopLayout(getContext(), layout_top);
        // The fragment needs an Action argument stored under the SERIALIZABLE key (see
        // putArgument). Its arg3 is the id passed to fetchActivityInfo.
        activityId = ((Action) getActionArg()).arg3;

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.activity_title);
        timeView = (TextView) rootView.findViewById(R.id.activity_time);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_webview_load);
        webView = (WebView) rootView.findViewById(R.id.customWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Zoom, wide viewport and overview mode fit the page to the screen width, and
        // SINGLE_COLUMN lays the text out in one column.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100. When a later load reports less than 100, the bar is made
                // visible again before its value is set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The callback can arrive after the fragment has left its activity, so the title
                // is set only while an activity is attached.
                if (getActivity() != null)
                    getActivity().setTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // PDF links are handed off instead of being rendered in the WebView
                if (!TextUtils.isEmpty(url) && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
                    Logger.openBrowser(getContext(), url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Runs after every view lookup because the success callback writes to titleView, timeView
        // and webView.
        loadActivityInfo();
        return getContentLayout();
    }

    private void loadActivityInfo() {
        AppApi.getInstance(getContext()).fetchActivityInfo(activityId, new ResultCallback<ActivityInfo>() {
            @Override
            public void onSuccess(ActivityInfo activityInfo) {
                bindInfo(activityInfo);
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
            }

            @Override
            public void onFailure(String code, String message) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());
            }
        });
    }


    @Override
    public void onDestroy() {
        // clearWebCache uses webView, so it runs before webView.destroy.
        clearWebCache(getContext());
        super.onDestroy();

        if (webView != null)
            webView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
