/*
 * Runs a Weibo OAuth sign-in in a full-screen WebView and then passes the text to share on to
 * ShareToMicroblog. Each onStart launches a LoadUrl thread that fetches a request token and builds
 * the authorisation URL. WebView calls and the progress dialog go back to the main thread through
 * handler. The sign-in callback comes back as an intent to onNewIntent, which reads the verifier
 * from its query string, requests the access token and starts ShareToMicroblog. If the request
 * token fails, a bundled error page is shown that can close the activity through the "jstojava"
 * bridge.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weibo.net.RequestToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

public class MicroblogAuthActivity extends Activity{
	final String consumerKey="YOUR_CONSUMER_KEY";
	final String consumerSecret="YOUR_CONSUMER_SECRET";
	/**
	 * Passed to getRequestToken as the callback; an intent with data arriving in onNewIntent is
	 * treated as that callback.
	 */
	final String callBackUrl="myapp://MicroblogAuthActivity";
	final String from="xweibo";
	SharedPreferences prefs;
	WebView webView=null;
	ProgressDialog progressBar ;
	
	Weibo mWeibo = Weibo.getInstance();
	String text="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(MicroblogAuthActivity.this);
		setContentView(webView);
		WebSettings webSettings = webView.getSettings();
		//启用javascript
		webSettings.setJavaScriptEnabled(true);
		//设置缩放大小
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		//获得默认配置文件
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//获得加载等待框
		progressBar = new ProgressDialog(MicroblogAuthActivity.this);
		progressBar.setMessage("请稍候...");
		
		/*判断分享内容是否存在*/
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if( bundle != null ){
			text = bundle.getString("text");
		}
		
		// Created here on the main thread, so its messages and posted runnables run there; it must
		// exist before onStart starts LoadUrl.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // HANDLER_AGO shows the dialog and HANDLER_OVER hides it; LoadUrl sends them
                // before and after requestAuth.
                case HANDLER_AGO:
                	progressBar.show();
                    break;
                case HANDLER_OVER:
                	progressBar.dismiss();
                    break;
                default:
                	break;
                }
            }
        };
	}
	
	/**
	 * 使子线程启动加载等待框
	 */
	private static final int HANDLER_AGO = 0;
    private static final int HANDLER_OVER = 1;
    Handler handler = null ;
    
	@Override
	public void onStart() {
		// onStart runs each time the activity becomes visible, so each run starts a new
		// request-token fetch.
		super.onStart();
		LoadUrl loadUrl = new LoadUrl();
		loadUrl.start();
	}
	
	/**
	 * 加载新网址
	 * @param url	必传
	 */
	public void loadWebViewUrl(final String url){
		// Posted through handler because requestAuth runs on the LoadUrl thread, while the WebView
		// must be driven from the main thread.
		handler.post(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
	
	/**
	 *启动新线程加载登录界面，避免加载过程黑暗 
	 */
	class LoadUrl extends Thread {
        @Override
        public void run() {
            handler.sendEmptyMessage(HANDLER_AGO);
            requestAuth();
            handler.sendEmptyMessage(HANDLER_OVER);
        }
    }

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if(uri != null){
			// If the URI has no oauth_verifier, null is passed on as it is.
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			mWeibo.addOauthverifier(oauth_verifier);
			// A failure here is only printed, and ShareToMicroblog is started either way.
			try {
				mWeibo.generateAccessToken(this, null);
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			
			Intent i = new Intent(this, ShareToMicroblog.class);
			i.putExtra("text", text);
			startActivity(i);
			finish();
		}else{
			// An intent without data restarts authorisation on a new thread.
			new LoadUrl().start();
		}
	}
	
	public void requestAuth(){
		Weibo weibo = Weibo.getInstance();
		// The consumer fields configure the instance, but the token request below passes
		// Weibo.APP_KEY and Weibo.APP_SECRET.
		weibo.setupConsumerConfig(consumerKey, consumerSecret);
		try {
			RequestToken requestToken = weibo.getRequestToken(this,
					Weibo.APP_KEY, Weibo.APP_SECRET, callBackUrl);
			// The result is the authentication URL followed by
			// "?display=wap2.0&oauth_token=<token>&from=xweibo".
			StringBuilder url = new StringBuilder(Weibo.URL_AUTHENTICATION);
			url.append("?display=wap2.0");
			url.append("&oauth_token=");
			url.append(requestToken.getToken());
			url.append("&from=");
			url.append(from);
			loadWebViewUrl(url.toString());
		} catch (WeiboException e) {
			Log.e("MicroblogAuthActivity","weibo exception");
			e.printStackTrace();
			//js交互接口只提供给本地的出错页面
			handler.post(new Runnable() {
				public void run() {
					// The bridge is added just before the bundled error page loads; that page can
					// call actionFromJs.
					webView.addJavascriptInterface(MicroblogAuthActivity.this,"jstojava");
					webView.loadUrl("file:///android_asset/error.html");
				}
			});
		}
	}
	
	/**
	 * Called from the error page's script to close this activity.
	 */
	public void actionFromJs(){
		this.finish();
	}
}
