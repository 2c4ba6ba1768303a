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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.MessageApi;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.MessageInfo;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

public class MessageInfoFragment extends BaseFragment {

	private WebView webView;
	private ProgressBar progressBar;
	private View rootView;

	private TextView titleView;
	private TextView timeView;

	private String infoId;
	private String status;

	private void showInfo(MessageInfo info){
		titleView.setText(info.getTitle());
		timeView.setText(info.getSend_time());
		webView.loadDataWithBaseURL(null, info.getContent(), "text/html", "utf-8", null);

		if(!"1".equals(status)){
			markRead(info.getNotice_id());
		}
	}
	private void markRead(final String msgId){
		UserInfo userInfo= UserManager.getInstance(getContext()).getUserInfo();
		if(userInfo==null||userInfo.getClient()==null){
			return;
		}

		ResultCallback<String> callback=new ResultCallback<String>() {
			@Override
			public void onSuccess(String s) {
				EventBus.getDefault().post(new Event(1009));
			}

			@Override
			public void onFailure(String resultCode, String resultDesc) {
			}
		};
		MessageApi.getInstance(getContext()).updateNotice(msgId,userInfo.getClient().getAccount_id(),callback);
	}
	private void loadMessage(){
		ResultCallback<MessageInfo> callback=new ResultCallback<MessageInfo>() {
			@Override
			public void onSuccess(MessageInfo messageInfo) {
				showInfo(messageInfo);

				getContentLayout().removeAllViews();
				getContentLayout().addView(rootView);
			}

			@Override
			public void onFailure(String resultCode, String resultDesc) {
				getContentLayout().removeAllViews();
				getContentLayout().addView(getFailureView());
			}
		};

		MessageApi.getInstance(getContext()).fetchMessage(infoId,callback);
	}

	public void clearWebCache(Context context){
		try {
			// clear cookies and cache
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
	public void retry(){
		if(webView!=null){
			webView.clearCache(true);
			webView.reload();
			getContentLayout().removeAllViews();
			getContentLayout().addView(getLoadingView());
			loadMessage();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message_detail, null);

		View topView=rootView.findViewById(R.id.layout_top);
		StatusBarUtils.setStatusBarPadding(getContext(),topView);

		getContentLayout().addView(getLoadingView());
		
		Action action = (Action)getActionArg();

		this.infoId=action.arg3;
		this.status=action.arg4;

		rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		titleView=(TextView) rootView.findViewById(R.id.txtTitle);
		timeView=(TextView) rootView.findViewById(R.id.txtTime);

		progressBar=(ProgressBar) rootView.findViewById(R.id.pb_webview_load);
		webView=(WebView) rootView.findViewById(R.id.customWebView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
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

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (MessageInfoFragment.this.getActivity() != null) {
					MessageInfoFragment.this.getActivity().setTitle(title);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// PDF links are handed to an external viewer
				if (!TextUtils.isEmpty(url) && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
					Logger.openBrowser(getContext(), url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		loadMessage();

		return getContentLayout();
	}

	@Override
	public void onDestroy() {
		clearWebCache(getContext());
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
