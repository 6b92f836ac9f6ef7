/*
 * Runs the tabbed main screen: article lists for the government, selects, livelihood and finance
 * tabs, a finance catalog tree, an auto-scrolling advert gallery, province and city pickers and a
 * fixed "more" menu. Listeners update the per-tab ArticleIdentifBean in mapArticle (label, area,
 * province, paging), then start a worker thread. The worker fetches into shared fields such as
 * myList, the advert arrays or the city lists and sends a message code to h. On the main thread
 * the handler copies those fields into adapter-backed lists and sets visibility and paging
 * buttons, choosing views by currentTabWidget. onCreate must build h, the beans, footers and
 * adapters before any worker starts.
 */
package com.obmerex.tianyibao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.AdvertImageAdapter;
import com.obmerex.tianyibao.adapter.ListViewSimpleAdapter;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.GetData;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.ArticleIdentifBean;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.PageBoundBean;
import com.obmerex.tianyibao.util.PictUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Almost every field below is filled in onCreate or findViewsById. Listeners, worker threads and
 * handler cases read them without null checks, so nothing here may be used before onCreate has
 * finished building them.
 */
public class CopyOfMainActivity extends AbstractActivity {
	/**
	 * Progress layout: HANDLER_AGO shows it, and HANDLER_OVER and HANDLER_CATALOG hide it again.
	 */
	private LinearLayout loadingbar = null;// 查询资料等待进度
	/**
	 * Created empty in onCreate. HANDLER_CITY_AGO shows it while CityTask loads cities, and the
	 * last step of HANDLER_CITY_OVER dismisses it.
	 */
	private AlertDialog cityLoading = null;//更新城市加载数据
	/**
	 * One GetData instance is shared by every worker thread: BackTask, BackTaskThread,
	 * FinanceCatalogTask and CityTask all call it.
	 */
	private GetData queryData = new GetData();// 从webservice获取数据
	/**
	 * Built at the end of onCreate. SimulateLogonWeb loads URLs into it, always through
	 * runOnUiThread.
	 */
	WebView webView = null;

	private LinearLayout galleryLayout = null;
	private Gallery gallery = null;// 显示标题
	/**
	 * Set from the advert adapter's count whenever HANDLER_ADVERT binds adverts. AutoScrollGallery
	 * wraps its index modulo this value, and treats 0 as "nothing bound" by pinning the index at
	 * 0.
	 */
	private int gallery_count = 0;// count of gallery
	/**
	 * Advanced by AutoScrollGallery after each tick and reset to 0 whenever a tab's adverts are
	 * rebound, so a new set starts from its first image.
	 */
	private int gallery_cur_index = 0;// 当前gallery幻灯片索引
	/**
	 * Loop condition of AutoScrollGallery; onDestroy clears it so the thread ends after its
	 * current sleep.
	 */
	private boolean isalive = true;
	/**
	 * The 240x320 defaults are replaced by the real display size in onCreate, before any adapter
	 * or title view is sized from them.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;
	// 根据屏幕分辨率设置幻灯片图片的高和宽
	private int galleryHeight = 120;
	/**
	 * Overwritten with the screen width in onCreate. The non-government tabs use it as the advert
	 * width.
	 */
	private int galleryWidth = 480; 
	/**
	 * Government adverts use their own size and frame. On screens narrower than 480 px, onCreate
	 * rescales both values through PictUtil; on wider screens they keep these values.
	 */
	private int govGalleryWidth = 200;
	private int govGalleryHeight = 130;
	/**
	 * Sent as the "screenMetric" parameter when BackTask asks for adverts. onCreate sets it to
	 * "600" for screens at least 600 px wide and "480" otherwise.
	 */
	private String screenMetrics = "480";
	
	//自动滚动幻灯
	private AutoScrollGallery gal = new AutoScrollGallery();
	/**
	 * Id of the visible tab. onCreate sets it to "tab_government" and TabListener replaces it on
	 * every switch. Handler cases, paging buttons and picker listeners all branch on it, so work
	 * that finishes after a tab switch updates the newly visible tab.
	 */
	private  String currentTabWidget = "";  	
  // 定义页面
  private Map<String, ArticleIdentifBean> mapArticle = new HashMap<String, ArticleIdentifBean>();
  /**
   * Message codes for h. An *_AGO code marks the start of a load and an *_OVER code its end, so a
   * worker must send them in that order.
   */
  private  final static int HANDLER_AGO = 0;
  private  final static int HANDLER_OVER = 1;
  private  final static int HANDLER_ADVERT = 2;
  private  final static int HANDLER_CATALOG = 3;
  private  final static int	HANDLER_GALLERY = 4;
  private  final static int HANDLER_CITY_AGO = 7;
  private  final static int HANDLER_CITY_OVER = 8;

  /**
   * The part of the login email before the last '@', used only in the welcome text; it stays ""
   * when no such part exists.
   */
  private String userName = "";
  private String email = "";
  /**
   * Starts as the login extra and is replaced in onActivityResult after the personal-center screen
   * returns a new password. Logon URLs and the group-purchase and personal-center screens read it.
   */
  private String userPassword = ""; 
  /**
   * Refreshed from the tab widget's child count on every tab change and used only to walk the
   * indicators.
   */
  private int iTabCount = 0;
  private TextView mainTitle = null;
  private TextView mainWelcome = null;
  private TextView secondWelcome = null;
  private ProgressBar statusBar = null;
   // 文件便签
    private TextView majorIdView = null;
    private TextView noticeIdView = null;
    private TextView mesIdView = null;
    private TextView localNewsIdView = null;
    private ImageView govMajorImgView = null;
    private ImageView govNoticeImgView = null;
    private ImageView govMesImgView = null;
    private ImageView govNewsImgView = null;
    private TextView peopleIdView = null;
    private TextView communityIdView = null;
    private TextView corporationIdView = null;
    private ImageView peopleImgView = null;
    private ImageView communityImgView = null;
    private ImageView corporationImgView = null;
    private TextView attentionIdView = null;
    private TextView straitsIdView = null;
    private TextView itIdView = null;
    private TextView teachIdView = null;
    private TextView sportIdView = null;
    private TextView healthIdView = null;
    private ImageView attentionImgView = null;
    private ImageView straitsImgView = null;
    private ImageView itImgView = null;
    private ImageView teachImgView = null;
    private ImageView sportImgView = null;
    private ImageView healthImgView = null;
    private TextView newsIdView = null;
    private TextView corporIdView = null;
    private TextView dataIdView = null;
    private TextView fofIdView = null;
    private TextView debentureIdView = null;
    private ImageView newsImgView = null;
    private ImageView corporImgView = null;
    private ImageView dataImgView = null;
    private ImageView fofImgView = null;
    private ImageView debentureImgView = null;
   
  // 显示 view
  private FrameLayout financeCatalog = null;
  private FrameLayout financeCatalog1 = null;
  private FrameLayout governmentsId = null;
  private FrameLayout selectsId = null;
  private FrameLayout livelihoodId = null;
  private FrameLayout appDownLoadId = null;
  private FrameLayout moreId = null;
  // 显示 listView
  private ListView govListView = null;
  private ListView selListView = null;
  private ListView liveListView = null;
  private ListView financeListView = null;
  private ListView financeListView1 = null;
  private ListView moreListView = null; // 更多listView
  private ListView govProvinceListView = null;// 省份listView
  private ListView selProvinceListView = null;// 省份listView
  private ListView govCityListView = null;// 城市listView
  private ListView selCityListView = null;// 城市listView
  // 配置 view 适配器
  private SimpleAdapter govAdapter = null;
  private SimpleAdapter selAdapter = null;
  private SimpleAdapter liveAdapter = null;
  private SimpleAdapter financeAdapter = null;
  private SimpleAdapter moreAdapter = null;
  private SimpleAdapter financeAdapter1 = null;

  // 显示listView对象List
  private List<Map<String, Object>> govList = new ArrayList<Map<String, Object>>();
  private List<Map<String, Object>> selList = new ArrayList<Map<String, Object>>();
  private List<Map<String, Object>> liveList = new ArrayList<Map<String, Object>>();
  private List<Map<String, Object>> financeList = new ArrayList<Map<String, Object>>();
  private List<Map<String, Object>> moreList = new ArrayList<Map<String, Object>>();
  /**
   * Handoff buffer: BackTaskThread assigns it before sending HANDLER_OVER, and the handler copies
   * its rows into the visible tab's own list. Copying, rather than handing over the reference,
   * keeps each adapter bound to its original list object.
   */
  private List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
  /**
   * Backs financeAdapter1, the finance catalog list. It is only cleared and refilled on the main
   * thread, through the Runnable that FinanceCatalogTask posts.
   */
  private List<Map<String, Object>> catalogList1 = new ArrayList<Map<String, Object>>();
  /**
   * One province list feeds both the government and selects province pickers, so a click position
   * in either list view indexes straight into it.
   */
  private List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();// 省份列表
  /**
   * City rows for the government picker. CityTask and citySelector replace the whole list, and
   * HANDLER_CITY_OVER reads it by position.
   */
  private List<Map<String, Object>> govCitylist = new ArrayList<Map<String, Object>>();// 政务城市列表
  /**
   * City rows for the selects picker. CitySelectItemClick and TabListener index it by the checked
   * position of selCityListView.
   */
  private List<Map<String, Object>> selCitylist = new ArrayList<Map<String, Object>>();// 精选城市列表
  // 显示 gallery 对象数组
  private String[][] advArr = null;
  /**
   * Cached advert tables, one per tab. HANDLER_ADVERT feeds row 0 as resource ids, row 1 as image
   * ids and row 2 as image URLs to the adapter. BackTask refills a table only while it is null or
   * empty, so each tab normally fetches its adverts once.
   */
  private String[][] advSelArr = null;
  private String[][] advLiveArr = null;
  private String[][] advFinanceArr = null;
  /**
   * Wrap-content params used to place each paging button row inside its footer layout.
   */
  private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  /**
   * The government tab and the other tabs each get their own gallery layout params object,
   * assigned in TabListener.
   */
  private LinearLayout.LayoutParams homeGallerylayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  private LinearLayout.LayoutParams otherGallerylayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  // 政务列表页脚翻页按钮布局
  private LinearLayout loadingLayout_gov = null;
  /**
   * Government footer buttons. prev and next start hidden; checkBoundButton shows them and
   * restores their text after each load.
   */
  private Button nextBut_gov = null;
  private Button prevBut_gov = null;
  private Button pageBut_gov = null;
  // 民生列表页脚翻页按钮布局
  private LinearLayout loadingLayout_live = null;
  /**
   * Livelihood footer buttons, handled the same way as the government ones but with the livelihood
   * bean.
   */
  private Button nextBut_live = null;
  private Button prevBut_live = null;
  private Button pageBut_live = null;
  // 财经列表页脚翻页按钮布局
  private LinearLayout loadingLayout_finance = null;
  /**
   * Finance article footer buttons; in catalog mode the catalog buttons below are used instead.
   */
  private Button nextBut_finance = null;
  private Button prevBut_finance = null;
  private Button pageBut_finance = null;
  // 财经目录翻页按钮
  private LinearLayout catalogLayout = null;
  /**
   * Catalog footer: goBack climbs one level, the prev and next buttons page through leaf data, and
   * pageBut_catalog shows the page number.
   */
  private ImageButton catalog_goBack = null;
  private Button catalog_nexBut = null;
  private Button catalog_preBut = null;
  private Button pageBut_catalog = null; 
  
  // 省份显示
  private AlertDialog provinceBox = null;
  /**
   * Pop-up list dialogs used by the government tab. Every other tab uses the sel* dialogs below,
   * because the picker listeners only test for "tab_government".
   */
  private AlertDialog provinceBuilder = null;
  private AlertDialog cityBuilder = null;
  private TextView govArea = null;
  private TextView govProvinceSel = null;
  private TextView govCitySel = null;
  private TextView govProvinceSwitch = null;
  private LinearLayout govertmentsProvinceCity = null;
  
  private AlertDialog selProvinceBox = null; 
  private AlertDialog selProvinceBuilder = null;
  private AlertDialog selCityBuilder = null;
  private TextView selArea = null;
  private TextView selProvinceSel = null;
  private TextView selCitySel = null; 
  private ImageView selProvinceSwitch = null;
  // gallery显示信息
  private AdvertImageAdapter adv = null;
  // 消息处理
  private Handler h = null;// 消息队列

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Builds the whole screen, then starts the first loads. Each step depends on the ones before
    // it: views are looked up first, then h is created, then beans and adapters, then the dialogs,
    // and only then do the worker threads start.
    super.onCreate(savedInstanceState); 
    setContentView(R.layout.main);// 加载布局
    // 调用view
     findViewsById();
    // 获得登录用户输入的用户名和密码
    Bundle bundle = getIntent().getExtras();
    // Extras are missing when the screen is opened without a login bundle; the user fields then
    // keep their empty defaults.
    if(bundle!=null){
    	email = bundle.getString("loginUsername");
  	    userPassword = bundle.getString("loginPassword");
  	    if(email!=null){
  	    	// Takes everything before the last '@'. For name@host, userName becomes "name". i > 0
  	    	// also leaves userName empty when the email starts with '@'.
  	    	int i = email.lastIndexOf("@");
  	    	if(i>0){
  	    	  userName = email.substring(0,i);
  	    	}
  	    } 
  	   bundle.getString("area_code");//获得省份编码
    }
    // 创建消息处理对象
    h = new Handler() {
      // Runs on the main thread, so every view change and adapter notification for background
      // loads happens here. The case is chosen by msg.what and the tab by currentTabWidget.
      public void handleMessage(Message msg) {
        switch (msg.what) {
        // Start of a list load: the visible tab's content frame is hidden and replaced by the
        // progress layout. On the finance tab both frames are hidden, because either the article
        // or the catalog frame may be the one showing.
        case HANDLER_AGO:
          if (currentTabWidget.equals("tab_government")){
        	  governmentsId.setVisibility(View.GONE);
          } else if (currentTabWidget.equals("tab_livelihood")){
        	  livelihoodId.setVisibility(View.GONE);
          } else if (currentTabWidget.equals("tab_finance")){
           	  financeCatalog1.setVisibility(View.GONE);
        	  financeCatalog.setVisibility(View.GONE);
          } else if (currentTabWidget.equals("tab_selects")){
        	  selectsId.setVisibility(View.GONE);
          } else if (currentTabWidget.equals("tab_appdown")){
        	  appDownLoadId.setVisibility(View.GONE); 
          } else if (currentTabWidget.equals("tab_more")){
        	moreId.setVisibility(View.GONE);
          } 
          // Shown for every tab, including ones that matched no branch above.
          loadingbar.setVisibility(View.VISIBLE);// 显示进度
          break;
        // End of a list load: myList is moved into the current tab's list, the adapter is
        // notified, the list returns to the top and the frame reappears.
        case HANDLER_OVER:
          // The bean is read before branching because its paging state drives checkBoundButton at
          // the end of this case.
          ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
          loadingbar.setVisibility(View.GONE);
          if (currentTabWidget.equals("tab_government")) {
        	// Clear plus addAll keeps govAdapter bound to the same list object it was built with.
        	govList.clear();
            govList.addAll(myList);
        	govAdapter.notifyDataSetChanged();
            // 列表上滚
            govListView.setSelectionAfterHeaderView();
            governmentsId.setVisibility(View.VISIBLE);
            // The page label is hidden when the page came back empty.
            if(govList!=null && govList.size()>0){
           	   pageBut_gov.setVisibility(View.VISIBLE);
            } else {
           	   pageBut_gov.setVisibility(View.GONE);
            } 
          } else if (currentTabWidget.equals("tab_livelihood")) {
        	liveList.clear();
            liveList.addAll(myList);
        	liveAdapter.notifyDataSetChanged();
            // 列表上滚
            liveListView.setSelectionAfterHeaderView();
            livelihoodId.setVisibility(View.VISIBLE);
            if(liveList!=null && liveList .size()>0){
           	   pageBut_live.setVisibility(View.VISIBLE);
            } else {
           	   pageBut_live.setVisibility(View.GONE);
            } 
          } else if (currentTabWidget.equals("tab_finance")) {
        	// The finance tab holds two lists. The "tab_finance_data" label means the catalog view
        	// (catalogList1 in financeCatalog1); any other label means the article view.
        	if(ident.getCurrLabel()!=null && ident.getCurrLabel().equals("tab_finance_data")){
        	  catalogList1.clear(); 
        	  catalogList1.addAll(myList); 
        	  financeAdapter1.notifyDataSetChanged();
        	  // 列表上滚
        	  financeListView1.setSelectionAfterHeaderView();
        	  financeCatalog1.setVisibility(View.VISIBLE);
        	  if(catalogList1!=null && catalogList1.size()>0){
        		 pageBut_catalog.setVisibility(View.VISIBLE);
              } else {
             	 pageBut_catalog.setVisibility(View.GONE);
              } 
        	} else {
              financeList.clear();
              financeList.addAll(myList);
              financeAdapter.notifyDataSetChanged();
              // 列表上滚
              financeListView.setSelectionAfterHeaderView();
              financeCatalog.setVisibility(View.VISIBLE);
              if(financeList!=null && financeList.size()>0){
            	  pageBut_finance.setVisibility(View.VISIBLE);
              } else {
             	  pageBut_finance.setVisibility(View.GONE);
              } 
        	} 
          } else if (currentTabWidget.equals("tab_selects")){  
        	selList.clear();
        	selList.addAll(myList);
        	selAdapter.notifyDataSetChanged();
        	// 列表上滚
            selListView.setSelectionAfterHeaderView();
            selectsId.setVisibility(View.VISIBLE);
          } 
          // 翻贞按钮
          checkBoundButton(ident.getBean(),ident.getBean().getCurrTotal()); 
          break;
        // Sent by FinanceCatalogTask after it posts a Runnable that refills catalogList1. Both go
        // through the same handler queue in order, so the rows are already in place when this case
        // runs.
        case HANDLER_CATALOG:
        	financeAdapter1.notifyDataSetChanged();
        	// 列表上滚
        	financeListView1.setSelectionAfterHeaderView();
        	// checkCatalogBut reads the first row of financeListView1, so it is only called when
        	// there is a row to read.
        	if(catalogList1!=null && catalogList1.size()>0){
        		ArticleIdentifBean idb = mapArticle.get(currentTabWidget);
        	    checkCatalogBut(idb.getBean(),idb.getBean().getCurrTotal()); 
        	} 
         
        	loadingbar.setVisibility(View.GONE);
        	financeCatalog1.setVisibility(View.VISIBLE);
        	break;
        // Binds the current tab's cached advert table to the shared gallery adapter. BackTask
        // sends this even when nothing new was fetched, so a tab switch rebinds the adverts.
        case HANDLER_ADVERT:
        	if (currentTabWidget.equals("tab_government")){
            	// The adapter is fed rows 0, 1 and 2, so a table with fewer than three rows hides
            	// the gallery instead of binding.
            	if(advArr==null || advArr.length<3){
            		gallery.setVisibility(View.GONE);
               	} else {
               		Log.d("tianyibao->政务广告","new");
               		gallery.setVisibility(View.VISIBLE);
               		adv.setResIds(advArr[0]);
               		adv.setImgIds(advArr[1]);
               		adv.setImgUrl(advArr[2]);
               		// Only government adverts use the separate size and the frame; the other tabs
               		// use screen-width images without a frame.
               		adv.setWidth(govGalleryWidth);
               		adv.setHeight(govGalleryHeight);
               		adv.setAddFrame(true);
               	    gallery.setAdapter(adv); // 添加gallery数据适配器
            	    gallery_count = adv.getCount();
            	    gallery_cur_index = 0;
            	    // With more than two images the second one is selected, so images appear on
            	    // both sides of the centre one.
            	    gallery.setSelection(gallery.getCount()>2?1:0);//添加此语句则不选中第一个Gallery图片
            	    // A new click listener is attached on every rebind. It holds the shared adv,
            	    // so clicks resolve against whichever table was bound last.
            	    gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
            	} 
            } else {
               // The other tabs follow the same steps with their own table, at screen width and
               // without a frame.
               if (currentTabWidget.equals("tab_livelihood")){
            	   if(advLiveArr==null || advLiveArr.length<3){
            		  gallery.setVisibility(View.GONE);
            	   } else {
            		   Log.d("tianyibao->民生广告","new");
            		   gallery.setVisibility(View.VISIBLE); 
            		   adv.setResIds(advLiveArr[0]);
            		   adv.setImgIds(advLiveArr[1]);
            		   adv.setImgUrl(advLiveArr[2]);
            		   adv.setWidth(galleryWidth);
            		   adv.setHeight(galleryHeight);
            		   adv.setAddFrame(false);
                       gallery.setAdapter(adv); // 添加gallery数据适配器
                       gallery_count = adv.getCount();
                       gallery_cur_index = 0; 
                       gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
            	    } 
               } else if (currentTabWidget.equals("tab_finance")) {
            	   if(advFinanceArr==null || advFinanceArr.length<3){
               		 gallery.setVisibility(View.GONE);
            	   } else { 
            		   Log.d("tianyibao->财经广告","new"); 
                	   gallery.setVisibility(View.VISIBLE);
                	   adv.setResIds(advFinanceArr[0]);
                	   adv.setImgIds(advFinanceArr[1]);
                	   adv.setImgUrl(advFinanceArr[2]);
                	   adv.setWidth(galleryWidth);
                	   adv.setHeight(galleryHeight);
                	   adv.setAddFrame(false);
                       gallery.setAdapter(adv); // 添加gallery数据适配器
                       gallery_count = adv.getCount();
                       gallery_cur_index = 0; 
                       gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
            	   }
                } else if (currentTabWidget.equals("tab_selects")){
                    if(advSelArr==null || advSelArr.length<3){
                   	   gallery.setVisibility(View.GONE);
                    } else {
                    	Log.d("tianyibao->查询广告","new");
                    	gallery.setVisibility(View.VISIBLE);
                    	adv.setResIds(advSelArr[0]);
                    	adv.setImgIds(advSelArr[1]);
                    	adv.setImgUrl(advSelArr[2]);
                    	adv.setWidth(galleryWidth);
	                    adv.setHeight(galleryHeight);
	                    adv.setAddFrame(false);
	                    gallery.setAdapter(adv); // 添加gallery数据适配器
	                    gallery_count = adv.getCount();
	                    gallery_cur_index = 0;
	                    gallery.setOnItemClickListener(new GalleryItemClickListener(adv));
                    }
                } 
            }
            break;
        // Tick from AutoScrollGallery; arg1 is the image index to select.
        case HANDLER_GALLERY:
            // 政务页面的幻灯不自动滚动
            if (!currentTabWidget.equals("tab_government")) {
                // On the government tab the tick is ignored, so its adverts only move when the
                // user scrolls them.
                gallery.setSelection(msg.arg1);
            }
            break;
        // Start of a city load started by choosing a province.
        case HANDLER_CITY_AGO: 
        	cityLoading.show();   
            break;
        // End of a city load: rebuilds the city list view for the picker that belongs to the
        // current tab and preselects its first city.
        case HANDLER_CITY_OVER:
        	// The city rows are copied into a local list, so the loop below works on a snapshot of
        	// the list CityTask just replaced.
        	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        	String[] data = new String[0];
        	String city_id = "";
        	list.clear();
        	if (currentTabWidget.equals("tab_government")){
        	  list.addAll(govCitylist);
        	 } else { 
              list.addAll(selCitylist);
        	}
      	    // With no cities, data stays a zero-length array and city_id stays "", which gives an
      	    // empty adapter and blank selection text below.
      	    if (list != null && list.size() > 0) {
          	  data = new String[list.size()];
          	  for (int i = 0; i < list.size(); i++) {
          		Map<String, Object> map = list.get(i);
            	// Only the first city's id is kept, because the first row is the one preselected.
            	if(i==0){
            	  city_id = (String)map.get("city_id");
            	}
          		data[i] = (String) map.get("city_name");
	        }
      	    }
      	 
      	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CopyOfMainActivity.this,
              android.R.layout.simple_list_item_single_choice, data);
      	    if (currentTabWidget.equals("tab_government")){
      	      govCityListView.setAdapter(adapter);
      	      // Checks row 0 so the list and the selection text agree on the first city.
      	      govCityListView.setItemChecked(0, true);
      	      // 设置城市选择文本
              govCitySel.setText(data.length == 0 ? "" : data[0]);
              // The tag holds the whole city row map, or null when there are no cities. The OK
              // button of the area dialog reads this tag and returns early on null.
              govCitySel.setTag(govCitylist.isEmpty() ? null : govCitylist.get(0));
        	 } else { 
        	  selCityListView.setAdapter(adapter);
      	      selCityListView.setItemChecked(0, true);
              // 设置城市选择文本
              selCitySel.setText(data.length == 0 ? "" : data[0]);
              selCitySel.setTag(selCitylist.isEmpty() ? null : selCitylist.get(0));
            }
            // 初始化地区代码
            ArticleIdentifBean bean = mapArticle.get(currentTabWidget);
            bean.setAreaCode(city_id); 
        	cityLoading.dismiss(); 
            break;
        default:
          break;
        }
      }
    };
    //更新城市加载数据
    cityLoading = new AlertDialog.Builder(CopyOfMainActivity.this).create();
    // Reads the real display size, which the gallery sizes, title styles and adapter image sizes
    // below all depend on.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    galleryWidth = screenWidth;
     // Wide screens keep a 120 px advert height. Narrower screens scale the advert sizes through
     // PictUtil against 480-wide and 800-high baselines.
     if (screenWidth >= 480) {
          galleryHeight = 120;
     } else { 
    	  galleryHeight = PictUtil.computePicHeightSize(galleryHeight, screenWidth, 480);
    	  govGalleryHeight = PictUtil.computePicHeightSize(govGalleryHeight, screenHeight, 800);
    	  govGalleryWidth = PictUtil.computePicHeightSize(govGalleryWidth, screenWidth, 480);
      } 
    // Picks the resolution bucket that BackTask sends with each advert request.
    if (screenWidth >= 600) {
          screenMetrics = "600";
    } else {
    	  screenMetrics = "480";
    }
    
    // Both welcome labels get the same text. The user name is put in only when the email gave one.
    if(userName==null || userName.equals("")){
    	StringBuffer buf = new StringBuffer(getString(R.string.welcome));
        buf.append(" ").append(getString(R.string.hello));
        mainWelcome.setText(buf.toString());
        secondWelcome.setText(buf.toString());
    } else {
        StringBuffer buf = new StringBuffer(getString(R.string.welcome));
        buf.append(" ").append(userName).append(" ").append(getString(R.string.hello));
        mainWelcome.setText(buf.toString());
        secondWelcome.setText(buf.toString());
    }
    
    // 初始化
    currentTabWidget = "tab_government";
    // 初始化TAB
    findTabHost();
    //初始化页面标签
    ArticleIdentifBean ident = new ArticleIdentifBean();
    ident.setCurrTabWidget("tab_government");
    ident.setCurrLabel("tab_government_notice");
    mapArticle.put("tab_government", ident);
    ArticleIdentifBean identsl = new ArticleIdentifBean();
    // The selects, livelihood and finance beans start without a label, so TabListener sets a
    // default label and loads them on the first visit.
    mapArticle.put("tab_selects",identsl);
    ArticleIdentifBean identlive = new ArticleIdentifBean();
    mapArticle.put("tab_livelihood",identlive);
    ArticleIdentifBean identfin = new ArticleIdentifBean();
    mapArticle.put("tab_finance",identfin);
    ArticleIdentifBean identdownload = new ArticleIdentifBean();
    // These two beans exist for the "tab_appdown" and "tab_grouppurchase" branches of TabListener
    // and the handler; findTabHost itself adds no tabs with these ids.
    mapArticle.put("tab_appdown",identdownload);
    ArticleIdentifBean identpurch = new ArticleIdentifBean();
    mapArticle.put("tab_grouppurchase",identpurch);
    ArticleIdentifBean identmore = new ArticleIdentifBean();
    mapArticle.put("tab_more",identmore);
    //设置页脚翻页button
    listViewFooterBut();
    //设置listView适配器
    govAdapter = articleAdapters(govList);
    govListView.setAdapter(govAdapter);
    liveAdapter = articleAdapters(liveList);
    liveListView.setAdapter(liveAdapter);
    financeAdapter = articleAdapters(financeList);
    financeListView.setAdapter(financeAdapter);
    selAdapter = queryAdapters(selList);
    selListView.setAdapter(selAdapter);
    moreAdapter = getMoreListAdapter();
    moreListView.setAdapter(moreAdapter);
    // The catalog adapter is bound to catalogList1, which FinanceCatalogTask's posted Runnable
    // refills in place.
    financeAdapter1 = financeCatalogAdapters(catalogList1);
    financeListView1.setAdapter(financeAdapter1);
    // 初始化ALertDialog
    LayoutInflater inflater = getLayoutInflater();
    // 政务省份和城市选择下拉
    View layout = inflater.inflate(R.layout.province_dialog, null);
    // The dialog layout's province field stores the chosen province id in its tag.
    // ProvinceSelectItemClick writes it and the OK button reads it.
    govProvinceSel = (TextView) layout.findViewById(R.id.province_spinner_select);
    govProvinceSel.setOnClickListener(new ProvinceSelectBoxClick());// 省份选择
    govCitySel = (TextView) layout.findViewById(R.id.city_spinner_select);
    govCitySel.setOnClickListener(new CitySelectBoxClick());// 城市选择
    // OK button of the government area dialog. It saves the province id, then the chosen city,
    // into the current tab's bean, updates the area label and reloads the tab.
    provinceBox = new AlertDialog.Builder(CopyOfMainActivity.this).setPositiveButton(
        "确认", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
               // The current tab's bean is used, because this dialog only opens from the
               // government area switch.
               ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
               ident.setProvinceCode((String)CopyOfMainActivity.this.govProvinceSel.getTag());
               Map<String,Object> map = (Map<String, Object>)govCitySel.getTag();
               // The province code is already saved at this point. Without a city row, the area
               // code, the label and the list are left unchanged.
               if (map == null) return; //该省份没有可选的城市
               CopyOfMainActivity.this.govArea.setText((String)map.get("city_name"));
          	   ident.setAreaCode((String)map.get("city_id"));
          	   dialog.dismiss();
          	   // Starts a reload so the list reflects the new area code.
          	   new BackTaskThread(currentTabWidget).start();
             }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
          	   dialog.dismiss();
        	}
    }).create();
   // Both area dialogs use the same inflated layout type, but each has its own instance, so the
   // government and selects choices are stored apart.
   provinceBox.setTitle("切换城市");
   provinceBox.setView(layout); 
   // 精选省份和城市选择下拉
   View selLayout = inflater.inflate(R.layout.province_dialog, null);
   // The selects dialog keeps its own province and city fields, so its tags stay separate from the
   // government ones.
   selProvinceSel = (TextView) selLayout.findViewById(R.id.province_spinner_select);
   selProvinceSel.setOnClickListener(new ProvinceSelectBoxClick());//省份选择
   selCitySel = (TextView) selLayout.findViewById(R.id.city_spinner_select);
   selCitySel.setOnClickListener(new CitySelectBoxClick());//城市选择
   // Same flow as the government OK button, but it reads the selects fields and updates selArea.
   selProvinceBox = new AlertDialog.Builder(CopyOfMainActivity.this).setPositiveButton(
           "确认", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
               ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
               ident.setProvinceCode((String)CopyOfMainActivity.this.selProvinceSel.getTag());
               Map<String,Object> map = (Map<String, Object>)selCitySel.getTag();
               if (map == null) return; //该省份没有可选的城市
               CopyOfMainActivity.this.selArea.setText((String)map.get("city_name"));
          	   ident.setAreaCode((String)map.get("city_id"));
          	   dialog.dismiss();
          	   new BackTaskThread(currentTabWidget).start();
             }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
        	 @Override
        	 public void onClick(DialogInterface dialog, int which) {
          	    dialog.dismiss();
        	 }
     }).create();
    selProvinceBox.setTitle("切换城市");
    selProvinceBox.setView(selLayout); 
    // 省份选择弹出选择框
    LinearLayout provinceDialogLayout = new LinearLayout(this);
    // The province and city pickers are plain AlertDialogs whose content is a ListView built in
    // code, one for each list.
    provinceDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // Government province dialog; ProvinceSelectBoxClick shows it.
    provinceBuilder = new AlertDialog.Builder(CopyOfMainActivity.this).create();
    provinceBuilder.setTitle("省份选择");
    // Single choice mode lets getProvinceSelect and the item click listeners mark and read the
    // checked row.
    govProvinceListView = new ListView(this);
    govProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // A zero cache colour hint keeps the list background see-through while it scrolls inside the
    // dialog.
    govProvinceListView.setCacheColorHint(0);
    govProvinceListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // This listener serves both province list views and decides which one is meant from
    // currentTabWidget.
    govProvinceListView.setOnItemClickListener(new ProvinceSelectItemClick());
    provinceDialogLayout.addView(govProvinceListView);
    provinceBuilder.setView(provinceDialogLayout); 
    // 城市选择弹出选择框
    LinearLayout cityDialogLayout = new LinearLayout(this);
    cityDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // Government city dialog; CitySelectBoxClick shows it.
    cityBuilder = new AlertDialog.Builder(CopyOfMainActivity.this).create();
    cityBuilder.setTitle("城市选择");
    govCityListView = new ListView(this);
    govCityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    govCityListView.setCacheColorHint(0);
    govCityListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // CitySelectItemClick reads the checked position rather than the click position, so it relies
    // on single choice mode checking the row before the listener runs.
    govCityListView.setOnItemClickListener(new CitySelectItemClick());
    cityDialogLayout.addView(govCityListView);
    cityBuilder.setView(cityDialogLayout);
    // 精选页面省份选择弹出选择框
    LinearLayout selProvinceDialogLayout = new LinearLayout(this);
    selProvinceDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    selProvinceBuilder = new AlertDialog.Builder(CopyOfMainActivity.this).create();
    selProvinceBuilder.setTitle("省份选择");
    selProvinceListView = new ListView(this);
    selProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    selProvinceListView.setCacheColorHint(0);
    selProvinceListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    // The selects lists reuse the same listener classes, which pick the selects dialog and fields
    // whenever the current tab is not "tab_government".
    selProvinceListView.setOnItemClickListener(new ProvinceSelectItemClick());
    selProvinceDialogLayout.addView(selProvinceListView);
    selProvinceBuilder.setView(selProvinceDialogLayout); 
    // 精选页面城市选择弹出选择框
    LinearLayout selCityDialogLayout = new LinearLayout(this);
    selCityDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    selCityBuilder = new AlertDialog.Builder(CopyOfMainActivity.this).create();
    selCityBuilder.setTitle("城市选择");
    selCityListView = new ListView(this);
    selCityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    selCityListView.setCacheColorHint(0);
    selCityListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    selCityListView.setOnItemClickListener(new CitySelectItemClick());
    selCityDialogLayout.addView(selCityListView);
    selCityBuilder.setView(selCityDialogLayout); 
    // 创建gallery的适配器，并为gallery添加数据集
    adv = new AdvertImageAdapter(getApplicationContext());
   
    // 设置省份
    getProvinceSelect("");
    // Starts the first loads: adverts and the government list for the current tab, one extra
    // BackTask whose id matches no advert branch (so it only triggers an advert rebind), and the
    // gallery ticker.
    if (h != null) {
    	loadingbar.setVisibility(View.VISIBLE);
        new BackTask(currentTabWidget).start();
    	new BackTaskThread(currentTabWidget).start();//显示政务页面初始数据 
    	new BackTask("sub_purchase_classes").start();
    	gal.start();//播放幻灯
    }
    //implement simulate logon web
    webView = new WebView(getApplicationContext()); 
  }

  /**
   * Adds nothing to the superclass behaviour.
   */
  @Override
  protected void onStart() {
      super.onStart();
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    isalive = false;
  }
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);

	   // Only RESULT_OK results are handled. Request code 11 is the one MoreItemClickListener uses
	   // to open the personal center.
	   switch (resultCode) {
	     case RESULT_OK:
		   switch (requestCode) {
		    // Takes a changed password from the personal center, stores it and logs on again in
		    // the background WebView with the new credentials.
		    case 11://接收修改个人信息修改后的密码
		      // 获得登录用户输入的用户名和密码
		      Bundle bundle = data.getExtras();
		      if(bundle!=null){
		        String newPwd = bundle.getString("userpassword");
		        // A missing or empty password leaves the stored one unchanged.
		        if(newPwd!=null && !newPwd.equals("")){
		          userPassword = newPwd;
		          StringBuffer buf = new StringBuffer();
		          // The logon URL carries the URL-encoded email and the MD5 of the password
		          // (computed by StringUtil.md5) as query parameters.
		          buf.append(this.getString(R.string.wapLogonURL)).append("?themail=").append(URLEncoder.encode(email)).append("&password=").append(StringUtil.md5(userPassword));
		          SimulateLogonWeb lw = new SimulateLogonWeb(buf.toString()); 
		          lw.start(); 
		        }
		    }
		    // Case 11 falls through into this empty default, which has no effect.
		    default: 
		    }
		}
	}
  
  
  /**
   * 按id查找view,即findAllViewById
   */
  private void findViewsById() {
    // Looks up every view from R.layout.main and attaches the label, list and area-switch
    // listeners. onCreate calls it before creating h, so no message can reach a view that has not
    // been looked up.
    gallery = (Gallery) this.findViewById(R.id.gallery);
    // 实例化gallery布局对象
    galleryLayout = (LinearLayout) this.findViewById(R.id.gallery_layout);
    // 实例化查询资料进度条布局对象
    loadingbar = (LinearLayout) this.findViewById(R.id.loadingbar);
    // 实例化主标题
    mainTitle = (TextView) this.findViewById(R.id.top_main_text);
    mainWelcome = (TextView) this.findViewById(R.id.top_welcome);
    secondWelcome = (TextView) this.findViewById(R.id.sel_top_welcome);
    // 实例化主标题导入进度条布局对象
    statusBar = (ProgressBar) this.findViewById(R.id.top_progressbar);
    // 显示财经目录界面
    financeCatalog = (FrameLayout) this.findViewById(R.id.finance_catalog);
    financeCatalog1 = (FrameLayout) this.findViewById(R.id.finance_catalog_1);
    // 显示政务界面
    governmentsId = (FrameLayout) this.findViewById(R.id.governments_id);
    // 显示精选界面
    selectsId = (FrameLayout) this.findViewById(R.id.selects_id);
    // 显示民生界面
    livelihoodId = (FrameLayout) this.findViewById(R.id.livelihood_id);
    // 显示应用下载界面
    appDownLoadId = (FrameLayout) this.findViewById(R.id.appDownLoad_id);
    // 显示更多界面
    moreId = (FrameLayout) this.findViewById(R.id.more_id);
    // 政务文件标签
    majorIdView =  (TextView) this.findViewById(R.id.news_major_id);
    noticeIdView =  (TextView) this.findViewById(R.id.news_notice_id);
    mesIdView =  (TextView) this.findViewById(R.id.news_mes_id);
    localNewsIdView =  (TextView) this.findViewById(R.id.news_local_id);
    govMajorImgView = (ImageView)this.findViewById(R.id.gov_major_slide_bar);
    govNoticeImgView = (ImageView)this.findViewById(R.id.gov_notice_slide_bar);
    govMesImgView = (ImageView)this.findViewById(R.id.gov_mes_slide_bar);
    govNewsImgView = (ImageView)this.findViewById(R.id.gov_news_slide_bar);
    // All four government labels share one listener class, which tells them apart by view id.
    majorIdView.setOnTouchListener(new TextViewTouchEvent());
    noticeIdView.setOnTouchListener(new TextViewTouchEvent());
    mesIdView.setOnTouchListener(new TextViewTouchEvent());
    localNewsIdView.setOnTouchListener(new TextViewTouchEvent());
    // 精选Tab切换标签
    peopleIdView =  (TextView) this.findViewById(R.id.sel_tab1_id);
    communityIdView =  (TextView) this.findViewById(R.id.sel_tab2_id);
    corporationIdView =  (TextView) this.findViewById(R.id.sel_tab3_id);
    peopleImgView = (ImageView)this.findViewById(R.id.sel_tab1_slide_bar);
    communityImgView = (ImageView)this.findViewById(R.id.sel_tab2_slide_bar);
    corporationImgView = (ImageView)this.findViewById(R.id.sel_tab3_slide_bar);
    // The selects labels also use TextViewTouchEvent. Their labels are written into whichever bean
    // is current, which is the selects bean while that tab is showing.
    peopleIdView.setOnTouchListener(new TextViewTouchEvent());
    communityIdView.setOnTouchListener(new TextViewTouchEvent());
    corporationIdView.setOnTouchListener(new TextViewTouchEvent());
    // 民生Tab切换标签
    attentionIdView =  (TextView) this.findViewById(R.id.live_tab1_id);
    straitsIdView =  (TextView) this.findViewById(R.id.live_tab2_id);
    itIdView =  (TextView) this.findViewById(R.id.live_tab3_id);
    teachIdView =  (TextView) this.findViewById(R.id.live_tab4_id);
    sportIdView =  (TextView) this.findViewById(R.id.live_tab5_id);
    healthIdView =  (TextView) this.findViewById(R.id.live_tab6_id);
    attentionImgView = (ImageView)this.findViewById(R.id.live_tab1_slide_bar);
    straitsImgView = (ImageView)this.findViewById(R.id.live_tab2_slide_bar);
    itImgView = (ImageView)this.findViewById(R.id.live_tab3_slide_bar);
    teachImgView = (ImageView)this.findViewById(R.id.live_tab4_slide_bar);
    sportImgView = (ImageView)this.findViewById(R.id.live_tab5_slide_bar);
    healthImgView = (ImageView)this.findViewById(R.id.live_tab6_slide_bar);
    // Livelihood labels get their own listener, which only toggles the six livelihood markers.
    attentionIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    straitsIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    itIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    teachIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    sportIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    healthIdView.setOnTouchListener(new LiveTextViewTouchEvent());
    // 财经Tab切换标签
    newsIdView =  (TextView) this.findViewById(R.id.finance_tab1_id);
    corporIdView =  (TextView) this.findViewById(R.id.finance_tab2_id);
    dataIdView =  (TextView) this.findViewById(R.id.finance_tab3_id);
    fofIdView =  (TextView) this.findViewById(R.id.finance_tab4_id);
    debentureIdView =  (TextView) this.findViewById(R.id.finance_tab5_id);
    newsImgView = (ImageView)this.findViewById(R.id.finance_tab1_slide_bar);
    corporImgView = (ImageView)this.findViewById(R.id.finance_tab2_slide_bar);
    dataImgView = (ImageView)this.findViewById(R.id.finance_tab3_slide_bar);
    fofImgView = (ImageView)this.findViewById(R.id.finance_tab4_slide_bar);
    debentureImgView = (ImageView)this.findViewById(R.id.finance_tab5_slide_bar);
    // Finance labels use a listener that also switches between the article frame and the catalog
    // frame.
    newsIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
    corporIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
    dataIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
    fofIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
    debentureIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
    // 查询资料列表
    govListView = (ListView) this.findViewById(R.id.itemlist);
    selListView = (ListView) this.findViewById(R.id.topic_list);
    liveListView = (ListView) this.findViewById(R.id.livelihood_list);
    financeListView = (ListView) this.findViewById(R.id.finance_list);
    financeListView1 = (ListView) this.findViewById(R.id.finance_list1);
    moreListView = (ListView) this.findViewById(R.id.more_list);
   
    // Each ItemClickListener stores the list type it belongs to, so one class can route clicks
    // from four lists.
    govListView.setOnItemClickListener(new ItemClickListener("tab_government"));
    selListView.setOnItemClickListener(new ItemClickListener("tab_selects"));
    liveListView.setOnItemClickListener(new ItemClickListener("tab_livelihood"));
    financeListView.setOnItemClickListener(new ItemClickListener("tab_finance"));
    moreListView.setOnItemClickListener(new MoreItemClickListener());
    // The catalog list shares the "tab_finance" type; ItemClickListener tells it apart from the
    // article list by the bean's current label.
    financeListView1.setOnItemClickListener(new ItemClickListener("tab_finance"));
    
    // 显示省份和城市行
    govertmentsProvinceCity = (LinearLayout) this.findViewById(R.id.governments_province_city);
    // 政务省份和城市选择
    govProvinceSwitch = (TextView) this.findViewById(R.id.area_switch_img);
    // 精选省份和城市选择
    selProvinceSwitch = (ImageView) this.findViewById(R.id.sel_area_switch_img);
    // 显示地区
    govArea = (TextView) this.findViewById(R.id.area_text);
    // 显示地区
    selArea = (TextView) this.findViewById(R.id.sel_area_text);
    // The area dialogs are only shown when not already showing, so repeated taps do not stack
    // copies.
    govProvinceSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	if (!provinceBox.isShowing()) {
          provinceBox.show();
        }
      }
    });
    selProvinceSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    	 if (!selProvinceBox.isShowing()) {
          	selProvinceBox.show();
          }
        }
      });
  }
  /**
   * 获取所有省份信息 1、若本地列表不空，则直接显示；2、若列表为空，则
   * 从服务器端获取省份列表，显示并保存在本地
   */
  public void getProvinceSelect(String provinceId) {
    // Loads provinces from the local database, falling back to the server when none are stored. It
    // then fills both province list views, marks the province matching provinceId and loads the
    // cities for it.
    SQLiteDatabase db = null;
    try {
      // Opens the database through the shared helper. The finally block closes it whether the read
      // succeeds or not.
      db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
      provinceList = DBUtils.getProvince(db);
      // A null from DBUtils is turned into an empty list so the size check below can run.
      if (provinceList == null) {
    	provinceList = new ArrayList<Map<String,Object>>();
      }

      // The server is only asked when the local table has no rows. After one successful save,
      // later calls read only from the database.
      if (provinceList.size() < 1) { 
        Map<String, String> params = new HashMap<String, String>();
        List<Map<String, Object>> list = queryData.queryProvinces(getString(R.string.http_url), params);

        provinceList.clear();
        provinceList.addAll(list);
        // 保存到本地
        if (DBUtils.deleteProvince(db, "")) {
          boolean isSucc = DBUtils.insertProvinces(db, provinceList);
          Log.d("tianyibao", "保存省份数据到本地" + (isSucc?"成功":"失败"));
        }
      }
    } catch (Exception e) {
      // Any failure is logged and swallowed. The filling step below then works with whatever
      // provinceList holds, possibly nothing.
      e.printStackTrace();
      Log.e("tianyibao", "取省份数据失败：" + e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
    
    // 填充省份下拉框
    if (provinceList != null && provinceList.size() > 0) { 
      // Builds the display names in list order, so list view positions and provinceList indices
      // match.
      String[] data = new String[provinceList.size()];
      for (int i = 0; i < provinceList.size(); i++) {
        data[i] = (String) provinceList.get(i).get("province_name");
      } 
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(CopyOfMainActivity.this,
              android.R.layout.simple_list_item_single_choice, data);
      govProvinceListView.setAdapter(adapter);
      // Falls back to the first province when no province_id matches the argument.
      int iIndex = 0;
      for (int i = 0; i < provinceList.size(); i++) {
        // Picks the first province whose id equals provinceId.
        if (provinceId.equals((String) provinceList.get(i).get("province_id"))) {
          iIndex = i;
          break;
        }
      }
      // 选中省份与设置省份选择文本
      govProvinceListView.setItemChecked(iIndex, true);
      
      // 设置省份选择文本
      govProvinceSel.setText(data == null ? "" : data[iIndex]);
      // The chosen province id goes into three places: the current tab's bean, and the tags of the
      // government and selects province fields.
      String provinceId1 = (String)provinceList.get(iIndex).get("province_id");
      // Uses the bean of whichever tab is current; in onCreate that is "tab_government".
      ArticleIdentifBean bean = mapArticle.get(currentTabWidget);
      bean.setProvinceCode(provinceId1);
      govProvinceSel.setTag(provinceId1);
      // 设置精选页面省份列表
      ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(CopyOfMainActivity.this,
              android.R.layout.simple_list_item_single_choice, data);
      // The selects picker gets its own adapter over the same names and the same preselected
      // index.
      selProvinceListView.setAdapter(adapter1);
      selProvinceListView.setItemChecked(iIndex, true);
      
      // 设置省份选择文本
      selProvinceSel.setText(data == null ? "" : data[iIndex]);
      // The last step of this method hands the chosen province id to citySelector to load and
      // preselect its cities.
      selProvinceSel.setTag(provinceId1);
      // 设置初始化城市列表
      citySelector(provinceId1); 
   }//end if
    
  } 
  /**
   * 根据省份ID取相应城市
   * @param provinceId
   */
  public void citySelector(String provinceId){
	   // Loads the cities of one province and preselects the first city in both the government and
	   // selects pickers. The area labels and the area codes of the current bean and the selects
	   // bean are set to that city.
	   govCitylist = getCitySelect(provinceId);
	   // With no cities for the province, nothing below runs and the pickers keep their previous
	   // contents.
	   if (govCitylist != null && govCitylist.size() > 0) {
	          String[] data = new String[govCitylist.size()];
	          for (int i = 0; i < govCitylist.size(); i++) {
	            data[i] = (String) govCitylist.get(i).get("city_name");
	          }
              ArrayAdapter<String> adapter = new ArrayAdapter<String>(CopyOfMainActivity.this,
                   android.R.layout.simple_list_item_single_choice, data);
              govCityListView.setAdapter(adapter);
              
        	  // Checking row 0 keeps the list view in step with the preselected first city.
        	  govCityListView.setItemChecked(0, true);
              // 设置城市选择文本
              govCitySel.setText(data == null ? "" : data[0]);
              // 取到第一个城市ID
              Map<String,Object> hashMap = govCitylist.get(0);
        	  // The first city's id becomes the area code, which the next list load sends to the
        	  // server.
        	  String cityId = (String)hashMap.get("city_id");
        	  ArticleIdentifBean bean = mapArticle.get(currentTabWidget);
          	  bean.setAreaCode(cityId);
        	  govCitySel.setTag(hashMap); 
              govArea.setText((String)hashMap.get("city_name"));
              // 设置精选页面
              selCitylist.addAll(govCitylist);
              // The same cities are appended to selCitylist and shown in the selects picker with
              // the same first-city selection.
              ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(CopyOfMainActivity.this,
                  android.R.layout.simple_list_item_single_choice, data);
              selCityListView.setAdapter(adapter1);
              selCityListView.setItemChecked(0, true);
              // 设置城市选择文本
              selCitySel.setText(data == null ? "" : data[0]);
              // The selects bean is set by id, because it must get the city even while the
              // government tab is current.
              ArticleIdentifBean bean1 = mapArticle.get("tab_selects");
          	  bean1.setAreaCode(cityId);
          	  selCitySel.setTag(hashMap);
          	  selArea.setText((String)hashMap.get("city_name"));
       } 
 }

  /**
   * 获取城市信息 1、若列表不空，则直接显示；2、若列表为空，则 从服务器端获取该省份的城市列表，显示并保存在本地
   * @param provinceId
   * @return
   */
  public List<Map<String, Object>> getCitySelect(String provinceId) {
    // Returns the cities of one province from the local database, or from the server when none are
    // stored, saving the fetched rows. It never returns null for an empty id, but may return what
    // DBUtils or GetData return otherwise.
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    // Without a province id, an empty list is returned and no database or network access happens.
    if(provinceId==null || provinceId.equals("")){
      return list;
    }
    SQLiteDatabase db = null;
    try {
      // The database is opened for the read, closed, and opened again only if a server fetch needs
      // saving. The finally block closes whichever handle is left.
      db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
      list = DBUtils.getCity(db, provinceId);
      if (db != null) {
        db.close();
      }
      // 如果本地地市记录为空，则从服务端取数据
      if (list == null || list.size() < 1) {
        // The server request carries only the province id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("province_id", provinceId);
        list = queryData.queryCitys(getString(R.string.http_url), params);
        // 保存到本地
        db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
        // A failed save is only logged; the fetched rows are still returned to the caller.
        if (DBUtils.insertCitys(db, list)) {
          Log.d("tianyibao", "保存地市数据到本地成功");
        } else {
          Log.e("tianyibao", "保存地市数据到本地失败");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("tianyibao", "从本地取地市数据失败：" + e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
    // On an exception, whatever list was obtained before the failure is returned.
    return list;
  }

  /**
   * 计算页数
   * 
   * @param endIndex
   * @return
   */
  private int getPage(int endIndex) {
    // Turns a page's exclusive end index into a 1-based page number by rounding (endIndex - 1) /
    // PAGE_NUMBER up. With a page size of 20, endIndex 21 gives 20 % 20 == 0 and page 1, endIndex
    // 41 gives page 2, and endIndex 30 gives 29/20 + 1 = 2.
    return (endIndex - 1) % Constant.PAGE_NUMBER == 0 ? (endIndex - 1) / Constant.PAGE_NUMBER : (endIndex - 1) / Constant.PAGE_NUMBER + 1;
  }

  /**
   * 初始化listview footer 政务文件页面页脚翻页二按钮
   */

  private void listViewFooterBut() {
	// 前一页
	LinearLayout layout_gov = new LinearLayout(this);
	// Builds the government footer row in the order prev, page label, next, centred inside a
	// wrap-content wrapper layout.
	layout_gov.setOrientation(LinearLayout.HORIZONTAL);
	prevBut_gov = new Button(this);
	prevBut_gov.setText(R.string.prev_page);
	prevBut_gov.setGravity(Gravity.CENTER);
	// prev starts hidden, because the first load is on page 1; checkBoundButton shows it once
	// beginIndex moves past 1.
	prevBut_gov.setVisibility(View.GONE);
	// 后一页
	nextBut_gov = new Button(this);
	nextBut_gov.setText(R.string.next_page);
	nextBut_gov.setGravity(Gravity.CENTER);
	nextBut_gov.setVisibility(View.GONE);
	// 分页数
	pageBut_gov = new Button(this);
	// The label is disabled, so it only displays the page and never takes clicks.
	pageBut_gov.setText("第1页");
	pageBut_gov.setEnabled(false);
	// 添加按钮
	layout_gov.addView(prevBut_gov, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_gov.addView(pageBut_gov, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_gov.addView(nextBut_gov, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_gov.setGravity(Gravity.CENTER);
	// The wrapper layout is the view passed to addFooterView at the end of this method.
	loadingLayout_gov = new LinearLayout(this);
	loadingLayout_gov.addView(layout_gov, WClayoutParams);
	loadingLayout_gov.setGravity(Gravity.CENTER);
	// 添加点击变定事件
	prevBut_gov.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View view) {
		 // Paging state lives in the current tab's bean, so each tab remembers its own page.
		 ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
         PageBoundBean bean = ident.getBean();
		 // Steps back one page, with beginIndex never going below 1. With a page size of 20, begin
		 // 21 and end 41 become begin 1 and end 21. If end - PAGE_NUMBER would fall below the new
		 // begin, end is reset to PAGE_NUMBER + 1.
		 bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1?bean.getBeginIndex() - Constant.PAGE_NUMBER:1);
	     bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex()?Constant.PAGE_NUMBER + 1:bean.getEndIndex() - Constant.PAGE_NUMBER);
	     // The button shows the loading text and is disabled until checkBoundButton restores it
	     // after HANDLER_OVER, which blocks double clicks during the fetch.
	     prevBut_gov.setText(R.string.loading);
	     prevBut_gov.setEnabled(false);
	     
	     new BackTaskThread(currentTabWidget).start();
	    }
	  });
	// next moves both bounds forward by one page. Begin 1 and end 21 become 21 and 41 with a page
	// size of 20.
	nextBut_gov.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
    	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
        PageBoundBean bean = ident.getBean();
        bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
	    bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
       // 获取新的服务端数据
	    nextBut_gov.setText(R.string.loading);
	    nextBut_gov.setEnabled(false);
        // The reload sends the new bounds through the bean; getArticleData then stores the row
        // count that decides whether next stays visible.
        new BackTaskThread(currentTabWidget).start();
      }
    });

	//  民生页面页脚翻页二按钮
	LinearLayout layout_live = new LinearLayout(this);
	// The livelihood footer repeats the government layout and paging rules with its own buttons.
	layout_live.setOrientation(LinearLayout.HORIZONTAL);
	prevBut_live = new Button(this);
	prevBut_live.setText(R.string.prev_page);
	prevBut_live.setGravity(Gravity.CENTER);
	prevBut_live.setVisibility(View.GONE);
	// 下一页
	nextBut_live = new Button(this);
	nextBut_live.setText(R.string.next_page);
	nextBut_live.setGravity(Gravity.CENTER);
	nextBut_live.setVisibility(View.GONE);
	// 分页数
	pageBut_live = new Button(this);
	pageBut_live.setText("第1页");
	pageBut_live.setEnabled(false);
	// 添加按钮
	layout_live.addView(prevBut_live, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_live.addView(pageBut_live, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_live.addView(nextBut_live, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_live.setGravity(Gravity.CENTER);
	loadingLayout_live = new LinearLayout(this);
	loadingLayout_live.addView(layout_live, WClayoutParams);
	loadingLayout_live.setGravity(Gravity.CENTER);
	// 添加点击变定事件
	prevBut_live.setOnClickListener(new View.OnClickListener() {
	  // Same step-back rule as the government prev button, using the bean of the current tab.
	  public void onClick(View view) {
		 ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
	     PageBoundBean bean = ident.getBean();
		 bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1?bean.getBeginIndex() - Constant.PAGE_NUMBER:1);
	     bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex()?Constant.PAGE_NUMBER + 1:bean.getEndIndex() - Constant.PAGE_NUMBER);
	     prevBut_live.setText(R.string.loading);
	     prevBut_live.setEnabled(false);
	     // 获取新的服务端数据
	     new BackTaskThread(currentTabWidget).start();
	   }
    });
	nextBut_live.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) {
	    ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
	    PageBoundBean bean = ident.getBean();
	    bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
	    bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
	    // 获取新的服务端数据
	    nextBut_live.setText(R.string.loading);
	    nextBut_live.setEnabled(false);
		new BackTaskThread(currentTabWidget).start();
	  }
	});
	//	 财经页面页脚翻页二按钮
	LinearLayout layout_finance = new LinearLayout(this);
	// The finance article footer follows the same rules. It is only visible in the article frame,
	// not the catalog frame.
	layout_finance.setOrientation(LinearLayout.HORIZONTAL);
	prevBut_finance = new Button(this);
	prevBut_finance.setText(R.string.prev_page);
	prevBut_finance.setGravity(Gravity.CENTER);
	prevBut_finance.setVisibility(View.GONE);
	nextBut_finance = new Button(this);
	nextBut_finance.setText(R.string.next_page);
	nextBut_finance.setGravity(Gravity.CENTER);
	nextBut_finance.setVisibility(View.GONE);
	// 分页数
	pageBut_finance = new Button(this);
	pageBut_finance.setText("第1页");
	pageBut_finance.setEnabled(false);
	// 添加按钮
	layout_finance.addView(prevBut_finance, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_finance.addView(pageBut_finance, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_finance.addView(nextBut_finance, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_finance.setGravity(Gravity.CENTER);
	loadingLayout_finance = new LinearLayout(this);
	loadingLayout_finance.addView(layout_finance, WClayoutParams);
	loadingLayout_finance.setGravity(Gravity.CENTER);
	// 添加点击变定事件
	prevBut_finance.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) {
		ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
		PageBoundBean bean = ident.getBean();
		bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1?bean.getBeginIndex() - Constant.PAGE_NUMBER:1);
	    bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex()?Constant.PAGE_NUMBER + 1:bean.getEndIndex() - Constant.PAGE_NUMBER);
	    prevBut_finance.setText(R.string.loading);
	    prevBut_finance.setEnabled(false);
	    // 获取新的服务端数据
	    new BackTaskThread(currentTabWidget).start();
	   }
    });
	nextBut_finance.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) {
		ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
		PageBoundBean bean = ident.getBean();
	    bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
		bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
		// 获取新的服务端数据
		nextBut_finance.setText(R.string.loading);
		nextBut_finance.setEnabled(false);
		new BackTaskThread(currentTabWidget).start();
	    }
	});
	
	// 财经目录页面页脚翻页
	LinearLayout layout_catalog = new LinearLayout(this);
	layout_catalog.setOrientation(LinearLayout.HORIZONTAL);
	// goBack starts hidden; checkCatalogBut shows it only when the rows shown have a non-root
	// parent.
	catalog_goBack = new ImageButton(this);
	catalog_goBack.setImageResource(R.drawable.ic_menu_default);
	catalog_goBack.setVisibility(View.GONE);
	catalog_goBack.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) { 
		// Needs at least one row, because the parent id is read from the first row.
		if(catalogList1!=null && catalogList1.size()>0){ 
		  // Position 0 is the first data row, because this list has a footer but no header.
		  String sCatalogParentId = (String)((HashMap<String, Object>)financeListView1.getItemAtPosition(0)).get("parent_id");	
		  Map<String,String> parm = new HashMap<String,String>();
          parm.put("parent_id", sCatalogParentId);
          // The "goback" orientation asks the server for the level above, using the current rows'
          // parent id.
          parm.put("orientation", "goback"); 
		  new FinanceCatalogTask(parm).start();
		}
	   }
    });
	// The catalog prev and next buttons page through a leaf node's data rows; checkCatalogBut
	// shows them.
	catalog_preBut = new Button(this);
	catalog_preBut.setText(R.string.prev_page);//前一页
	catalog_preBut.setGravity(Gravity.CENTER);
	catalog_preBut.setVisibility(View.GONE);
	pageBut_catalog = new Button(this);
	pageBut_catalog.setText("第1页");
	pageBut_catalog.setEnabled(false);
	// Steps the current bean back one page, then asks for the same node and table again with
	// is_leaf "1". That flag makes getCatalogData store the row count and cut the list to one
	// page.
	catalog_preBut.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) { 
		if(catalogList1!=null && catalogList1.size()>0){ 
		   ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
	       PageBoundBean bean = ident.getBean();
		   bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1?bean.getBeginIndex() - Constant.PAGE_NUMBER:1);
	       bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex()?Constant.PAGE_NUMBER + 1:bean.getEndIndex() - Constant.PAGE_NUMBER);
		   // The node id and table are read from the first row of the current page, so paging
		   // stays inside the node being shown.
		   Map<String, Object> map = (HashMap<String, Object>)financeListView1.getItemAtPosition(0);
		   String sCatalogParentId = (String)map.get("parent_id");
		   String sTable = (String)map.get("data_table");
		   catalog_preBut.setText(R.string.loading);
		   catalog_preBut.setEnabled(false);
		   Map<String,String> parm = new HashMap<String,String>();
		   parm.put("parent_id", sCatalogParentId);
		   parm.put("data_table", sTable);
		   //说明该目录数据为叶子数据
		   parm.put("is_leaf", "1"); 
		   // Loading text and disabled state last until checkCatalogBut resets them after
		   // HANDLER_CATALOG.
		   new FinanceCatalogTask(parm).start();
		}
	  }
    });
	catalog_nexBut = new Button(this);
	catalog_nexBut.setText(R.string.next_page);
	catalog_nexBut.setGravity(Gravity.CENTER);
	catalog_nexBut.setVisibility(View.GONE);
	// Same as prev but moves both bounds forward one page before fetching the same leaf node.
	catalog_nexBut.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View view) {
	    if(catalogList1!=null && catalogList1.size()>0){ 
	       ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
		   PageBoundBean bean = ident.getBean();
		   bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
		   bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
		   catalog_nexBut.setText(R.string.loading);
		   catalog_nexBut.setEnabled(false);
		   // The rows on screen carry their parent id and table, which is how the next page of the
		   // same node is requested.
		   Map<String,Object> map = (HashMap<String, Object>)financeListView1.getItemAtPosition(0);
		   String sCatalogParentId = (String)map.get("parent_id");	
		   String sTable = (String)map.get("data_table");
		   Map<String,String> parm = new HashMap<String,String>();
	       parm.put("parent_id", sCatalogParentId);
	       parm.put("data_table", sTable);
	       //说明该目录数据为叶子数据
	       parm.put("is_leaf", "1"); 
		   new FinanceCatalogTask(parm).start();
		 }
	    }
    });
	layout_catalog.addView(catalog_preBut, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_catalog.addView(pageBut_catalog, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_catalog.addView(catalog_nexBut, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	// goBack sits after the paging buttons in the same centred row.
	layout_catalog.addView(catalog_goBack, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout_catalog.setGravity(Gravity.CENTER);
	// The page label starts hidden here, unlike the other footers, and appears only when
	// checkCatalogBut finds pageable leaf data.
	pageBut_catalog.setVisibility(View.GONE);
	// 设置目录翻页布局。
	catalogLayout = new LinearLayout(this);
	// Footers are attached here, which has to happen before onCreate calls setAdapter on these
	// lists.
	catalogLayout.addView(layout_catalog, WClayoutParams);
	catalogLayout.setGravity(Gravity.CENTER);
	// 添加页脚
	// 政务页脚
	govListView.addFooterView(loadingLayout_gov);
	// 民生页脚
	liveListView.addFooterView(loadingLayout_live);
	// 财经页脚
	financeListView.addFooterView(loadingLayout_finance);
	// 财经目录页脚
	financeListView1.addFooterView(catalogLayout);
  }

  /**
   * 自定义 Tab 按钮View
   * 
   * @param title
   *            按钮文字
   * @param resId
   *            图标Id
   * @param isFirst
   *            第一个时间加底图
   * @return
   */
  private View getTitleView(String title, int resId, boolean isFirst) {
    // Builds a tab indicator: an icon above a caption, bottom-aligned. The caption style depends
    // on the screen width.
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setHorizontalGravity(Gravity.CENTER);
    layout.setVerticalGravity(Gravity.BOTTOM);
    // Only the first indicator gets the selected background here; after that, TabListener moves it
    // to whichever tab is current.
    if (isFirst) {
      layout.setBackgroundResource(R.drawable.bottombg);
    }
    // 按钮图标
    ImageView imageView = new ImageView(this);
    imageView.setImageDrawable(this.getResources().getDrawable(resId));
    // 按钮文字
    TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER);
    textView.setText(title);
    // Screens at least 480 px wide get the normal caption style, narrower ones the small style.
    if (this.screenWidth >= 480) {
      textView.setTextAppearance(this, R.style.footer_home_stye);
    } else {
      textView.setTextAppearance(this, R.style.footer_home_small_stye);
    }

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layout.addView(imageView, layoutParams);
    layout.addView(textView, layoutParams);
    return layout;
  }

  /**
   * 找寻TabHost，初试化TabHost对象
   */
  private void findTabHost() {
    // Adds the five tabs whose ids match the keys of mapArticle, installs TabListener and hides
    // the tab widget's strip drawables through reflection.
    TabHost tabHost = (TabHost) this.findViewById(R.id.tabhost);
    tabHost.setup();
    // The tab id strings passed to newTabSpec are the same strings used throughout as
    // currentTabWidget values and mapArticle keys.
    tabHost.addTab(tabHost.newTabSpec("tab_government").setIndicator(getTitleView( 
		    getString(R.string.governments), R.drawable.government_selector, true)).setContent(R.id.tab_governments)); 
    tabHost.addTab(tabHost.newTabSpec("tab_selects").setIndicator(getTitleView( 
			getString(R.string.selects), R.drawable.selects_selector, false)).setContent(R.id.tab_selects)); 
    tabHost.addTab(tabHost.newTabSpec("tab_livelihood").setIndicator(getTitleView( 
			getString(R.string.livelihood), R.drawable.livelihood_selector, false)).setContent(R.id.tab_livelihood)); 
    tabHost.addTab(tabHost.newTabSpec("tab_finance").setIndicator( getTitleView( 
			getString(R.string.finance), R.drawable.finance_selector, false)).setContent(R.id.tab_finance)); 
    tabHost.addTab(tabHost.newTabSpec("tab_more").setIndicator( getTitleView( 
			"更多", R.drawable.more_selector, false)).setContent(R.id.tab_more)); 
    mainTitle.setText(R.string.governments);
    // The listener is installed after the tabs are added and before setCurrentTab, so later tab
    // changes update currentTabWidget.
    tabHost.setOnTabChangedListener(new CopyOfMainActivity.TabListener(tabHost));
    // Tab 0 is the government tab, which matches the currentTabWidget value set in onCreate.
    tabHost.setCurrentTab(0);
    TabWidget tabWidget = tabHost.getTabWidget(); 
    // 通过反射隐藏TabWidget底部的分隔条
    if(Build.VERSION.RELEASE.length() >= 3 && Float.valueOf(Build.VERSION.RELEASE.substring(0,3))<=2.1){
         // Releases whose first three characters parse to 2.1 or less use the mBottomLeftStrip and
         // mBottomRightStrip fields; other releases, including ones shorter than three characters,
         // use mLeftStrip and mRightStrip.
         try {
            Field mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
            Field mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");

            if (!mBottomLeftStrip.isAccessible()){
              mBottomLeftStrip.setAccessible(true);
            }
            if (!mBottomRightStrip.isAccessible()){
              mBottomRightStrip.setAccessible(true);
            }
            // Both strips are replaced with the R.drawable.no resource. Any reflection failure is
            // caught and the tabs keep their default strips.
            mBottomLeftStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
            mBottomRightStrip.set(tabWidget,this.getResources().getDrawable(R.drawable.no));
         } catch (Exception e) {
         // Just leave the tabs with the regular borders.
         e.printStackTrace(); 
       }  
     } else {
    	  // Same replacement through the other field names. A missing field throws
    	  // NoSuchFieldException, which the catch block swallows.
    	  try {
	            Field mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mLeftStrip");
	            Field mBottomRightStrip = tabWidget.getClass().getDeclaredField("mRightStrip");
	
	            if (!mBottomLeftStrip.isAccessible()){
	              mBottomLeftStrip.setAccessible(true);
	            }
	            if (!mBottomRightStrip.isAccessible()){
	              mBottomRightStrip.setAccessible(true);
	            }
	            mBottomLeftStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
	            mBottomRightStrip.set(tabWidget,this.getResources().getDrawable(R.drawable.no));
         } catch (Exception e) {
         // Just leave the tabs with the regular borders.
         e.printStackTrace(); 
       }  
    }
  }

  /**
   * 获取更多页面的列表信息
   */
  public SimpleAdapter getMoreListAdapter() {
    // Appends the fixed "more" entries to moreList in display order. Each "id" string is what
    // MoreItemClickListener parses and switches on, so ids and cases must stay in step. A second
    // call would append the same entries again, since the list is never cleared.
    Map<String, Object> appDownloadMap = new HashMap<String, Object>();
    appDownloadMap.put("img", R.drawable.app_download);
    appDownloadMap.put("title", "应用下载");
    appDownloadMap.put("id", "11");
    moreList.add(appDownloadMap);
    
    Map<String, Object> groupPurchaseMap = new HashMap<String, Object>();
    groupPurchaseMap.put("img", R.drawable.group_purchase);
    groupPurchaseMap.put("title", "团购市场");
    groupPurchaseMap.put("id", "1");
    moreList.add(groupPurchaseMap);
    
    Map<String, Object> liveMap = new HashMap<String, Object>();
    liveMap.put("img", R.drawable.reporter_live);
    liveMap.put("title", "现场直播");
    liveMap.put("id", "12");
    moreList.add(liveMap);
    
    Map<String, Object> photoViewMap = new HashMap<String, Object>();
    photoViewMap.put("img", R.drawable.photo_view);
    photoViewMap.put("title", "视图生活");
    photoViewMap.put("id", "2");
    moreList.add(photoViewMap);
    
    Map<String, Object> weiboMap = new HashMap<String, Object>();
    weiboMap.put("img", R.drawable.weibo);
    weiboMap.put("title", "官方微博");
    weiboMap.put("id", "3");
    moreList.add(weiboMap);
    
    Map<String, Object> bookIndexMap = new HashMap<String, Object>();
    bookIndexMap.put("img", R.drawable.book_index);
    bookIndexMap.put("title", "书目查询");
    bookIndexMap.put("id", "4");
    moreList.add(bookIndexMap);
    
    Map<String, Object> onlineStudyMap = new HashMap<String, Object>();
    onlineStudyMap.put("img", R.drawable.online_study);
    onlineStudyMap.put("title", "在线读书");
    onlineStudyMap.put("id", "5");
    moreList.add(onlineStudyMap);
    
    Map<String, Object> personalCenterMap = new HashMap<String, Object>();
    personalCenterMap.put("img", R.drawable.personcetentered);
    personalCenterMap.put("title", "个人中心");
    personalCenterMap.put("id", "6");
    moreList.add(personalCenterMap);
    
    Map<String, Object> favoriteMap = new HashMap<String, Object>();
    favoriteMap.put("img", R.drawable.mycollect);
    favoriteMap.put("title", "我的收藏");
    favoriteMap.put("id", "7");
    moreList.add(favoriteMap);
    
    Map<String, Object> aboutMap = new HashMap<String, Object>();
    aboutMap.put("img", R.drawable.about_us);
    aboutMap.put("title", "关于我们");
    aboutMap.put("id", "8");
    moreList.add(aboutMap);
    
    Map<String, Object> logoffMap = new HashMap<String, Object>();
    logoffMap.put("img", R.drawable.logoff);
    logoffMap.put("title", "注销");
    logoffMap.put("id", "9");
    moreList.add(logoffMap);
    
    Map<String, Object> exitMap = new HashMap<String, Object>();
    exitMap.put("img", R.drawable.exit);
    exitMap.put("title", "退出程序");
    exitMap.put("id", "10");
    moreList.add(exitMap);

    // Binds only "img" and "title"; "id" stays in the row map for the click handler.
    SimpleAdapter adapter = new SimpleAdapter(this, moreList, R.layout.more_list, 
       new String[] { "img", "title" }, new int[] { R.id.list_img, R.id.list_title });
    return adapter;
  }

  /**
   * 获得文章列表适配器(ListViewSimpleAdapter:item 布局固定)
   * 
   * @return
   */
  public SimpleAdapter articleAdapters(List<Map<String, Object>> listData) {   
    // The article row layout maps five row keys to views. Rows from GetData must carry these keys
    // to be shown.
    ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, 
		listData, R.layout.article_list,
	    new String[] { "article_img", "article_title","article_date","article_from","article_text" },
	    new int[] { R.id.article_list_img, R.id.article_list_title ,R.id.article_list_date ,R.id.article_list_from,R.id.article_list_info});
    // 设置缩放长宽
    if (this.screenWidth >= 480) {
      // Wide screens get 160x100 images; on narrower screens the adapter keeps its own default
      // size.
      adapter.setWidth(160);  
      adapter.setHeight(100);
    }
    return adapter;
  }
  /**
   * 获得相应listview文档数据 1、获得HTTP服务器返回的数据流； 2、转化成对应的List对象
   */
  public List<Map<String, Object>> getArticleData() { 
    // Fetches one page of articles for the current tab's bean and records the total row count
    // before cutting the list down to PAGE_NUMBER rows.
    ArticleIdentifBean ident = mapArticle.get(currentTabWidget); 
    // The bean supplies the tab, label, area and paging bounds that the server query uses.
    List<Map<String, Object>> list = queryData.queryData(ident,getString(R.string.http_url));
    // The unclipped count is kept because checkBoundButton only shows next when more than
    // PAGE_NUMBER rows came back. With a page size of 20, 21 rows show next and the list keeps 20.
    ident.getBean().setCurrTotal(list == null ? 0 : list.size());
    // 超过20条新闻只取20条，其他分页
    if (list != null && list.size() > Constant.PAGE_NUMBER) {
      // The clipped rows are copied into a new ArrayList, so the result does not depend on the
      // fetched list.
      List<Map<String, Object>> dest = new ArrayList<Map<String, Object>>(list.subList(0, Constant.PAGE_NUMBER));
      list = dest;
     }
    return list;
   }
  /**
   * 获得查询资料适配器(ListViewSimpleAdapter:item 布局固定)
   * 
   * @return
   */
  public SimpleAdapter queryAdapters(List<Map<String, Object>> listData) {   
    // The selects rows show only an image and a title; the target URL stays in the map for
    // ItemClickListener.
    ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, 
		listData, R.layout.querys_list,
	    new String[] { "article_img", "article_title"},
	    new int[] { R.id.query_list_img, R.id.query_list_info});
    // 设置缩放长宽
    if (this.screenWidth >= 480) {
      adapter.setWidth(160);  
      adapter.setHeight(100);
    }
    return adapter;
  }
  /**
   * 获得相应listview 精选数据 1、获得HTTP服务器返回的数据流； 2、转化成对应的List对象
   */
  public List<Map<String, Object>> getSelData() {
    // Selects results are neither clipped nor counted, which matches the selects list having no
    // paging footer.
    ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
    List<Map<String, Object>> list = queryData.queryData(ident,getString(R.string.http_url)); 
    return list;
  }
  
  /**
   * 获得财经目录适配器(ListViewSimpleAdapter:item 布局固定)
   * 
   * @return
   */
  public SimpleAdapter financeCatalogAdapters(List<Map<String, Object>> listData) {   
    // Catalog rows show an image and a title; their id, parent_id, is_leaf and data_table keys
    // stay in the map for navigation and paging.
    ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, 
      listData, R.layout.finance_catalogs_list,
      new String[] { "article_img", "article_title"},
      new int[] { R.id.finance_catalog_img, R.id.finance_catalog_info});
    // 设置缩放长宽
    if (this.screenWidth >= 480) {
      adapter.setWidth(160);  
      adapter.setHeight(100);
    }
    return adapter;
  }
  
  /**
   * 获得相应listview 财经目录 数据
   * 1、获得HTTP服务器返回的数据流； 2、转化成对应的List对象
   */
  public List<Map<String, Object>> getCatalogData(Map<String, String> params) {
    // Fetches catalog rows for the current bean and the given node parameters. Only leaf-data
    // requests ("is_leaf" = "1") are counted and clipped to one page.
    ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
    List<Map<String, Object>>list = queryData.queryCatalogData(ident,getString(R.string.http_url),params);  
    if(params!=null){
       // Requests without is_leaf (the root load and goBack) return whole levels and leave the
       // stored count unchanged.
       String sIsLeaf = params.get("is_leaf");
       if(sIsLeaf!=null && sIsLeaf.equals("1")){
          // The count is stored before clipping, so checkCatalogBut can decide on next the same
          // way article paging does.
          ident.getBean().setCurrTotal(list == null ? 0 : list.size());
          if (list != null && list.size() > Constant.PAGE_NUMBER) {
                 List<Map<String, Object>> dest = new ArrayList<Map<String, Object>>(list.subList(0, Constant.PAGE_NUMBER));
                 list = dest;
             }
       }
    }
    return list;
  }
  
   /**
    * 检查政务、民生和财经翻页按钮
    * @param bean
    */
  public void checkBoundButton(PageBoundBean bean, int currTot){
     // Resets the footer of the current tab after a load: restores the button texts, enables both
     // buttons, shows prev only when not on page 1, shows next only when the load returned more
     // than a page, and updates the page label.
     if(currentTabWidget.equals("tab_government")){
         prevBut_gov.setText(R.string.prev_page);
         nextBut_gov.setText(R.string.next_page);
         prevBut_gov.setEnabled(true);
         nextBut_gov.setEnabled(true);
         // beginIndex 1 means the first page, so there is no earlier page and prev is hidden.
         if (bean.getBeginIndex() == 1) {
             prevBut_gov.setVisibility(View.GONE);
         } else {
             prevBut_gov.setVisibility(View.VISIBLE);
         }
         // currTot is the unclipped count, so one row beyond PAGE_NUMBER is enough to show next.
         if (currTot > Constant.PAGE_NUMBER) {
             nextBut_gov.setVisibility(View.VISIBLE);
         } else {
             nextBut_gov.setVisibility(View.GONE);
         }
         // The label comes from the end bound: end 21 with a page size of 20 shows page 1.
         pageBut_gov.setText("第" + getPage(bean.getEndIndex()) + "页");
     } else if (currentTabWidget.equals("tab_livelihood")){
       prevBut_live.setText(R.string.prev_page);
       nextBut_live.setText(R.string.next_page);
       prevBut_live.setEnabled(true);
       nextBut_live.setEnabled(true);
       if (bean.getBeginIndex() == 1) {
           prevBut_live.setVisibility(View.GONE);
       } else {
           prevBut_live.setVisibility(View.VISIBLE);
       }
       if (currTot > Constant.PAGE_NUMBER) {
           nextBut_live.setVisibility(View.VISIBLE);
       } else {
           nextBut_live.setVisibility(View.GONE);
       }
       pageBut_live.setText("第" + getPage(bean.getEndIndex()) + "页");
     } else if (currentTabWidget.equals("tab_finance")){
       prevBut_finance.setText(R.string.prev_page);
       nextBut_finance.setText(R.string.next_page);
       prevBut_finance.setEnabled(true);
       nextBut_finance.setEnabled(true);
       if (bean.getBeginIndex() == 1) {
           prevBut_finance.setVisibility(View.GONE);
       } else {
           prevBut_finance.setVisibility(View.VISIBLE);
       }
       if (currTot > Constant.PAGE_NUMBER) {
           nextBut_finance.setVisibility(View.VISIBLE);
       } else {
           nextBut_finance.setVisibility(View.GONE);
       }
       
       ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
       // In catalog mode the finance page label is left alone and the catalog label is hidden;
       // checkCatalogBut manages the catalog footer.
       if(ident.getCurrLabel().equals("tab_finance_data")) {
    	  pageBut_catalog.setVisibility(View.GONE);
       } else {
           pageBut_finance.setText("第" + getPage(bean.getEndIndex()) + "页");
       }
    } else if (currentTabWidget.equals("tab_selects")){
    	
    }
  }
  
  /**
   * 检查财务目录翻页按钮
   * @param bean
   * @param currTot
   */
  public void checkCatalogBut(PageBoundBean bean, int currTot){
	// Sets up the catalog footer from the first row shown: goBack when that row has a real parent,
	// and paging only when the rows are leaf data, which is when is_leaf is absent or empty.
	Map<String, Object> map = (HashMap<String, Object>)financeListView1.getItemAtPosition(0); 
	String sCatalogParentId = (String)map.get("parent_id");
	String sIsLeaf = (String)map.get("is_leaf");
	catalog_preBut.setText(R.string.prev_page);
    catalog_nexBut.setText(R.string.next_page);
    catalog_preBut.setEnabled(true);
    catalog_nexBut.setEnabled(true);
    // Every call resets texts, enabling and the page label, then the checks below show only what
    // applies.
    pageBut_catalog.setVisibility(View.GONE);
    //在目录列表中，“返回上一页”按钮显示控制
    if(sCatalogParentId==null || sCatalogParentId.equals("0")){
      // A null or "0" parent means the top level, where there is nothing to go back to.
      catalog_goBack.setVisibility(View.GONE);
    } else {
      if(catalogList1==null || catalogList1.size()==0){
        catalog_goBack.setVisibility(View.GONE);
      } else {
        catalog_goBack.setVisibility(View.VISIBLE);
      }
    }
    // 目录项带有叶子标志时不进行翻页
    if(sIsLeaf!=null && !sIsLeaf.equals("")){
          // Rows with a non-empty is_leaf are catalog nodes, which are not paged.
          catalog_preBut.setVisibility(View.GONE);
          catalog_nexBut.setVisibility(View.GONE);
    } else {
    	// For leaf data the usual rules apply: prev after page 1, next when more than a page came
    	// back.
    	if (bean.getBeginIndex() == 1) {
    		catalog_preBut.setVisibility(View.GONE);
          } else {
        	catalog_preBut.setVisibility(View.VISIBLE);
          }
          if (currTot > Constant.PAGE_NUMBER) {
        	  catalog_nexBut.setVisibility(View.VISIBLE);
        	  } else {
        	  catalog_nexBut.setVisibility(View.GONE);
        	  }
          // The catalog page label is shown only for pageable leaf data.
          pageBut_catalog.setVisibility(View.VISIBLE);
          pageBut_catalog.setText("第" + getPage(bean.getEndIndex()) + "页");
     }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back exits the whole program through the superclass's systemExit instead of returning to
     // the previous screen.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
    	 super.systemExit();
     }
    // Returns false for every key.
    return false;
  }

  /**
   * 数据刷新响应函数
   */
  @Override
  public void refresh() {
	// Reloads the current tab's list; the "more" tab has no list to reload.
	if(!currentTabWidget.equals("tab_more")){
	  new BackTaskThread(currentTabWidget).start();
	}
  }

  /**
   * Has an empty body.
   */
  @Override
  public void delete() {
  }

  /**
   * 后台查询广告数据
   * 
   */
  class BackTask extends Thread {
	 /**
	  * The tab id is fixed when the thread is created and picks which cached advert table to fill.
	  */
	 private  String tabWidget = "";
    BackTask(String tabWidget) {
	  this.tabWidget = tabWidget;
    }

    /**
     * Fetches adverts for one tab only while its table is null or empty, then always sends
     * HANDLER_ADVERT. The handler binds the table of currentTabWidget, not necessarily the tab
     * this thread fetched for.
     */
    public void run() {
       // 获得图片列表
       Map<String, String> params = new HashMap<String, String>();
       params.put("tabWidget", tabWidget);
       params.put("screenMetric", screenMetrics);
       // An id that matches no branch, such as the one onCreate passes, skips fetching and only
       // triggers a rebind.
       if(tabWidget.equals("tab_government")){
       	  if(advArr==null || advArr.length<1){
               advArr = queryData.queryAdverts(getString(R.string.http_url), params);
          }
        }else if(tabWidget.equals("tab_livelihood")){
          if(advLiveArr==null || advLiveArr.length<1){
               advLiveArr = queryData.queryAdverts(getString(R.string.http_url), params);  
          }
        }else if(tabWidget.equals("tab_finance")){
       	  if(advFinanceArr==null || advFinanceArr.length<1){
               advFinanceArr = queryData.queryAdverts(getString(R.string.http_url), params); 
          }
        }else if(tabWidget.equals("tab_selects")){
    	  if(advSelArr==null || advSelArr.length<1){
               advSelArr = queryData.queryAdverts(getString(R.string.http_url), params); 
          }
       } 
       // Sent even after a failed or skipped fetch; the handler hides the gallery when the table
       // has fewer than three rows.
       h.sendEmptyMessage(HANDLER_ADVERT);// 更新图片列表
    }

  }

  /**
   * Loads one page of the given tab's list. HANDLER_AGO is sent first so the frame is hidden
   * during the fetch, then the rows are stored in myList and HANDLER_OVER is sent.
   */
  class BackTaskThread extends Thread {
	  private String tabWidget = "";
	  BackTaskThread(String tabWidget) {
	    this.tabWidget = tabWidget;
	  }
     /**
      * The fetch helpers read the bean of currentTabWidget, while the branch below is chosen by
      * the id captured at creation.
      */
     public void run() {
	   //通知开始加载
	   h.sendEmptyMessage(HANDLER_AGO);
	   //取当前页面数据
	   if(tabWidget.equals("tab_government")){
          myList = getArticleData();
       } else if(tabWidget.equals("tab_livelihood")){
          myList = getArticleData();
       } else if(tabWidget.equals("tab_finance")) {
    	  // The finance bean's label chooses between the catalog root and the article list.
    	  ArticleIdentifBean ident = mapArticle.get(tabWidget);
    	  if(ident.getCurrLabel()!=null && ident.getCurrLabel().equals("tab_finance_data")){
    		 // 从根目录开始查询
    		 Map<String, String> inp = new HashMap<String, String>();
    		 // A parent id of "0" is the root catalog level, the same value checkCatalogBut treats
    		 // as having no parent.
    		 inp.put("parent_id", "0");
             myList = getCatalogData(inp);
       	  }else {
       		 myList = getArticleData();
       	  }
       } else if(tabWidget.equals("tab_selects")){
          // Selects rows come back without counting or clipping.
          myList = getSelData();
       } 
       // Sent whatever happened above; the handler then copies myList into the visible tab's list.
       h.sendEmptyMessage(HANDLER_OVER);
    }
  }
  /**
   * 处理图片捆绑点击事件
   */
  class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds the shared advert adapter, so the position maps to the table bound last.
     */
    private AdvertImageAdapter adv = null;
    public GalleryItemClickListener(AdvertImageAdapter adv) {
      this.adv = adv;
    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
      // Opens the advert's URL in the in-app web page screen.
      String url = adv.getImgUrl(position);
      Intent intent = new Intent(CopyOfMainActivity.this, ExternalWebPageActivity.class);
      intent.putExtra("web_url", url);
      CopyOfMainActivity.this.startActivity(intent);
      // Also reports the click to the server with the "tab_advert" type and the image id, off the
      // main thread.
      new CopyOfMainActivity.UpdateStatisTask().execute("tab_advert",adv.getImgId(position),getString(R.string.http_url));
    }
  }

  /**
   * 处理列表项点击事件
   */
  class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * List type fixed at construction; it chooses which list view the clicked row is read from.
     */
    private String listViewType = "";
    String appId = "";
    String appDownLoadUrl = "";
    
    ItemClickListener(String type) {
      this.listViewType = type;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String title = "";
      String date ="";
      String from ="";
      String id1 = "";
      String url = "";
      // The current tab, label and area are sent along with the article, so the reader screen
      // knows its origin.
      ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
      String currTabWidget = ident.getCurrTabWidget();
      String currLabel = ident.getCurrLabel();
      String areaId = ident.getAreaCode();
      
      // Article rows open NewsReaderActivity with the title, date, source and id from the clicked
      // row.
      if(listViewType.equals("tab_government")) {
        @SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) govListView.getItemAtPosition(position);
 	    title = (String) map.get("article_title");
	    date = (String) map.get("article_date");
	    from = (String) map.get("article_from");
	    id1 = (String) map.get("id");
        Intent intent = new Intent(CopyOfMainActivity.this, NewsReaderActivity.class);
		intent.putExtra("header_lab", getString(R.string.governments));
		intent.putExtra("title", title);
		intent.putExtra("date", date);
		intent.putExtra("from", from);
		intent.putExtra("tabwidget", currTabWidget);
		intent.putExtra("label", currLabel);
		intent.putExtra("id", id1); 
		intent.putExtra("area_code", areaId);
		CopyOfMainActivity.this.startActivity(intent);
      } else if(listViewType.equals("tab_finance")){
    	// In catalog mode a click either opens a data table or goes down one level.
    	if(currLabel!=null && currLabel.equals("tab_finance_data")) {
    	    @SuppressWarnings("unchecked")
    		HashMap<String, Object> map = (HashMap<String, Object>) financeListView1.getItemAtPosition(position);
    	    String sId = (String) map.get("id");
    	    String sIsLeaf = (String) map.get("is_leaf");
    	    String sTable = (String) map.get("data_table"); 
    	    
    	    // 叶子标志为空，打开数据显示页面
            if(sIsLeaf!=null && sIsLeaf.equals("")){ 
               // A row whose is_leaf is empty is a data item and opens the data screen with its
               // table and id.
               Intent intent = new Intent(CopyOfMainActivity.this, ShowFinanceDatasActivity.class);
        	   intent.putExtra("data_table",sTable);
        	   intent.putExtra("id", sId);
        	   CopyOfMainActivity.this.startActivity(intent);
            } else {	
            	//如果选中目录为叶子节点，则将翻页重置到第一页
            	if(sIsLeaf!=null && sIsLeaf.equals("1")){
            		// Entering a leaf node restarts paging at page 1: begin 1, end PAGE_NUMBER +
            		// 1.
            		PageBoundBean bean = ident.getBean(); 
                    bean.setBeginIndex(1);
                    bean.setEndIndex(Constant.PAGE_NUMBER + 1);
            	}
                // The clicked row's id becomes the parent id of the next request. Its is_leaf
                // value is passed on, so leaf nodes come back counted and clipped.
                Map<String,String> parm = new HashMap<String,String>();
                parm.put("parent_id", sId);
                parm.put("is_leaf", sIsLeaf);
                parm.put("data_table", sTable);
                new FinanceCatalogTask(parm).start();
            }
    	} else {
          @SuppressWarnings("unchecked")
 		  HashMap<String, Object> map2 = (HashMap<String, Object>) financeListView.getItemAtPosition(position);
 	      // Finance article rows open the reader the same way as government ones, with the finance
 	      // header text.
 	      title = (String) map2.get("article_title");
	      date = (String) map2.get("article_date");
	      from = (String) map2.get("article_from");
	      id1 = (String) map2.get("id");
          Intent intent = new Intent(CopyOfMainActivity.this, NewsReaderActivity.class);
		  intent.putExtra("header_lab", getString(R.string.finance));
		  intent.putExtra("title", title);
		  intent.putExtra("date", date);
		  intent.putExtra("from", from);
		  intent.putExtra("tabwidget", currTabWidget);
		  intent.putExtra("label", currLabel);
		  intent.putExtra("id", id1);
		  intent.putExtra("area_code", areaId);
		  CopyOfMainActivity.this.startActivity(intent);
		}
      } else if(listViewType.equals("tab_livelihood")){
    	@SuppressWarnings("unchecked")
		HashMap<String, Object> map3 = (HashMap<String, Object>) liveListView.getItemAtPosition(position);
 	    title = (String) map3.get("article_title");
	    date = (String) map3.get("article_date");
	    from = (String) map3.get("article_from");
	    id1 = (String) map3.get("id");
        Intent intent = new Intent(CopyOfMainActivity.this, NewsReaderActivity.class);
		intent.putExtra("header_lab", getString(R.string.livelihood));
		intent.putExtra("title", title);
		intent.putExtra("date", date);
		intent.putExtra("from", from);
		intent.putExtra("tabwidget", currTabWidget);
		intent.putExtra("label", currLabel);
		intent.putExtra("id", id1);
		intent.putExtra("area_code", areaId);
		CopyOfMainActivity.this.startActivity(intent);
      } else if(listViewType.equals("tab_selects")){
    	@SuppressWarnings("unchecked")
		 HashMap<String, Object> map = (HashMap<String, Object>) selListView.getItemAtPosition(position);
 	    // Selects rows carry a URL that is opened in the in-app web page screen.
 	    url = (String) map.get("http_url");
        Intent intent = new Intent(CopyOfMainActivity.this, 
        		ExternalWebPageActivity.class);
		intent.putExtra("web_url", url);
		CopyOfMainActivity.this.startActivity(intent);
		// The click is also reported to the server with the "tab_selects" type and the row id.
		new CopyOfMainActivity.UpdateStatisTask().execute("tab_selects",(String)map.get("id"), getString(R.string.http_url));
      }
    } 
  }
   
  /**
   * 政务新闻responed
   * 
   */
  class TextViewTouchEvent implements View.OnTouchListener {
     /**
      * Sets the bean label from the touched view, moves the marker image to it and reloads the
      * list. Government labels also show or hide the province and city row; selects labels only
      * move their own markers.
      */
     public boolean onTouch(View v, MotionEvent event) {
      int iView = v.getId();
	  // The bean of the current tab is changed, so the selects labels write their label values
	  // into the selects bean.
	  ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
	  if(iView==R.id.news_mes_id){
		ident.setCurrLabel("tab_government_mess");
	    govNoticeImgView.setVisibility(View.GONE);
    	govMesImgView.setVisibility(View.VISIBLE);
    	govNewsImgView.setVisibility(View.GONE);
    	govMajorImgView.setVisibility(View.GONE);
    	// The message, notice and local labels depend on an area, so the province and city row is
    	// shown for them.
    	govertmentsProvinceCity.setVisibility(View.VISIBLE);
	  } else if(iView==R.id.news_notice_id){
	    ident.setCurrLabel("tab_government_notice");
	    govNoticeImgView.setVisibility(View.VISIBLE);
    	govMesImgView.setVisibility(View.GONE);
    	govNewsImgView.setVisibility(View.GONE);
    	govMajorImgView.setVisibility(View.GONE);
    	govertmentsProvinceCity.setVisibility(View.VISIBLE);
	  } else if(iView==R.id.news_local_id){
	    ident.setCurrLabel("tab_government_news");
	    govNoticeImgView.setVisibility(View.GONE);
    	govMesImgView.setVisibility(View.GONE);
    	govMajorImgView.setVisibility(View.GONE);
    	govNewsImgView.setVisibility(View.VISIBLE);
    	govertmentsProvinceCity.setVisibility(View.VISIBLE);
   	  } else if(iView==R.id.news_major_id){
	    ident.setCurrLabel("tab_government_major");
	    govMajorImgView.setVisibility(View.VISIBLE);
	    govNoticeImgView.setVisibility(View.GONE);
    	govMesImgView.setVisibility(View.GONE);
    	govNewsImgView.setVisibility(View.GONE);
    	// The major label is the one government label that hides the province and city row;
    	// TabListener applies the same rule when coming back to this tab.
    	govertmentsProvinceCity.setVisibility(View.GONE);
	  } else if(iView==R.id.sel_tab1_id){
	    ident.setCurrLabel("tab_government_people");
	    peopleImgView.setVisibility(View.VISIBLE);
	    communityImgView.setVisibility(View.GONE);
	    corporationImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.sel_tab2_id){
	    ident.setCurrLabel("tab_government_public");
	    peopleImgView.setVisibility(View.GONE);
	    communityImgView.setVisibility(View.VISIBLE);
	    corporationImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.sel_tab3_id){
	    ident.setCurrLabel("tab_government_corporation");
	    peopleImgView.setVisibility(View.GONE);
	    communityImgView.setVisibility(View.GONE);
	    corporationImgView.setVisibility(View.VISIBLE);
	  } 
	  // Each touch event that reaches this listener starts a new reload with the updated label.
	  new BackTaskThread(currentTabWidget).start();
	  // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
	  return false;
    }
  } 
  
  /**
   * 民生资讯responed
   * 
   */
  class LiveTextViewTouchEvent implements View.OnTouchListener {
    /**
     * Livelihood labels: sets the label for the touched view, shows only its marker and reloads.
     */
    public boolean onTouch(View v, MotionEvent event) {
      int iView = v.getId();
      ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
      if(iView==R.id.live_tab1_id){
   		ident.setCurrLabel("tab_livelihood_atten");
	    attentionImgView.setVisibility(View.VISIBLE);
	    straitsImgView.setVisibility(View.GONE);
    	itImgView.setVisibility(View.GONE);
    	teachImgView.setVisibility(View.GONE);
    	sportImgView.setVisibility(View.GONE);
	    healthImgView.setVisibility(View.GONE);
   	  } else if(iView==R.id.live_tab2_id){
   		ident.setCurrLabel("tab_livelihood_straits");
	    attentionImgView.setVisibility(View.GONE);
	    straitsImgView.setVisibility(View.VISIBLE);
    	itImgView.setVisibility(View.GONE);
    	teachImgView.setVisibility(View.GONE);
    	sportImgView.setVisibility(View.GONE);
	    healthImgView.setVisibility(View.GONE);
   	  } else if(iView==R.id.live_tab3_id){
   		ident.setCurrLabel("tab_livelihood_it");
	    attentionImgView.setVisibility(View.GONE);
	    straitsImgView.setVisibility(View.GONE);
    	itImgView.setVisibility(View.VISIBLE);
    	teachImgView.setVisibility(View.GONE);
    	sportImgView.setVisibility(View.GONE);
	    healthImgView.setVisibility(View.GONE);
   	  } else if(iView==R.id.live_tab4_id){
   		ident.setCurrLabel("tab_livelihood_teach");
	    attentionImgView.setVisibility(View.GONE);
	    straitsImgView.setVisibility(View.GONE);
    	itImgView.setVisibility(View.GONE);
    	teachImgView.setVisibility(View.VISIBLE);
    	sportImgView.setVisibility(View.GONE);
	    healthImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.live_tab5_id){
	    ident.setCurrLabel("tab_livelihood_sport");
	    attentionImgView.setVisibility(View.GONE);
	    straitsImgView.setVisibility(View.GONE);
    	itImgView.setVisibility(View.GONE);
    	teachImgView.setVisibility(View.GONE);
    	sportImgView.setVisibility(View.VISIBLE);
	    healthImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.live_tab6_id){
	    ident.setCurrLabel("tab_livelihood_health");
	    attentionImgView.setVisibility(View.GONE);
	    straitsImgView.setVisibility(View.GONE);
    	itImgView.setVisibility(View.GONE);
    	teachImgView.setVisibility(View.GONE);
    	sportImgView.setVisibility(View.GONE);
	    healthImgView.setVisibility(View.VISIBLE);
	  } 
	  // Reloads with the new livelihood label through the same BackTaskThread path as the other
	  // tabs.
	  new BackTaskThread(currentTabWidget).start();
	  return false;
    }
  } 
  
  /**
   * 财经responed
   * 
   */
  class FinanceTextViewTouchEvent implements View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event) {
      int iView = v.getId();
      ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
      // The article frame is shown by default, so every finance label except the data label
      // switches back from catalog view.
      financeCatalog1.setVisibility(View.GONE);
      financeCatalog.setVisibility(View.VISIBLE);
      if(iView==R.id.finance_tab1_id){
		ident.setCurrLabel("tab_finance_news");
	    newsImgView.setVisibility(View.VISIBLE);
	    corporImgView.setVisibility(View.GONE);
    	dataImgView.setVisibility(View.GONE);
    	fofImgView.setVisibility(View.GONE);
    	debentureImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.finance_tab2_id){
   	    ident.setCurrLabel("tab_finance_corpor");
	    newsImgView.setVisibility(View.GONE);
	    corporImgView.setVisibility(View.VISIBLE);
    	dataImgView.setVisibility(View.GONE);
    	fofImgView.setVisibility(View.GONE);
    	debentureImgView.setVisibility(View.GONE);
   	  } else if(iView==R.id.finance_tab3_id){
	    // The data label switches to the catalog frame; BackTaskThread then loads the root level
	    // because of this label.
	    ident.setCurrLabel("tab_finance_data");
	    financeCatalog1.setVisibility(View.VISIBLE);
        financeCatalog.setVisibility(View.GONE);
	    newsImgView.setVisibility(View.GONE);
	    corporImgView.setVisibility(View.GONE);
    	dataImgView.setVisibility(View.VISIBLE);
    	fofImgView.setVisibility(View.GONE);
    	debentureImgView.setVisibility(View.GONE);
    	// 隐藏“前一页”，“后一页”按钮。
    	catalog_preBut.setVisibility(View.GONE);
    	// Catalog navigation buttons stay hidden until checkCatalogBut looks at the new rows.
    	catalog_nexBut.setVisibility(View.GONE);
    	catalog_goBack.setVisibility(View.GONE);
	  } else if(iView==R.id.finance_tab4_id){
	    ident.setCurrLabel("tab_finance_fof");
	    newsImgView.setVisibility(View.GONE);
	    corporImgView.setVisibility(View.GONE);
    	dataImgView.setVisibility(View.GONE);
    	fofImgView.setVisibility(View.VISIBLE);
    	debentureImgView.setVisibility(View.GONE);
	  } else if(iView==R.id.finance_tab5_id){
	    ident.setCurrLabel("tab_finance_debenture");
	    newsImgView.setVisibility(View.GONE);
	    corporImgView.setVisibility(View.GONE);
    	dataImgView.setVisibility(View.GONE);
    	fofImgView.setVisibility(View.GONE);
    	debentureImgView.setVisibility(View.VISIBLE);
	  } 
	  // The reload goes to the article list or the catalog root, depending on the label just set.
	  new BackTaskThread(currentTabWidget).start();
	  return false;
    }
  } 
  
 
  /**
   * TabHost 状态改变时监听
   * 
   */
  class TabListener implements TabHost.OnTabChangeListener {
    /**
     * Keeps the host and widget, so indicator backgrounds can be reset on every change.
     */
    private TabHost tabHost = null;
    private TabWidget tabWidget = null;

    TabListener(TabHost tabHost) {
      this.tabHost = tabHost;
      this.tabWidget = this.tabHost.getTabWidget();
    }
    
    /**
     * 如果要更新页面内容，则要传入模块的id
     */
    public void onTabChanged(String tabId) {
      // currentTabWidget is replaced first, because the bean lookup and every later handler case
      // use it.
      currentTabWidget = tabId;
      ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
      ident.setCurrTabWidget(currentTabWidget);
      String currLabel = ident.getCurrLabel();

      // Every indicator but the current one loses its background, so only one shows as selected.
      iTabCount= this.tabWidget.getChildCount();
      // 设置选中图片标识
      for (int i = 0; i < iTabCount; i++) {
        if (i == this.tabHost.getCurrentTab()) {
          this.tabHost.getCurrentTabView().setBackgroundDrawable(
              CopyOfMainActivity.this.getResources().getDrawable(R.drawable.bottombg));
        } else {
          tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
         }
      }
      // Each switch requests adverts; cached tables are not fetched again, but the rebind shows
      // the new tab's adverts.
      new BackTask(currentTabWidget).start();
      //隐藏/显示省份选择行
      if (tabId.equals("tab_government")) {
        mainTitle.setText(R.string.governments);
        gallery.setLayoutParams(homeGallerylayoutParams);
        galleryLayout.setVisibility(View.VISIBLE);
        // Coming back to the government tab restores the province and city row according to the
        // saved label.
        if(currLabel!=null && currLabel.equals("tab_government_major")){
         	govertmentsProvinceCity.setVisibility(View.GONE);
        } else {
         	govertmentsProvinceCity.setVisibility(View.VISIBLE);
        }
      } else if (tabId.equals("tab_selects")) {
        mainTitle.setText(R.string.selects);
        gallery.setLayoutParams(otherGallerylayoutParams);
        galleryLayout.setVisibility(View.VISIBLE); 
        //精选页面首次进入时默认显示第一个标签内容
        if(currLabel==null || currLabel.equals("")){
      	  // The first visit to selects picks the first label and takes its area and province from
      	  // the selects pickers' checked rows.
      	  ident.setCurrLabel("tab_government_people");
      	  // getCheckedItemPosition returns -1 when nothing is checked, which the range checks
      	  // below catch.
      	  int city = selCityListView.getCheckedItemPosition(), province = selProvinceListView.getCheckedItemPosition();
      	  // An out-of-range position gives a null map and "-1" as the area code; the province step
      	  // works the same way.
      	  Map<String,Object> map = city < 0 || city >= selCitylist.size() ? null : selCitylist.get(city);
    	  String areaId = map==null?"-1":(String) map.get("city_id");
    	  ident.setAreaCode(areaId);
        
    	  map = province < 0 || province >= provinceList.size() ? null : provinceList.get(province);
    	  areaId = map==null?"-1":(String) map.get("province_id");
    	  ident.setProvinceCode(areaId);
    	  // Only the first visit starts a load here; later visits keep the list already shown.
    	  new BackTaskThread(currentTabWidget).start();
        }
      } else if (tabId.equals("tab_livelihood")) {
        mainTitle.setText(R.string.livelihood);
        gallery.setLayoutParams(otherGallerylayoutParams);
        galleryLayout.setVisibility(View.VISIBLE);
        // The first livelihood visit defaults to the attention label and loads it.
        if(currLabel==null || currLabel.equals("")){
      	  ident.setCurrLabel("tab_livelihood_atten");
      	  new BackTaskThread(currentTabWidget).start();
        }
      } else if (tabId.equals("tab_finance")) {
        mainTitle.setText(R.string.finance);
        gallery.setLayoutParams(otherGallerylayoutParams);
        galleryLayout.setVisibility(View.VISIBLE);
        if(currLabel==null || currLabel.equals("")){
      	  ident.setCurrLabel("tab_finance_news");
      	  new BackTaskThread(currentTabWidget).start();
        }
      } else if (tabId.equals("tab_appdown")) {
         mainTitle.setText(R.string.appDown);
         gallery.setLayoutParams(otherGallerylayoutParams);
         galleryLayout.setVisibility(View.VISIBLE);
         if(currLabel==null || currLabel.equals("")){
       	  ident.setCurrLabel("tab_appdown_app");
       	  new BackTaskThread(currentTabWidget).start();
         }
      } else if (tabId.equals("tab_grouppurchase")) {
         mainTitle.setText(R.string.groupPurchase_hint);
         gallery.setLayoutParams(otherGallerylayoutParams);
         galleryLayout.setVisibility(View.VISIBLE);
         if(currLabel==null || currLabel.equals("")){
       	   // The first visit to this id logs the WebView on with the stored credentials, then
       	   // loads the list.
       	   ident.setCurrLabel("tab_grouppurchase_yi");
       	   StringBuffer buf = new StringBuffer();
           // The same logon URL form as in onActivityResult: the URL-encoded email and the MD5 of
           // the password.
           buf.append(CopyOfMainActivity.this.getString(R.string.wapLogonURL)).append("?themail=").append(URLEncoder.encode(email)).append("&password=").append(StringUtil.md5(userPassword));
           SimulateLogonWeb lw = new SimulateLogonWeb(buf.toString()); 
           lw.start();
           new BackTaskThread(currentTabWidget).start();
         }
      } else if (tabId.equals("tab_more")) {
        mainTitle.setText("更多");
        gallery.setLayoutParams(otherGallerylayoutParams);
        // The "more" tab hides the gallery row; every other tab shows it.
        galleryLayout.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * gallery 播放触发线程，时间间隔为2秒
   *
   */
  class AutoScrollGallery extends Thread{
    
    /**
     * Sends the next gallery index to h every two seconds until onDestroy clears isalive. The
     * handler applies it except on the government tab.
     */
    public void run(){   
        while(isalive){ 
         // With no adverts bound, index 0 is sent.
         if(gallery_count==0){
            gallery_cur_index=0;
          } else {
            // Wraps the index around the bound adverts: with 3 images the ticks send 0, 1, 2, 0, …
            gallery_cur_index = gallery_cur_index % gallery_count;
           }
           // The index travels in arg1, because the view change has to happen on the main thread.
           Message msg = h.obtainMessage(HANDLER_GALLERY, gallery_cur_index, 0);
           h.sendMessage(msg);
           try {
              // An interrupt is only printed; the loop goes on while isalive holds.
              Thread.sleep(2000);
           } catch (InterruptedException e1) {
              e1.printStackTrace();
           }
           // Incremented after sending, so the next tick shows the following image.
           gallery_cur_index++;
         }
     }  
  }
  /**
   * 更新统计资料
   * 
   */
  class UpdateStatisTask extends AsyncTask<String, Integer, String> {
    /**
     * Fields are filled from the execute arguments in order: tab type, item id, server URL.
     */
    private String tabWidget = "";
    private String sId = "";
    private String url = "";

    @Override
    protected String doInBackground(String... args) {
      // Callers pass exactly three arguments; fewer would make these reads fail.
      tabWidget = args[0];
      sId = args[1];
      url = args[2];
      Map<String, String> params = new HashMap<String, String>();
      params.put("actType", "statistics");
      params.put("tabWidget", tabWidget);
      params.put("id", sId);
      // 发送统计信息
      HttpUtil.httpPost(url, params);
      // The server response is not used; the task only sends the statistics post.
      return null;
    }

    /**
     * The remaining overrides only call the superclass.
     */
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
   * 显示不开发的界面
   */
  public void showNotBuild() {
	// Shows a simple "in development" notice for menu entries that have no screen.
	AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfMainActivity.this);
	builder.setTitle("提示");
	TextView txt = new TextView(this);
	txt.setBackgroundColor(Color.WHITE);
	txt.setText("正在开发中......");
	// Screens at least 480 px wide get size 16 text, narrower ones size 20.
	if (this.screenWidth >= 480) {
	  txt.setTextSize(16);
	} else {
	  txt.setTextSize(20);
    }
    builder.setView(txt);
    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
		  }
	});
	builder.show();
  }
  

  /**
   * Sets the current bean's area code from the selects city at the given position and reloads. It
   * always reads selCitylist, whichever tab is current.
   */
  class AreaSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes selCitylist directly, so the adapter it serves must list those
        // cities in the same order.
        String areaId = (String) ((HashMap<String,Object>)selCitylist.get(position)).get("city_id");
        ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
        ident.setAreaCode(areaId); 
        new BackTaskThread(currentTabWidget).start();
        Log.d("tianyibao->city_id",mapArticle.get(currentTabWidget).getAreaCode());
      }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  }
  
  
  class MoreItemClickListener  implements AdapterView.OnItemClickListener {
	/**
	 * Opens the screen or action matching the "id" string stored by getMoreListAdapter.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	  @SuppressWarnings("unchecked")
	  HashMap<String, Object> map = (HashMap<String, Object>) moreListView.getItemAtPosition(position);
	  // Ids are stored as strings and parsed here, so every entry needs a numeric id.
	  int iId = Integer.parseInt((String)map.get("id"));
	  switch (iId) {
	  case 1://团购市场
		// Group purchase gets the stored login email and password as extras.
		Intent i = new Intent(CopyOfMainActivity.this,GroupPurchaseActivity.class);
	  	Bundle bundle = new Bundle();
	  	bundle.putString("loginUsername", email);
	  	bundle.putString("loginPassword",userPassword);
	  	i.putExtras(bundle);
	   	CopyOfMainActivity.this.startActivity(i);
		break;
	   case 2:// 视图生活
		 CopyOfMainActivity.this.showNotBuild();
		 break;
	  case 3://官方微博
		 Uri  ur  =  Uri.parse("http://weibo.com/sample_account");
		 // Opens the link with a VIEW intent, preferring the stock browser activity.
		 Intent intent = new  Intent( "android.intent.action.VIEW" ,ur); 
		 // 使用 Android 自带的浏览器
		 intent.setClassName("com.android.browser" ,"com.android.browser.BrowserActivity" ); 
		 // If that browser activity is not installed, the component is cleared so any app that can
		 // view the link handles it.
		 if (getPackageManager().resolveActivity(intent, 0) == null) intent.setComponent(null);
		 CopyOfMainActivity.this.startActivity(intent);
		 break;
	  case 4://书目查询
	   	 CopyOfMainActivity.this.showNotBuild();
	   	 break;
	  case 5://在线读书
	   	 CopyOfMainActivity.this.showNotBuild();
	   	 break;
	  case 6://个人中心
	   	Intent personCentered = new Intent(CopyOfMainActivity.this,PersoncenteredActivity.class);
	    Bundle bun = new Bundle();
	    bun.putString("username", email);
	    bun.putString("userpassword", userPassword);
	    personCentered.putExtras(bun);
	    // Request code 11 brings the result back to onActivityResult, which picks up a changed
	    // password.
	    CopyOfMainActivity.this.startActivityForResult(personCentered,11);
	   	break;
	  case 7://我的收藏
		// Favorites, about, logoff and exit are handled by the superclass methods.
		CopyOfMainActivity.this.favorite();
		break;
	  case 8://关于我们
	    CopyOfMainActivity.this.aboutInfo();
	    break;
	  case 9://注销
		CopyOfMainActivity.this.userLogOff();
	    break; 
	  case 10://退出程序
	    CopyOfMainActivity.this.systemExit();
	    break;     
	  case 11://应用下载
		Intent sti = new Intent(CopyOfMainActivity.this,AppsDownloadActivity.class);
		CopyOfMainActivity.this.startActivity(sti);
		break;
	  case 12://现场直播
		Intent direct = new Intent(CopyOfMainActivity.this,AdviceActivity.class);
		direct.putExtra("loginUsername", email);
		CopyOfMainActivity.this.startActivity(direct);
		break;
	  default:
		break;    
	  } 
	} 
  }
 
 
  /**
   * 省市选择 View OnClick
   * 
   * 
   */
  class ProvinceSelectBoxClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Shows the province list dialog of the current tab: the government one on "tab_government"
      // and the selects one otherwise.
      AlertDialog dialog = null;
      if (currentTabWidget.equals("tab_government")){
    	  dialog = provinceBuilder;
      } else {
    	  dialog = selProvinceBuilder;
      }
      if (!dialog.isShowing()) {
    	dialog.show();
      }
    }
  }

  /**
   * 省份选择(ProvinceSelectDialogItemClick)
   * 
   */
  class ProvinceSelectItemClick implements AdapterView.OnItemClickListener {
	/**
	 * The position indexes provinceList, which backs both province list views in the same order.
	 * The chosen id and name go to the current tab's province field, and its cities load in the
	 * background.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  //取省份信息
      Map<String,Object> map = provinceList.get(position);
	  AlertDialog dialog = null; 
	  TextView textView = null;
	  if (currentTabWidget.equals("tab_government")){
		dialog = provinceBuilder;
		textView = govProvinceSel;
	  } else { 
        dialog = selProvinceBuilder;
        textView = selProvinceSel;
      }
	  String provinceId = (String)map.get("province_id");
      String provinceName = (String)map.get("province_name");
      // The tag holds the province id that the OK button of the area dialog saves into the bean.
      textView.setTag(provinceId);
      textView.setText(provinceName);
      // The picker closes at once; the city list is refreshed later when CityTask's
      // HANDLER_CITY_OVER arrives.
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      // 设置城市信息
      new CopyOfMainActivity.CityTask(provinceId).start();
    }
  }
  
  /**
   * 城市选择(CitySelectDialogItemClick)
   * 
   */
  class CitySelectItemClick implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  Map<String,Object> map = null;
	  AlertDialog dialog = null;
	  TextView textView = null;
      if (currentTabWidget.equals("tab_government")){
      	// Reads the checked row instead of the click position; single choice mode has already
      	// checked the clicked row.
      	map = govCitylist.get(govCityListView.getCheckedItemPosition());
      	dialog = cityBuilder;
      	textView =  govCitySel;
      } else {
    	map = selCitylist.get(selCityListView.getCheckedItemPosition());
    	dialog = selCityBuilder;
    	textView =  selCitySel;
      }
	  String cityName = (String) map.get("city_name");
	  textView.setText(cityName);
	  // The whole city map is stored as the tag, so the OK button can read both city_name and
	  // city_id.
	  textView.setTag(map);
	  if (dialog.isShowing()) {
        dialog.dismiss();
      }
	 }
  }

  /**
   * 城市选择 View OnClick
   * 
   * 
   */
  class CitySelectBoxClick implements View.OnClickListener {
    @Override
    public void onClick(View v) { 
	  // The government tab uses the government city dialog, every other tab the selects one.
	  AlertDialog dialog = null;
      if (currentTabWidget.equals("tab_government")){
         dialog = cityBuilder;
      } else {
    	 dialog = selCityBuilder;
       }
	 
      if(!dialog.isShowing()){
         dialog.show();
      }
    }
  }

  /**
   * 后台更新城市资料
   * 
   */
  class CityTask extends Thread {
      /**
       * The province whose cities this thread loads, fixed when it is created.
       */
      String provinceId = "";

      CityTask(String provinceId) {
      	this.provinceId = provinceId;
      }

      public void run() {
	      // Shows the loading dialog before the lookup, which may reach the server.
	      h.sendEmptyMessage(HANDLER_CITY_AGO);
	      // The current tab decides which city list is replaced, matching the picker
	      // HANDLER_CITY_OVER rebuilds.
	      if (currentTabWidget.equals("tab_government")){
    	     govCitylist = CopyOfMainActivity.this.getCitySelect(provinceId); 
	      } else { 
             selCitylist = CopyOfMainActivity.this.getCitySelect(provinceId);
	      }
	      // Sent after the list is replaced, so the handler reads the new rows.
	      h.sendEmptyMessage(HANDLER_CITY_OVER);
      }
   }
  
  
  /**
   * 要到服务端查下级目录或者是所属的数据
   * 
   */
  class FinanceCatalogTask extends Thread {
	/**
	 * Request parameters for one catalog fetch: parent id, and optionally is_leaf, data_table or
	 * orientation.
	 */
	private Map<String, String> map = null; 
	/**
	 * This task's own result list, separate from the activity's myList.
	 */
	List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>() ;
	
	FinanceCatalogTask(Map<String, String> map) { 
	   this.map = map;
    }

    public void run() {
	  // Hides the visible frame and shows progress, as for a list load.
	  h.sendEmptyMessage(HANDLER_AGO);
	  // The fetch runs on this thread; leaf requests come back counted and clipped to one page.
	  myList = getCatalogData(map); 
	  //列表数据在主线程上更新
	  h.post(new Runnable() {
	    // catalogList1 backs financeAdapter1, so it is refilled on the main thread before
	    // HANDLER_CATALOG notifies the adapter.
	    public void run() {
	      catalogList1.clear();
	      catalogList1.addAll(myList);
	    }
	  });
	  // Queued after the Runnable, so the handler sees the refilled list.
	  h.sendEmptyMessage(HANDLER_CATALOG);
    }
  }
  
  
 /**
  * Starts a thread whose only work is to pass the URL to runOnUiThread, where the WebView loads
  * it.
  */
 class SimulateLogonWeb extends Thread{
    String url="";
    public SimulateLogonWeb(String url){
       this.url = url;
    } 
    public void run(){
       //WebView只能在主线程上使用
       runOnUiThread(new Runnable() {
         // The shared webView is loaded here on the main thread; a later logon replaces the page
         // an earlier one loaded.
         public void run() {
           webView.loadUrl(url);
         }
       });
    } 
    
  }

}
