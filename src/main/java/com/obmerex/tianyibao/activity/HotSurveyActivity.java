/*
 * Shows one survey item in a WebView that loads a bundled HTML page, and that page pulls its
 * content back through the "votes" JavaScript bridge. The content is not injected into the page.
 * onCreate fetches the item over HTTP using the intent extras and stores each value in an activity
 * field. The previous and next buttons and the page's own reload call then repost the shared
 * params map, overwrite those same fields and reload the page, so the bridge getters always return
 * whatever the last parsed response left there. The share dialog, favourites button and back
 * handling read the same id, tab, label and area fields.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSurveyActivity extends AbstractActivity{
	
	ImageView sharedView = null, collectView = null, goBackView = null,
			prevBut = null, nextBut = null;
	
	TextView titleView = null ;
	WebView webView = null ;
	AlertDialog.Builder sharedBuilder = null ;
	ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>(); 
	Context context = null ;
	
	/**
	 * url is the only page this activity loads itself; MyWebViewClient compares every navigation
	 * against it to decide whether the bridge stays exposed.
	 */
	String title = "" , date = "", from = "",  text = "",
			tabwidget = "", label = "", sId = "" , areaCode = "", 
			isShowBut = "", headerTitle = "" , httpUrl = "",url = "file:///android_asset/showvote.html";
	
	String haveSurveyOptionId="";
	private ProgressDialog progressBar ;
	String pic;
	String uid;
	/**
	 * These defaults let getAll parse "0" and getRadio yield "{options:[]}" when no row has been
	 * parsed yet.
	 */
	String sALL = "0";
	String jsonObjS = "[]";
	
	/**
	 * Overwritten with the real screen height only when the intent carries extras; getScreenHeight
	 * returns it to the page.
	 */
	int height =320;
	/* (non-Javadoc)
	 * @see com.obmerex.tianyibao.activity.AbstractActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_vote);
		
		context = this.getApplicationContext();
		
		// Must run before loadWebViewData, because the page reads the fields this call fills;
		// findViewById must run before setImgViewEvent and the setText below.
		getParametersData();
		
		findViewById();
		
		loadWebViewData();
		
		setImgViewEvent();
		
		titleView.setText(headerTitle);
		
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("请稍候...");
	}
	
	

	/**
	 * Shared by the first fetch, the previous/next buttons and ShowVotes.reload. Later calls add
	 * navigation_act and replace id, so each request resends whatever the last call left in the
	 * map.
	 */
	Map<String , String> params = new HashMap<String , String> ();


	
	/**
	 * With no extras, nothing is fetched and every field keeps its default.
	 */
	public void getParametersData ()
	{
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if ( bundle != null ){
			headerTitle = bundle.getString("header_lab");
			title = bundle.getString("title");
			date = bundle.getString("date");
			pic = bundle.getString("pic");
			uid = bundle.getString("uid");
			tabwidget = bundle.getString("tabwidget");
			label = bundle.getString("label");
			sId = bundle.getString("id");
			areaCode = bundle.getString("area_code");
			isShowBut = bundle.getString("collect_but");
			
			//根据屏幕尺寸设置图片加载的大小，避免内存溢出
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			height = dm.heightPixels;
			// widthPixels sends the screen width minus 20, so a 480-pixel-wide screen sends "460".
			params.put("uid",uid);
			params.put("tabWidget", tabwidget);
			params.put("label", label);
			params.put("area_code", areaCode);
			params.put("id", sId);
			params.put("begin_index", "1");
			params.put("end_index", "1");
			params.put("widthPixels", String.valueOf(width - 20));
			httpUrl  = this.getString(R.string.http_url);
			// The response is read synchronously, and only the first element of "rows" is used.
			String json = HttpUtil.httpPost(httpUrl, params);
					
			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if (jsonArray != null && jsonArray.length() > 0){
					JSONObject obj = jsonArray.optJSONObject(0);
					// This first fetch does not read article_title, so title keeps the value from
					// the extras; the navigation and reload paths do replace it.
					text = obj.getString("article_text");
					date = obj.getString("article_date");
					pic = obj.getString("pic");
					sId = obj.getString("id");
					sALL = obj.getString("SurveyCountALL");
					jsonObjS = obj.getJSONArray("options").toString();
					// HaveSurveyOptionId is optional; when it is absent an empty string is stored,
					// and the page gets that through getHaveOptionId.
					if(obj.has("HaveSurveyOptionId"))
					haveSurveyOptionId = obj.getString("HaveSurveyOptionId");
					else{
						haveSurveyOptionId = "";
					}
				}else{
					// An empty or missing row list turns the body into a red error message, which
					// the page displays through getBody.
					text = "<font color=red>" + this.getString(R.string.newsreader_err1) + "</font>" ;
				}
				
			} catch (JSONException je) {
				Log.d("tianyibao", "取详细数据出错：" + je) ;
				je.printStackTrace();
				text = "<font color=red>" + this.getString(R.string.newsreader_err2) + "</font>" ;
			}
		}
	}
	
	public void findViewById ()
	{
		webView = (WebView)this.findViewById(R.id.hot_vote_detail);

		sharedView = (ImageView) this.findViewById(R.id.vote_share_id);
		collectView = (ImageView) this.findViewById(R.id.vote_collect_id);
		goBackView = (ImageView) this.findViewById(R.id.vote_goback_id);
		prevBut = (ImageView) this.findViewById(R.id.privous_news);
		nextBut = (ImageView) this.findViewById(R.id.next_news);
		titleView = (TextView) this.findViewById(R.id.header_lab);
	}
	
	public void loadWebViewData()
	{
		
		// The client gates the bridge and drives the progress dialog for every page load.
		webView.setWebViewClient (new MyWebViewClient(this));
		
		//启用javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		ShowVotes votes = new ShowVotes();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放
		//根据屏幕密度选择默认缩放
		int screenDensity = this.getResources().getDisplayMetrics().densityDpi ;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM ;
        // Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density, for
        // example xhdpi, keeps the MEDIUM default.
        switch(screenDensity){
	        case DisplayMetrics.DENSITY_LOW :
	        	zoomDensity = WebSettings.ZoomDensity.CLOSE ;
	            break ;
	        case DisplayMetrics.DENSITY_MEDIUM :
	        	zoomDensity = WebSettings.ZoomDensity.MEDIUM ;
	            break ;
	        case DisplayMetrics.DENSITY_HIGH :
	        	zoomDensity = WebSettings.ZoomDensity.FAR ;
	            break ;
	        default :
	        	break ;
	    }	
        webSettings.setDefaultZoom(zoomDensity) ;
		// Registered before loadUrl so the page's script can find "votes" on its first load.
		webView.addJavascriptInterface(votes, "votes");
		
		
		webView.setInitialScale(90);
		webView.loadUrl(url) ;
	}
	
	public void setImgViewEvent()
	{
		/**
		 * 提取出所有分享选项，集中保存在一个集合上面，然后使用SimpleAdapter显示到窗口。
		 */
		List<Map<String,String>> filemenu = new ArrayList<Map<String,String>>();
		
		Map<String,String> item = new HashMap<String,String>();
		item.put("id", this.getResources().getString(R.string.share_to_mircoblog));
		filemenu.add(item);
		
		item = new HashMap<String,String>();
		item.put("id", this.getResources().getString(R.string.share_to_sms));
		filemenu.add(item);
		
		item = new HashMap<String,String>();
		item.put("id", this.getResources().getString(R.string.share_to_email));
		filemenu.add(item);
		
		// The order of filemenu fixes the which index in the listener: 0 is microblog, 1 is SMS
		// and 2 is email.
		SimpleAdapter adapter = new SimpleAdapter(context, filemenu,
				R.layout.sharepopupmenu, new String[]{"id"}, new int[] {R.id.txtItem});
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The share link is rebuilt on every tap, so it reflects the item currently shown.
				// Tab and label go through StringUtil.codeConvert, while id and area code are
				// appended as they are, for example "&d=42" for sId "42".
				StringBuffer url = new StringBuffer(getString(R.string.shownews_url)) ;
				url.append("?c=").append(StringUtil.codeConvert(tabwidget)).append("&l=" + StringUtil.codeConvert(label)).append("&d=" + sId).append("&a=").append(areaCode) ;
				if(which == 0){
					//分享微博
					Intent intent = new Intent(context, ShareToMicroblog.class);
					intent.putExtra("title", title);
					intent.putExtra("url", url.toString());
					startActivity(intent);
				}else if(which == 1){
					//分享短信
					Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
					intent.putExtra("sms_body", "#天翼宝#发现精彩投票:<" + title + ">" + url.toString());
					startActivity(intent);
				}else if(which == 2){
					//分享邮箱
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, "");
					intent.putExtra(Intent.EXTRA_SUBJECT, "#天翼宝#发现精彩投票:<" + title + ">");
					intent.putExtra(Intent.EXTRA_TEXT, url.toString());
					startActivity(Intent.createChooser(intent,"Choose Email Client"));
				}
			}
		};
		sharedBuilder =new AlertDialog.Builder(sharedView.getContext())
		.setTitle(R.string.share_window_title)
		.setNegativeButton(R.string.button_update_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				})
		.setAdapter(adapter, listener);
		
		
		sharedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedBuilder.show();
			}
		});
		
		collectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsSQLiteOpenHelper openHelp = NewsSQLiteOpenHelper
						.getInstance(context);
				SQLiteDatabase db = openHelp.getWritableDatabase();
				// Stores the fields of the item currently shown; each tap calls insertCollect
				// again.
				DBUtils.insertCollect(db, sId, title, tabwidget,
						label, areaCode);
				Toast.makeText(context, "添加收藏成功", Toast.LENGTH_LONG).show();
			}
		});
		
		goBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same teardown as the back key: unRegListener runs before finish.
				HotSurveyActivity.this.unRegListener();
				HotSurveyActivity.this.finish();
			}
		});
		
		prevBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// navigation_act "0" means previous and "1" means next, and id is the current
				// item, so the server steps relative to what is shown.
				params.put("navigation_act", "0") ;
				params.put("id", sId) ;
				
				if( !progressBar.isShowing() ){
			    	// The dialog shown here is closed either by the error branches below or by
			    	// onPageFinished after loadUrl.
			    	progressBar.show() ;
					}
				String json = HttpUtil.httpPost( httpUrl, params);
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if (jsonArray != null && jsonArray.length()>0)
					{
						JSONObject obj = jsonArray.optJSONObject(0);
						title = obj.getString("article_title");
						text = obj.getString("article_text");
						date = obj.getString("article_date");
						pic = obj.getString("pic");
						sId = obj.getString("id");
						jsonObjS = obj.getJSONArray("options").toString();
						sALL = obj.getString("SurveyCountALL");
						if(obj.has("HaveSurveyOptionId"))
						haveSurveyOptionId = obj.getString("HaveSurveyOptionId");
						else{
							haveSurveyOptionId = "";
						}
						// Reloading the same asset page makes its script read the freshly replaced
						// fields through the bridge.
						webView.loadUrl(url);
					}
					else
					{
						progressBar.dismiss() ;
						// An empty row list and a parse failure both end in the same "no previous"
						// toast.
						Toast.makeText(HotSurveyActivity.this.getApplicationContext(),"没有上一篇", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException je) {
					Log.d("tianyibao", "取详细数据出错：" + je) ;
					je.printStackTrace();
					progressBar.dismiss() ;
					Toast.makeText(HotSurveyActivity.this.getApplicationContext(),"没有上一篇", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		nextBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the previous button, with navigation_act set to "1".
				params.put("navigation_act", "1") ;
				params.put("id", sId) ;
				
				if( !progressBar.isShowing() ){
					progressBar.show() ;
					}
				String json = HttpUtil.httpPost( httpUrl, params);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if (jsonArray != null && jsonArray.length()>0)
					{
						JSONObject obj = jsonArray.optJSONObject(0);
						title = obj.getString("article_title");
						text = obj.getString("article_text");
						date = obj.getString("article_date");
						pic = obj.getString("pic");
						sId = obj.getString("id");
						jsonObjS = obj.getJSONArray("options").toString();
						sALL = obj.getString("SurveyCountALL");
						if(obj.has("HaveSurveyOptionId"))
						haveSurveyOptionId = obj.getString("HaveSurveyOptionId");
						else{
							haveSurveyOptionId = "";
						}
						webView.loadUrl(url);
					}
					else
					{
						progressBar.dismiss() ;
						// An empty row list and a parse failure both end in the same "no next"
						// toast.
						Toast.makeText(HotSurveyActivity.this.getApplicationContext(),"没有下一篇", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException je) {
					Log.d("tianyibao", "取详细数据出错：" + je) ;
					je.printStackTrace();
					progressBar.dismiss() ;
					Toast.makeText(HotSurveyActivity.this.getApplicationContext(),"没有下一篇", Toast.LENGTH_SHORT).show();
				}		
			}
		});
		
	}
	
	@Override
	public void refresh()
	{
		// Reloads only the page and does not refetch, so the page reads the current fields again.
		if (webView != null)
		{
			webView.reload() ;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.obmerex.tianyibao.activity.AbstractActivity#userLogOff()
	 */
	@Override
	public void userLogOff() 
	{
		super.userLogOff() ;
	}
	
	/**
	 * 按下返回键时回到主，非整个应用程序退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back unregisters and finishes, and the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			unRegListener() ;
		    finish() ;
	    }
	 	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try
		{
			//隐藏本页不需要的菜单选项
			menu.findItem(DELETE).setVisible(false) ;
			menu.findItem(REFRESH).setVisible(false) ;
		}
		catch (Exception e)
		{
			Log.e("tianyibao", "隐藏按钮失败：" + e) ;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void delete()
	{
		
	}
	
	/**
	 * Bridge object exposed to the page script as "votes". Every getter reads the activity fields
	 * at call time, so each getter reflects the latest fetch.
	 */
	class ShowVotes
	{
		
		public String getTitle()
		{	
			return title;
		}
		
		public String getSource()
		{
			return from ;
		}
		
		public String getTime()
		{
			return "发布时间：" + date;
		}
		
		public String getPic()
		{
		      return pic;
		}
		
		public int getAll()
		{
		      // A non-numeric SurveyCountALL throws NumberFormatException out of this bridge call.
		      return Integer.parseInt(sALL);
		}
		
		public String getRadio()
		{
			// Wraps the raw options array in an object with an unquoted key, so "[]" becomes
			// "{options:[]}" for the page script.
			return "{options:"+jsonObjS+"}";
		}
		
		public String getBody()
		{	
			return text;
		}

		public String getMoreBody()
		{
			return "";
		}
		
		public String getMore()
		{
			return "";
		}
		
		public int hasNext()
		{
			// getMore always returns an empty string, so this always returns 0.
			return getMore().length()>0?1:0;
		}
		
		public void tiggerFullScreen()
		{
		}
		
		
		public int getScreenHeight()
		{
			return height;
		}
		
		public void reload()
		{
			//js交互接口在另外的线程上调用，界面操作回到主线程
			runOnUiThread(new Runnable() { public void run() {
			if( !progressBar.isShowing() ){
				
		    	progressBar.show() ;
				}
			// Resends params exactly as the last navigation left them, including its
			// navigation_act and id.
			String json = HttpUtil.httpPost( httpUrl, params);
			
			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray jsonArray = jsonObj.getJSONArray("rows");
				if (jsonArray != null && jsonArray.length()>0)
				{
					JSONObject obj = jsonArray.optJSONObject(0);
					title = obj.getString("article_title");
					text = obj.getString("article_text");
					date = obj.getString("article_date");
					pic = obj.getString("pic");
					sId = obj.getString("id");
					jsonObjS = obj.getJSONArray("options").toString();
					sALL = obj.getString("SurveyCountALL");
					if(obj.has("HaveSurveyOptionId"))
					haveSurveyOptionId = obj.getString("HaveSurveyOptionId");
					else{
						haveSurveyOptionId = "";
					}
					webView.loadUrl(url);
				}
				else
				{
					progressBar.dismiss() ;
				}

			} catch (Exception e) {
				e.printStackTrace();
				progressBar.dismiss() ;
				Toast.makeText(HotSurveyActivity.this.getApplicationContext(),"出问题了！", Toast.LENGTH_SHORT).show();
			}
			}});
		}
		
		/**
		 * Posts the chosen option for the current survey id. The response is discarded, and no
		 * field changes until something refetches.
		 */
		public void tp(String select){
			Map<String , String> voteParams = new HashMap<String , String> ();
			
			voteParams.put("actType", "tp");
			voteParams.put("select", select);
			voteParams.put("uid", uid);
			voteParams.put("surveyId", sId);
			
			HttpUtil.httpPost(httpUrl, voteParams);
		}

		public String getHaveOptionId() {
			Log.v("HaveSurveyOptionId", haveSurveyOptionId);
			return haveSurveyOptionId;
		}
	   
	}
	
	class MyWebViewClient extends WebViewClient
	{
		private Activity myActivity = null ;
		
		public MyWebViewClient( Activity activity )
		{
			myActivity = activity ;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			//js交互接口只提供给本地的投票页面
			if (url != null && url.equals(HotSurveyActivity.this.url)) {
				view.addJavascriptInterface(new ShowVotes(), "votes");
			} else {
				view.removeJavascriptInterface("votes");
			}
			// The client loads the URL itself and returns true, so the WebView does not also
			// handle the navigation.
			view.loadUrl(url) ;
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			
			// The dialog is shown on every page start and closed on every finish, which also
			// closes the dialog the navigation buttons open.
			if ( !progressBar.isShowing() ){
				progressBar.show() ;
				}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			if ( progressBar.isShowing() ){
				progressBar.dismiss() ;
				}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			Toast.makeText(myActivity, "出错了！ ", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
	}
}
