/*
 * Shows one of three web pages inside a WebView under a colored title bar. The caller passes a
 * title through the NavTitleText extra, and onCreate both displays that title and uses it to pick
 * the page. A title that matches none of the three known strings leaves the WebView empty.
 * initWebView configures the view before any load, and onDestroy takes the WebView down before the
 * superclass teardown runs.
 */
package com.cyvolia.xnpa.activities.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;

public class WebUserSettingHelpActivity extends RootActivity implements View.OnClickListener{

	/**
	 * Intent extra key whose string value is both the displayed title and the selector for which
	 * page loads.
	 */
	public static final String NavTitleText = "NavTitleText";

	private Button mCancelBtn;
	
	private WebView mHelpBrowser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_user_setting_help_activity_layout);


		Intent intent = getIntent();
		// Defaults to empty so the equals checks below still have a non-null receiver when the
		// extra is absent.
		String title = "";
		if(intent.hasExtra(NavTitleText))
		{
			title = intent.getStringExtra(NavTitleText);
		}

		setStatusBarColorID(R.color.web_model_theme_color);

		registerTitleBarID(R.id.title_bar);

		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));

		TextView titleText = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
		titleText.setText(title);
		titleText.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));

		mCancelBtn = (Button)titleBar.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mHelpBrowser = (WebView) findViewById(R.id.web_user_setting_help_browser);

		// Settings are applied before loadUrl so that the first page load already uses them.
		initWebView();

		//按标题加载帮助文档、隐私政策或服务协议地址
		if(title.equals("帮助")){
			mHelpBrowser.loadUrl("http://app-server.example:5007/helper.html");
		}else if(title.equals("隐私政策")){
			mHelpBrowser.loadUrl("https://app-server.example:9021/privacy.html");	
		}else if(title.equals("服务协议")){
			mHelpBrowser.loadUrl("https://app-server.example:9021/license.html");	
		}		

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.default_title_bar_cancel)
		{
			finish();
		}
	}

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);
	}
	
	@Override
    protected void onDestroy() {
        if (mHelpBrowser!=null) {
        	// Loading an empty document and clearing history stops the current page. The view is
        	// then removed from its parent so that destroy() runs on a detached view.
        	mHelpBrowser.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        	mHelpBrowser.clearHistory();
            ((ViewGroup) mHelpBrowser.getParent()).removeView(mHelpBrowser);
            mHelpBrowser.destroy();
            // Clearing the field makes a repeated pass through onDestroy skip this block.
            mHelpBrowser = null;
        }
        super.onDestroy();
    }
	
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
        WebSettings webSetting = mHelpBrowser.getSettings();
        webSetting.setSupportZoom(false);

        webSetting.setUseWideViewPort(true);// 关键点  
        webSetting.setLoadWithOverviewMode(true);  
 
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.supportMultipleWindows();

        mHelpBrowser.requestFocusFromTouch();
        webSetting.setAllowFileAccess(true); // 设置可以访问文件
        webSetting.setJavaScriptEnabled(true); // 设置支持Javascript
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setPluginState(WebSettings.PluginState.ON);

        // On any SSL certificate error the load is cancelled rather than continued, so the https
        // pages show only with a certificate the WebView accepts.
        mHelpBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
 
    }
}
