package com.app.lookUI.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.AppResources;
import com.base.AppStateManager;
import com.base.ui.BaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewNewActivity extends BaseActivity
 {

	protected WebView webview;
	private String url;
	private ActionBarFragment actionBarFragment;
	private String mTitle = null;
	private String fromTag = null;
	/**
	 * Set only after an external pay intent has started; reset to false in onCreate and read in
	 * onResume.
	 */
	private boolean loadUrlFlag = false;
	private WebViewNewActivity webViewNewActivity;
	/**
	 * Makes onReceivedTitle update the action bar only for the first title the WebView reports.
	 */
	private boolean isSetTitle = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.web_view_new_layout);
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.action_bar_fragment);
		mTitle = getIntent().getStringExtra("title");
		loadUrlFlag = false;
		webViewNewActivity = this;
		url = getIntent().getStringExtra("url");

		webview = (WebView) findViewById(AppResources.IdRes.webview_new);
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new MyWebViewClient());

		WebSettings webSetting = webview.getSettings();
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setSupportZoom(true);
		webSetting.setAllowFileAccess(true);
		// Cached content is used even when stale; the network is used only when nothing is cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);

		// Pass the current session to the page as a request header
		Map<String, String> heads = new HashMap<String, String>();
		String sessionId = AppStateManager.getInstance().getSessionId();
		if (!StringUtils.isEmpty(sessionId))
		{
			heads.put("sessionId", sessionId);
		}
		webview.loadUrl(url, heads);
	}

	/**
	 * Overrides the exit transition with a slide to the right, and only when fromTag is
	 * "pushWapUrl"; it runs right after finish() so that it applies to that transition.
	 */
	private void dispearAnimationSet()
	{
		if ("pushWapUrl".equals(fromTag))
		{
			if (Build.VERSION.SDK_INT > 4)
			{
				overridePendingTransition(0, AppResources.AnimRes.out_to_right);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// History comes first; the activity closes, with its exit animation, only when the WebView
		// cannot go back.
		if (null != webview && webview.canGoBack())
		{
			webview.goBack();
		}
		else
		{
			finish();
			dispearAnimationSet();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The WebView is stopped and detached from its parent before destroy(), and all of this
		// happens before super.onDestroy().
		if (null != webview)
		{
			webview.stopLoading();
			if (webview.getParent() instanceof ViewGroup)
			{
				((ViewGroup) webview.getParent()).removeView(webview);
			}
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// True once a pay intent was started, so coming back to this screen closes it instead of
		// showing the page again.
		if (loadUrlFlag)
		{
			finish();
		}
	}

	private class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true tells the WebView not to load the URL itself. Pay-scheme links always
			// return true, even when no app could take them; empty and other URLs get the default
			// decision.
			boolean flag = true;
			if (StringUtils.isEmpty(url))
			{
				flag = super.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				if (url.startsWith("weixin://wap/pay"))
				{
					try
					{
						// Parses the URL as an intent URI. The BROWSABLE category and a null
						// component let the system choose the handling app rather than a component
						// named in the URI; startActivity throws when no app matches, which lands
						// in the catch.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						webViewNewActivity.startActivity(intent);
						loadUrlFlag = true;
					} catch (Exception e)
					{
						e.printStackTrace();
						dismissLoadingDialog();
						Toast.makeText(webViewNewActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					flag = super.shouldOverrideUrlLoading(view, url);
				}

			}
			return flag;
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			if (LogUtil.DEBUG)
			{
				LogUtil.logInfo("onPageStarted打开页面提示框" + url);
			}

			// The dialog is shown while the WebView is visible or not yet bound; onPageFinished
			// and onReceivedError dismiss it.
			if (null == webview || webview.getVisibility() == View.VISIBLE)
			{
				showLoadingDialog("正在打开页面");
			}
		}

		@Override
		public void onPageFinished(WebView view, final String url)
		{
			super.onPageFinished(view, url);
			if (null != webview && webview.getVisibility() != View.VISIBLE)
			{
				webview.setVisibility(View.VISIBLE);
			}
			dismissLoadingDialog();
			if (LogUtil.DEBUG)
			{
				LogUtil.logInfo("onPageFinished取消提示框" + url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissLoadingDialog();
			if (LogUtil.DEBUG)
			{
				LogUtil.logInfo("onReceivedError取消提示框" + url);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Any SSL error cancels the load, so a page with a certificate error is not shown.
			handler.cancel();
		}

	}

	private class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// Only the first title event counts, and the page's own title is only logged; the bar
			// gets a fixed string instead.
			if (!isSetTitle)
			{
				if (LogUtil.DEBUG)
				{
					LogUtil.logDebug("WebViewNewActivity " + "标题：" + title);
				}
				updateTitle("微信支付");
				isSetTitle = true;
			}
		}
	}

	/**
	 * Uses the first non-empty of the given title, the "title" extra and the app name. It does
	 * nothing when the action bar fragment was not found.
	 */
	private void updateTitle(final String title)
	{
		if (null != actionBarFragment)
		{
			if (!StringUtils.isEmpty(title))
			{
				actionBarFragment.setTitle(title);
			}
			else
			{
				if (!StringUtils.isEmpty(mTitle))
				{
					actionBarFragment.setTitle(mTitle);
				}
				else
				{
					actionBarFragment.setTitleResource(AppResources.StringRes.app_name);
				}
			}
		}

	}

}
