package com.base.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.BaseApplication;
import com.base.R;
import com.base.util.LoadingViewUtil;

/**
 * A screen that shows a web page under the title bar. The subclass names the page (getUrl) and
 * the name under which its @JavascriptInterface methods are offered to the page's script; the
 * page's title goes to updateTitle, and the loading view shows while a page loads.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

	/** Time within which a second click is ignored (checkClick). */
	private static final long CLICK_INTERVAL_MILLIS = 1000;

	protected WebView webview;
	protected Handler uiHandler = new Handler();
	private long lastClickTime;

	/** The page to open. */
	public abstract String getUrl();

	/** The name of this activity's object in the page's script. */
	public abstract String getJsInterfaceName();

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_web_view_layout);
		webview = (WebView) findViewById(R.id.base_webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webview.addJavascriptInterface(this, getJsInterfaceName());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				updateTitle(title);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LoadingViewUtil.show(findViewById(R.id.loading));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingViewUtil.hide(findViewById(R.id.loading));
			}
		});
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl(urlFormat(false, url));
		}
	}

	/** The page's title, or null before it has one. */
	protected void updateTitle(String title) {
	}

	/** url with the app's parameters (and the device's, with hasHeadInfo) added. */
	protected String urlFormat(boolean hasHeadInfo, String url) {
		return BaseApplication.getInstance().buildUrl(hasHeadInfo, url);
	}

	/** Closes the page, asked by its script. */
	@JavascriptInterface
	public void onClosePage() {
		finish();
	}

	/** A value of the app's environment that the page's script asks for by name; none here. */
	@JavascriptInterface
	public String getEnv(String type) {
		return "";
	}

	/** False for a second click within a second of the last one. */
	protected boolean checkClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < CLICK_INTERVAL_MILLIS) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	@Override
	protected void onDestroy() {
		webview.removeJavascriptInterface(getJsInterfaceName());
		webview.destroy();
		super.onDestroy();
	}
}
