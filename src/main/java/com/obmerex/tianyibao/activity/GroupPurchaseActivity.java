/*
 * Shows a group-purchase screen with a rotating advert gallery, a paged product list, three
 * category tabs and a horizontal grid of sub-categories, all filled from the server on worker
 * threads. Each worker thread does its network call off the UI thread and then posts a message to
 * the Handler `h`, which alone touches the views; `BackTask` loads adverts or sub-categories,
 * `BackTaskThread` loads one page of products into `myList`, and `AutoScrollGallery` posts a
 * gallery position every two seconds. Paging and filter state live in the `ArticleIdentifBean`
 * stored under `currentTabWidget` in `mapArticle`, which the tab, grid and paging listeners change
 * before starting a reload. A hidden WebView is also logged in to the WAP site with the user's
 * credentials, and that login is redone after the password is changed in the personal centre.
 */
package com.obmerex.tianyibao.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.obmerex.tianyibao.util.StringUtil;

import java.util.ArrayList;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPurchaseActivity extends AbstractActivity {
	
	private LinearLayout loadingbar = null;
	private GetData queryData = new GetData();
	private Gallery gallery = null;
	/**
	 * Number of advert images in the gallery, shared between the UI thread (set when adverts
	 * arrive) and the auto-scroll thread, which wraps its position with it.
	 */
	private  int gallery_count = 0;
	/**
	 * Next gallery position for the auto-scroll thread; the advert handler resets it to 0 whenever
	 * a new adapter is installed.
	 */
	private int gallery_cur_index = 0;
	/**
	 * Loop condition of the auto-scroll thread; onDestroy clears it so the thread stops after its
	 * current two-second sleep.
	 */
	private boolean isalive = true;
	
	/*****data***********/
	private final static int HANDLER_AGO = 0;
	/**
	 * Handler codes: AGO shows the loading bar before a list fetch, OVER publishes the fetched
	 * page, ADVERT installs the gallery adapter, GALLERY scrolls it and CLASS builds the
	 * sub-category grid.
	 */
	private final static int HANDLER_OVER = 1;
	private final static int HANDLER_ADVERT = 2;
	private final static int HANDLER_GALLERY = 4;
	private final static int HANDLER_CLASS = 5;

	/**
	 * Placeholder sizes in pixels; onCreate replaces the screen and gallery sizes from the real
	 * display metrics before any worker thread starts.
	 */
	private int screenWidth = 240, screenHeight=320,galleryHeight = 120;
	private int galleryWidth = 480,govGalleryWidth=200,govGalleryHeight = 130;
	/**
	 * Sent to the server as "screenMetric" with advert and sub-category requests; onCreate sets it
	 * to "600" for displays at least 600 px wide, otherwise "480".
	 */
	private String screenMetrics = "480";
	private AutoScrollGallery gal = new AutoScrollGallery();
	/**
	 * The key into mapArticle for every fetch and listener; it is assigned only here, so this
	 * screen always uses the "tab_grouppurchase" bean.
	 */
	private String currentTabWidget = "tab_grouppurchase"; // 当前标签名称
	/**
	 * One paging and label bean per tab name, filled in onCreate; the listeners change the bean
	 * for currentTabWidget, and getPurchaseData reads it.
	 */
	private Map<String, ArticleIdentifBean> mapArticle = new HashMap<String, ArticleIdentifBean>();
	private String userName="",email="",userPassword="";
	/**********组件*****************************************/
	private FrameLayout groupCharseId = null;
	private TextView yiIdView = null,booksIdView=null,othersIdView=null,personcetenteredView=null;
	private GridView subPurchaseGridView = null;
	private LinearLayout subPurchaseLayout = null;
	private ImageView yiImgView = null, booksImgView = null,othersImgView = null;
	private RelativeLayout booksLayout = null;
	
	/**********组件*****************************************/
	
	private ListView purchaseListView = null;
	private SimpleAdapter purchaseAdapter = null, subPurchaseAdapter = null;
	
	/**
	 * purchaseList is the list the adapter was built over, so it is changed in place and never
	 * replaced; myList holds the latest fetched page until the UI thread copies it over;
	 * subPurchaseList holds the sub-category maps for the grid.
	 */
	private List<Map<String, Object>> purchaseList = new ArrayList<Map<String, Object>>(),
				myList = new ArrayList<Map<String, Object>>(),
				subPurchaseList = new ArrayList<Map<String, Object>>();
	/**
	 * Advert data from the server, used only when it has at least three rows: row 0 goes to
	 * setResIds, row 1 to setImgIds and row 2 to setImgUrl.
	 */
	private String[][] advPurchaseArr = null;

	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout loadingLayout_purchase = null;
	
	private Button nextBut_purchase = null, prevBut_purchase = null, pageBut_purchase = null;
	private AdvertImageAdapter adv = null;

	/**
	 * Created in onCreate before any worker thread starts, because every thread posts its results
	 * through it.
	 */
	private Handler h = null;
	
 	private WebView webView = null;
 	
 	ColorStateList cslBlack=null,cslWhite=null;
 	
 	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewsById, which looks up and wires the views.
		setContentView(R.layout.purchase_market);

		findViewsById();// 获取UI组件引用

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			email =bundle.getString("loginUsername"); //用户
			userPassword = bundle.getString("loginPassword");
			if(email != null){
				// The user name is the part of the login e-mail before the last '@', e.g.
				// "user@host" gives "user"; if '@' is missing or first, userName stays "".
				int i = email.lastIndexOf("@");
				if(i > 0){
					userName = email.substring(0,i);
				}
			}
		}
		
		cslBlack = getResources().getColorStateList(R.color.black);
		cslWhite = getResources().getColorStateList(R.color.white);
		
		h = new Handler() // 覆盖父类中该方法，处理消息
		{
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case HANDLER_GALLERY:
					// This screen's tab is never "tab_government", so the gallery is always moved
					// to the position the scroll thread sends.
					if( !currentTabWidget.equals("tab_government")){//政务广告不滚动
						gallery.setSelection(msg.arg1);
					}
				break;
				case HANDLER_AGO:
					
					groupCharseId.setVisibility(View.GONE);
					loadingbar.setVisibility(View.VISIBLE); 
					
				break;
				case HANDLER_CLASS:
					// If the server returned no sub-categories, the grid falls back to the class
					// id and name string arrays, paired by index; any exception while building
					// them leaves the list empty.
					if(subPurchaseList.size() == 0){ //添加数据
						String[] classIds = getResources().getStringArray(R.array.sub_purchase_class_id); //类别ID
						String[] classNames = getResources().getStringArray(R.array.sub_purchase_class_name); //类别名称
						try {
							subPurchaseList = new ArrayList<Map<String, Object>>();
							for (int i = 0; classIds != null && classNames != null && i < classIds.length; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("class_id", classIds[i]);
								map.put("class_name", classNames[i]);
								subPurchaseList.add(map);
							}
						}catch (Exception e) {
							subPurchaseList.clear();
						}
					}
					
					//根据 屏幕分辨率 设置HORIZONTAL GridView 
					if(subPurchaseList.size() > 0){
						// The column width is 90 dp on screens at least 480 px wide and 80 dp on
						// smaller ones, converted to pixels with rounding; e.g. density 1.5 gives
						// 90*1.5+0.5 = 135.5, so 135 px.
						float scale = getResources().getDisplayMetrics().density; //获取屏幕密度
						int columnWidth = 0;
						if(screenWidth >= 480){
							columnWidth = (int) (90 * scale + 0.5f);
						}else{
							columnWidth = (int) (80 * scale + 0.5f); // 设置每列的宽度（HORIZONTAL）
						}
						// Every class gets its own column in a single row, so the layout is as
						// wide as all the columns; e.g. 6 classes at 135 px give 810 px, while a
						// total narrower than the screen is widened to the screen width.
						int iWidth = columnWidth * subPurchaseList.size();
						if(screenWidth > iWidth){
							iWidth = screenWidth;
						}
						FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(iWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
						subPurchaseLayout.setLayoutParams(ll);
						subPurchaseGridView.setColumnWidth(columnWidth);
						subPurchaseGridView.setNumColumns(subPurchaseList.size());
					}else{
						subPurchaseGridView.setVisibility(View.GONE);// 设置不可见
					}
					
					subPurchaseAdapter = new SimpleAdapter (GroupPurchaseActivity.this,subPurchaseList, R.layout.sub_purchase_grid_item,
							new String[] { "class_name" },new int[] { R.id.purchaseitemTextView });
					subPurchaseGridView.setAdapter(subPurchaseAdapter);

					break;
				case HANDLER_ADVERT:
					// Fewer than three rows means the advert data is missing or incomplete, and
					// then the gallery is hidden instead of filled.
					if( advPurchaseArr != null && advPurchaseArr.length >=3){
						Log.d("tianyibao->团购广告", "new");
						gallery.setVisibility(View.VISIBLE);
						adv.setResIds(advPurchaseArr[0]);
						adv.setImgIds(advPurchaseArr[1]);
						adv.setImgUrl(advPurchaseArr[2]);
						adv.setWidth(galleryWidth); adv.setHeight(galleryHeight);
						adv.setAddFrame(false);
						gallery.setAdapter(adv);
						// The scroll thread reads these two fields, so it starts again from the
						// first image of the new set.
						gallery_count = adv.getCount();
						gallery_cur_index = 0;
						gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
					}else{
						gallery.setVisibility(View.GONE);
					}
					break;
				case HANDLER_OVER:
					ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
					
					loadingbar.setVisibility(View.GONE);
					// The rows are copied into the adapter's own list instead of assigning myList
					// to the field, because the adapter keeps a reference to the list object it
					// was built with.
					purchaseList.clear();
					purchaseList.addAll(myList);
					purchaseAdapter.notifyDataSetChanged();
					purchaseListView.setSelectionAfterHeaderView();
					groupCharseId.setVisibility(View.VISIBLE);
					
					if(purchaseList != null && purchaseList.size() > 0){
						pageBut_purchase.setVisibility(View.VISIBLE);		
					}else{
						pageBut_purchase.setVisibility(View.GONE);
					}
					
					// currTotal is the raw row count from the last fetch, so the Next button
					// depends on whether the server sent more than one page.
					checkBoundButton(ident.getBean(), ident.getBean().getCurrTotal()); //通告上一页、下一页
				break;
				default:
					break;
				}
			}
		};
		
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// The advert gallery always spans the full screen width; screens narrower than 480 px get
		// their heights scaled through PictUtil from the 480 px width and 800 px height
		// references.
		galleryWidth = screenWidth;
		if(screenWidth >= 480){
			galleryHeight = 120 ;
		}else{
			galleryHeight = PictUtil.computePicHeightSize(galleryHeight, screenWidth,
					480);
			govGalleryHeight = PictUtil.computePicHeightSize(govGalleryHeight, screenHeight,
					800);
			govGalleryWidth = PictUtil.computePicHeightSize(govGalleryWidth, screenWidth,
					480);
		}
		
		if (screenWidth >= 600) {
			screenMetrics = "600"; // 600像素以上机型
		} else {
			screenMetrics = "480"; // 480像素以上机型
		}

		//-------构造标题文本-----------
		if(userName != null && !userName.equals("")){
		new StringBuffer(getString(R.string.welcome)).append(" ")
		.append(userName).append(" ")
		.append(getString(R.string.hello));
		}else{
		new StringBuffer(getString(R.string.welcome)).append(" ")
		.append(getString(R.string.hello));
		}

		// Each tab gets its own bean so its paging is kept separately; only the group-purchase
		// bean gets a tab name and a starting label, which the tab listener later switches.
		ArticleIdentifBean ident = new ArticleIdentifBean();
		mapArticle.put("tab_government", ident);
		ident = new ArticleIdentifBean();
		mapArticle.put("tab_selects", ident);
		ident = new ArticleIdentifBean();
		mapArticle.put("tab_livelihood", ident);
		ident = new ArticleIdentifBean();
		mapArticle.put("tab_finance", ident);
		ident = new ArticleIdentifBean();
		mapArticle.put("tab_appdown", ident);
		ident = new ArticleIdentifBean();
		mapArticle.put("tab_grouppurchase", ident);
		ident.setCurrTabWidget("tab_grouppurchase");
		ident.setCurrLabel("tab_grouppurchase_yi");
		
		// The footer must be added before setAdapter on the list, so it is built before the
		// adapter is attached.
		listViewFooterBut();
		purchaseAdapter = purchaseAdapters(purchaseList);
		purchaseListView.setAdapter(purchaseAdapter);
		
		adv = new AdvertImageAdapter(this.getApplicationContext());
		webView = new WebView(getApplicationContext());
		
		StringBuffer buf = new StringBuffer();
		// Login URL: the e-mail is URL-encoded and the password goes as StringUtil.md5 of the
		// plain password; onActivityResult builds the same URL again after a password change.
		buf.append(getString(R.string.wapLogonURL)).append("?themail=")
		.append(URLEncoder.encode(email)).append("&password=").append(StringUtil.md5(userPassword));
		new SimulateLogonWeb(buf.toString()).start();
		
		// Three fetches start at the same time (adverts, the first product page, sub-categories),
		// then the auto-scroll thread; each fetch reports back through h in whatever order it
		// finishes.
		if (h != null) {
			loadingbar.setVisibility(View.VISIBLE);
			new BackTask(currentTabWidget).start();
			new BackTaskThread(currentTabWidget).start();
			new BackTask("sub_purchase_classes").start();
			gal.start();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onDestroy() {
		super.onDestroy();
		isalive = false;
	}
	/**
	 * 个人中心修改密码返回后，用新密码重新模拟登录WAP
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK ){
			switch (requestCode) {
			// 11 is the request code used when the personal-centre text is clicked in
			// findViewsById.
			case 11: //密码更改

				Bundle bundle = data.getExtras();

				if(bundle != null){
					// Only a non-empty new password replaces the stored one and triggers the WAP
					// login again; a result without extras changes nothing.
					String newPwd = bundle.getString("userpassword");
					if(newPwd!=null && !newPwd.equals("")){
						this.userPassword = newPwd;
						//模拟登录WAP
						StringBuffer buf = new StringBuffer();
						buf.append(getString(R.string.wapLogonURL)).append("?themail=")
						.append(URLEncoder.encode(email)).append("&password=").append(StringUtil.md5(userPassword));
						new SimulateLogonWeb(buf.toString()).start();
					}
				}
			}
		}
	}

	private void findViewsById() {
		gallery = (Gallery) this.findViewById(R.id.gallery);
		loadingbar = (LinearLayout) this.findViewById(R.id.loadingbar);
		
		groupCharseId = (FrameLayout) this.findViewById(R.id.groupPurchase_id);
		yiIdView = (TextView) this.findViewById(R.id.purchase_tab1_id);
		booksIdView = (TextView) this.findViewById(R.id.purchase_tab2_id);
		othersIdView = (TextView) this.findViewById(R.id.purchase_tab3_id);
		
		personcetenteredView = (TextView) this.findViewById(R.id.personcentered_txt);
		booksLayout = (RelativeLayout) this.findViewById(R.id.books_layout);
		
		// Opens the personal centre with the current e-mail and password and waits for its result
		// under request code 11.
		personcetenteredView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(GroupPurchaseActivity.this,PersoncenteredActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", email);
				bundle.putString("userpassword", userPassword);
				i.putExtras(bundle);
				GroupPurchaseActivity.this.startActivityForResult(i, 11);
			}
		});
		
		subPurchaseGridView = (GridView) this.findViewById(R.id.sub_purchase_gridview);
		subPurchaseLayout = (LinearLayout) this.findViewById(R.id.sub_purchase_layout);
		yiImgView = (ImageView) this.findViewById(R.id.purchase_tab1_slide_bar);
		booksImgView = (ImageView) this.findViewById(R.id.purchase_tab2_slide_bar);
		othersImgView = (ImageView) this.findViewById(R.id.purchase_tab3_slide_bar);

		subPurchaseGridView.setOnItemClickListener( new SubGroupPurchaseItemClickListener());  //图书类型二级分类点击事件
		yiIdView.setOnTouchListener(new TextViewTouchEvent());
		booksIdView.setOnTouchListener(new TextViewTouchEvent());
		othersIdView.setOnTouchListener(new TextViewTouchEvent());
		
		purchaseListView = (ListView) this.findViewById(R.id.purchase_list);
		// The type string selects the group-purchase branch in ItemClickListener.
		purchaseListView.setOnItemClickListener(new ItemClickListener("tab_grouppurchase"));

	}

	/**
	 * 计算页号
	 */
	private int getPage(int index){
		// Turns a 1-based row index into a page number; with a page size of 10, index 11 gives
		// 10%10 == 0, so page 1, while index 15 gives 14/10 + 1 = 2.
		return (index - 1) % Constant.PAGE_NUMBER == 0 ? (index - 1)/Constant.PAGE_NUMBER : (index - 1)/Constant.PAGE_NUMBER + 1;
	}
	/**
	 * Builds the Prev / page-label / Next footer under the product list; Prev and Next start
	 * hidden and are shown by checkBoundButton once the first page has loaded.
	 */
	private void listViewFooterBut(){
		LinearLayout layout_purchase = new LinearLayout(this);
		layout_purchase.setOrientation(LinearLayout.HORIZONTAL);

		prevBut_purchase = new Button(this);
		prevBut_purchase.setText(R.string.prev_page);
		prevBut_purchase.setGravity(Gravity.CENTER);
		prevBut_purchase.setVisibility(View.GONE);

		nextBut_purchase = new Button(this);
		nextBut_purchase.setText(R.string.next_page);
		nextBut_purchase.setGravity(Gravity.CENTER);
		nextBut_purchase.setVisibility(View.GONE);

		pageBut_purchase = new Button(this);
		pageBut_purchase.setText("第1页");
		pageBut_purchase.setEnabled(false);

		layout_purchase.addView(prevBut_purchase, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_purchase.addView(pageBut_purchase, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_purchase.addView(nextBut_purchase, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_purchase.setGravity(Gravity.CENTER);

		loadingLayout_purchase = new LinearLayout(this);
		loadingLayout_purchase.addView(layout_purchase, WClayoutParams);
		loadingLayout_purchase.setGravity(Gravity.CENTER);// 设置内容布局位置居中

		prevBut_purchase.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
				PageBoundBean bean = ident.getBean();
				// Moves the window back one page without going below row 1, e.g. with a page size
				// of 10, begin 11 and end 21 become 1 and 11; if the shifted end would fall below
				// the new begin it is set to one page plus one.
				bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER  >= 1 ? bean.getBeginIndex()
						- Constant.PAGE_NUMBER : 1);
				bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER  < bean.getBeginIndex() ? Constant.PAGE_NUMBER + 1
						: bean.getEndIndex()
						- Constant.PAGE_NUMBER);
				// The button is disabled while the reload runs, so it cannot start a second fetch;
				// checkBoundButton turns it back on when HANDLER_OVER arrives.
				prevBut_purchase.setText(R.string.loading);
				prevBut_purchase.setEnabled(false);
				new BackTaskThread(currentTabWidget).start();
			}
		});
		nextBut_purchase.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ArticleIdentifBean ident = mapArticle
				.get(currentTabWidget);
				PageBoundBean bean = ident.getBean();
				// Moves both bounds forward by one page, e.g. 1..11 becomes 11..21 for a page size
				// of 10; the server decides whether that range has rows.
				bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
				bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
				nextBut_purchase.setText(R.string.loading);
				nextBut_purchase.setEnabled(false);
				new BackTaskThread(currentTabWidget).start();
			}
		});
		purchaseListView.addFooterView(loadingLayout_purchase);
	}
	/** 构造团购ListView Adapter */
	public SimpleAdapter purchaseAdapters(List<Map<String, Object>> listData) {
		// Maps each product map's keys to the views of a list row in the same order: image, title,
		// price, info, clicks and remaining time.
		ListViewSimpleAdapter adapter =  new ListViewSimpleAdapter(this, listData, R.layout.purchase_list, new String[] { "prod_img", "prod_title","prod_price","prod_info", "prod_click","prod_rema_time" }, 
	    		new int[] { R.id.purchase_list_img, R.id.purchase_list_title,R.id.purchase_list_price,R.id.purchase_list_info, R.id.purchase_list_click,R.id.purchase_list_remainder_time });
		// On screens at least 480 px wide the product images are sized to 110 by 160; on smaller
		// screens the adapter keeps its own sizes.
		if(screenWidth >= 480){
			adapter.setWidth(110);
			adapter.setHeight(160);
		}
		return adapter;
	}
 
	/** 从服务器端获取团购List列表 */
	public List<Map<String, Object>> getPurchaseData() {
		ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
		// Runs on a worker thread, because queryData makes the network request for the current
		// tab's bean.
		List<Map<String, Object>> list = queryData.queryData(ident, getString(R.string.http_url));
		// The full count is saved before the list is cut to one page, so a result with more than
		// PAGE_NUMBER rows means a next page exists; a null result counts as 0.
		ident.getBean().setCurrTotal(list == null ? 0 : list.size());
		if(list != null && list.size() > Constant.PAGE_NUMBER ){
			list = new ArrayList<Map<String, Object>>(list.subList(0, Constant.PAGE_NUMBER));
		}
		return list;
	}


/**
 * Resets both buttons after a load: Prev is shown unless the page starts at row 1, Next only when
 * the last fetch returned more than a page, and the label shows the page number derived from the
 * end index.
 */
public void checkBoundButton(PageBoundBean bean, int currTot) { // 通告上一页、下一页
	prevBut_purchase.setText(R.string.prev_page);
	nextBut_purchase.setText(R.string.next_page);
	prevBut_purchase.setEnabled(true);
	nextBut_purchase.setEnabled(true);
	if(bean.getBeginIndex() == 1){
		prevBut_purchase.setVisibility(View.GONE);
	}else{
		prevBut_purchase.setVisibility(View.VISIBLE);
	}
	if(currTot > Constant.PAGE_NUMBER){
		nextBut_purchase.setVisibility(View.VISIBLE);
	}else{
		nextBut_purchase.setVisibility(View.GONE);
	}

	pageBut_purchase.setText("第"
			+ getPage(bean.getEndIndex())
			+ "页");

}

public boolean onKeyDown(int keyCode, KeyEvent event) {

	// The Back key unregisters listeners and finishes the activity; false is returned for every
	// key.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		unRegListener();
		finish();
	}
	return false;
}

@Override
public void refresh() { // 刷新
	// Reloads the current page of the current tab with the bean's existing bounds.
	new BackTaskThread(currentTabWidget).start();
}
@Override
public void delete() {
}

/**
 * 记录用户的每次活动
 */
public void recordUserTrack() {
	//user , tabWidget, label
	ArticleIdentifBean ident= mapArticle.get(currentTabWidget);
	// Sends the e-mail, tab name, current label and server URL to UserTrackRecord in that order,
	// on the task's own thread.
	new UserTrackRecord().execute(new String[]{ email, ident.getCurrTabWidget(), ident.getCurrLabel(), 
			getString(R.string.http_url) });
}

/*--------- 广告自动滚动线程 ------------*/
class AutoScrollGallery extends Thread{
	@Override
	public void run() {
		
		while(isalive ){
			if(gallery_count == 0){
				gallery_cur_index = 0;
			}else{
				// The modulo keeps the position inside the current image count, e.g. with 3 images
				// it sends 0, 1, 2, 0, ...; with no images it always sends 0.
				gallery_cur_index = gallery_cur_index%gallery_count;
			}
			
			Message msg = h.obtainMessage(HANDLER_GALLERY,gallery_cur_index, 0);
			h.sendMessage(msg);
			
			try{
				// The two-second pause between messages sets the rotation speed; an interrupt only
				// logs and moves on to the next image.
				Thread.sleep(2000);
			}catch(InterruptedException ie){
				ie.printStackTrace();
			}
			
			gallery_cur_index = gallery_cur_index + 1;
		}
	}
}

/**
 * 后台获取团购广告、二级分类
 */
class BackTask extends Thread {
	
	private String tabWidget = "";
	
	BackTask(String tabWid) {
		this.tabWidget = tabWid;
	}

	@Override
	public void run() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("tabWidget", tabWidget);
		params.put("screenMetric", screenMetrics);
		// Adverts are fetched only when none have been loaded yet, so later runs keep the array
		// already in place.
		if( tabWidget.equals("tab_grouppurchase")){
			if( advPurchaseArr == null || advPurchaseArr.length < 1){
				advPurchaseArr = queryData.queryAdverts(getString(R.string.http_url),params);
			}
		}else if( tabWidget.equals("sub_purchase_classes")){
			
			// Sub-categories are asked for under parent class "873" and only while the list is
			// still empty; the results are added to the same list the CLASS handler then reads.
			params.put("parent_class_id", "873");
			if( subPurchaseList == null || subPurchaseList.size() == 0){
				List<Map<String,Object>> list  = queryData.querySubPurchaseClasses(getString(R.string.http_url),params);
				subPurchaseList.addAll(list);
			}
		}
		
		// Each request type posts its own message even when nothing was fetched, so the UI thread
		// can build the grid from resources or hide the gallery.
		if( tabWidget.equals("sub_purchase_classes") ){
			h.sendEmptyMessage(HANDLER_CLASS);
		}else{
			h.sendEmptyMessage(HANDLER_ADVERT);
		}
	
	}
}

/*
 * 重新获取数据
 */
class BackTaskThread extends Thread{
	private String tabWidget = "";

	BackTaskThread(String tabWid) {
		this.tabWidget = tabWid;
	}
	@Override
	public void run() {
		// AGO hides the content and shows the loading bar before the request, and OVER, sent after
		// myList is set, publishes the page; the Handler handles them in that order.
		h.sendEmptyMessage(HANDLER_AGO);
	
	    // getPurchaseData reads the bean for currentTabWidget, not this thread's tabWidget field.
	    myList = getPurchaseData();	

		h.sendEmptyMessage(HANDLER_OVER);// 获取数据完毕的标记
	
	}
}

/**
 * ListView 点击事件
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private String listViewType = "";
	String appId = "",appDownLoadUrl = "";
	
	ItemClickListener(String listViewType) {
		this.listViewType = listViewType;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ArticleIdentifBean ident= mapArticle.get(currentTabWidget);
		
		if (listViewType.equals("tab_grouppurchase")) {
			HashMap<String, Object> map = (HashMap<String, Object>) purchaseListView
					.getItemAtPosition(position);
			// The pager footer is also a list position, and it has no data map, so clicks on it
			// are ignored.
			if (map == null) { // 点击的是翻页栏
				return;
			}
			String url = (String) map.get("http_url"); 
			
			Intent intent = new Intent(GroupPurchaseActivity.this,ExternalWebPageActivity.class);
			intent.putExtra("web_url", url);
			startActivity(intent);
			//更新统计
			new UpdateStatisTask().execute(new String[]{"tab_grouppurchase",(String)map.get("id"),getString(R.string.http_url)});
		
		}
	}
}

/*---------专门为 商城 而设 的 第二层 分类点击事件--------------*/
class SubGroupPurchaseItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		// Only the cells that are currently built are recolored: the clicked cell gets the pressed
		// background and all others the normal one.
		for (int i = 0; i < subPurchaseGridView.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) subPurchaseGridView.getChildAt(i);
			TextView tv = (TextView) layout.getChildAt(0);
			if ( subPurchaseGridView.getChildAt(i) == v) {
				tv.setBackgroundResource(R.drawable.history_day_pressed);
			} else {
				tv.setBackgroundResource(R.drawable.history_day_normal);
			}
		}

		Map<String,Object> map = (Map<String,Object>) subPurchaseGridView.getItemAtPosition(position);
		ArticleIdentifBean ident = mapArticle
		.get(currentTabWidget);
		// The selected class id becomes the bean's label, so the next fetch loads products of that
		// sub-category.
		ident.setCurrLabel((String)map.get("class_id"));
		new BackTaskThread(currentTabWidget).start();
		
	}
}

/**
 *轮换广告点击事件
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener{
	private AdvertImageAdapter adv = null;
	
	public GalleryItemClickListener(AdvertImageAdapter adv){
		this.adv = adv;
	}
	
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Each gallery position looks up its own target URL and image id in the adapter that was
		// installed with it.
		String url = adv.getImgUrl(position);
		Intent intent = new Intent(GroupPurchaseActivity.this,ExternalWebPageActivity.class);
		intent.putExtra("web_url", url);
		startActivity(intent);
		
		//更新统计
		new UpdateStatisTask().execute(new String[]{"tab_advert",adv.getImgId(position),getString(R.string.http_url)});
	}
	
}

/*---------TbleLayout 布局下各Text组件的点击事件--------------*/
class TextViewTouchEvent implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each tab sets its own label, shows its slide bar and turns its text black; only the
		// books tab shows the sub-category grid.
		int iView = v.getId();
		
		ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
		if ( iView == R.id.purchase_tab1_id ) {
			
			ident.setCurrLabel("tab_grouppurchase_yi");
			
			yiImgView.setVisibility(View.VISIBLE);
			booksImgView.setVisibility(View.GONE);
			othersImgView.setVisibility(View.GONE);
			booksLayout.setVisibility(View.GONE);
			
			yiIdView.setTextColor(cslBlack);
			booksIdView.setTextColor(cslWhite);
			othersIdView.setTextColor(cslWhite);
			
		}else if ( iView == R.id.purchase_tab2_id ) {
			
			ident.setCurrLabel("tab_grouppurchase_books");
			
			yiImgView.setVisibility(View.GONE);
			othersImgView.setVisibility(View.GONE);
			booksImgView.setVisibility(View.VISIBLE);
			booksLayout.setVisibility(View.VISIBLE);
			
			yiIdView.setTextColor(cslWhite);
			booksIdView.setTextColor(cslBlack);
			othersIdView.setTextColor(cslWhite);
			
			
			// Entering the books tab clears every sub-category highlight, since the label is now
			// the books tab and not a sub-class.
			for (int i = 0; subPurchaseGridView != null && i < subPurchaseGridView.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) subPurchaseGridView.getChildAt(i);
				TextView tv = (TextView) layout.getChildAt(0);
				tv.setBackgroundResource(R.drawable.history_day_normal);
			}

			
		}else if ( iView == R.id.purchase_tab3_id ) {
			
			ident.setCurrLabel("tab_grouppurchase_other");
			
			yiImgView.setVisibility(View.GONE);
			booksImgView.setVisibility(View.GONE);
			booksLayout.setVisibility(View.GONE);
			othersImgView.setVisibility(View.VISIBLE);
			
			yiIdView.setTextColor(cslWhite);
			booksIdView.setTextColor(cslWhite);
			othersIdView.setTextColor(cslBlack);
			
			
		}

		// Every touch event on a tab reloads the list and records a user-track entry with the
		// label just set.
		new BackTaskThread(currentTabWidget).start();
		
		recordUserTrack();
		
		// Returning false leaves the touch event unconsumed, so the view keeps getting its normal
		// touch handling.
		return false;
	}
}

/**
 * 更新统计数据 异步
 *
 */
class UpdateStatisTask extends AsyncTask<String,Integer,String>{
	
	private String tabWidget = "";
	private String sId = "";
	private String url = "";
	@Override
	protected String doInBackground(String... arg0) {
		// Arguments are taken by position: tab name, item id, server URL; callers must pass all
		// three.
		tabWidget = arg0[0];
		sId = arg0[1];
		url = arg0[2];
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("actType", "statistics");
		params.put("tabWidget", tabWidget);
		params.put("id", sId);
		
		// The response is not read; the task always returns null, and the other overrides only
		// call the superclass.
		HttpUtil.httpPost(url, params); //未返回数据
		return null;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}

/**
 * 模拟登录WAP
 */
class SimulateLogonWeb extends Thread{
	String url = "";
	public SimulateLogonWeb(String url){
		this.url = url;
	}
	public void run(){
		//WebView只能在主线程上使用
		runOnUiThread(new Runnable() {
			public void run() {
				GroupPurchaseActivity.this.webView.loadUrl(url);
			}
		});
	}
	
}
}
