/*
 * Shows an app-download screen: a list of apps fetched page by page from the server, an
 * auto-scrolling advert gallery above it, and five tab labels that choose which app list to load.
 * onCreate binds the views and builds one ArticleIdentifBean per tab key. It then starts three
 * threads: BackTask fetches adverts, BackTaskThread fetches the list and AutoScrollGallery
 * advances the gallery. Worker threads change no views; they send what-codes to the Handler h,
 * which swaps data into the adapters and toggles visibility on the UI thread. Paging state lives
 * in the current tab's PageBoundBean, which the prev and next buttons move and checkBoundButton
 * reads back after each load.
 */
package com.obmerex.tianyibao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.AdvertImageAdapter;
import com.obmerex.tianyibao.adapter.ListViewSimpleAdapter;
import com.obmerex.tianyibao.http.GetData;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.http.UserTrackRecord;
import com.obmerex.tianyibao.util.ArticleIdentifBean;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.PageBoundBean;
import com.obmerex.tianyibao.util.PictUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides refresh and delete from AbstractActivity; refresh reloads the current list page and
 * delete does nothing.
 */
public class AppsDownloadActivity extends AbstractActivity {
	

	/**
	 * Message what-codes for h: AGO shows the loading bar, OVER installs a fetched page, ADVERT
	 * fills the gallery and GALLERY scrolls it to msg.arg1.
	 */
	private static final int HANDLER_AGO = 0;
	private static final int HANDLER_OVER = 1;
	private static final int HANDLER_ADVERT = 2;
	private static final int HANDLER_GALLERY = 4;
	
	
	private LinearLayout loadingbar = null;
	
	/**
	 * Shared by the list and advert threads for their server queries.
	 */
	private GetData queryData = new GetData();
	
	private Gallery gallery = null;
	
	/**
	 * Number of advert images, set by the HANDLER_ADVERT case on the UI thread and read by
	 * AutoScrollGallery for its wrap-around; it stays 0 until adverts arrive.
	 */
	private int gallery_count = 0;
	private int gallery_cur_index = 0;//定义广告的当前位置
	
	/**
	 * Loop flag of AutoScrollGallery; onDestroy clears it, so the thread exits after its current
	 * 2-second sleep.
	 */
	private boolean isalive = true; 		
	
	private int screenWidth = 240;
	private int screenHeight = 320;
	private int galleryHeight = 120;//根据屏幕分辨率动态调整（480X800，参考px为480X120）
	private int galleryWidth = 480;//根据屏幕分辨率动态调整（参考px为480）
	private int govGalleryWidth = 200;//根据屏幕分辨率动态调整（参考px为200）
	private int govGalleryHeight = 130;
	/**
	 * Sent as the screenMetric parameter of the advert query: "600" when the screen is at least
	 * 600 px wide, otherwise "480".
	 */
	private String screenMetrics = "480";
	
	private AutoScrollGallery gal = new AutoScrollGallery();
	
	/**
	 * Key for every mapArticle lookup; nothing in this class reassigns it, so all paging and
	 * labels go through the tab_appdown bean.
	 */
	private String currentTabWidget = "tab_appdown";
	/**
	 * One ArticleIdentifBean per tab key, holding the tab name, the selected label and the
	 * PageBoundBean that paging reads and writes.
	 */
	private Map<String, ArticleIdentifBean> mapArticle = new HashMap<String, ArticleIdentifBean>();
	
	private String userName = "";
	private String email = "";
	private String userPassword = "";
	
	private FrameLayout frameLayout = null;

	private TextView appIdView = null;
	private TextView newestIdView = null;
	private TextView sortIdView = null;
	private TextView recommendIdView = null;
	private TextView moreIdView = null;
	
	private ImageView appImgView = null;
	private ImageView newestImgView = null;
	private ImageView sortImgView = null;
	private ImageView recommendImgView = null;
	private ImageView moreImgView = null;
	
	private ListView appListView = null;
	private SimpleAdapter appAdapter = null;
	
	/**
	 * appList is the list the adapter was built on and must be changed in place; myList is the
	 * latest page from the worker thread, which the HANDLER_OVER case copies into appList.
	 */
	private List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Advert rows from queryAdverts, holding the values for setResIds, setImgIds and setImgUrl in
	 * that order, each indexed by gallery position.
	 */
	private String[][] advAppArr = null;
	
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

	private LinearLayout loadingLayout_app = null;
	private Button nextBut_app = null;
	private Button prevBut_app = null;
	private Button pageBut_app = null;
	
	private AdvertImageAdapter adv = null;
	
	private Handler h = null;
	
	private WebView webView = null;
	
	ColorStateList cslBlack = null;
	ColorStateList cslWhite = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.appdownload_market);
		
		findViewsById();
		
		Bundle bundle = getIntent().getExtras();				
		if( bundle != null ){
			// The login email and password come from the starting intent. userName is the part
			// before the last '@', so "user@host" gives "user"; an address that starts with '@' or
			// has none leaves userName empty.
			email = bundle.getString("loginUsername");
			userPassword = bundle.getString("loginPassword");
			
			if( email != null ){
				int i = email.lastIndexOf("@");
				if( i > 0 ){
					userName = email.substring(0, i);
				}
			}
		}
		
		cslBlack = getResources().getColorStateList(R.color.black);
    	cslWhite = getResources().getColorStateList(R.color.white);
		
		// Created before any worker thread starts, since every thread posts to it; all view
		// changes go through here on the UI thread.
		h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
				case HANDLER_AGO:
					frameLayout.setVisibility(View.GONE);
					loadingbar.setVisibility(View.VISIBLE);
				
					break;
				case HANDLER_OVER:
					// Read before the list is shown so checkBoundButton can restore the paging
					// buttons from the bean the worker just updated.
					ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                	
					loadingbar.setVisibility(View.GONE);
				
					// Copying instead of reassigning keeps appAdapter bound to the same list
					// object; a null myList from a failed query leaves the list empty.
					appList.clear();
					if( myList != null ){
						appList.addAll(myList);
					}
					
					appAdapter.notifyDataSetChanged();
					// Scrolls back to the first row so a new page starts at the top.
					appListView.setSelectionAfterHeaderView();
					
					frameLayout.setVisibility(View.VISIBLE);
					
					// The page-number button shows only when the page has rows.
					if( appList != null && appList.size() > 0 ){
						pageBut_app.setVisibility(View.VISIBLE);
					}else{
						pageBut_app.setVisibility(View.GONE);						
					}
                	checkBoundButton(ident.getBean(), ident.getBean().getCurrTotal());
                	
					break;  
				case HANDLER_ADVERT:
					if( currentTabWidget.equals("tab_appdown") ){
						// With fewer than three rows there is no complete advert data, so the
						// gallery is hidden instead of being bound to missing arrays.
						if( advAppArr == null || advAppArr.length<3 ){
							gallery.setVisibility(View.GONE);
						}else{
							Log.d("tianyibao->应用广告","new");
						
							gallery.setVisibility(View.VISIBLE);
						
							adv.setResIds(advAppArr[0]);
							adv.setImgIds(advAppArr[1]);
							adv.setImgUrl(advAppArr[2]);
							adv.setWidth(galleryWidth);
							adv.setHeight(galleryHeight);
							adv.setAddFrame(false);
							gallery.setAdapter(adv);
							gallery_count = adv.getCount();//返回此适配器中的数据项数
							// Resetting the index lets AutoScrollGallery restart from the first
							// image of the new set.
							gallery_cur_index = 0;
							gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
						}
					}
							
					break;
				case HANDLER_GALLERY:
					// Selects the image at msg.arg1 sent by AutoScrollGallery, except on the
					// tab_government tab.
					if( !currentTabWidget.equals("tab_government") ){
						gallery.setSelection(msg.arg1);
					}
					
					break;
				default:
					break;
				}; 
            }   
        };
        
        // Gallery size follows the real screen. The advert gallery spans the full width, and below
        // 480 px the heights and the government-gallery width are recomputed by PictUtil against
        // reference widths of 480 (height 800 for govGalleryHeight).
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        galleryWidth = screenWidth;
        if( screenWidth >= 480 ){
        	galleryHeight = 120;
        }else{
        	galleryHeight = PictUtil.computePicHeightSize(galleryHeight, screenWidth, 480);
        	govGalleryHeight = PictUtil.computePicHeightSize(govGalleryHeight, screenHeight, 800);
        	govGalleryWidth = PictUtil.computePicHeightSize(govGalleryWidth, screenWidth, 480);
        }
        if( screenWidth >= 600 ){
        	screenMetrics = "600";
        }else{
        	screenMetrics = "480";        	
        }
		
		if (userName != null && !userName.equals("")) {
			new StringBuffer(getString(R.string.welcome)).append(" ").append(
					userName).append(" ").append(
					getString(R.string.hello));
		} else {
			new StringBuffer(getString(R.string.welcome)).append(" ").append(
					getString(R.string.hello));
		}
		
		// Registers a bean for each tab key. Only tab_appdown gets its widget name and its
		// starting label, tab_appdown_app, which the first list query and the user-track record
		// use.
		ArticleIdentifBean atibGovern = new ArticleIdentifBean();
		mapArticle.put("tab_government", atibGovern);
		
		ArticleIdentifBean atibSelects = new ArticleIdentifBean();
		mapArticle.put("tab_selects", atibSelects);
		
		ArticleIdentifBean atibLivelihood = new ArticleIdentifBean();
		mapArticle.put("tab_livelihood", atibLivelihood);
		
		ArticleIdentifBean atibFinance = new ArticleIdentifBean();
		mapArticle.put("tab_finance", atibFinance);

		ArticleIdentifBean atibAppdown = new ArticleIdentifBean();
		mapArticle.put("tab_appdown", atibAppdown);
		atibAppdown.setCurrTabWidget("tab_appdown");
		atibAppdown.setCurrLabel("tab_appdown_app");		

		ArticleIdentifBean atibGroupPurchase = new ArticleIdentifBean();
		mapArticle.put("tab_grouppurchase", atibGroupPurchase);
		
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		listViewFooterBut();
		appAdapter = appDownAdapters(appList);
		appListView.setAdapter(appAdapter);
		
		// Must exist before BackTask runs, because the HANDLER_ADVERT case configures it.
		adv = new AdvertImageAdapter(getApplicationContext());
		
		if( h != null ){
			// The loading bar shows at once, before the list thread's first message arrives.
			loadingbar.setVisibility(View.VISIBLE);
		
			new BackTask(currentTabWidget).start();
			// The list fetch runs on its own thread too; its handler messages update the screen.
			new BackTaskThread(currentTabWidget).start();
			
			gal.start();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();						
		
		// Stops the AutoScrollGallery loop; list and advert threads already running still post to
		// h.
		isalive = false;
	}
	
	/**
	 * Binds the five tab labels and their slide-bar indicators; each label gets its own touch
	 * listener, which tells them apart by view id.
	 */
	private void findViewsById() {
		gallery = (Gallery) findViewById(R.id.gallery);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		
		frameLayout = (FrameLayout) findViewById(R.id.appDownLoad_id);
		
		appIdView = (TextView) findViewById(R.id.appDown_tab1_id);
		newestIdView = (TextView) findViewById(R.id.appDown_tab2_id);
		sortIdView = (TextView) findViewById(R.id.appDown_tab3_id);
		recommendIdView = (TextView) findViewById(R.id.appDown_tab4_id);
		moreIdView = (TextView) findViewById(R.id.appDown_tab5_id);
		
		appImgView = (ImageView) findViewById(R.id.appDown_tab1_slide_bar);
		newestImgView = (ImageView) findViewById(R.id.appDown_tab2_slide_bar);
		sortImgView = (ImageView) findViewById(R.id.appDown_tab3_slide_bar);
		recommendImgView = (ImageView) findViewById(R.id.appDown_tab4_slide_bar);
		moreImgView = (ImageView) findViewById(R.id.appDown_tab5_slide_bar);
		
		appIdView.setOnTouchListener(new AppDownTextViewTouchEvent());
		newestIdView.setOnTouchListener(new AppDownTextViewTouchEvent());
		sortIdView.setOnTouchListener(new AppDownTextViewTouchEvent());
		recommendIdView.setOnTouchListener(new AppDownTextViewTouchEvent());
		moreIdView.setOnTouchListener(new AppDownTextViewTouchEvent());
		
		appListView = (ListView) findViewById(R.id.appDown_list);
		// Taps on list rows go to the download confirmation for the tab_appdown list.
		appListView.setOnItemClickListener(new ItemClickListener("tab_appdown"));
	}
	
	// 根据结束索引计算页码（每页20条）
	private int getPage(int endIndex) {
		// Turns the one-past-last end index into a page number, rounding a partial page up. With a
		// page size of 20, end 21 gives 20/20 = 1, end 41 gives 2, and end 30 gives 29/20 + 1 = 2.
		return ((endIndex - 1) % Constant.PAGE_NUMBER == 0) ? ((endIndex - 1) / Constant.PAGE_NUMBER)
				: ((endIndex - 1) / Constant.PAGE_NUMBER + 1);
	}
	
	/**
	 * Builds the list footer: prev, page-number and next buttons in a centred row. Prev and next
	 * start hidden until checkBoundButton decides after the first load; the page button is
	 * disabled and only displays the page.
	 */
	private void listViewFooterBut() {
		LinearLayout layout_app = new LinearLayout(this);
		layout_app.setOrientation(LinearLayout.HORIZONTAL);
		prevBut_app = new Button(this);
		prevBut_app.setText(R.string.prev_page);
		prevBut_app.setGravity(Gravity.CENTER);
		prevBut_app.setVisibility(View.GONE);
		
		nextBut_app = new Button(this);
		nextBut_app.setText(R.string.next_page);
		nextBut_app.setGravity(Gravity.CENTER);
		nextBut_app.setVisibility(View.GONE);
		
		pageBut_app = new Button(this);
		pageBut_app.setText("第1页");
		pageBut_app.setEnabled(false);
		layout_app.addView(prevBut_app, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout_app.addView(pageBut_app, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout_app.addView(nextBut_app, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout_app.setGravity(Gravity.CENTER);
		loadingLayout_app = new LinearLayout(this);
		loadingLayout_app.addView(layout_app, WClayoutParams);
		loadingLayout_app.setGravity(Gravity.CENTER);
		prevBut_app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArticleIdentifBean ident = mapArticle.get(currentTabWidget);				
				PageBoundBean bean = ident.getBean();				

				// Moves the window back one page, never below index 1. With page size 20, begin 41
				// end 61 becomes begin 21 end 41, and begin 21 end 41 becomes begin 1 end 21. If
				// end would fall below begin, it is reset to one page past 1.
				bean.setBeginIndex(((bean.getBeginIndex() - Constant.PAGE_NUMBER) >= 1) ? (bean.getBeginIndex() - Constant.PAGE_NUMBER) : 1);
				bean.setEndIndex((bean.getEndIndex() - Constant.PAGE_NUMBER) < bean.getBeginIndex() ? (Constant.PAGE_NUMBER + 1) : (bean.getEndIndex() - Constant.PAGE_NUMBER));
				
				// The button shows the loading text and stays disabled until HANDLER_OVER calls
				// checkBoundButton, so further taps cannot start more fetches meanwhile.
				prevBut_app.setText(R.string.loading);
		    	prevBut_app.setEnabled(false);
		    	
		    	new BackTaskThread(currentTabWidget).start();	
			}
		});
		
		nextBut_app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
				PageBoundBean bean = ident.getBean();				
				
				// Shifts both ends forward by one page with no upper bound; checkBoundButton has
				// already decided that another page exists by showing this button.
				bean.setBeginIndex((bean.getBeginIndex() + Constant.PAGE_NUMBER));
				bean.setEndIndex((bean.getEndIndex() + Constant.PAGE_NUMBER));
				
				nextBut_app.setText(R.string.loading);
		    	nextBut_app.setEnabled(false);
		    	
		    	new BackTaskThread(currentTabWidget).start();		
			}
		});
		
		// Not selectable, so taps on the footer do not reach ItemClickListener.
		appListView.addFooterView(loadingLayout_app, null, false);
	}
	
	/**
	 * Maps each row key, in order, to a view of app_down_list. Images are sized 160x100 on screens
	 * at least 480 px wide; otherwise ListViewSimpleAdapter keeps its own size.
	 */
	public SimpleAdapter appDownAdapters(List<Map<String, Object>> listData) {		
		ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, listData,//数据源
				R.layout.app_down_list,//ListItem的XML实现
				//动态数组与ListItem对应的子项
				new String[] { "app_img", "app_title", "app_download","appraise_pos1","appraise_pos2","appraise_pos3","appraise_pos4","appraise_pos5" }, 
				//ListItem中对应的控件ID
				new int[] { R.id.appdown_list_img, R.id.appdown_list_title,R.id.appdown_list_click,R.id.appraise_pos1,R.id.appraise_pos2,R.id.appraise_pos3,R.id.appraise_pos4,R.id.appraise_pos5});		
	
		if( screenWidth >= 480 ){
			adapter.setWidth(160);
			adapter.setHeight(100);
		}
		
		return adapter;
	}

	/**
	 * Runs on a BackTaskThread. It queries the current tab bean's page, stores the untrimmed row
	 * count as currTotal, then keeps only the first PAGE_NUMBER rows. With page size 20 and 21
	 * rows returned, currTotal is 21, 20 rows are shown and checkBoundButton shows next. Returns
	 * null when the query does.
	 */
	public List<Map<String, Object>> getAppsData() {
		List<Map<String, Object>> list = null;
		
		ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
	
		list = queryData.queryData(ident, getString(R.string.http_url));
		
		ident.getBean().setCurrTotal((list==null) ? 0 : list.size());
		
		if( list != null && list.size() > Constant.PAGE_NUMBER ){
			// Copied into a new ArrayList because subList is only a view of the full result.
			list = new ArrayList<Map<String, Object>>(list.subList(0, Constant.PAGE_NUMBER));
		}
		
		return list;
	}
	
	/**
	 * Posts a statistics hit off the UI thread. Its arguments, in order, are tab name, item id and
	 * server URL; the response is ignored.
	 */
	class UpdateStatisTask extends AsyncTask<String, Integer, String> {
		private String tabWidget = "";
		private String sId = "";
		
		private String url = "";

		protected String doInBackground(String... args) {
			tabWidget = args[0];
			sId = args[1];
			
			url = args[2];

			Map<String, String> params = new HashMap<String, String>();
			params.put("actType", "statistics");
			params.put("tabWidget", tabWidget);
			params.put("id", sId);

			HttpUtil.httpPost(url, params);

			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Called from HANDLER_OVER after each load. Restores the text and enabled state that the prev
	 * and next clicks changed, and hides prev on the first page (begin index 1). Next shows only
	 * when the untrimmed total exceeds one page, and the page label comes from the end index
	 * through getPage.
	 */
	public void checkBoundButton(PageBoundBean bean, int currTotal) {		
		prevBut_app.setText(R.string.prev_page);
    	nextBut_app.setText(R.string.next_page);
		prevBut_app.setEnabled(true);
		nextBut_app.setEnabled(true);
		
		if( bean.getBeginIndex() == 1 ){
			prevBut_app.setVisibility(View.GONE);
		}else{
			prevBut_app.setVisibility(View.VISIBLE);
		}

		if ( (currTotal > Constant.PAGE_NUMBER)) {
			nextBut_app.setVisibility(View.VISIBLE);
		} else {
			nextBut_app.setVisibility(View.GONE);
		}
		pageBut_app.setText("第" + getPage(bean.getEndIndex()) + "页");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls unRegListener and finishes; every key returns false, so no key event is
		// reported as handled.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			unRegListener();
			
			finish();
		}
		return false;
	}
	
	/**
	 * Posts the current advert index every 2 seconds until isalive is cleared. The index wraps by
	 * gallery_count, so with 3 images it goes 0, 1, 2, 0; before adverts load the count is 0 and
	 * the index stays 0.
	 */
	class AutoScrollGallery extends Thread{
		@Override
		public void run() {						
			while( isalive ){
				if( gallery_count == 0 ){
					gallery_cur_index = 0;
				}else{
					gallery_cur_index = gallery_cur_index % gallery_count;
				}
				
				Message msg = h.obtainMessage(HANDLER_GALLERY,gallery_cur_index,0);

				h.sendMessage(msg);
				
				try {
					Thread.sleep(2000);//2seconds
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				gallery_cur_index = gallery_cur_index + 1;
			}
		}
	}
	
	/**
	 * listViewType names the list the taps belong to, and only tab_appdown is handled. appId and
	 * appDownLoadUrl are fields read when the dialog's OK is pressed, so they hold the last tapped
	 * row.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		private String listViewType = "";
		String appId = "";
		String appDownLoadUrl = "";
		
		ItemClickListener(String listViewType) {
			this.listViewType = listViewType;
		}
		
		public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
			ArticleIdentifBean atib = mapArticle.get(currentTabWidget);
			
			if( listViewType.equals("tab_appdown") ){
				@SuppressWarnings("unchecked") 
				HashMap<String, Object> hmap = (HashMap<String, Object>) appListView.getItemAtPosition(index);
				appId = (String) hmap.get("id");
				appDownLoadUrl = (String) hmap.get("softwareurl");
				
				String appTitle = (String) hmap.get("app_title");
				
				new AlertDialog.Builder(AppsDownloadActivity.this)
				.setTitle("应用下载")
				.setMessage("您确认要下载:\n"+appTitle+" ?")
				.setNegativeButton(R.string.button_update_no,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
				.setPositiveButton(R.string.button_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													try{
														Uri uri = Uri.parse(appDownLoadUrl);
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														// Names the stock browser activity where the device has
														// it, else any browser takes the link. If it cannot be
														// started, the catch below shows a toast instead.
														intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
														if (getPackageManager().resolveActivity(intent, 0) == null) intent.setComponent(null);
														
														startActivity(intent);
														
														// Sent only after startActivity returns, so opens
														// that throw are not counted.
														new UpdateStatisTask().execute("tab_appdown",appId,getString(R.string.http_url));
													}catch(Exception e){
														Log.d("tianyibao","打开下载应用失败["+appDownLoadUrl+"],err="+e);
														
														Toast.makeText(AppsDownloadActivity.this, "应用下载失败", Toast.LENGTH_LONG).show();
													}
													
													dialog.dismiss();
												}
											}).show();
			}
		}
	  }
	
	/**
	 * Loads one list page: it shows the loading bar, queries through getAppsData, then hands the
	 * rows to the UI thread. myList is assigned before HANDLER_OVER is sent, so the handler reads
	 * the new page.
	 */
	class BackTaskThread extends Thread{
    	private String tabWidget = "";
    	
    	BackTaskThread(String tw){
    		tabWidget = tw;
    	}
    	
    	@Override
		public void run() {
    		h.sendEmptyMessage(HANDLER_AGO);
    		
			myList = getAppsData();
					
			h.sendEmptyMessage(HANDLER_OVER);
		}
    }
    
	/**
	 * Fetches adverts only while advAppArr is null or empty; otherwise the earlier result is
	 * reused. HANDLER_ADVERT is sent even when the query fails, so the handler can hide the
	 * gallery.
	 */
	class BackTask extends Thread{
    	private String tabWidget = "";
    	
    	BackTask(String tw){
    		tabWidget = tw;
    	}
    	
    	@Override
		public void run() {
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("tabWidget", tabWidget);
    		params.put("screenMetric", screenMetrics);
    		
			if( tabWidget.equals("tab_appdown") ){
				if( advAppArr == null || advAppArr.length<1 ){
					advAppArr = queryData.queryAdverts(getString(R.string.http_url),params);					
				}
			}

			h.sendEmptyMessage(HANDLER_ADVERT);
		}
    }
	
	/**
	 * Opens the tapped advert's URL in ExternalWebPageActivity as web_url and posts a tab_advert
	 * statistics hit with that image's id.
	 */
	class GalleryItemClickListener implements AdapterView.OnItemClickListener{
		private AdvertImageAdapter adv = null;
		
		public GalleryItemClickListener(AdvertImageAdapter adv){
			this.adv = adv;
		}
		
		public void onItemClick(AdapterView parent, View v, int position, long id) {			
			String url = adv.getImgUrl(position);
			
			Intent intent = new Intent(AppsDownloadActivity.this,ExternalWebPageActivity.class);
			intent.putExtra("web_url", url);
			startActivity(intent);
	
			new UpdateStatisTask().execute("tab_advert",adv.getImgId(position),getString(R.string.http_url));
		}	
	}
	
	@Override
	public void refresh() {
		new BackTaskThread(currentTabWidget).start();
	}
	
	/**
	 * Shared by all five tab labels. It sets the bean's label to the touched tab, shows only that
	 * tab's slide bar and colours that label black and the rest white. It then reloads the list
	 * and records the visit; returning false leaves the touch unconsumed.
	 */
	class AppDownTextViewTouchEvent implements View.OnTouchListener{

		public boolean onTouch(View v, MotionEvent event) {
			int iView = v.getId();
			
			ArticleIdentifBean atib = mapArticle.get(currentTabWidget);
			
			if( iView == R.id.appDown_tab1_id ){
				atib.setCurrLabel("tab_appdown_app");
				
				appImgView.setVisibility(View.VISIBLE);
				newestImgView.setVisibility(View.GONE);
				sortImgView.setVisibility(View.GONE);
				recommendImgView.setVisibility(View.GONE);
				moreImgView.setVisibility(View.GONE);
				
				appIdView.setTextColor(cslBlack);
				newestIdView.setTextColor(cslWhite);
				sortIdView.setTextColor(cslWhite);
				recommendIdView.setTextColor(cslWhite);
				moreIdView.setTextColor(cslWhite);
			}else if( iView == R.id.appDown_tab2_id ){				
				atib.setCurrLabel("tab_appdown_newest");
				
				appImgView.setVisibility(View.GONE);
				newestImgView.setVisibility(View.VISIBLE);
				sortImgView.setVisibility(View.GONE);
				recommendImgView.setVisibility(View.GONE);
				moreImgView.setVisibility(View.GONE);
				
				appIdView.setTextColor(cslWhite);
				newestIdView.setTextColor(cslBlack);
				sortIdView.setTextColor(cslWhite);
				recommendIdView.setTextColor(cslWhite);
				moreIdView.setTextColor(cslWhite);
			}else if( iView == R.id.appDown_tab3_id ){				
				atib.setCurrLabel("tab_appdown_sort");
				
				appImgView.setVisibility(View.GONE);
				newestImgView.setVisibility(View.GONE);
				sortImgView.setVisibility(View.VISIBLE);
				recommendImgView.setVisibility(View.GONE);
				moreImgView.setVisibility(View.GONE);
				
				appIdView.setTextColor(cslWhite);
				newestIdView.setTextColor(cslWhite);
				sortIdView.setTextColor(cslBlack);
				recommendIdView.setTextColor(cslWhite);
				moreIdView.setTextColor(cslWhite);
			}else if( iView == R.id.appDown_tab4_id ){				
				atib.setCurrLabel("tab_appdown_recommend");
				
				appImgView.setVisibility(View.GONE);
				newestImgView.setVisibility(View.GONE);
				sortImgView.setVisibility(View.GONE);
				recommendImgView.setVisibility(View.VISIBLE);
				moreImgView.setVisibility(View.GONE);
				
				appIdView.setTextColor(cslWhite);
				newestIdView.setTextColor(cslWhite);
				sortIdView.setTextColor(cslWhite);
				recommendIdView.setTextColor(cslBlack);
				moreIdView.setTextColor(cslWhite);
			}else if( iView == R.id.appDown_tab5_id ){
				atib.setCurrLabel("tab_appdown_more");
				
				appImgView.setVisibility(View.GONE);
				newestImgView.setVisibility(View.GONE);
				sortImgView.setVisibility(View.GONE);
				recommendImgView.setVisibility(View.GONE);
				moreImgView.setVisibility(View.VISIBLE);
				
				appIdView.setTextColor(cslWhite);
				newestIdView.setTextColor(cslWhite);
				sortIdView.setTextColor(cslWhite);
				recommendIdView.setTextColor(cslWhite);
				moreIdView.setTextColor(cslBlack);
			}
			
			// The label set above goes to the query through the bean; the bean's paging indices
			// are not reset here.
			new BackTaskThread(currentTabWidget).start();
			
			recordUserTrack();
			
			return false;
		}		
	}
	
	
	@Override
	public void delete() {
		
	}
	
	/**
	 * Sends the email and the current bean's tab widget and label, with the server URL, through
	 * UserTrackRecord's execute.
	 */
	public void recordUserTrack(){
		ArticleIdentifBean atib = mapArticle.get(currentTabWidget);
		
		new UserTrackRecord().execute(email,atib.getCurrTabWidget(),atib.getCurrLabel(),this.getString(R.string.http_url));
	}
}
