/*
 * Shows one article in a WebView that loads a local HTML page, which reads the article's fields
 * through the ShowNews object registered as "news". onCreate reads the intent extras and fetches
 * the body with HttpUtil.httpPost, taking the first object of the "rows" array. It then binds the
 * views, sets up the WebView and wires the buttons; setImgViewEvent needs the views that
 * findViewById binds. The previous and next buttons repost the shared params with a navigation
 * flag and the current id, overwrite the fields and reload the page. Sharing builds a link from
 * the current fields, and collecting writes them to the local database.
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

public class NewsReaderActivity extends AbstractActivity {

	WebView webView = null;
	ImageView sharedView = null;
	ImageView collectView = null;
	ImageView goBackView = null;
	ImageView prevBut = null;
	ImageView nextBut = null;
	TextView titleView = null;
	AlertDialog.Builder sharedBuilder = null;
	ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressBar;
	Context context = null;
	
	String title = "";
	String date = "";
	String from = "";
	String text = "";
	String tabwidget = "";
	String label = "";
	String sId = "";
	/**
	 * Together with tabwidget, label and sId, forms both the request parameters and the query of
	 * the shared link.
	 */
	String areaCode = "";
	String isShowBut = "";
	String headerTitle = "";
	String httpUrl = "";
	
	//设置webView装载的网址,并加载js给定义的截取数据函数名称news
	String url = "file:///android_asset/shownews.html";
	
	/**
	 * Kept at 320 only when no extras arrive; otherwise it is replaced with the display's pixel
	 * height, which the page reads through getScreenHeight.
	 */
	int height = 320;
	/**
	 * Reused for every request, so the id and navigation_act set by the previous and next buttons
	 * stay in the map afterward.
	 */
	Map<String, String> params = new HashMap<String, String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newsreader_detail);
		context = this.getApplicationContext();
		
		getParametersData();
		findViewById();
		loadWebViewData();
		setImgViewEvent();
		
		titleView.setText(headerTitle);
		
		progressBar = new ProgressDialog(this);  
        progressBar.setMessage("请稍候..."); 
	}

	//获取页面传参数
	public void getParametersData() {
		Intent i = getIntent();
		Bundle bundle=i.getExtras();
		// Without extras nothing is fetched and every article field stays "".
		if (bundle != null) {			
			headerTitle = bundle.getString("header_lab");
			title = bundle.getString("title");
			date = bundle.getString("date");
			from = bundle.getString("from");
			tabwidget = bundle.getString("tabwidget");
			label = bundle.getString("label");
			sId = bundle.getString("id");
			areaCode = bundle.getString("area_code");
			isShowBut = bundle.getString("collect_but");
			
			//获取屏幕尺寸
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			height = dm.heightPixels;
			
			//设置参数
			params.put("tabWidget",   tabwidget);
			params.put("label",      label);			
			params.put("area_code",   areaCode);
			params.put("id",   sId);
			params.put("begin_index", "1");
			params.put("end_index",   "1");

			// The page width sent to the server is the display width minus 20 pixels; for example,
			// 480 becomes "460".
			params.put("widthPixels",   String.valueOf(width -20));
			
			
			//执行Post请求
			httpUrl = this.getString(R.string.http_url);			
			// Only the first row of the reply is used, and it replaces the date and from values
			// taken from the extras; the title stays as passed in.
			String json = HttpUtil.httpPost(httpUrl, params);
			try {
				JSONArray jsonArray =(new JSONObject(json)).getJSONArray("rows");
				
				if (jsonArray != null && jsonArray.length() > 0) {
					//显示到屏幕上
					JSONObject obj = jsonArray.optJSONObject(0);
					
					text = obj.getString("article_text");
					from = obj.getString("article_from");
					date = obj.getString("article_date");
					
				} else {				
					// When the reply has no rows, the body becomes a red message from
					// newsreader_err1, and a parse failure below uses newsreader_err2, so the page
					// always has something to show.
					text = "<font color=red>" + this.getString(R.string.newsreader_err1) + "</font>";
				}
			} catch(JSONException je) {
				Log.d("tianyibao", "取详细数据出错：" + je);
				je.printStackTrace();
				text = "<font color=red>" + this.getString(R.string.newsreader_err2) + "</font>";
			}
		}
		
	}	
	
	//绑定控件
	public void findViewById() {

	    webView = (WebView)this.findViewById(R.id.news_reader_detail);	    
	    sharedView = (ImageView)this.findViewById(R.id.news_share_id);
	    collectView = (ImageView)this.findViewById(R.id.news_collect_id);
	    goBackView = (ImageView)this.findViewById(R.id.news_goback_id);	    
	    prevBut = (ImageView)this.findViewById(R.id.privous_news);
	    nextBut = (ImageView)this.findViewById(R.id.next_news);
	    titleView = (TextView)this.findViewById(R.id.header_lab);
	    
	}
	
	/**
	 * 加载webView数据
	 */
	public void loadWebViewData() {
		//注册webView监听，使网页里的链接在当前webView中打开
		webView.setWebViewClient(new MyWebViewClient(this));
	    //获取webSettings
	    WebSettings webSettings = webView.getSettings();
	    //打开Java脚本支持	    
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSupportZoom(true);
	    //设置显示缩放图标
	    webSettings.setBuiltInZoomControls(true);
	    // Low density maps to CLOSE and high density to FAR; any other density keeps the MEDIUM
	    // default set on the next line.
	    int screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (screenDensity){
	        case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
	        case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        //按屏幕密度设置默认缩放
        webSettings.setDefaultZoom(zoomDensity);
        //WebView加入js交互,名字为news,js页面使用来截取数据
        //window.news.getTitle()
        // window.news.getSource()
        webView.addJavascriptInterface(new ShowNews(), "news");
        //按比例缩放
        webView.setInitialScale(90);
	    //打开网页设置
	    webView.loadUrl(url);
	}
	
	/**
	 * 重新装载文章页面，并恢复js交互接口
	 */
	private void showArticlePage() {
		// Re-registers the interface, because following an outside link removes it. Reloading the
		// page then makes it read the updated fields. The progress dialog shown by the button is
		// closed by onPageFinished.
		webView.addJavascriptInterface(new ShowNews(), "news");
		webView.loadUrl(url);
	}
	
	/**
	 * 设置图片事件
	 */
	public void setImgViewEvent() {
	    //设置分享弹出的菜单

	    List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
		// The order of these three entries sets the which index the listener gets: 0 is microblog,
		// 1 is SMS and 2 is email.
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", this.getResources().getString(R.string.share_to_mircoblog));
		filemenu.add(m);
		
		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("id", this.getResources().getString(R.string.share_to_sms));
		filemenu.add(m1);
		
		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("id", this.getResources().getString(R.string.share_to_email));
		filemenu.add(m2);
		
		SimpleAdapter adapter = new SimpleAdapter(this.context,filemenu,
				R.layout.sharepopupmenu,	new String[] {"id"},new int[] {R.id.txtItem });  
	    
		DialogInterface.OnClickListener listener 
					= new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//终端名称站点ID 版块ID 文章名称
								StringBuffer url = new StringBuffer(getString(R.string.shownews_url));

								// Built when clicked, so it reflects the article currently shown
								// after any previous or next move. For example, sId "12" and
								// areaCode "A" end the link with "&d=12&a=A", after the converted
								// tabwidget and label.
								url.append("?c=").append(StringUtil.codeConvert(tabwidget))
									.append("&l=" + StringUtil.codeConvert(label))
									.append("&d=" +  sId)
									.append("&a=").append(areaCode);
								if (which == 0) {
									//调用分享微博 
									Intent intent = new Intent(context,ShareToMicroblog.class);
									intent.putExtra("title", title);
									intent.putExtra("url", url.toString());
									startActivity(intent);
								} else if (which == 1){
									//调用短信
									Intent intent  = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
									intent.putExtra("sms_body", "#天翼宝#发现好文章:<" + title + ">" + url.toString());
									startActivity(intent);
								} else if (which == 2) {
									//邮件
									Intent emailIntent = new Intent(Intent.ACTION_SEND);  
							        emailIntent.setType("text/plain"); 
								    //邮件接收者的邮件地址  
								    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");  								    
								    emailIntent.putExtra(Intent.EXTRA_SUBJECT,  "#天翼宝#发现好文章:<" + title + ">");  
								    emailIntent.putExtra(Intent.EXTRA_TEXT, url.toString());
								    startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));  
								  
								}   
							}
						};
		
		this.sharedBuilder = new AlertDialog.Builder(this.sharedView.getContext())
            .setTitle(R.string.share_window_title).setNegativeButton(
                            R.string.button_update_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface v, int arg1) {
                                    v.dismiss();
                                }
                            }).setAdapter(adapter, listener);		    

		//设置图片事件
		sharedView.setOnClickListener(
			new ImageView.OnClickListener(){
		    		public void onClick(View v){
				    	sharedBuilder.show();
				    }
		});
		//收藏夹
		collectView.setOnClickListener(
			new ImageView.OnClickListener(){
		    		public void onClick(View v){
		    			//获取数据库	
						SQLiteDatabase  db = NewsSQLiteOpenHelper.getInstance(context).
											getWritableDatabase();
						// Stores the fields of the article currently shown, so after previous or
						// next it saves the new sId and title.
						DBUtils.insertCollect(db, sId, 
									title, tabwidget, label, areaCode);
			    		Toast.makeText(context, "添加收藏成功", Toast.LENGTH_LONG).show();
				}
		});
		//返回
		goBackView.setOnClickListener(
				new ImageView.OnClickListener(){
		    		public void onClick(View v){
		    			unRegListener();
		    			finish();
					}
			});
		//前一篇文章
		prevBut.setOnClickListener(new ImageView.OnClickListener(){
	    		public void onClick(View v){
	    			//处理前一篇事件
	    			params.put("navigation_act", "0");
	    			params.put("id",sId);
	    			if (!progressBar.isShowing()) {
       				 progressBar.show();
					}
					
					String json = HttpUtil.httpPost(httpUrl, params);
					//显示到屏幕上
					try {
						JSONArray jsonArray =(new JSONObject(json)).getJSONArray("rows");
						
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject obj = jsonArray.optJSONObject(0);
							title = obj.getString("article_title");
							text = obj.getString("article_text");
							from = obj.getString("article_from");
							date = obj.getString("article_date");
							// Replacing sId means a second tap moves one more article further from
							// this one.
							sId = obj.getString("id");
							showArticlePage();
						} else {	
							// On no result or a parse error the dialog is closed here, because no
							// page load will follow to close it.
							progressBar.dismiss();
							Toast.makeText(getApplicationContext(), "没有上一篇", Toast.LENGTH_SHORT).show();
						}
					} catch(JSONException je) {
						Log.d("tianyibao", "取详细数据出错：" + je);
						je.printStackTrace();
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "没有上一篇", Toast.LENGTH_SHORT).show();
					}				
			}
		});
		
	
		//后一篇文章
		nextBut.setOnClickListener(new ImageView.OnClickListener(){
	    		public void onClick(View v){
	    			//处理后一篇事件
	    			params.put("navigation_act", "1");
	    			params.put("id",sId);
	    			
	    			if (!progressBar.isShowing()) {
       			 		progressBar.show();
       			 	}
					
					String json = HttpUtil.httpPost(httpUrl, params);
					
					//显示到屏幕上
					try {
						JSONArray jsonArray =(new JSONObject(json)).getJSONArray("rows");
						
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject obj = jsonArray.optJSONObject(0);
							title = obj.getString("article_title");
							text = obj.getString("article_text");
							from = obj.getString("article_from");
							date = obj.getString("article_date");
							sId = obj.getString("id");
							showArticlePage();
						} else {
							progressBar.dismiss();
							Toast.makeText(getApplicationContext(), "没有下一篇", Toast.LENGTH_SHORT).show();
						}
					} catch(JSONException je) {
						Log.d("tianyibao", "取详细数据出错：" + je);
						je.printStackTrace();
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "没有下一篇", Toast.LENGTH_SHORT).show();
					}
			}
		});
        

	}	
	
	/**
	 * 定义供与js交互的类，以及它的所有函数，
	 * 函数名与调用时的名称要一样
	 */
	class ShowNews {
        public String getTitle() {
            return title;
        }
        
        public String getSource() {
            return from;
        }
        
        public String getTime() {
            return "发布时间：" + date;
        }
        
        public String getBody() {
            return text;
        }
        
        public String getMoreBody(){
        	return "";
        }
        public String getMore() {
        	return "";
        }
        
        /**
         * getMore always returns "", so this always returns 0.
         */
        public int hasNext() {
        	String more = getMore();
        	if (more.length() <= 0) {
        		return 0;
        	}
        	return 1;
        }
        
        //激活全屏方法
        public void tiggerFullScreen() {
        }
        public int getScreenHeight() {
        	return  height;
        }
        
    }
	
	/**
	 * 自定义WebViewClient
	 */
	class MyWebViewClient  extends WebViewClient {
		
        private Activity  							myActivity = null;
        
        public MyWebViewClient(Activity activity){
        	myActivity = activity;
        }
        
        //重写webView不弹出浏览器
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            //重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边不会弹出系统自带的浏览器
            //js交互接口只提供给本地的文章页面
            if (url != null && url.equals(NewsReaderActivity.this.url)) {
            	view.addJavascriptInterface(new ShowNews(), "news");
            } else {
            	view.removeJavascriptInterface("news");
            }
            view.loadUrl(url);
            return true;
        }
        //自定义增加开始装载时监听事件
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
            // Pairs with onPageFinished: the dialog appears for every page load, including the
            // reloads started by the previous and next buttons.
            if (!progressBar.isShowing()) {
          		 progressBar.show();
            }
        }
        //自定义增加装载完成监听事件
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	if (progressBar.isShowing()) {
            	progressBar.dismiss();
       		}
        }
        //接收网络请求错误的方法：
        public void onReceivedError(WebView view, int errorCode, 
        		String description, String failingUrl) {	   
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		Toast.makeText(myActivity, "出错了！ ", Toast.LENGTH_SHORT).show();
        }
        //自定义增加装载过程中监听事件
        public void onLoadResource(WebView view, String url) {
           super.onLoadResource(view, url);
        }
              
	}
	
	/**
	 * 方法:刷新网页
	 */
	public void refresh() {
		if (this.webView != null) {
			webView.reload();
		}
	}
	
	public void userLogOff() {
		super.userLogOff();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		unRegListener();
    		finish();
    	} 
        return super.onKeyDown(keyCode, keyEvent);
    }
	
	public boolean onPrepareOptionsMenu(Menu menu) {
    	try { 
	    	//隐藏取消收藏菜单项
	    	menu.findItem(DELETE).setVisible(false);
    	}  catch (Exception e){
    		Log.e("tianyibao","隐藏按钮失败：" + e);
    	}
		// Only hides DELETE and leaves the rest of the menu setup and the return value to the
		// parent class.
		return super.onPrepareOptionsMenu(menu);
    }
	
	public void delete() {}
	
}
