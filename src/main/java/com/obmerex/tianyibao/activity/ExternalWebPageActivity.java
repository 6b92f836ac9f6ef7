/*
 * Title-less screen that loads the URL from the web_url extra into a WebView with JavaScript on.
 * Tapping the webview_back view finishes it, and with no extra the page stays blank.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmerex.tianyibao.R;

/**
 * 外部网页: shows the page of the web_url extra.
 */
public class ExternalWebPageActivity extends Activity {
	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.external_webview);
		webView = (WebView) findViewById(R.id.webview_cont);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("web_url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
