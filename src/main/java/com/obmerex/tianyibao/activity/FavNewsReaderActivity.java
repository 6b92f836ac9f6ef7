/*
 * Shows one saved article in a WebView that renders a bundled HTML page, and lets the user step to
 * the previous or next saved article or share a link to it. On create, the intent extras are
 * posted to a server address and the article text, source and date are taken from the first JSON
 * row; the bundled page then reads these fields back through the "news" JavaScript bridge. A local
 * database supplies the ordered saved ids, each mapped to its news id, type and label, which the
 * previous/next buttons walk before refetching and reloading the page. The WebView client shows a
 * progress dialog while pages load.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

/**
 * 实现收藏文章的详细信息浏览，以及向朋友分享
 */
public class FavNewsReaderActivity extends AbstractActivity{
	
	/**
	 * The view fields are null until findViewById runs, so onCreate must call it before
	 * loadWebViewData and setImgViewEvent.
	 */
	ImageView sharedView = null;
	ImageView collectView = null;
	ImageView goBackView = null;
	ImageView prevBut = null;
	ImageView nextBut = null;
	TextView titleView = null;
	WebView webView = null ;
	AlertDialog.Builder sharedBuilder = null;
	/**
	 * Created at the end of onCreate; the previous/next handlers and the WebView client's page
	 * callbacks all use it, so it must exist before any of them runs.
	 */
	private ProgressDialog progressBar;
	
	/**
	 * Only initialised; nothing in this class reads or fills it.
	 */
	ArrayList<HashMap<String,Object>> menuList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Keyed by the saved row's myid; each value holds that row's news_id, tabWidget and label, as
	 * filled by queryFavArticleIds.
	 */
	Map<String,Map<String,String>> mapList = new HashMap<String,Map<String,String>>();
	/**
	 * The myid values in cursor order; previous/next move one step along this list from the
	 * position of sMyId.
	 */
	List<String> idLists = new ArrayList<String> ();
	
	Context context = null ;
	
	String title = "";
	String date = "";
	String from = "";
	String text = "";
	String tabwidget = "";
	String label = "";
	String sId = "";
	/**
	 * Current position in idLists, while sId is the server-side article id that is sent as "id"
	 * and put into the share link.
	 */
	String sMyId = "";
	String areaCode = "";
	String isShowBut = "";
	String headerTitle = "";
	String httpUrl = "";
	
	/**
	 * The bundled page; only this exact URL gets the JavaScript bridge (see setNewsBridge).
	 */
	String url = "file:///android_asset/shownews.html";
	/**
	 * Fallback height, replaced by the real screen height when the intent carries extras, and
	 * returned to the page by getScreenHeight.
	 */
	int height = 320;
	/**
	 * One request map reused for every fetch: paging and width are set once, while previous/next
	 * change only id, tabWidget and label, so area_code always stays the value from the intent.
	 */
	Map<String,String> params = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsreader_detail);
		context = getApplicationContext() ;
		//取参数
		getParametersData();
		//获取控件控件
		findViewById();
		// 加载文章数据到WebView 中
		loadWebViewData();
		//设置图标的事件
		setImgViewEvent();
		titleView.setText(headerTitle);
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("请稍候...");
	}
	
	/**
	 * 取传入的参数信息
	 */
	public void getParametersData(){
		// Without extras nothing below runs: the strings stay empty, params stays empty and
		// httpUrl stays "", so the page shows blank fields.
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		if(bundle != null){
			headerTitle = bundle.getString("header_lab");
			title = bundle.getString("title");
			date = bundle.getString("date");
			from = bundle.getString("from");
			tabwidget = bundle.getString("tabwidget");
			label = bundle.getString("label");
			sId = bundle.getString("id");
			sMyId = bundle.getString("myid");
			areaCode = bundle.getString("area_code");
			// The title from the extras is kept for the first article; the server reply below
			// replaces only text, source and date.
			isShowBut = bundle.getString("collect_but");
			
			DisplayMetrics dm = new DisplayMetrics();   
		    getWindowManager().getDefaultDisplay().getMetrics(dm);      
		    int width = dm.widthPixels;   
		    height = dm.heightPixels;   
			
			params.put("tabWidget",tabwidget);
			params.put("label", label);
			params.put("area_code", areaCode);
			params.put("id", sId);
			params.put("begin_index", "1");
			params.put("end_index", "1");
			// The page width is reduced by 20 pixels before sending, e.g. a 480-pixel screen sends
			// "460".
			params.put("widthPixels", String.valueOf(width-20));
			httpUrl = getString(R.string.http_url);
			String json = HttpUtil.httpPost(httpUrl, params);
			
			try {
				// A reply without a "rows" array throws JSONException and falls into the error
				// text below; an empty array selects the other error text.
				JSONArray jsonArray = new JSONObject(json).getJSONArray("rows");
				if(jsonArray != null && jsonArray.length() >0){
					JSONObject obj = jsonArray.optJSONObject(0);
					text = obj.getString("article_text");
					from = obj.getString("article_from");
					date = obj.getString("article_date");
				}else{
					text = "<font color=red>"+this.getString(R.string.newsreader_err1)+"</font>";
				}
			} catch (JSONException je) {
				Log.d("tianyibao", "取详细数据出错："+je);
				je.printStackTrace();
				text = "<font color=red>"+this.getString(R.string.newsreader_err2)+"</font>";
			}
		}
	}
	
	/**
	 * 获取控件控件
	 * 
	 */
	public void findViewById(){
		webView = (WebView)findViewById(R.id.news_reader_detail);
		sharedView = (ImageView)findViewById(R.id.news_share_id);
		collectView = (ImageView)findViewById(R.id.news_collect_id);
		goBackView = (ImageView)findViewById(R.id.news_goback_id);
		prevBut = (ImageView)findViewById(R.id.privous_news);
		nextBut = (ImageView)findViewById(R.id.next_news);
		titleView = (TextView)findViewById(R.id.header_lab);
	}
	
	/**
	 * 加载文章详细数据
	 */
	public void loadWebViewData(){
		// The client is set before the first loadUrl so its progress and navigation callbacks see
		// the initial page.
		webView.setWebViewClient(new MyWebViewClient(FavNewsReaderActivity.this));
		
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);        //设置WebView使能执行Javascript脚本
		webSettings.setSupportZoom(true);              //可以缩放
        webSettings.setBuiltInZoomControls(true);      //设置显示缩放按钮
        
		// 根据不同手机的分辨率，使用不同的 精度
		int screenDensity = this.getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Only the high (240) and low (120) densities change the default; medium (160) and any
		// other value keep MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_HIGH: // 240
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_LOW: // 120
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		default:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		
        // The bridge must be attached before loadUrl, or the bundled page's script would not find
        // the "news" object.
        setNewsBridge(webView, url);
        webView.setInitialScale(90); //初始缩放尺寸
		
		webView.loadUrl(url);
		// Fills idLists and mapList once per call without clearing them; it runs here, so only
		// once per activity.
		queryFavArticleIds();
	}
	
	/**
	 * Compares against the field url, not the WebView's current page: the bundled page gets the
	 * bridge and any other URL loses it, so followed links cannot call it.
	 */
	private void setNewsBridge(WebView view, String pageUrl) {
		if (url.equals(pageUrl)) {
			view.addJavascriptInterface(new ShowNews(), "news");
		} else {
			view.removeJavascriptInterface("news");
		}
	}
	
	public void setImgViewEvent(){
		
		// Menu order sets the listener's which index: 0 microblog, 1 SMS, 2 email.
		List<Map<String,String>> filemenu = new ArrayList<Map<String,String>>();
		Map<String,String> m = new HashMap<String,String>();
		m.put("id", this.getResources().getString(R.string.share_to_mircoblog));
		filemenu.add(m);
		
		Map<String,String> m1 = new HashMap<String,String>();
		m1.put("id", this.getResources().getString(R.string.share_to_sms));
		filemenu.add(m1);
		
		Map<String,String> m2 = new HashMap<String,String>();
		m2.put("id", this.getResources().getString(R.string.share_to_email));
		filemenu.add(m2);
		
		SimpleAdapter adapter = new SimpleAdapter(context,
				filemenu, R.layout.sharepopupmenu, new String[]{"id"},
				new int[] { R.id.txtItem });
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This local url shadows the page field; the link is base?c=<converted
				// tab>&l=<converted label>&d=<sId>&a=<areaCode>, built at click time so it follows
				// the article that previous/next last selected.
				StringBuffer url = new StringBuffer(FavNewsReaderActivity.this.getString(R.string.shownews_url));
				url.append("?c=").append(StringUtil.codeConvert(tabwidget))
					.append("&l="+StringUtil.codeConvert(label))
					.append("&d="+sId)
					.append("&a=").append(areaCode);
				
				if(which == 0){
					Intent intent = new Intent(context,ShareToMicroblog.class);
					intent.putExtra("title", title);
					intent.putExtra("url", url.toString());
					FavNewsReaderActivity.this.startActivity(intent);
				}else if(which == 1){
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", "#天翼宝#发现好文章:<"+title+">"+url.toString());
					FavNewsReaderActivity.this.startActivity(intent);
					
				}else if(which == 2){
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
					emailIntent.setType("text/plain"); 
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, ""); 
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
										"#天翼宝#发现好文章:<"+title+">"); 
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, url.toString()); 
					startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
				}
			}
		};
		
		sharedBuilder = new AlertDialog.Builder(sharedView.getContext())
											.setTitle(R.string.share_window_title)
											.setNegativeButton(R.string.button_update_no, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface v, int arg1) {
													v.dismiss();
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
				// Only shows a notice; no database write happens here, since the article is
				// already a saved one.
				Toast.makeText(context, "文章已经收藏", Toast.LENGTH_LONG).show();
			}
		});
		
		goBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same teardown as the back key in onKeyDown.
				unRegListener();
				FavNewsReaderActivity.this.finish();
			}
		});
		
		prevBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// indexOf returns -1 when the current myid is not in the list, e.g. when the
				// extras had no "myid"; with ids [a, b, c] and current b, index 1 moves to a.
				int index = idLists.indexOf(sMyId);
				
				if(index!=-1 && index-1>=0){
					// sMyId and sId move before the request, so a failed fetch leaves the position
					// on the new entry while the old article stays on screen.
					sMyId = idLists.get(index-1);
					Map<String,String> map = mapList.get(sMyId);
					sId = map.get("news_id");
					
					params.put("tabWidget",map.get("tabWidget"));
					params.put("label", map.get("label"));
					params.put("id", sId);
					// On success the dialog is closed by onPageFinished after reloading; the two
					// failure paths below close it themselves.
					if(!progressBar.isShowing()){
						progressBar.show();
					}
					String json = HttpUtil.httpPost(httpUrl, params);
					
					try {
						JSONArray jsonArray = new JSONObject(json).getJSONArray("rows");
						if(jsonArray != null && jsonArray.length() >0){
							JSONObject obj = jsonArray.optJSONObject(0);
							title = obj.getString("article_title");
							text = obj.getString("article_text");
							from = obj.getString("article_from");
							date = obj.getString("article_date");
							setNewsBridge(webView, url);
							// Reloading the same bundled page makes its script read the fields
							// just set through the bridge.
							webView.loadUrl(url);
						}else{
							progressBar.dismiss();
							Toast.makeText(getApplicationContext(), "没有上一篇", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException je) {
						Log.d("tianyibao", "取详细数据出错："+je);
						je.printStackTrace();
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "没有上一篇", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "没有上一篇", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		nextBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = idLists.indexOf(sMyId);
				// The bound is the last index, e.g. with three ids an index of 2 has no next
				// entry.
				if(index!=-1 && index+1<=idLists.size()-1){
					sMyId = idLists.get(index+1);
					Map<String,String> map = mapList.get(sMyId);
					sId = map.get("news_id");
					
					params.put("id", sId);
					params.put("tabWidget",map.get("tabWidget"));
					params.put("label", map.get("label"));
					if(!progressBar.isShowing()){
						progressBar.show();
					}
					String json = HttpUtil.httpPost(httpUrl, params);
					
					try {
						JSONArray jsonArray = new JSONObject(json).getJSONArray("rows");
						if(jsonArray != null && jsonArray.length() >0){
							JSONObject obj = jsonArray.optJSONObject(0);
							title = obj.getString("article_title");
							text = obj.getString("article_text");
							from = obj.getString("article_from");
							date = obj.getString("article_date");
							setNewsBridge(webView, url);
							webView.loadUrl(url);
						}else{
							progressBar.dismiss();
							Toast.makeText(getApplicationContext(), "没有下一篇", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException je) {
						Log.d("tianyibao", "取详细数据出错："+je);
						je.printStackTrace();
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "没有下一篇", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "没有下一篇", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 用于在webview 里供 js 调用的内部类.
	 */
	class ShowNews {

		public String getTitle() {
			return title;
		}

		public String getSource() {
			return from;
		}

		public String getTime() {
			// Adds a fixed label before the date, so an empty date still yields the label alone.
			return "发布时间：" + date;
		}

		public String getBody() {
			return text;
		}

		public String getMoreBody() {
			return "";
		}

		public String getMore() {
			return "";
		}

		// 是否还有更多参考数据
		public int hasNext() {
			// getMore always returns "", so this always reports 0.
			return getMore().length() <= 0 ? 0 : 1;
		}

		public void tiggerFullScreen() {
		}

		public int getScreenHeight() {
			return height;
		}
	}
	
	class MyWebViewClient extends WebViewClient {
		private Activity myActivity = null;

		public MyWebViewClient(Activity activity) {
			myActivity = activity;
		}

		// 重载此函数，使页面在本view内打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			setNewsBridge(view, url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Checked first so back-to-back page starts do not show the dialog twice.
			if(!progressBar.isShowing()){
				progressBar.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressBar.isShowing()){
				progressBar.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Uses the stored activity rather than the application context for the notice.
			Toast.makeText(myActivity, "出错了！ ",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}
	
	@Override
	public void delete() {
		
	}
	
	public void queryFavArticleIds(){
		SQLiteDatabase db = null;
		try{
			db = NewsSQLiteOpenHelper.getInstance(getApplicationContext()).getWritableDatabase();
			// Every saved row is read; idLists keeps cursor order, and a repeated myid overwrites
			// its mapList entry while appearing twice in idLists, where indexOf finds only the
			// first copy.
			Cursor cursor = DBUtils.getCollect(getApplicationContext(), db, "");
			
			if(cursor != null && cursor.getCount() > 0){
				int newsIdIndex = cursor.getColumnIndex("news_id");
				int newsTypeIndex = cursor.getColumnIndex("news_type");
				int newsLabelIndex = cursor.getColumnIndex("label");
				int myidIndex = cursor.getColumnIndex("myid");
				
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					Log.d("=====",cursor.getString(newsIdIndex));
					Map<String,String> map = new HashMap<String,String>();
					map.put("news_id", cursor.getString(newsIdIndex));
					map.put("tabWidget", cursor.getString(newsTypeIndex));
					map.put("label", cursor.getString(newsLabelIndex));
					
					mapList.put(cursor.getString(myidIndex), map);
					idLists.add(cursor.getString(myidIndex));
					cursor.moveToNext();
				}
			}
			if(cursor != null){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally {
			// Runs on the exception path too, so the database is closed even when reading throws.
			if (db != null) {
				db.close();
			}
		}
	}
	
	@Override
	public void refresh() {
		// Reloading the bundled page makes the script read the bridge fields again, showing
		// whichever article is current.
		if (webView!=null){
			// 重新加载内容
			webView.reload();
		}
	}
	
	@Override
	public void userLogOff(){
		super.userLogOff();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// super.onKeyDown still runs after finish, so the default back handling also happens.
			unRegListener();
			this.finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		try{
			// findItem returns null when no DELETE item exists; the resulting exception is logged
			// and the menu is prepared as usual.
			menu.findItem(DELETE).setVisible(false);
		}catch(Exception e){
			Log.e("tianyibao", "隐藏按钮失败："+e);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
