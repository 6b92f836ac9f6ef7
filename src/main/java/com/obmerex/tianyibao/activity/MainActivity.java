/*
 * Shows a tabbed screen of article lists, query links, finance catalogs and advert galleries, and
 * sends usage data to the server. Each tab has an ArticleIdentifBean in mapArticle, keyed by tab
 * id, that holds its current label, area codes, special-topic state and page bounds. All loading
 * runs on worker threads (BackTask, BackTaskThread, SpecialTopicTask, CityTask,
 * FinanceCatalogTask). These put results in shared fields such as myList, tmpList, govCitylist or
 * the advert arrays, then send a code to the handler h. The handler's main-thread switch copies
 * the data into adapter lists and toggles the views. Tab, sub-tab, paging, topic and list clicks
 * change the current bean and start a new load; a province/city dialog sets the area codes; the
 * login record, location listener and traffic task report usage.
 */
package com.obmerex.tianyibao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.TrafficStats;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.AdvertImageAdapter;
import com.obmerex.tianyibao.adapter.ListViewSimpleAdapter;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.GetData;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.http.UserTrackRecord;
import com.obmerex.tianyibao.util.ArticleIdentifBean;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.NetUtil;
import com.obmerex.tianyibao.util.PageBoundBean;
import com.obmerex.tianyibao.util.PictUtil;
import com.obmerex.tianyibao.util.StringUtil;
import com.obmerex.tianyibao.util.TrafficStatsLL;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AbstractActivity{

    // Handler message codes
    private static final int HANDLER_AGO = 0;
    /**
     * Sent by BackTaskThread after the load has been assigned to myList; the handler copies myList
     * into the current tab's list and updates the paging footer.
     */
    private static final int HANDLER_OVER = 1;
    /**
     * Sent by BackTask once a tab's advert arrays are present, whether they were just fetched or
     * cached, so the shared gallery is rebound to the current tab.
     */
    private static final int HANDLER_ADVERT = 2;
    /**
     * Sent by FinanceCatalogTask after its posted runnable has refilled catalogList1, to refresh
     * the catalog list and its footer.
     */
    private static final int HANDLER_CATALOG = 3;
    /**
     * Sent about every two seconds by AutoScrollGallery, with the gallery index in arg1.
     */
    private static final int HANDLER_GALLERY = 4;
    /**
     * Sent by CityTask around the city lookup: AGO shows the waiting dialog, OVER fills the city
     * picker from govCitylist.
     */
    private static final int HANDLER_CITY_AGO = 7;
    private static final int HANDLER_CITY_OVER = 8;
    /**
     * Sent by SpecialTopicTask once tmpList holds the topics of the current label.
     */
    private static final int HANDLER_TOPIC = 9;
    /**
     * Shared progress row for every tab: HANDLER_AGO shows it, while HANDLER_OVER and
     * HANDLER_CATALOG hide it again.
     */
    private LinearLayout loadingbar = null;

    /**
     * Plain dialog shown by HANDLER_CITY_AGO while CityTask fetches cities and dismissed by
     * HANDLER_CITY_OVER; it is created in onCreate after the handler.
     */
    private AlertDialog cityLoading = null;

    /**
     * One GetData instance serves the worker threads and the synchronous province and city lookups
     * in getProvinceSelect and getCitySelect.
     */
    private GetData queryData = new GetData();
    /**
     * Created in onCreate with the application context and never shown; SimulateLogonWeb loads
     * logon URLs into it on the main thread.
     */
    WebView webView = null;
    private LinearLayout galleryLayout = null;
    /**
     * One gallery serves all tabs; HANDLER_ADVERT swaps its data to the current tab's advert
     * arrays and sets its click listener.
     */
    private Gallery gallery = null;
    /**
     * Item count of the bound advert adapter and the next index to select; the handler resets both
     * on rebinding while AutoScrollGallery reads and advances them.
     */
    private int gallery_count = 0;
    private int gallery_cur_index = 0;
    /**
     * Loop flag of AutoScrollGallery; onDestroy clears it, so the thread ends after its current
     * two-second sleep.
     */
    private boolean isalive = true;
    /**
     * Fallback sizes used only until onCreate reads the real display metrics.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;

    /**
     * Advert size for the non-government tabs: onCreate sets the width to the screen width and
     * scales the height on screens narrower than 480 pixels.
     */
    private int galleryHeight = 120;
    private int galleryWidth = 480;
    /**
     * Advert size for the government tab, scaled on narrow screens against a 480-pixel reference
     * width and an 800-pixel reference height.
     */
    private int govGalleryWidth = 200;
    private int govGalleryHeight = 120;
    /**
     * Sent as screenMetric with every advert query: "600" when the screen is at least 600 pixels
     * wide, otherwise "480".
     */
    private String screenMetrics = "480";

    /**
     * Created with the activity but started only at the end of onCreate, once the handler it posts
     * to exists.
     */
    private AutoScrollGallery gal = new AutoScrollGallery();
    /**
     * Id of the visible tab. It is the key into mapArticle and picks the branch in every handler
     * case and listener, so it must always be one of the ids given a bean in onCreate.
     */
    private String     currentTabWidget  = "";
    // Per-tab article state, keyed by tab id
    private Map<String, ArticleIdentifBean>  mapArticle  = new HashMap<String, ArticleIdentifBean>();
    /**
     * userName comes from nick_name or from the e-mail and is used only in the welcome line; email
     * and userPassword are passed on to web logon, group purchase, app download and the personal
     * center.
     */
    private String userName = "";
    private String email = "";
    private String nickName = "";
    private String userPassword ="";
    /**
     * Passed with survey items to HotSurveyActivity.
     */
    private String uid = "";
    /**
     * Refreshed from the tab widget's child count on every tab change.
     */
    private int iTabCount = 0;

    private TextView mainTitle = null;
    private TextView mainWelcome = null;
    private TextView secondWelcome = null;
    private ProgressBar statusBar = null;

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

    /**
     * Boxes holding the special topic lists of the livelihood, government and finance tabs;
     * HANDLER_TOPIC shows a box only when topics were returned.
     */
    private LinearLayout specialLayout = null;
    private LinearLayout govSpecialLayout = null;
    private LinearLayout finSpecialLayout = null;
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

    /**
     * financeCatalog holds the finance article list and financeCatalog1 the catalog list used by
     * the data label; the handler and the finance sub-tab listener keep only one of them visible.
     */
    private FrameLayout financeCatalog = null;
    private FrameLayout financeCatalog1 = null;
    private FrameLayout  governmentsId = null;
    private FrameLayout  selectsId = null;
    private FrameLayout  livelihoodId = null;
    private FrameLayout appDownLoadId = null;
    private FrameLayout moreId = null;

    private ListView govListView = null;
    private ListView selListView = null;
    private ListView liveListView = null;
    private ListView financeListView = null;
    private ListView financeListView1 = null;
    private ListView moreListView = null;
    private ListView specialListView = null;
    private ListView govSpecialListView = null;
    private ListView finSpecialListView = null;
    /**
     * Single-choice lists built in code inside the province and city picker dialogs; their checked
     * positions are read back on the first visit of the query tab.
     */
    private ListView govProvinceListView = null;
    private ListView govCityListView = null;
    private SimpleAdapter govAdapter = null;
    private SimpleAdapter selAdapter = null;
    private SimpleAdapter liveAdapter = null;
    private SimpleAdapter financeAdapter = null;
    private SimpleAdapter moreAdapter = null;
    private SimpleAdapter financeAdapter1 = null;
    private SimpleAdapter specialAdapter = null;
    private SimpleAdapter govSpecialAdapter = null;
    private SimpleAdapter finSpecialAdapter = null;
    /**
     * Backing lists of the adapters. The handler refills them by clearing them and adding the new
     * rows on the main thread, so each adapter keeps the same list object.
     */
    private List<Map<String, Object>> govList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> selList = new ArrayList<Map<String, Object>>();     
    private List<Map<String, Object>> liveList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> financeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> moreList = new ArrayList<Map<String, Object>>();
    /**
     * Hand-off list: BackTaskThread assigns a fresh list on its worker thread before it sends
     * HANDLER_OVER, and the handler copies it into the current tab's list.
     */
    private List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
    /**
     * Backing list of the catalog list view. HANDLER_OVER fills it for the catalog root, and the
     * runnable posted by FinanceCatalogTask fills it for deeper levels.
     */
    private List<Map<String, Object>> catalogList1 = new ArrayList<Map<String, Object>>();
    /**
     * Province rows with province_id and province_name, in the same order as the province picker
     * rows, so a picker position indexes this list directly.
     */
    private List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();
    /**
     * City rows with city_id and city_name for the chosen province; citySelector and CityTask
     * replace the whole list.
     */
    private List<Map<String, Object>> govCitylist = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> specialList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> govSpecialList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> finSpecialList = new ArrayList<Map<String, Object>>();
    /**
     * Hand-off from SpecialTopicTask to HANDLER_TOPIC.
     */
    private List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
    /**
     * Advert data per tab, each fetched once by BackTask. Row 0 feeds setResIds, row 1 setImgIds
     * and row 2 setImgUrl, so HANDLER_ADVERT hides the gallery when there are fewer than three
     * rows.
     */
    private String[][] advArr = null;
    private String[][] advSelArr = null;
    private String[][] advLiveArr = null;
    private String[][] advFinanceArr = null;

    /**
     * WClayoutParams wraps the paging footers; the two gallery params are applied by TabListener,
     * one for the government tab and one for the rest.
     */
    private LayoutParams WClayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
    private LayoutParams homeGallerylayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    private LayoutParams otherGallerylayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    /**
     * Footer views and paging buttons built in listViewFooterBut. Each page button only shows the
     * page number and stays disabled.
     */
    private LinearLayout loadingLayout_gov = null;
    private Button nextBut_gov = null;
    private Button prevBut_gov = null;
    private Button pageBut_gov = null;
    private LinearLayout loadingLayout_live = null;
    private Button nextBut_live = null;
    private Button prevBut_live = null;
    private Button pageBut_live = null;
    private LinearLayout loadingLayout_finance = null;
    private Button nextBut_finance = null;
    private Button prevBut_finance = null;
    private Button pageBut_finance = null;
    private LinearLayout catalogLayout = null;
    private ImageButton catalog_goBack = null;
    private Button catalog_preBut = null;
    private Button catalog_nexBut = null;
    private Button pageBut_catalog = null;


    /**
     * provinceBox is the switch-city dialog; provinceBuilder and cityBuilder are the province and
     * city pickers opened from inside it.
     */
    private AlertDialog  provinceBox = null;
    private AlertDialog  provinceBuilder = null;
    private AlertDialog  cityBuilder = null;
    /**
     * govProvinceSel's tag holds the staged province id and govCitySel's tag the staged city row
     * map; the OK button reads both tags.
     */
    private TextView govArea = null;
    private TextView govProvinceSel = null;
    private TextView govCitySel = null;
    private TextView govProvinceSwitch = null;
    private Button btnDialogOk = null;
    private Button btnDialogCancel = null;
    private TextView selArea = null;
    private TextView selProvinceSwitch = null;
    /**
     * One advert adapter is reused for every tab; HANDLER_ADVERT resets its ids, URLs and size
     * before binding it. It is created before the first BackTask starts.
     */
    private AdvertImageAdapter adv = null;

    /**
     * Main-thread handler, created in onCreate before any worker thread starts; every task reports
     * back through it.
     */
    private Handler h = null;
    /**
     * Set by the reporter login result (request code 12). While it is true, the live entry of the
     * more list opens AdviceActivity directly.
     */
    private boolean isReporterLogin = false;
    private String reporterName = "";
    private String reporterId = "";
    /**
     * Id returned by the login record request. The location listener waits until it is non-empty,
     * and the traffic report sends whatever value it holds at that moment.
     */
    private String recordId = "";

    /**
     * Sub-tab text colors: black marks the selected label and white the others.
     */
    ColorStateList cslBlack = null;
    ColorStateList cslWhite = null;

    public LocationClient mLocationClient = null;
    /**
     * Set once the location has been stored on the server; after that, onStart and onResume stop
     * restarting the location client.
     */
    private boolean isUpdateMyLocation = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The location client asks for province and city in its address, runs in background mode
        // and passes its results to MyLocationReceiveListener, which forwards them with the login
        // record id.
        mLocationClient = new LocationClient(this);
        mLocationClient.setAddrType("&addr=province|city");
        mLocationClient.setProdName("tianyibao");
        mLocationClient.setServiceMode(LocServiceMode.Background);
        mLocationClient.addLocationChangedlistener(
                new MyLocationChangedListener ());
        mLocationClient.addRecerveListener(
                new MyLocationReceiveListener());


        // The views must be looked up first, because the handler, adapters, dialogs and welcome
        // text below all use these fields.
        this.findViewsById();

        // The extras come from the login screen; without them the user fields stay empty and the
        // welcome line shows no name.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
        	email = bundle.getString("loginUsername");
            userPassword = bundle.getString("loginPassword");
            nickName = bundle.getString("nick_name");
            uid = bundle.getString("uid");
            Log.v("uid", bundle.getString("uid"));
            if( nickName != null && !nickName.equals("") ){
                userName = nickName;
            }
            else{
                // Fall back to the part of the e-mail before '@'
                if( email != null ){
                    // For "name@host", i is 4 and userName becomes "name"; an address that starts
                    // with '@' gives i == 0 and leaves userName empty.
                    int i = email.lastIndexOf("@");
                    if( i > 0 ){
                        userName = email.substring(0, i);
                    }		
                }
            }
            bundle.getString("area_code");

        }

        cslBlack = getResources().getColorStateList(R.color.black);
        cslWhite = getResources().getColorStateList(R.color.white);

        // Every update from a worker thread arrives here as a message code. Each case looks up
        // currentTabWidget when the message is handled, not when it was sent.
        h = new Handler(){
        	public void handleMessage(Message msg) {
                switch(msg.what){

                    // Hides the content frame of the current tab and shows the shared loading bar;
                    // a tab without a branch here only gets the bar.
                    case HANDLER_AGO:
                        // Hide the current tab's content while loading
                        if( currentTabWidget.equals("tab_government") ){
                        	governmentsId.setVisibility(View.GONE);
                        }
                        else if( currentTabWidget.equals("tab_livelihood") ){
                        	livelihoodId.setVisibility(View.GONE);
                        }
                        else if( currentTabWidget.equals("tab_finance") ){
                        	financeCatalog1.setVisibility(View.GONE);
                            financeCatalog.setVisibility(View.GONE);
                        }
                        else if( currentTabWidget.equals("tab_selects") ){
                        	selectsId.setVisibility(View.GONE);
                        }
                        else if( currentTabWidget.equals("tab_appdown") ){
                        	appDownLoadId.setVisibility(View.GONE);
                        }
                        else if( currentTabWidget.equals("tab_more") ){
                        	moreId.setVisibility(View.GONE);
                        }
                        
                        loadingbar.setVisibility(View.VISIBLE);
                        break;

                    case HANDLER_OVER:
                    	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                        loadingbar.setVisibility(View.GONE);
                        
                        // Copies myList into the tab's own list so the adapter keeps its list
                        // object, scrolls back to the first row, and shows the page number only
                        // when rows exist.
                        if( currentTabWidget.equals("tab_government") ){
                        	govList.clear();
                            govList.addAll(myList);
                            govAdapter.notifyDataSetChanged();
                            govListView.setSelectionAfterHeaderView();
                            governmentsId.setVisibility(View.VISIBLE);
                            if( govList != null && govList.size() > 0 ){
                            	pageBut_gov.setVisibility(View.VISIBLE);
                            }
                            else{                           
                            	pageBut_gov.setVisibility(View.GONE);
                            }                          
                        }
                        else if( currentTabWidget.equals("tab_livelihood") ){
                        	liveList.clear();
                            liveList.addAll(myList);
                            liveAdapter.notifyDataSetChanged();
                            liveListView.setSelectionAfterHeaderView();

                            livelihoodId.setVisibility(View.VISIBLE);
                            if( liveList != null && liveList.size() > 0 ){
                            	pageBut_live.setVisibility(View.VISIBLE);
                            }
                            else{
                            	pageBut_live.setVisibility(View.GONE);
                            }
                        }
                        else if( currentTabWidget.equals("tab_finance") ){
                        	// On the data label the rows are catalog entries and go into the
                        	// catalog list; every other finance label uses the article list.
                        	if(ident.getCurrLabel()!=null&&ident.getCurrLabel().equals("tab_finance_data")){
                        		catalogList1.clear();
                        		catalogList1.addAll(myList);
                        		financeAdapter1.notifyDataSetChanged();
                           	 	financeListView1.setSelectionAfterHeaderView();
                           	 	financeCatalog1.setVisibility(View.VISIBLE);
                           	 	if( catalogList1 != null && catalogList1.size() > 0 ){
                           	 		pageBut_catalog.setVisibility(View.VISIBLE);
                           	 	}
                                else{
                                    pageBut_catalog.setVisibility(View.GONE);
                                }
                        	}else{
                        		financeList.clear();
                                financeList.addAll(myList);
                                financeAdapter.notifyDataSetChanged();
                                financeListView.setSelectionAfterHeaderView();
                           	 	financeCatalog.setVisibility(View.VISIBLE);
                           	 	if( financeList != null && financeList.size() > 0 ){
                                	pageBut_finance.setVisibility(View.VISIBLE);
                                }
                                else{
                                    pageBut_finance.setVisibility(View.GONE);
                                }
                        	}
                            
                        }
                        else if( currentTabWidget.equals("tab_selects") ){
                        	// The query list has no paging footer, so only its rows and visibility
                        	// change.
                        	selList.clear();
                            selList.addAll(myList);
                            selAdapter.notifyDataSetChanged();
                            selListView.setSelectionAfterHeaderView();
                            selectsId.setVisibility(View.VISIBLE);
                            
                        }

                        // Restores the paging buttons from the bean's bounds and the unpaged row
                        // count stored by getArticleData; for the query tab checkBoundButton
                        // changes nothing.
                        checkBoundButton(ident.getBean(), ident.getBean().getCurrTotal());

                        break;
                        
                    case HANDLER_ADVERT:
                        // Bind the advert gallery of the current tab
                        if( currentTabWidget.equals("tab_government") ){
                            // Fewer than three rows means there is no usable advert data, so the
                            // gallery is hidden for this tab.
                            if( advArr == null || advArr.length < 3 ){
                                gallery.setVisibility(View.GONE);
							} else {
								Log.d("tianyibao->政务广告", "new");
								gallery.setVisibility(View.VISIBLE);
								adv.setResIds(advArr[0]);
								adv.setImgIds(advArr[1]);
								adv.setImgUrl(advArr[2]);
								adv.setWidth(govGalleryWidth);
								adv.setHeight(govGalleryHeight);
								adv.setAddFrame(false);
								gallery.setAdapter(adv);

								// Restarts the auto-scroll cycle on the new adapter by resetting
								// its item count and index.
								gallery_count = adv.getCount();
								gallery_cur_index = 0;
								// The government gallery starts on its second item when it has
								// more than two items; HANDLER_GALLERY never moves this gallery
								// afterwards.
								gallery.setSelection(gallery.getCount() > 2 ? 1
										: 0);
								gallery.setOnItemClickListener(new GalleryItemClickListener(
										adv));
							}

						} else if (currentTabWidget.equals("tab_livelihood")) {
							if (advLiveArr == null || advLiveArr.length < 3) {
								gallery.setVisibility(View.GONE);
							} else {
								Log.d("tianyibao->民生广告", "new");
								gallery.setVisibility(View.VISIBLE);
								adv.setResIds(advLiveArr[0]);
								adv.setImgIds(advLiveArr[1]);
								adv.setImgUrl(advLiveArr[2]);
								adv.setWidth(galleryWidth);
								adv.setHeight(galleryHeight);
								adv.setAddFrame(false);
								gallery.setAdapter(adv);

								gallery_count = adv.getCount();
								gallery_cur_index = 0;
								gallery.setOnItemClickListener(new GalleryItemClickListener(
										adv));

							}
						} else if (currentTabWidget.equals("tab_finance")) {
							if (advFinanceArr == null || advFinanceArr.length < 3) {
								gallery.setVisibility(View.GONE);
							} else {
								Log.d("tianyibao->财经广告", "new");
								gallery.setVisibility(View.VISIBLE);
								adv.setResIds(advFinanceArr[0]);
								adv.setImgIds(advFinanceArr[1]);
								adv.setImgUrl(advFinanceArr[2]);
								adv.setWidth(galleryWidth);
								adv.setHeight(galleryHeight);
								adv.setAddFrame(false);
								gallery.setAdapter(adv);

								gallery_count = adv.getCount();
								gallery_cur_index = 0;
								gallery.setOnItemClickListener(new GalleryItemClickListener(
										adv));

							}
						} else if (currentTabWidget.equals("tab_selects")) {
							if (advSelArr == null || advSelArr.length < 3) {
								gallery.setVisibility(View.GONE);
							} else {
								Log.d("tianyibao->查询广告", "new");
								gallery.setVisibility(View.VISIBLE);
								adv.setResIds(advSelArr[0]);
								adv.setImgIds(advSelArr[1]);
								adv.setImgUrl(advSelArr[2]);
								adv.setWidth(galleryWidth);
								adv.setHeight(galleryHeight);
								adv.setAddFrame(false);
								gallery.setAdapter(adv);

								gallery_count = adv.getCount();
								gallery_cur_index = 0;
								gallery.setOnItemClickListener(new GalleryItemClickListener(
										adv));
							}
						}
						break;

                    // Handled after the runnable FinanceCatalogTask posted before this code,
                    // because both go through the same handler queue in order, so catalogList1
                    // already holds the new level.
                    case HANDLER_CATALOG:
                    	financeAdapter1.notifyDataSetChanged();
                    	financeListView1.setSelectionAfterHeaderView();
                        // checkCatalogBut reads the first row of the list, so it runs only when
                        // the list has rows.
                        if( catalogList1 != null && catalogList1.size() > 0 ){
                            ArticleIdentifBean idb = mapArticle.get(currentTabWidget);
                        	checkCatalogBut(idb.getBean(), idb.getBean().getCurrTotal());
                        }
                        loadingbar.setVisibility(View.GONE);
                        financeCatalog1.setVisibility(View.VISIBLE);

                        break;
                    // Auto-scroll step: arg1 carries the index computed by AutoScrollGallery, and
                    // the government gallery is left where the user put it.
                    case HANDLER_GALLERY:
                    	if (!currentTabWidget.equals("tab_government")) {
							gallery.setSelection(msg.arg1);
						}
						break;

                    case HANDLER_CITY_AGO:
                    	cityLoading.show();
                        break;
                    case HANDLER_CITY_OVER:

                    	// Builds the city picker from govCitylist, which CityTask set before
                    	// sending this code, and checks the first city. With no cities the picker
                    	// is empty, the city text is blank and the tag is null, so the OK button
                    	// stops before applying a city.
                    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
                        String[] data = new String[0];
                        String cityId = "";
                        list.clear();
                        list.addAll(govCitylist);
                        if( list != null && list.size() > 0 ){
                            data = new String[list.size()];
                            for( int i=0; i<list.size(); i++ ){
                                Map<String, Object> hashMap = list.get(i);
                                if( i == 0 ) cityId = (String)hashMap.get("city_id");
                                data[i] = (String)hashMap.get("city_name");
                            }
                        } 
                        ArrayAdapter adapter = new ArrayAdapter<String>
                            (MainActivity.this, android.R.layout.simple_list_item_single_choice, data);
                        govCityListView.setAdapter(adapter);
                        govCityListView.setItemChecked(0, true);
                        govCitySel.setText(data.length == 0 ? "" : data[0]);
                        govCitySel.setTag(govCitylist.isEmpty() ? null : govCitylist.get(0)); 

                        // The government and query tabs take the first city as their area code
                        // right away, before the user presses OK.
                        ArticleIdentifBean bean = mapArticle.get("tab_government");
                        bean.setAreaCode(cityId);
                        ArticleIdentifBean bean1 = mapArticle.get("tab_selects");
                        bean1.setAreaCode(cityId);

                        cityLoading.dismiss();

                        break;
                    case HANDLER_TOPIC:
                        // Show or hide the special topic list of the current tab
                        if( currentTabWidget.equals("tab_government") ){
                            // tmpList comes from SpecialTopicTask; a null or empty result hides
                            // the topic box of the current tab instead of showing an empty list.
                            if( tmpList == null || tmpList.size() < 1){
                            	govSpecialLayout.setVisibility(View.GONE);
                            }
                            else{
                            	govSpecialLayout.setVisibility(View.VISIBLE);
                                govSpecialList.clear();
                                govSpecialList.addAll(tmpList);
                                govSpecialAdapter.notifyDataSetChanged();
                            }
                        }
                        else if( currentTabWidget.equals("tab_livelihood") ){
                            if( tmpList == null || tmpList.size() < 1){
                            	specialLayout.setVisibility(View.GONE);
                            }
                            else{
                            	specialLayout.setVisibility(View.VISIBLE);
                                specialList.clear();
                                specialList.addAll(tmpList);
                                specialAdapter.notifyDataSetChanged();
                            }
                            
                        }
                        else if( currentTabWidget.equals("tab_finance") ){
                            if( tmpList == null || tmpList.size() < 1){
                            	finSpecialLayout.setVisibility(View.GONE);
                            	
                            }
                            else{
                            	finSpecialLayout.setVisibility(View.VISIBLE);
                            	finSpecialList.clear();
                            	finSpecialList.addAll(tmpList);
                            	finSpecialAdapter.notifyDataSetChanged();
                            	
                            }

                        }
                        break;
                    default:
                        break;
                }
        	}
    	};

        cityLoading = new AlertDialog.Builder(MainActivity.this).create();

        // Reads the real display size; the gallery sizes, the label style and the adapters' image
        // sizes depend on it.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        galleryWidth = screenWidth;
        
		// Screens at least 480 pixels wide keep the default sizes; narrower ones pass each size,
		// the screen size and the reference size to PictUtil to get scaled values.
		if (screenWidth >= 480) {
			galleryHeight = 120;
		} else {
			// Scale gallery sizes down for small screens
			galleryHeight = PictUtil.computePicHeightSize(galleryHeight,
					screenWidth, 480);
			govGalleryHeight = PictUtil.computePicHeightSize(govGalleryHeight,
					screenHeight, 800);
			govGalleryWidth = PictUtil.computePicHeightSize(govGalleryWidth,
					screenWidth, 480);
		}

		if (screenWidth >= 600) {
			screenMetrics = "600";
		} else {
			screenMetrics = "480";
		}

		// The welcome line goes into both the main and the query headers, with the user name
		// between the two strings when one is known.
		if (userName != null && !userName.equals("")) {
			StringBuffer buf = new StringBuffer(getString(R.string.welcome));
			buf.append(" ").append(userName).append(" ").append(getString(R.string.hello));
			mainWelcome.setText(buf.toString());
			secondWelcome.setText(buf.toString());
		} else {
			StringBuffer buf = new StringBuffer(getString(R.string.welcome));
			buf.append(" ").append(getString(R.string.hello));
			mainWelcome.setText(buf.toString());
			secondWelcome.setText(buf.toString());
		}

		// The government tab is added first and is current from the start, so currentTabWidget is
		// set before findTabHost.
		currentTabWidget = "tab_government";
		findTabHost();

		// Only the government bean gets a starting label (notice). The other beans start without
		// one, which TabListener treats as a first visit and fills with a default label.
		ArticleIdentifBean ident = new ArticleIdentifBean();
		ident.setCurrTabWidget("tab_government");
		ident.setCurrLabel("tab_government_notice");

		// Every tab id needs a bean here: the handler, listeners and tasks look beans up by
		// currentTabWidget and use them without null checks.
		mapArticle.put("tab_government", ident);

		mapArticle.put("tab_selects", new ArticleIdentifBean());

        mapArticle.put("tab_livelihood", new ArticleIdentifBean());

        mapArticle.put("tab_finance", new ArticleIdentifBean());

        mapArticle.put("tab_appdown", new ArticleIdentifBean());

        mapArticle.put("tab_grouppurchase", new ArticleIdentifBean());

        mapArticle.put("tab_more", new ArticleIdentifBean());

        // Footers are added before the adapters are set, which ListView requires on older platform
        // versions.
        listViewFooterBut();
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
        
        financeAdapter1 = financeCatalogAdapters(catalogList1);
        financeListView1.setAdapter(financeAdapter1);

        // The three topic adapters share one row layout and show the topic title and the first two
        // news titles of each topic row.
        specialAdapter = new SimpleAdapter(this, specialList, R.layout.special_topic_list, 
                new String[]{ "title", "news_title0", "news_title1"}, 
                new int[]{R.id.special_list_title, R.id.special_info1, R.id.special_info2}); 
        specialListView.setAdapter(specialAdapter);

        govSpecialAdapter = new SimpleAdapter(this, govSpecialList, R.layout.special_topic_list, 
                new String[]{ "title", "news_title0", "news_title1"}, 
                new int[]{R.id.special_list_title, R.id.special_info1, R.id.special_info2}); 
        govSpecialListView.setAdapter(govSpecialAdapter);
        
        finSpecialAdapter = new SimpleAdapter(this, finSpecialList, R.layout.special_topic_list, 
                new String[]{ "title", "news_title0", "news_title1"}, 
                new int[]{R.id.special_list_title, R.id.special_info1, R.id.special_info2}); 
        finSpecialListView.setAdapter(finSpecialAdapter);
        
        // Province/city switch dialog
        LayoutInflater inflater = getLayoutInflater();
        // The switch-city dialog is built once and reused; its province and city texts open the
        // pickers, and their tags carry the staged choice.
        View layout = inflater.inflate(R.layout.province_dialog, null);
        
        govProvinceSel = (TextView)layout.findViewById(R.id.province_spinner_select);
        govProvinceSel.setOnClickListener(new ProvinceSelectBoxClick());
        govCitySel = (TextView)layout.findViewById(R.id.city_spinner_select);
        govCitySel.setOnClickListener(new CitySelectBoxClick());
        btnDialogOk = (Button)layout.findViewById(R.id.but_dialog_ok);
        btnDialogCancel = (Button)layout.findViewById(R.id.but_dialog_cancel);

        // OK applies the staged province to the government, query and livelihood beans and the
        // staged city to the government and query beans. It then shows the city name in both area
        // labels, leaves any special topic view and reloads the current tab. The province codes
        // are stored even when no city is staged.
        btnDialogOk.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                ArticleIdentifBean ident = mapArticle.get("tab_government");
                ArticleIdentifBean ident1 = mapArticle.get("tab_selects");
                ArticleIdentifBean ident2 = mapArticle.get("tab_livelihood");
                ident.setProvinceCode((String)govProvinceSel.getTag());
                ident1.setProvinceCode((String)govProvinceSel.getTag());
                ident2.setProvinceCode((String)govProvinceSel.getTag());
                Map<String, Object> map = (Map<String, Object>) govCitySel.getTag();
                if( map == null ) return; // no city to choose in this province
                govArea.setText((String)map.get("city_name"));
                selArea.setText((String)map.get("city_name"));
                ident.setAreaCode((String)map.get("city_id"));
                ident1.setAreaCode((String)map.get("city_id"));
                // Clearing the special topic flag makes the next load and item clicks use the
                // label again instead of a topic class id.
                ArticleIdentifBean temp = mapArticle.get(currentTabWidget);
                temp.setShowSpecialTopic(false);
                provinceBox.dismiss();
                
                // The major label also lists special topics, so they are reloaded for the new
                // area.
                if( currentTabWidget.equals("tab_government") && 
                		mapArticle.get(currentTabWidget).getCurrLabel().equals("tab_government_major")){
        	        new SpecialTopicTask().start();
                }
                new BackTaskThread(currentTabWidget).start();
             }
        });

        btnDialogCancel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                provinceBox.dismiss();
            }
        });

        // Dialogs are created once here and only shown or dismissed later by the click listeners.
        provinceBox = new AlertDialog.Builder(this).create();
        provinceBox.setTitle("切换城市");
        provinceBox.setView(layout);

        LinearLayout provinceDialogLayout = new LinearLayout(this);
        provinceDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Province picker: a single-choice list in its own dialog; a tap stages the province and
        // starts CityTask.
        provinceBuilder = new AlertDialog.Builder(this).create();
        provinceBuilder.setTitle("省份选择");
        govProvinceListView = new ListView(this);
        govProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        govProvinceListView.setCacheColorHint(Color.TRANSPARENT);
        govProvinceListView.setLayoutParams
            (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        govProvinceListView.setOnItemClickListener(new ProvinceSelectItemClick());
        provinceDialogLayout.addView(govProvinceListView);
        provinceBuilder.setView(provinceDialogLayout);

        LinearLayout cityDialogLayout = new LinearLayout(this);
        cityDialogLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // City picker: a single-choice list in its own dialog; a tap stages the city row in
        // govCitySel's tag.
        cityBuilder = new AlertDialog.Builder(this).create();
        cityBuilder.setTitle("城市选择");
        govCityListView = new ListView(this);
        govCityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        govCityListView.setCacheColorHint(Color.TRANSPARENT);
        govCityListView.setLayoutParams
            (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        govCityListView.setOnItemClickListener(new CitySelectItemClick());
        cityDialogLayout.addView(govCityListView);
        cityBuilder.setView(cityDialogLayout);

        // Built before the first BackTask runs, so HANDLER_ADVERT always finds an adapter to fill.
        adv = new AdvertImageAdapter(getApplicationContext());


        // An empty id matches no province, so the first province is checked and its cities are
        // loaded. This reads the database, and the server if needed, on the main thread, and needs
        // the pickers and beans created above.
        getProvinceSelect("");

        // Starts the first loads for the government tab and the gallery auto-scroll. The loading
        // bar is shown at once so it covers the wait until HANDLER_AGO arrives.
        if( h != null ){
            loadingbar.setVisibility(View.VISIBLE);

            new BackTask(currentTabWidget).start();

            new BackTaskThread(currentTabWidget).start();
            new BackTask("sub_purchase_classes").start();
            gal.start();
        }


        webView = new WebView(this.getApplicationContext());

        // The arguments are, in order, the user's e-mail, the network type, the mobile network
        // info and the server base URL, which UserLoginRecordTask reads by index.
        new UserLoginRecordTask().execute(email, 
              (NetUtil.isWifi(this.getApplicationContext()) ? "wifi" : "mobile"), 
              NetUtil.getNetWorkMobile(this.getApplicationContext()),
              getString(R.string.http_url));

    }
    
    @Override
    protected void onStart(){ 
    	// Location updates restart only until the location has been stored once on the server.
    	if(!isUpdateMyLocation){
    		mLocationClient.start();
    	}
        super.onStart();
        
    }

    @Override
    public void onDestroy(){
       	// Stops location updates, clears isalive to end the auto-scroll loop, and reports traffic
       	// on a new thread before the base class tears down.
       	mLocationClient.stop();
        isalive = false;
        new UpdateNetFlowStatisTask(getString(R.string.http_url),
        		Build.VERSION.SDK_INT).start();
        unRegListener();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	if(!isUpdateMyLocation){
    		mLocationClient.start();
    	}
        super.onResume();
    }
    
    @Override
    protected void onPause() {
       // Location updates pause with the activity; onResume restarts them if they are still
       // needed.
       mLocationClient.stop();
       super.onPause();
       
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 comes from the personal center entry and request 12 from the reporter login
        // entry of the more list; other results are ignored.
        if( resultCode == RESULT_OK ){
            // Returned from the personal center
            if( requestCode == 11 ){
                Bundle bundle = data.getExtras();
                String newPwd = null;
                if( bundle != null ){
                    newPwd = bundle.getString("userpassword");
                    if( newPwd != null && !newPwd.equals("") ){
                        userPassword = newPwd;
                        // Log on to the web site again with the new password
                        StringBuffer buf = new StringBuffer();
                        // The logon URL carries the URL-encoded e-mail and the MD5 of the new
                        // password and is loaded in the hidden WebView.
                        buf.append(getString(R.string.wapLogonURL)).append("?themail=").append(URLEncoder.encode(this.email))
                                .append("&password=").append(StringUtil.md5(this.userPassword));
                        new SimulateLogonWeb(buf.toString()).start();
                    }
                }
            }
            // Returned from the reporter login
            else if( requestCode == 12 ){
                
                // The flag is set even when no data comes back, in which case the reporter name
                // and id keep their earlier values.
                isReporterLogin = true;
                if( data != null ){
                    reporterName = data.getStringExtra("reporter");
                    reporterId = data.getStringExtra("reporterId");
                }
            }
        }
        
    }

    /**
     * Binds the layout views to fields and attaches listeners. The government and query sub-tab
     * labels share TextViewTouchEvent, which tells them apart by view id.
     */
    private void findViewsById() {
        gallery = (Gallery) findViewById(R.id.gallery);
        galleryLayout = (LinearLayout)findViewById(R.id.gallery_layout);
        loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
        mainTitle = (TextView)findViewById(R.id.top_main_text);
        mainWelcome = (TextView)findViewById(R.id.top_welcome);

        secondWelcome = (TextView)findViewById(R.id.sel_top_welcome);

        statusBar = (ProgressBar)findViewById(R.id.top_progressbar);

        financeCatalog = (FrameLayout)findViewById(R.id.finance_catalog);
        financeCatalog1 = (FrameLayout)findViewById(R.id.finance_catalog_1);
        governmentsId = (FrameLayout)findViewById(R.id.governments_id);
        selectsId = (FrameLayout)findViewById(R.id.selects_id);
        livelihoodId = (FrameLayout)findViewById(R.id.livelihood_id);
        appDownLoadId = (FrameLayout)findViewById(R.id.appDownLoad_id);
        moreId = (FrameLayout)findViewById(R.id.more_id);
        
        majorIdView = (TextView)findViewById(R.id.news_major_id);
        noticeIdView = (TextView)findViewById(R.id.news_notice_id);
        mesIdView = (TextView)findViewById(R.id.news_mes_id);
        localNewsIdView = (TextView)findViewById(R.id.news_local_id);
        govMajorImgView = (ImageView)findViewById(R.id.gov_major_slide_bar);
        govNoticeImgView = (ImageView)findViewById(R.id.gov_notice_slide_bar);
        govMesImgView = (ImageView)findViewById(R.id.gov_mes_slide_bar);
        govNewsImgView = (ImageView)findViewById(R.id.gov_news_slide_bar);
        // Each sub-tab label has a matching slide-bar image; the touch listeners show the bar of
        // the chosen label and hide the others.
        majorIdView.setOnTouchListener(new TextViewTouchEvent());
        noticeIdView.setOnTouchListener(new TextViewTouchEvent());
        mesIdView.setOnTouchListener(new TextViewTouchEvent());
        localNewsIdView.setOnTouchListener(new TextViewTouchEvent());

        peopleIdView = (TextView)findViewById(R.id.sel_tab1_id);
        communityIdView = (TextView)findViewById(R.id.sel_tab2_id);
        corporationIdView = (TextView)findViewById(R.id.sel_tab3_id);
        peopleImgView = (ImageView)findViewById(R.id.sel_tab1_slide_bar);
        communityImgView = (ImageView)findViewById(R.id.sel_tab2_slide_bar);
        corporationImgView = (ImageView)findViewById(R.id.sel_tab3_slide_bar);
        peopleIdView.setOnTouchListener(new TextViewTouchEvent());
        communityIdView.setOnTouchListener(new TextViewTouchEvent());
        corporationIdView.setOnTouchListener(new TextViewTouchEvent());

        attentionIdView = (TextView)findViewById(R.id.live_tab1_id);
        straitsIdView = (TextView)findViewById(R.id.live_tab2_id);
        itIdView = (TextView)findViewById(R.id.live_tab3_id);
        teachIdView = (TextView)findViewById(R.id.live_tab4_id);
        sportIdView = (TextView)findViewById(R.id.live_tab5_id);
        healthIdView = (TextView)findViewById(R.id.live_tab6_id);
        specialLayout = (LinearLayout)findViewById(R.id.special_topic);
        specialListView = (ListView)findViewById(R.id.special_topic_list);
        
        govSpecialLayout = (LinearLayout)findViewById(R.id.gov_special_topic);
        govSpecialListView = (ListView)findViewById(R.id.gov_special_topic_list);
      
        finSpecialLayout = (LinearLayout)findViewById(R.id.finances_special_topic);
        finSpecialListView = (ListView)findViewById(R.id.finances_special_topic_list);
        
        
        attentionImgView = (ImageView)findViewById(R.id.live_tab1_slide_bar);
        straitsImgView = (ImageView)findViewById(R.id.live_tab2_slide_bar);
        itImgView = (ImageView)findViewById(R.id.live_tab3_slide_bar);
        teachImgView = (ImageView)findViewById(R.id.live_tab4_slide_bar);
        sportImgView = (ImageView)findViewById(R.id.live_tab5_slide_bar);
        healthImgView = (ImageView)findViewById(R.id.live_tab6_slide_bar); 
        attentionIdView.setOnTouchListener(new LiveTextViewTouchEvent());
        straitsIdView.setOnTouchListener(new LiveTextViewTouchEvent());
        itIdView.setOnTouchListener(new LiveTextViewTouchEvent());
        teachIdView.setOnTouchListener(new LiveTextViewTouchEvent());
        sportIdView.setOnTouchListener(new LiveTextViewTouchEvent());
        healthIdView.setOnTouchListener(new LiveTextViewTouchEvent());

        newsIdView = (TextView)findViewById(R.id.finance_tab1_id);
        corporIdView = (TextView)findViewById(R.id.finance_tab2_id);
        dataIdView = (TextView)findViewById(R.id.finance_tab3_id);
        fofIdView = (TextView)findViewById(R.id.finance_tab4_id);
        debentureIdView = (TextView)findViewById(R.id.finance_tab5_id);
        newsImgView = (ImageView)findViewById(R.id.finance_tab1_slide_bar);
        corporImgView = (ImageView)findViewById(R.id.finance_tab2_slide_bar);
        dataImgView = (ImageView)findViewById(R.id.finance_tab3_slide_bar);
        fofImgView = (ImageView)findViewById(R.id.finance_tab4_slide_bar);
        debentureImgView = (ImageView)findViewById(R.id.finance_tab5_slide_bar);
        newsIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
        corporIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
        dataIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
        fofIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
        debentureIdView.setOnTouchListener(new FinanceTextViewTouchEvent());
        


        govListView = (ListView)findViewById(R.id.itemlist);
        selListView = (ListView)findViewById(R.id.topic_list);
        liveListView = (ListView)findViewById(R.id.livelihood_list);
        financeListView = (ListView)findViewById(R.id.finance_list);
        financeListView1 = (ListView)findViewById(R.id.finance_list1);
        moreListView = (ListView)findViewById(R.id.more_list);
        // Each list's listener is tagged with its tab, which picks the branch in
        // ItemClickListener; the catalog list shares the finance tag and is told apart by the data
        // label.
        govListView.setOnItemClickListener(new ItemClickListener("tab_government"));
        selListView.setOnItemClickListener(new ItemClickListener("tab_selects"));
        liveListView.setOnItemClickListener(new ItemClickListener("tab_livelihood"));
        financeListView.setOnItemClickListener(new ItemClickListener("tab_finance"));
        moreListView.setOnItemClickListener(new MoreItemClickListener());
        specialListView.setOnItemClickListener(new SpecialItemClickListener());
        govSpecialListView.setOnItemClickListener(new SpecialItemClickListener());
        finSpecialListView.setOnItemClickListener(new SpecialItemClickListener());
        financeListView1.setOnItemClickListener(new ItemClickListener("tab_finance"));
        		
        govProvinceSwitch = (TextView)findViewById(R.id.area_switch_img);
        selProvinceSwitch = (TextView)findViewById(R.id.sel_area_switch_img);
        govArea = (TextView)findViewById(R.id.area_text);
        selArea = (TextView)findViewById(R.id.sel_area_text);
        
        // Both area labels open the same switch-city dialog, so one choice updates the government
        // and query tabs together.
        govProvinceSwitch.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if( !provinceBox.isShowing() ){
                    provinceBox.show();
                }
            }
        });

        selProvinceSwitch.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if( !provinceBox.isShowing() ){
                    provinceBox.show();
                }
            }
        });

    }

    // Loads provinces from the local database, or from the server when none are stored
    public void getProvinceSelect(String provinceId){
        SQLiteDatabase db = null;
        try{

            // Provinces come from the local table first, and only an empty table triggers a server
            // query. The server rows are stored only after the old rows have been deleted
            // successfully.
            db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
            provinceList = DBUtils.getProvince(db);
            if(provinceList==null){
            	provinceList = new ArrayList<Map<String,Object>>(); 
            }

            if( provinceList.size() < 1 ){
                Map<String, String> params = new HashMap<String, String>();
                List<Map<String, Object>> list = queryData.queryProvinces(getString(R.string.http_url), params);
                provinceList.clear();
                provinceList.addAll(list);
                if( DBUtils.deleteProvince(db, "") ){
                    boolean isSucc = DBUtils.insertProvinces(db, provinceList);
                    Log.d("tianyibao", "保存省份数据到本地" + (isSucc?"成功":"失败"));
                }
            }

        }
        catch(Exception ace){
    		// Any database or server error is logged, and the method goes on with whatever
    		// provinceList holds; an empty list skips the picker setup below.
    		ace.printStackTrace();
            Log.e("tianyibao", "取省份数据失败：" + ace);
        }
        finally{
            if( db != null ){
                db.close();
            }
        }

        if( provinceList != null && provinceList.size() > 0 ){
        	String[] data = new String[provinceList.size()];
            for( int i=0; i<provinceList.size(); i++ ){
                data[i] = (String)provinceList.get(i).get("province_name");
            }
            ArrayAdapter adapter = new ArrayAdapter<String>
                (MainActivity.this, android.R.layout.simple_list_item_single_choice, data);
            govProvinceListView.setAdapter(adapter);
            
            
            // Finds the row of the requested province id; when nothing matches, as with the empty
            // id from onCreate, row 0 stays checked.
            int iIndex = 0;
            for(int i=0; i<provinceList.size();i++){
            	if(provinceId.equals((String)provinceList.get(i).get("province_id"))){
            		iIndex = i;
            		break;
            	}
            }
            govProvinceListView.setItemChecked(iIndex, true);
            
            govProvinceSel.setText(data==null?"":data[iIndex]);

            // The checked province's id goes to the government and query beans and to the dialog
            // tag, and then its cities are loaded.
            String provinceId1 = (String)provinceList.get(iIndex).get("province_id");

            ArticleIdentifBean bean = mapArticle.get("tab_government");
            bean.setProvinceCode(provinceId1);
            ArticleIdentifBean bean1 = mapArticle.get("tab_selects");
            bean1.setProvinceCode(provinceId1);

            govProvinceSel.setTag(provinceId1);

            citySelector(provinceId1);
        }

    }

    // Fills the city list of the given province and selects the first city
    public void citySelector(String provinceId){

        // Runs synchronously on the calling thread. With no cities, the picker, the area labels
        // and the area codes keep their earlier values.
        govCitylist = getCitySelect(provinceId);

        if( govCitylist != null && govCitylist.size() > 0 ){
            String cityId = "";
            String[] data = new String[govCitylist.size()];
            for( int i=0; i<govCitylist.size(); i++ ){
                data[i] = (String)govCitylist.get(i).get("city_name");
            }
            
            ArrayAdapter adapter = new ArrayAdapter<String>
                (MainActivity.this, android.R.layout.simple_list_item_single_choice, data);
            govCityListView.setAdapter(adapter);
            govCityListView.setItemChecked(0, true);
            govCitySel.setText(data==null ? "" : data[0]);

            // The first city becomes the default area for both the government and query tabs and
            // is shown in both area labels.
            Map<String, Object> hashMap = govCitylist.get(0);
            cityId = (String)hashMap.get("city_id");

            ArticleIdentifBean bean = mapArticle.get("tab_government");
            bean.setAreaCode(cityId);

            govCitySel.setTag(hashMap);

            govArea.setText((String)hashMap.get("city_name"));

            ArticleIdentifBean bean1 = mapArticle.get("tab_selects");
            bean1.setAreaCode(cityId);

            selArea.setText((String)hashMap.get("city_name"));

        }

    }

    // Loads the cities of a province from the local database, or from the server when none are stored
    public List<Map<String, Object>> getCitySelect(String provinceId){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // A null or empty province id returns an empty list without opening the database.
        if( provinceId == null || provinceId.equals("") )
            return list;

        SQLiteDatabase db = null;
        try{

            db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
            // The database is closed after the lookup and reopened only when the server has to be
            // asked; the server rows are then stored for the next lookup.
            list = DBUtils.getCity(db, provinceId);
            if( db != null ){
                db.close();
            }

            if( list == null || list.size() < 1 ){
                Map<String, String> params = new HashMap<String, String>();
                params.put("province_id", provinceId);
                list = queryData.queryCitys(getString(R.string.http_url), params);
                db = NewsSQLiteOpenHelper.getInstance(this.getApplicationContext()).getWritableDatabase();
                if( DBUtils.insertCitys(db, list) ){
                    Log.d("tianyibao", "保存地市数据到本地成功");
                }
                else{
                    Log.e("tianyibao", "保存地市数据到本地失败");
                }
            }

        }
        catch(Exception ace){
    		// Failures are logged, and whatever list was obtained so far is returned, possibly an
    		// empty one.
    		ace.printStackTrace();
            Log.e("tianyibao", "从本地取地市数据失败：" + ace);
        }
        finally{
            if( db != null ){
                db.close();
            }
        }

        return list;
    }

    // Page number for an end index, 20 items per page
    private int getPage(int index){
        // Rounds (index - 1) / PAGE_NUMBER up. With a page size of 20, end index 21 gives 20 / 20
        // = 1, page 1; end index 41 gives page 2; end index 30 gives 29 / 20 = 1, rounded up to 2.
        return (index - 1) % Constant.PAGE_NUMBER == 0 ? (index - 1) / Constant.PAGE_NUMBER : (index - 1) / Constant.PAGE_NUMBER + 1;
    }

    // Builds the paging footers of the list views
    private void listViewFooterBut(){
        // Footer row of previous, page number and next, all centered. Previous and next start
        // hidden until checkBoundButton has load results.
        LinearLayout layout_gov = new LinearLayout(MainActivity.this);
        layout_gov.setOrientation(LinearLayout.HORIZONTAL);

        prevBut_gov = new Button(MainActivity.this);
        prevBut_gov.setText(R.string.prev_page);
        prevBut_gov.setGravity(Gravity.CENTER);
        prevBut_gov.setVisibility(View.GONE);

        nextBut_gov = new Button(MainActivity.this);
        nextBut_gov.setText(R.string.next_page);
        nextBut_gov.setGravity(Gravity.CENTER);
        nextBut_gov.setVisibility(View.GONE);

        pageBut_gov = new Button(MainActivity.this);
        pageBut_gov.setText("第1页");

        pageBut_gov.setEnabled(false);

        layout_gov.addView(prevBut_gov, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_gov.addView(pageBut_gov, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_gov.addView(nextBut_gov, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_gov.setGravity(Gravity.CENTER);
        

        loadingLayout_gov = new LinearLayout(MainActivity.this);
        loadingLayout_gov.addView(layout_gov, WClayoutParams);
        loadingLayout_gov.setGravity(Gravity.CENTER);

        prevBut_gov.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            	PageBoundBean bean = ident.getBean();
            	// Moves one page back and never below begin index 1. With a page size of 20,
            	// bounds 21..41 become 1..21; the button shows a loading text and is disabled
            	// until checkBoundButton restores it.
            	bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1 ? bean.getBeginIndex() - Constant.PAGE_NUMBER : 1);
            	// If the shifted end would fall before the new begin, the end is reset to
            	// PAGE_NUMBER + 1, the end bound of the first page.
            	bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex() ? Constant.PAGE_NUMBER + 1 : bean.getEndIndex() - Constant.PAGE_NUMBER);
            	prevBut_gov.setText(R.string.loading);
            	prevBut_gov.setEnabled(false);
               
            	new BackTaskThread(currentTabWidget).start();
            }
        });

        nextBut_gov.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            	PageBoundBean bean = ident.getBean();
            	// Moves one page forward, for example 1..21 to 21..41 with a page size of 20. No
            	// upper bound is checked here, because the button is visible only when the last
            	// load returned more than a page.
            	bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
            	bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);                
            	nextBut_gov.setText(R.string.loading);
            	nextBut_gov.setEnabled(false);
               
            	new BackTaskThread(currentTabWidget).start();        	
            }
        });

        // Same footer layout and paging rules as the government list, for the livelihood list.
        LinearLayout layout_live = new LinearLayout(MainActivity.this);
        layout_live.setOrientation(LinearLayout.HORIZONTAL);

        prevBut_live = new Button(MainActivity.this);
        prevBut_live.setText(R.string.prev_page);
        prevBut_live.setGravity(Gravity.CENTER);
        prevBut_live.setVisibility(View.GONE);

        nextBut_live = new Button(MainActivity.this);
        nextBut_live.setText(R.string.next_page);
        nextBut_live.setGravity(Gravity.CENTER);
        nextBut_live.setVisibility(View.GONE);

        pageBut_live = new Button(MainActivity.this);
        pageBut_live.setText("第1页");

        pageBut_live.setEnabled(false);

        layout_live.addView(prevBut_live, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_live.addView(pageBut_live, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_live.addView(nextBut_live, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_live.setGravity(Gravity.CENTER);
        loadingLayout_live = new LinearLayout(MainActivity.this);
        loadingLayout_live.addView(layout_live, WClayoutParams);
        loadingLayout_live.setGravity(Gravity.CENTER);

        prevBut_live.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // These handlers act on the bean of currentTabWidget rather than a fixed tab,
                // which is the livelihood tab whenever this footer is on screen.
                ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                PageBoundBean bean = ident.getBean();
                bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1 ? bean.getBeginIndex() - Constant.PAGE_NUMBER : 1);
                bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex() ? Constant.PAGE_NUMBER + 1 : bean.getEndIndex() - Constant.PAGE_NUMBER);
                prevBut_live.setText(R.string.loading);
                prevBut_live.setEnabled(false);
                   
                new BackTaskThread(currentTabWidget).start();
            }
        });

        nextBut_live.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                PageBoundBean bean = ident.getBean();
                bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
                bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);                
                nextBut_live.setText(R.string.loading);
                nextBut_live.setEnabled(false);
                   
                new BackTaskThread(currentTabWidget).start();
            }
        });
        
        // Same footer for the finance article list; the data label uses the catalog footer built
        // below instead.
        LinearLayout layout_finance = new LinearLayout(MainActivity.this);
        layout_finance.setOrientation(LinearLayout.HORIZONTAL);

        prevBut_finance = new Button(MainActivity.this);
        prevBut_finance.setText(R.string.prev_page);
        prevBut_finance.setGravity(Gravity.CENTER);
        prevBut_finance.setVisibility(View.GONE);

        nextBut_finance = new Button(MainActivity.this);
        nextBut_finance.setText(R.string.next_page);
        nextBut_finance.setGravity(Gravity.CENTER);
        nextBut_finance.setVisibility(View.GONE);

        pageBut_finance = new Button(MainActivity.this);
        pageBut_finance.setText("第1页");

        pageBut_finance.setEnabled(false);

        layout_finance.addView(prevBut_finance, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_finance.addView(pageBut_finance, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_finance.addView(nextBut_finance, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_finance.setGravity(Gravity.CENTER);
        loadingLayout_finance = new LinearLayout(MainActivity.this);
        loadingLayout_finance.addView(layout_finance, WClayoutParams);
        loadingLayout_finance.setGravity(Gravity.CENTER);

        prevBut_finance.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                PageBoundBean bean = ident.getBean();
                bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1 ? bean.getBeginIndex() - Constant.PAGE_NUMBER : 1);
                bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex() ? Constant.PAGE_NUMBER + 1 : bean.getEndIndex() - Constant.PAGE_NUMBER);
                prevBut_finance.setText(R.string.loading);
                prevBut_finance.setEnabled(false);
                   
                new BackTaskThread(currentTabWidget).start();
            }
        });

        nextBut_finance.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                PageBoundBean bean = ident.getBean();
                bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
                bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);                
                nextBut_finance.setText(R.string.loading);
                nextBut_finance.setEnabled(false);
                   
                new BackTaskThread(currentTabWidget).start();
            }
        });
        
        // Catalog footer: previous, page number, next, and a back button that returns to the
        // parent level.
        LinearLayout layout_catalog = new LinearLayout(MainActivity.this);
        layout_catalog.setOrientation(LinearLayout.HORIZONTAL);
        
        catalog_goBack = new ImageButton(MainActivity.this);
        catalog_goBack.setImageResource(R.drawable.ic_menu_default);
        catalog_goBack.setVisibility(View.GONE);
        catalog_goBack.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Going back sends the parent_id of the first shown row with orientation "goback";
                // which level that yields is decided by GetData.
                if( catalogList1 != null && catalogList1.size() > 0 ){
                    String sCatalogParentId = (String)((HashMap)financeListView1.getItemAtPosition(0)).get("parent_id");
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("parent_id", sCatalogParentId);
                    parm.put("orientation", "goback");
                    new FinanceCatalogTask(parm).start();
                }
            }
        });

        catalog_preBut = new Button(MainActivity.this);
        catalog_preBut.setText(R.string.prev_page);
        catalog_preBut.setGravity(Gravity.CENTER);
        catalog_preBut.setVisibility(View.GONE); 
        
        pageBut_catalog = new Button(MainActivity.this);
        pageBut_catalog.setText("第1页");
        pageBut_catalog.setEnabled(false);
        
        catalog_preBut.setOnClickListener(new OnClickListener(){
        	
            @Override
            public void onClick(View arg0) {
                if( catalogList1 != null && catalogList1.size() > 0 ){
                	
                    ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                    PageBoundBean bean = ident.getBean();
                    // Catalog paging uses the same bound arithmetic as the article footers, then
                    // re-queries the level of the first shown row with is_leaf "1", which makes
                    // getCatalogData count and trim the rows.
                    bean.setBeginIndex(bean.getBeginIndex() - Constant.PAGE_NUMBER >= 1 ? bean.getBeginIndex() - Constant.PAGE_NUMBER : 1);
                    bean.setEndIndex(bean.getEndIndex() - Constant.PAGE_NUMBER < bean.getBeginIndex() ? Constant.PAGE_NUMBER + 1 : bean.getEndIndex() - Constant.PAGE_NUMBER);
                    
                    Map<String, Object> map = (HashMap)financeListView1.getItemAtPosition(0);
                    String sCatalogParentId = (String)map.get("parent_id");
                    String sTable = (String)map.get("data_table");
                    catalog_preBut.setText(R.string.loading);
                    catalog_preBut.setEnabled(false);
                    
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("parent_id", sCatalogParentId);
                    parm.put("data_table", sTable);
                    parm.put("is_leaf", "1");
                    new FinanceCatalogTask(parm).start();
                }
            }
        });
        
        catalog_nexBut = new Button(MainActivity.this);
        catalog_nexBut.setText(R.string.next_page);
        catalog_nexBut.setGravity(Gravity.CENTER);
        catalog_nexBut.setVisibility(View.GONE);
        catalog_nexBut.setOnClickListener(new OnClickListener(){
        	
            @Override
            public void onClick(View arg0) {
                if( catalogList1 != null && catalogList1.size() > 0 ){
                	
                    ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
                    PageBoundBean bean = ident.getBean();
                    // Moves one page forward and reloads the same level, keyed by the first shown
                    // row's parent_id and data_table, with is_leaf "1" so the result is counted
                    // and trimmed.
                    bean.setBeginIndex(bean.getBeginIndex() + Constant.PAGE_NUMBER);
                    bean.setEndIndex(bean.getEndIndex() + Constant.PAGE_NUMBER);
                    catalog_nexBut.setText(R.string.loading);
                    catalog_nexBut.setEnabled(false);
                    
                    Map<String, Object> map = (HashMap)financeListView1.getItemAtPosition(0);
                    String sCatalogParentId = (String)map.get("parent_id");
                    String sTable = (String)map.get("data_table");
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("parent_id", sCatalogParentId);
                    parm.put("data_table", sTable);
                    parm.put("is_leaf", "1");
                    new FinanceCatalogTask(parm).start();
                }
            }
        });

        layout_catalog.addView(catalog_preBut, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_catalog.addView(pageBut_catalog, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_catalog.addView(catalog_nexBut, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_catalog.addView(catalog_goBack, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_catalog.setGravity(Gravity.CENTER);
        // The catalog page number stays hidden until checkCatalogBut finds a paged level.
        pageBut_catalog.setVisibility(View.GONE);       
        catalogLayout = new LinearLayout(MainActivity.this);
        catalogLayout.addView(layout_catalog, WClayoutParams);
        catalogLayout.setGravity(Gravity.CENTER);
        
        // Footers are added as not selectable, so taps on them never reach the item click
        // listeners.
        govListView.addFooterView(loadingLayout_gov, null, false);
        liveListView.addFooterView(loadingLayout_live, null, false);
        financeListView.addFooterView(loadingLayout_finance, null, false);
        financeListView1.addFooterView(catalogLayout, null, false);
    }

    // Tab indicator view with an icon above the label
    private View getTitleView(String str, int resId, boolean isFirst) {
        // Only the first tab gets the highlight background when the indicators are built;
        // TabListener moves it on every tab change.
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        titleLayout.setVerticalGravity(Gravity.BOTTOM);
        if( isFirst ){
            titleLayout.setBackgroundResource(R.drawable.bottombg);
        }
        ImageView iconView = new ImageView(this);
        iconView.setImageDrawable(getResources().getDrawable(resId));
        TextView labelView = new TextView(this);
        labelView.setGravity(Gravity.CENTER);
        labelView.setText(str);
        // Screens at least 480 pixels wide get the normal footer label style, narrower ones the
        // small style.
        if( screenWidth >= 480 )
            labelView.setTextAppearance(this, R.style.footer_home_stye);
        else
            labelView.setTextAppearance(this, R.style.footer_home_small_stye);

        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleLayout.addView(iconView, titleLayoutParams);
        titleLayout.addView(labelView, titleLayoutParams);
        return titleLayout;
    }

    private void findTabHost() {
    	// The tab ids given here are the keys of mapArticle and the values of currentTabWidget, so
    	// a new tab needs a bean in onCreate and branches in the handler and TabListener.
    	TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();
        tabHost.addTab(tabHost
                .newTabSpec("tab_government")
                .setIndicator(
                        getTitleView(getString(R.string.governments),
                                R.drawable.government_selector, true))
                .setContent(R.id.tab_governments));
        tabHost.addTab(tabHost
                .newTabSpec("tab_selects")
                .setIndicator(
                        getTitleView(getString(R.string.selects),
                                R.drawable.selects_selector, false))
                .setContent(R.id.tab_selects));
        tabHost.addTab(tabHost
                .newTabSpec("tab_livelihood")
                .setIndicator(
                        getTitleView(getString(R.string.livelihood),
                                R.drawable.livelihood_selector, false))
                .setContent(R.id.tab_livelihood));

        tabHost.addTab(tabHost
                .newTabSpec("tab_finance")
                .setIndicator(
                        getTitleView(getString(R.string.finance),
                                R.drawable.finance_selector, false))
                .setContent(R.id.tab_finance));

        tabHost.addTab(tabHost
                .newTabSpec("tab_more")
                .setIndicator(
                        getTitleView("更多",
                                R.drawable.more_selector, false))
                .setContent(R.id.tab_more));

        mainTitle.setText(R.string.governments);

        // The listener is attached after all tabs exist. It reads mapArticle, which onCreate fills
        // only after this method returns.
        tabHost.setOnTabChangedListener(new TabListener(tabHost));
        tabHost.setCurrentTab(0);
        TabWidget tabWidget = tabHost.getTabWidget();
        // Replace the TabWidget strip drawables via reflection; the field names differ by platform version
        try {
        	// Parses the first three characters of the release string: "2.1" gives 2.1 and "2.3.3"
        	// gives 2.3. A shorter string or a missing field throws, is caught below, and leaves
        	// the default strips in place.
        	double fVersion = Float.valueOf( Build.VERSION.RELEASE.substring(0,3));
        	// For 2.1 and older the code sets the fields mBottomLeftStrip and mBottomRightStrip,
        	// and otherwise mLeftStrip and mRightStrip; both get R.drawable.no.
        	if(fVersion <= 2.1){
        		Field mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip"); 
                Field mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");   
                if (!mBottomLeftStrip.isAccessible()) { 
                            mBottomLeftStrip.setAccessible(true);   
                    } 
                if (!mBottomRightStrip.isAccessible()) { 
                            mBottomRightStrip.setAccessible(true);   
                    } 
                mBottomLeftStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
                mBottomRightStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
        	}else{
        		Field mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mLeftStrip"); 
                Field mBottomRightStrip = tabWidget.getClass().getDeclaredField("mRightStrip");   
                if (!mBottomLeftStrip.isAccessible()) { 
                            mBottomLeftStrip.setAccessible(true);   
                    } 
                if (!mBottomRightStrip.isAccessible()) { 
                            mBottomRightStrip.setAccessible(true);   
                    } 
                mBottomLeftStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
                mBottomRightStrip.set(tabWidget, this.getResources().getDrawable(R.drawable.no));
        	}
        	
         } catch (Exception e) {       
                e.printStackTrace();   
         } 

    }

    // Entries of the "more" tab; the "id" selects the action in MoreItemClickListener
    public SimpleAdapter getMoreListAdapter(){
        // The order of additions is the display order; the "id" strings, not the positions, pick
        // the action in MoreItemClickListener.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.drawable.app_download);
        map.put("title", "应用下载");
        map.put("id", "11");
        moreList.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("img", R.drawable.group_purchase);
        map1.put("title", "团购市场");
        map1.put("id", "1");
        moreList.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("img", R.drawable.photo_view);
        map2.put("title", "视图生活");
        map2.put("id", "2");
        moreList.add(map2);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("img", R.drawable.book_index);
        map4.put("title", "书目查询");
        map4.put("id", "4");
        moreList.add(map4);
        
        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("img", R.drawable.reporter_live);
        map11.put("title", "现场直播");
        map11.put("id", "12");
        moreList.add(map11);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("img", R.drawable.weibo);
        map3.put("title", "官博互动");
        map3.put("id", "3");          
        moreList.add(map3);

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("img", R.drawable.personcetentered);
        map6.put("title", "个人中心");
        map6.put("id", "6");
        moreList.add(map6);

        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("img", R.drawable.about_us);
        map8.put("title", "关于天翼宝");
        map8.put("id", "8");
        moreList.add(map8);

        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("img", R.drawable.logoff);
        map9.put("title", "帐户注销");
        map9.put("id", "9");
        moreList.add(map9);

        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("img", R.drawable.exit);
        map10.put("title", "退出程序");
        map10.put("id", "10");
        moreList.add(map10);

        SimpleAdapter adapter = new SimpleAdapter(this, moreList, 
                R.layout.more_list, new String[] { "img", "title" }, new int[] {
                        R.id.list_img, R.id.list_title });
        return adapter;

    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SimpleAdapter articleAdapters(List<Map<String, Object>> listData){
    	// Maps the row keys article_img, title, date, from and text onto the article row views. On
    	// screens at least 480 wide, 160 and 100 go to the adapter's width and height; narrower
    	// screens keep the adapter's defaults.
    	ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, listData,
                R.layout.article_list, new String[] { "article_img",
                        "article_title", "article_date", "article_from", "article_text" },
                new int[] { R.id.article_list_img, R.id.article_list_title,
                        R.id.article_list_date, R.id.article_list_from, R.id.article_list_info });
        if( screenWidth >= 480 ){
            adapter.setWidth(160);
            adapter.setHeight(100);
        }

        return adapter;

    }

    // Queries the current tab's articles; the total is kept before trimming to one page of 20
    public List<Map<String, Object>> getArticleData()
    {
        // Runs on a worker thread, and the query uses the current bean's label, area codes and
        // bounds. With a page size of 20, 21 returned rows store a total of 21 and return the
        // first 20, so checkBoundButton shows the next button.
        ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
        List<Map<String, Object>> list = queryData.queryData(ident, getString(R.string.http_url));
        ident.getBean().setCurrTotal(list == null ? 0 : list.size());
        if( list != null && list.size() > Constant.PAGE_NUMBER ){
            // The rows are copied into a new ArrayList because subList is only a view backed by
            // the full list.
            list = new ArrayList<Map<String, Object>>(list.subList(0 ,Constant.PAGE_NUMBER));
        }
        return list;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SimpleAdapter queryAdapters(List<Map<String, Object>> listData){
    	// Query rows show only an image and a title; the same 160 by 100 size rule applies as for
    	// article rows.
    	ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, listData,
                R.layout.querys_list, new String[] { "article_img",
                        "article_title" },
                new int[] { R.id.query_list_img, R.id.query_list_info });
        if( screenWidth >= 480 ){
            adapter.setWidth(160);
            adapter.setHeight(100);
        }
        
        return adapter;
    }
    
    public List<Map<String, Object>> getSelData()
    {
    	 // Query results are not paged: no total is stored and every returned row is kept.
    	 ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
         
    	 List<Map<String, Object>> list = queryData.queryData(ident, getString(R.string.http_url));
       
         return list;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SimpleAdapter financeCatalogAdapters(List<Map<String, Object>> listData){
    	// Catalog rows show an image and a title, with the same width and height rule as the other
    	// list adapters.
    	ListViewSimpleAdapter adapter = new ListViewSimpleAdapter(this, listData,
    			R.layout.finance_catalogs_list, new String[] { "article_img",
                        "article_title" },
                        new int[] { R.id.finance_catalog_img, R.id.finance_catalog_info });
        if( screenWidth >= 480 ){
            adapter.setWidth(160);
            adapter.setHeight(100);
        }

        return adapter;

    }
    
    // Queries a finance catalog level; leaf levels are paged like the article lists
    public List<Map<String, Object>> getCatalogData(Map<String, String> params)
    {
        ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
        // Only a request with is_leaf "1", which marks a paged level, stores the total and trims
        // the rows to one page; root and back requests return every row.
        List<Map<String, Object>> list = queryData.queryCatalogData(ident, getString(R.string.http_url), params);
        if(params != null){
        	String sIsLeaf = params.get("is_leaf");
	        if(sIsLeaf != null && sIsLeaf.equals("1")){
		        ident.getBean().setCurrTotal(list == null ? 0 : list.size());
		        if( list != null && list.size() > Constant.PAGE_NUMBER ){
		            list = new ArrayList<Map<String, Object>>(list.subList(0 ,Constant.PAGE_NUMBER));
		        }
	        }
        }
       
        return list;
    }

    public List<Map<String,Object>> querySpecialTopic(){
    	// Topics depend on the current bean's label, so callers set the label before they start
    	// SpecialTopicTask.
    	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
    	Log.v("信息", ident.getCurrLabel());
        List<Map<String, Object>> list = queryData.querySpecialTopic(getString(R.string.http_url), ident, ident.getCurrLabel());
        return list;
    }

    // Updates the paging buttons of the current tab
    public void checkBoundButton(PageBoundBean bean, int currTot){
    	
    	// Called from HANDLER_OVER. It restores the text and enabled state that the paging clicks
    	// changed, hides previous on the first page and shows next only when more than a page came
    	// back. With a page size of 20, begin 1 and total 21 show only next and the label "page
    	// 1".
    	if(currentTabWidget.equals("tab_government")){
    		prevBut_gov.setText(R.string.prev_page);
        	nextBut_gov.setText(R.string.next_page);
        	prevBut_gov.setEnabled(true);
            nextBut_gov.setEnabled(true);
        	if( bean.getBeginIndex() == 1 ){
                prevBut_gov.setVisibility(View.GONE);
            }
        	else{
                prevBut_gov.setVisibility(View.VISIBLE);
            }
        	if( currTot > Constant.PAGE_NUMBER ){
                nextBut_gov.setVisibility(View.VISIBLE);
            }
        	else{
                nextBut_gov.setVisibility(View.GONE);
            }
        	pageBut_gov.setText("第" + getPage(bean.getEndIndex()) + "页");
        	          
    	}
    	else if(currentTabWidget.equals("tab_livelihood")){
    		prevBut_live.setText(R.string.prev_page);
        	nextBut_live.setText(R.string.next_page);
        	prevBut_live.setEnabled(true);
            nextBut_live.setEnabled(true);
        	if( bean.getBeginIndex() == 1 ){
                prevBut_live.setVisibility(View.GONE);
            }
        	else{
                prevBut_live.setVisibility(View.VISIBLE);
            }
        	if( currTot > Constant.PAGE_NUMBER ){
                nextBut_live.setVisibility(View.VISIBLE);
            }
        	else{
                nextBut_live.setVisibility(View.GONE);
            }
        	pageBut_live.setText("第" + getPage(bean.getEndIndex()) + "页");
        	
    	}
    	else if(currentTabWidget.equals("tab_finance")){
    		prevBut_finance.setText(R.string.prev_page);
        	nextBut_finance.setText(R.string.next_page);
        	prevBut_finance.setEnabled(true);
            nextBut_finance.setEnabled(true);
        	if( bean.getBeginIndex() == 1 ){
                prevBut_finance.setVisibility(View.GONE);
            }
        	else{
                prevBut_finance.setVisibility(View.VISIBLE);
            }
        	if( currTot > Constant.PAGE_NUMBER ){
                nextBut_finance.setVisibility(View.VISIBLE);
            }
        	else{
                nextBut_finance.setVisibility(View.GONE);
            }
        	
        	// On the data label the catalog list is visible instead, so only the catalog page
        	// number is hidden and the article page label keeps its old text.
        	ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
        	if ( ident.getCurrLabel().equals("tab_finance_data") ){
        		
        		pageBut_catalog.setVisibility(View.GONE);

        	}else{

	        	pageBut_finance.setText("第" + getPage(bean.getEndIndex()) + "页");
        	}
        	
    	}

    }

    // Updates the paging and back buttons of the finance catalog list
    public void checkCatalogBut(PageBoundBean bean, int currTot){
    	// Reads parent_id and is_leaf of the first row; HANDLER_CATALOG calls this only when the
    	// catalog list has rows.
    	Map<String, Object> map = (HashMap)financeListView1.getItemAtPosition(0);
        String sCatalogParentId = (String)map.get("parent_id");
        String sIsLeaf = (String)map.get("is_leaf");
        
        // Undoes the loading text and disabled state set by the catalog paging clicks.
        catalog_preBut.setText(R.string.prev_page);
        catalog_nexBut.setText(R.string.next_page);
        catalog_preBut.setEnabled(true);
        catalog_nexBut.setEnabled(true);     
        
        pageBut_catalog.setVisibility(View.GONE);   
        // A parent id of "0", or none, marks the root level, which has no back button; deeper
        // levels show it while they have rows.
        if(sCatalogParentId == null || sCatalogParentId.equals("0")){
        	catalog_goBack.setVisibility(View.GONE);
        }
        else{
        	if( catalogList1 == null || catalogList1.size() == 0 ){
        		catalog_goBack.setVisibility(View.GONE);
        	}
        	else{
        		catalog_goBack.setVisibility(View.VISIBLE);
        	}
        	
        }
        
        // A non-empty is_leaf marks catalog nodes, and such a level is not paged. An empty or
        // missing is_leaf marks data tables, whose level is paged like an article list.
        if(sIsLeaf != null && !sIsLeaf.equals("")){
        	catalog_preBut.setVisibility(View.GONE); 
        	catalog_nexBut.setVisibility(View.GONE); 
        	
        }
        else{
        	 if( bean.getBeginIndex() == 1 ){
        		 catalog_preBut.setVisibility(View.GONE);
             }
         	else{
         		catalog_preBut.setVisibility(View.VISIBLE);
             }
         	if( currTot > Constant.PAGE_NUMBER ){
         		catalog_nexBut.setVisibility(View.VISIBLE);
             }
         	else{
         		catalog_nexBut.setVisibility(View.GONE);
             }
            
         	pageBut_catalog.setVisibility(View.VISIBLE);   
         	pageBut_catalog.setText("第" + getPage(bean.getEndIndex()) + "页");
        }
        
       
    }

    /*
     * Loads the adverts of a tab once, then asks the handler to show them.
     */
    class BackTask extends Thread{
    	private String tabWidget = "";
    	BackTask(String tabWidget){
    		this.tabWidget = tabWidget;

    	}

		public void run(){
			// Each tab's adverts are fetched only while its array is null or empty, so revisits
			// reuse them. The message is sent in every case, so the handler rebinds the gallery to
			// the tab that is current when it runs.
			Map<String,String> params = new HashMap<String,String>(); 
			params.put("tabWidget", tabWidget);
			params.put("screenMetric", screenMetrics);
			if( tabWidget.equals("tab_government") ){
                if( advArr == null || advArr.length < 1 ){
					advArr = queryData.queryAdverts(getString(R.string.http_url), params);
				}
            }
			else if( tabWidget.equals("tab_livelihood") ){
                if( advLiveArr == null || advLiveArr.length < 1 ){
					advLiveArr = queryData.queryAdverts(getString(R.string.http_url), params);
				}
            }
			else if( tabWidget.equals("tab_finance") ){
                if( advFinanceArr == null || advFinanceArr.length < 1 ){
					advFinanceArr = queryData.queryAdverts(getString(R.string.http_url), params);
				}
            }
			else if( tabWidget.equals("tab_selects") ){
                if( advSelArr == null || advSelArr.length < 1 ){
					advSelArr = queryData.queryAdverts(getString(R.string.http_url), params);
				}
            }
            h.sendEmptyMessage(HANDLER_ADVERT); 
		}

    }

    /*
     * Loads the list data of a tab.
     */
    class BackTaskThread extends Thread{
    	private String tabWidget = "";
        BackTaskThread(String tabWidget){
    		this.tabWidget = tabWidget;

    	}

		public void run(){
            // AGO is sent before the query and OVER after myList is assigned, and the handler
            // handles them in that order on the main thread.
            h.sendEmptyMessage(HANDLER_AGO);
            // Government and livelihood use paged article queries and the query tab an unpaged
            // one; any other tab id leaves myList unchanged.
            if( tabWidget.equals("tab_government") || tabWidget.equals("tab_livelihood") ){
				myList = getArticleData();
			}
            else if( tabWidget.equals("tab_finance") ){
            	ArticleIdentifBean ident = mapArticle.get(tabWidget);  
            	// The data label starts at the root of the catalog
            	if(ident.getCurrLabel()!=null&&ident.getCurrLabel().equals("tab_finance_data")){
            		Map<String, String> inp=new HashMap<String, String>();
        			// There is no is_leaf parameter, so getCatalogData returns the catalog root
        			// unpaged.
        			inp.put("parent_id", "0");
        			myList = getCatalogData(inp);
        			
            	}else{
            		
            		myList = getArticleData();
            	}
            }
            else if( tabWidget.equals("tab_selects") ){
				myList = getSelData();
			}

            h.sendEmptyMessage(HANDLER_OVER);
		}

    }

    /*
     * Opens the clicked advert and reports the click.
     */
    class GalleryItemClickListener implements AdapterView.OnItemClickListener {
        private AdvertImageAdapter adv = null;
        public GalleryItemClickListener(AdvertImageAdapter adv){
            this.adv = adv;
        }

        @Override
        public void onItemClick(AdapterView parent, View v, int position,
                long id) {
            // The position indexes the adapter's URL and image id arrays, and the click is
            // reported as tab_advert with that image id.
            String url = adv.getImgUrl(position);
            Intent intent = new Intent(MainActivity.this,
                    ExternalWebPageActivity.class);
            intent.putExtra("web_url", url);
            MainActivity.this.startActivity(intent);
            
            new UpdateStatisTask().execute("tab_advert", 
                adv.getImgId(position), getString(R.string.http_url));
        }
    }

    /*
     *  Handles the entries of the "more" tab.
     */
    class MoreItemClickListener implements OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {

            // The row's id string picks the action; the ids are set in getMoreListAdapter.
            HashMap<String, Object> map = (HashMap<String, Object>)moreListView.getItemAtPosition(position);
            int id = Integer.parseInt((String)map.get("id"));

            switch( id ){
                case 1:
                	Intent i = new Intent(MainActivity.this, GroupPurchaseActivity.class);
                	Bundle bundle = new Bundle();
                	bundle.putString("loginUsername", email);
                	bundle.putString("loginPassword", userPassword);
        			i.putExtras(bundle);
                    MainActivity.this.startActivity(i);
                    break;
                case 2:
                    MainActivity.this.showNotBuild();
                    break;
                case 3:
                    Uri uri = Uri.parse("http://weibo.com/example_official");
                    // Targets the stock browser activity first; when it cannot be resolved, the
                    // component is cleared so any app that handles the VIEW intent can open the
                    // page.
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    if( getPackageManager().resolveActivity(intent, 0) == null ) intent.setComponent(null);
                    MainActivity.this.startActivity(intent);
                    break;
                case 4:
                    MainActivity.this.showNotBuild();
                    break;
                case 5:
                    MainActivity.this.showNotBuild();
                    break;
                case 6:
                    // Started with request code 11, so a changed password comes back through
                    // onActivityResult.
                    Intent in = new Intent(MainActivity.this, PersoncenteredActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("username", email);
                    bundle1.putString("userpassword", userPassword);
                	in.putExtras(bundle1);
                    MainActivity.this.startActivityForResult(in, 11);
                    break;
                case 7:
                    MainActivity.this.favorite();
                    break;
                case 8:
                    MainActivity.this.aboutInfo();
                    break;
                case 9:
                    MainActivity.this.userLogOff();
                    break;
                case 10:
                	MainActivity.this.systemExit();
                    break;
                case 11:
                	Intent i1 = new Intent(MainActivity.this, AppsDownloadActivity.class);
                	Bundle bundle2 = new Bundle();
                	bundle2.putString("loginUsername", email);
                	bundle2.putString("loginPassword", userPassword);
        			i1.putExtras(bundle2);
                	MainActivity.this.startActivity(i1);
                    break;
                case 12:
                	// Reporter live page, after the reporter has logged in
                	if(isReporterLogin){
                        Intent i2 = new Intent(MainActivity.this, AdviceActivity.class);
                        i2.putExtra("loginUsername", reporterName);
                        i2.putExtra("reporterId", reporterId);
                        MainActivity.this.startActivity(i2);
                        
                    }else{
                        Intent i3 = new Intent(MainActivity.this, ReporterLoginActivity.class);
                        MainActivity.this.startActivityForResult(i3, 12);
                    }
                	
                default:
                    break;
            }

        }
        
    }

    class ProvinceSelectBoxClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Opens the province picker from inside the switch-city dialog unless it is already
            // showing.
            if( !provinceBuilder.isShowing() ){
                provinceBuilder.show();
            }
        }
    }

    /*
     *  Selects a province and loads its cities.
     */
    class ProvinceSelectItemClick implements OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Picker rows follow provinceList order, so the position indexes it directly. The
            // province is only staged in the tag and text until OK, while CityTask reloads the
            // city picker for it.
            Map<String, Object> map = provinceList.get(position);
            String provinceId = (String)map.get("province_id");
            String provinceName = (String)map.get("province_name");
            govProvinceSel.setTag(provinceId);

            govProvinceSel.setText(provinceName);

            if( provinceBuilder.isShowing() ){
                provinceBuilder.dismiss();
            }

            new CityTask(provinceId).start();
        }
    }

    class CitySelectBoxClick implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Opens the city picker unless it is already showing; its rows come from the last
            // citySelector or HANDLER_CITY_OVER.
            if( !cityBuilder.isShowing() ){
                cityBuilder.show();
            }
        }
    }

    /*
     *  Selects a city.
     */
    class CitySelectItemClick implements OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // In single-choice mode the tapped row is already checked when this listener runs, so
            // the checked position indexes govCitylist. The row map is staged in the tag for the
            // OK button.
            Map<String, Object> map = govCitylist.get(govCityListView.getCheckedItemPosition());
            String cityName = (String)map.get("city_name");
            govCitySel.setText(cityName);

            govCitySel.setTag(map);

            if( cityBuilder.isShowing() ){
                cityBuilder.dismiss();
            }
        }
    }

    /*
     *  Opens the clicked list item.
     */
    class ItemClickListener implements OnItemClickListener {

        private String listViewType = "";
        String appId = "";
        String appDownLoadUrl = "";
    	ItemClickListener(String type){
            listViewType = type;
    	}
    	
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int position, long arg3) {
            // Tab, label and area code come from the current tab's bean. While a special topic is
            // shown, its class id replaces the label sent to the next screen.
            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            String currTabWidget = ident.getCurrTabWidget();
            String currLabel = ident.getCurrLabel();
            String areaId = ident.getAreaCode();

            if( listViewType.equals("tab_government") ){
                // Government items always open in the news reader with the government header.
                HashMap<String, Object> map = (HashMap<String, Object>)govListView.getItemAtPosition(position);
                String title = (String)map.get("article_title");
                String date = (String)map.get("article_date");
                String from = (String)map.get("article_from");
                String id = (String)map.get("id");
                
                Intent intent = new Intent(MainActivity.this, NewsReaderActivity.class);
                intent.putExtra("header_lab", getString(R.string.governments) );
                intent.putExtra("title", title);
                intent.putExtra("date", date);
                intent.putExtra("from", from);
                intent.putExtra("tabwidget", currTabWidget);
                if( ident.isShowSpecialTopic() ){
                    currLabel = ident.getClassId();
                }
                intent.putExtra("label", currLabel);
                intent.putExtra("id", id);
                intent.putExtra("area_code", areaId);
                MainActivity.this.startActivity(intent);                
                
            }
            else if( listViewType.equals("tab_finance") ){
            	// Data label: open the table for an empty is_leaf, otherwise descend into the catalog
            	if(currLabel != null && currLabel.equals("tab_finance_data")){
            		HashMap<String, Object> map = (HashMap<String, Object>)financeListView1.getItemAtPosition(position);
            		String sId = (String)map.get("id");
            		String sIsLeaf = (String)map.get("is_leaf");
            		String sTable = (String)map.get("data_table");
            		
            		// An empty is_leaf opens the data table. The value "1" first resets the bounds
            		// to the first page, because the next level is paged, and any other value just
            		// opens the child level.
            		if(sIsLeaf != null && sIsLeaf.equals("")){
            			Intent dataIntent = new Intent(MainActivity.this, ShowFinanceDatasActivity.class);
                		dataIntent.putExtra("data_table", sTable);
                		dataIntent.putExtra("id", sId);
                        MainActivity.this.startActivity(dataIntent);
            		}
            		else{
            			if(sIsLeaf != null && sIsLeaf.equals("1")){
            				PageBoundBean bean = ident.getBean();
            				bean.setBeginIndex(1);
	        				bean.setEndIndex(Constant.PAGE_NUMBER + 1);
            			}
            			Map<String, String> parm = new HashMap<String, String>();
                        parm.put("parent_id", sId);
                        parm.put("is_leaf", sIsLeaf);
                        parm.put("data_table", sTable);
                        new FinanceCatalogTask(parm).start();
            		}	
            	}
            	else{
            		
            		HashMap<String, Object> map = (HashMap<String, Object>)financeListView.getItemAtPosition(position);
            		String title = (String)map.get("article_title");
            		String date = (String)map.get("article_date");
            		String from = (String)map.get("article_from");
            		// A non-empty type marks a survey item, opened in HotSurveyActivity with its
            		// picture and the user id; all other items open in the news reader.
            		String type = (String)map.get("type");
            		String id = (String)map.get("id");
            		String pic = (String)map.get("pic");
            		// Survey
            		if(type!=null && !type.equals("")){
                    	Intent intent = new Intent(MainActivity.this, HotSurveyActivity.class);
                        intent.putExtra("header_lab", "有奖投票活动");
                        intent.putExtra("title", title);
                        intent.putExtra("date", date);
                        intent.putExtra("tabwidget", currTabWidget);
                        if( ident.isShowSpecialTopic() ){
                            currLabel = ident.getClassId();
                        }
                        intent.putExtra("label", currLabel);
                        intent.putExtra("id", id);
                        intent.putExtra("area_code", areaId);
                        intent.putExtra("pic", pic);
                        intent.putExtra("uid", uid);
                        Log.v("uid",uid);
                        MainActivity.this.startActivity(intent);
                    	
                    }else{
                    	// News
                		Intent intent = new Intent(MainActivity.this, NewsReaderActivity.class);
                        intent.putExtra("header_lab", getString(R.string.finance));
                        intent.putExtra("title", title);
                        intent.putExtra("date", date);
                        intent.putExtra("from", from);
                        intent.putExtra("tabwidget", currTabWidget);
                        if( ident.isShowSpecialTopic() ){
                            currLabel = ident.getClassId();
                        }
                        intent.putExtra("label", currLabel);
                        intent.putExtra("id", id);
                        intent.putExtra("area_code", areaId);
                        MainActivity.this.startActivity(intent);
                        
                    }
            	}
            	
            }
            else if( listViewType.equals("tab_livelihood") ){
                HashMap<String, Object> map = (HashMap<String, Object>)liveListView.getItemAtPosition(position);
                String title = (String)map.get("article_title");
                String date = (String)map.get("article_date");
                String from = (String)map.get("article_from");
                String text = (String)map.get("article_text");
                // Same split as finance: a non-empty type opens the survey screen, otherwise the
                // news reader opens with the livelihood header.
                String type = (String)map.get("type");
                String pic = (String)map.get("pic");
                String id = (String)map.get("id");
                
                Log.v("date", date);
                Log.v("text", text);
                // Survey
                if(type!=null && !type.equals("")){
                	Intent intent = new Intent(MainActivity.this, HotSurveyActivity.class);
                    intent.putExtra("header_lab", "有奖投票活动");
                    intent.putExtra("title", title);
                    intent.putExtra("date", date);
                    intent.putExtra("tabwidget", currTabWidget);
                    if( ident.isShowSpecialTopic() ){
                        currLabel = ident.getClassId();
                    }
                    intent.putExtra("label", currLabel);
                    intent.putExtra("id", id);
                    intent.putExtra("area_code", areaId);
                    intent.putExtra("pic", pic);
                    intent.putExtra("uid", uid);
                    Log.v("uid",uid);
                    MainActivity.this.startActivity(intent);
                	
                }else{
                	// News
	                Intent intent = new Intent(
	                        MainActivity.this,NewsReaderActivity.class);
	                intent.putExtra("header_lab", getString(R.string.livelihood) );
	                intent.putExtra("title", title);
	                intent.putExtra("date", date);
	                intent.putExtra("from", from);
	                intent.putExtra("tabwidget", currTabWidget);
	                if( ident.isShowSpecialTopic() ){
	                    currLabel = ident.getClassId();
	                }
	                intent.putExtra("label", currLabel);
	                intent.putExtra("id", id);
	                intent.putExtra("area_code", areaId);
	                MainActivity.this.startActivity(intent);
                
                }
                
            }
            else if( listViewType.equals("tab_selects") ){
            	HashMap<String, Object> map = (HashMap<String, Object>)selListView.getItemAtPosition(position);
                
                // Query rows carry their own URL, which opens in the web page screen; the click is
                // reported with the row id.
                String url = (String)map.get("http_url");
                Intent intent = new Intent(MainActivity.this, ExternalWebPageActivity.class);
                intent.putExtra("web_url", url);
                MainActivity.this.startActivity(intent);
                new UpdateStatisTask().execute("tab_selects", (String)map.get("id"),
                    getString(R.string.http_url));
            }            
        }
        
    }
    
    /*
     *  Shows the articles of the clicked special topic.
     */
    class SpecialItemClickListener implements OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            
        	// Hides the topic box of the current tab and reads the tapped topic row. On any other
        	// tab the map stays null and the codes become empty.
        	Map<String, Object> map = null;
        	
        	if(currentTabWidget.equals("tab_government")){
        		map = (HashMap<String, Object>)govSpecialListView.getItemAtPosition(position);
	            govSpecialLayout.setVisibility(View.GONE);
        	}else if(currentTabWidget.equals("tab_livelihood")){
        		map = (HashMap<String, Object>)specialListView.getItemAtPosition(position);
	            specialLayout.setVisibility(View.GONE);
        	}
        	else if(currentTabWidget.equals("tab_finance")){
        		map = (HashMap<String, Object>)finSpecialListView.getItemAtPosition(position);
        		Log.v("信息", (String)map.get("province_id"));
        		finSpecialLayout.setVisibility(View.GONE);
	        }

            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            // From here on, ItemClickListener sends the topic's class_id instead of the label,
            // until a tab change, sub-tab touch or area change clears the flag.
            ident.setShowSpecialTopic(true);
            ident.setProvinceCode(map==null ? "" : (String)map.get("province_id"));
            ident.setClassId(map==null ? "" : (String)map.get("class_id"));
            new BackTaskThread(currentTabWidget).start();

        }
        
    }

    /*
     *  Switches tabs.
     */
    class TabListener implements OnTabChangeListener {
        private TabHost tabHost = null;
        private TabWidget tabWidget = null;
        
        TabListener(TabHost tabHost) {
            this.tabHost = tabHost;
            this.tabWidget = this.tabHost.getTabWidget();
        }

        @Override
        public void onTabChanged(String tabId) {
            // currentTabWidget is updated first, because the tasks started below and the handler
            // cases read it.
            currentTabWidget = tabId;
            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            ident.setCurrTabWidget(currentTabWidget);
            ident.setShowSpecialTopic(false);
            
            String currLabel = ident.getCurrLabel();
            iTabCount = tabWidget.getChildCount();
            // Highlight only the selected tab
            for( int i=0; i<iTabCount; i++ ){
                if( i == tabHost.getCurrentTab() ){
                    tabHost.getCurrentTabView().setBackgroundDrawable(
                            MainActivity.this.getResources().getDrawable(R.drawable.bottombg));
                }
                else{
                    tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
                }
            }

            // Adverts are requested on every tab change; BackTask fetches only once per tab but
            // always triggers a rebind of the shared gallery.
            new BackTask(currentTabWidget).start();
            
            if( tabId.equals("tab_government") ){
                mainTitle.setText(R.string.governments);
                gallery.setLayoutParams(homeGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                // The government list reloads on every visit, and its topics too when the major
                // label is active.
                if (currLabel.equals("tab_government_major")) {
					new SpecialTopicTask().start();
				}
                new BackTaskThread(currentTabWidget).start();
            }
            else if( tabId.equals("tab_selects") ){
                mainTitle.setText(R.string.selects);
                gallery.setLayoutParams(otherGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                // On the first visit the query tab takes the people label and its area from the
                // checked city and province picker rows. It uses "-1" when no row is checked or
                // the position is out of range.
                if((currLabel == null || currLabel.equals(""))){
                    ident.setCurrLabel("tab_government_people");
                    int city = govCityListView.getCheckedItemPosition(), province = govProvinceListView.getCheckedItemPosition();
                    Map<String, Object> map = city < 0 || city >= govCitylist.size() ? null : govCitylist.get(city);
                    String areaId;
                    if( map == null ) areaId = "-1"; else areaId = (String)map.get("city_id");
                    ident.setAreaCode(areaId);
                    map = province < 0 || province >= provinceList.size() ? null : provinceList.get(province);
                    if( map == null ) areaId = "-1"; else areaId = (String)map.get("province_id");
                    ident.setProvinceCode(areaId);
                }
                new BackTaskThread(currentTabWidget).start();
                

            }
            else if( tabId.equals("tab_livelihood") ){
                mainTitle.setText(R.string.livelihood);
                gallery.setLayoutParams(otherGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                // On the first visit the livelihood tab takes the attention label and the
                // government tab's province, then loads topics and the list.
                if((currLabel == null || currLabel.equals(""))){
                    // First visit: default label, province taken from the government tab
                    ident.setCurrLabel("tab_livelihood_atten");
                    ArticleIdentifBean bean = mapArticle.get("tab_government");
                    ident.setProvinceCode(bean.getProvinceCode());
                    
                    new SpecialTopicTask().start();
                    
                    new BackTaskThread(currentTabWidget).start();
                }
                else if( currLabel.equals("tab_livelihood_atten") ){
                    new SpecialTopicTask().start();
                    new BackTaskThread(currentTabWidget).start();
                }

            }
            else if( tabId.equals("tab_finance") ){
                mainTitle.setText(R.string.finance);
                gallery.setLayoutParams(otherGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                // The finance tab follows the same rule with the news label: it fills defaults and
                // loads on the first visit, and reloads on revisits only for news.
                if( (currLabel == null || currLabel.equals("")) ){
                    // First visit: default label, province taken from the government tab
                    ident.setCurrLabel("tab_finance_news");
                    ArticleIdentifBean bean = mapArticle.get("tab_government");
                    ident.setProvinceCode(bean.getProvinceCode());
                    
                    new SpecialTopicTask().start();
                    new BackTaskThread(currentTabWidget).start();
                }
                else if( currLabel.equals("tab_finance_news") ){
                    new SpecialTopicTask().start();
                    new BackTaskThread(currentTabWidget).start();
                }
            }
            else if( tabId.equals("tab_appdown") ){
                mainTitle.setText(R.string.appDown);
                gallery.setLayoutParams(otherGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                if( (currLabel == null || currLabel.equals("")) ){
                    ident.setCurrLabel("tab_appdown_app");

                    new BackTaskThread(currentTabWidget).start();
                }
            }
            else if( tabId.equals("tab_grouppurchase") ){
                mainTitle.setText(R.string.groupPurchase_hint);
                gallery.setLayoutParams(otherGallerylayoutParams);
                galleryLayout.setVisibility(View.VISIBLE);
                // On the first visit it stages the group purchase label, logs on to the web site
                // in the hidden WebView and loads the tab.
                if( (currLabel == null || currLabel.equals("")) ){
                    ident.setCurrLabel("tab_grouppurchase_yi");
                    
                    // Log on to the web site in the background
                    StringBuffer buf = new StringBuffer();
                    buf.append(getString(R.string.wapLogonURL)).append("?themail=").append(URLEncoder.encode(MainActivity.this.email))
                            .append("&password=").append(StringUtil.md5(MainActivity.this.userPassword));
                    new SimulateLogonWeb(buf.toString()).start();
                    
                    new BackTaskThread(currentTabWidget).start();
                }
            }
            else if( tabId.equals("tab_more") ){
                mainTitle.setText("更多");
                gallery.setLayoutParams(otherGallerylayoutParams);
                // The more tab hides the advert gallery and loads nothing, since its entries are
                // static.
                galleryLayout.setVisibility(View.GONE);
            }

            // Reports the new tab and label on every tab change.
            recordUserTrack();

        }
    }

    /*
     *  Sub-tabs of the government and query tabs.
     */
    class TextViewTouchEvent implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Handles both the government and the query sub-tab labels by view id and sets the
            // label on the current tab's bean. Each branch shows its own slide bar, hides the
            // others and colors only the chosen label black.
            int iView = v.getId();

            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            ident.setShowSpecialTopic(false);

            if( iView == R.id.news_mes_id ){
                ident.setCurrLabel("tab_government_mess");
                govSpecialLayout.setVisibility(View.GONE);
                govNoticeImgView.setVisibility(View.GONE);
                govMesImgView.setVisibility(View.VISIBLE);
                govNewsImgView.setVisibility(View.GONE);
                govMajorImgView.setVisibility(View.GONE);
                majorIdView.setTextColor(cslWhite);
                noticeIdView.setTextColor(cslWhite);
                mesIdView.setTextColor(cslBlack);
                localNewsIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.news_notice_id ){
                ident.setCurrLabel("tab_government_notice");
                govSpecialLayout.setVisibility(View.GONE);
                govNoticeImgView.setVisibility(View.VISIBLE);
                govMesImgView.setVisibility(View.GONE);
                govNewsImgView.setVisibility(View.GONE);
                govMajorImgView.setVisibility(View.GONE);
                majorIdView.setTextColor(cslWhite);
                noticeIdView.setTextColor(cslBlack);
                mesIdView.setTextColor(cslWhite);
                localNewsIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.news_local_id ){
                ident.setCurrLabel("tab_government_news");
                govSpecialLayout.setVisibility(View.GONE);
                govNoticeImgView.setVisibility(View.GONE);
                govMesImgView.setVisibility(View.GONE);
                govMajorImgView.setVisibility(View.GONE);
                govNewsImgView.setVisibility(View.VISIBLE);
                majorIdView.setTextColor(cslWhite);
                noticeIdView.setTextColor(cslWhite);
                mesIdView.setTextColor(cslWhite);
                localNewsIdView.setTextColor(cslBlack);
            }
            else if( iView == R.id.news_major_id ){
                ident.setCurrLabel("tab_government_major");
                govMajorImgView.setVisibility(View.VISIBLE);
                govNoticeImgView.setVisibility(View.GONE);
                govMesImgView.setVisibility(View.GONE);
                govNewsImgView.setVisibility(View.GONE);
                majorIdView.setTextColor(cslBlack);
                noticeIdView.setTextColor(cslWhite);
                mesIdView.setTextColor(cslWhite);
                localNewsIdView.setTextColor(cslWhite);
                
                // The major label also lists special topics, loaded alongside the article list.
                new SpecialTopicTask().start();
            }
            else if( iView == R.id.sel_tab1_id ){
                ident.setCurrLabel("tab_government_people");
                peopleImgView.setVisibility(View.VISIBLE);
                communityImgView.setVisibility(View.GONE);
                corporationImgView.setVisibility(View.GONE);
                peopleIdView.setTextColor(cslBlack);
                communityIdView.setTextColor(cslWhite);
                corporationIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.sel_tab2_id ){
                ident.setCurrLabel("tab_government_public");
                peopleImgView.setVisibility(View.GONE);
                communityImgView.setVisibility(View.VISIBLE);
                corporationImgView.setVisibility(View.GONE);
                peopleIdView.setTextColor(cslWhite);
                communityIdView.setTextColor(cslBlack);
                corporationIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.sel_tab3_id ){
                ident.setCurrLabel("tab_government_corporation");
                peopleImgView.setVisibility(View.GONE);
                communityImgView.setVisibility(View.GONE);
                corporationImgView.setVisibility(View.VISIBLE);
                peopleIdView.setTextColor(cslWhite);
                communityIdView.setTextColor(cslWhite);
                corporationIdView.setTextColor(cslBlack);
            }

            // Reloads the current tab with the new label and reports it; returning false lets the
            // label handle the event as well.
            new BackTaskThread(currentTabWidget).start();
            recordUserTrack();  
            return false;
        }
    }
    /*
     *  Sub-tabs of the livelihood tab.
     */
    class LiveTextViewTouchEvent implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int iView = v.getId();

            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            ident.setShowSpecialTopic(false);

            if( iView == R.id.live_tab1_id ){
                ident.setCurrLabel("tab_livelihood_atten");
                attentionImgView.setVisibility(View.VISIBLE);
                straitsImgView.setVisibility(View.GONE);
                itImgView.setVisibility(View.GONE);
                teachImgView.setVisibility(View.GONE);
                sportImgView.setVisibility(View.GONE);
                healthImgView.setVisibility(View.GONE);
                attentionIdView.setTextColor(cslBlack);
                straitsIdView.setTextColor(cslWhite);
                itIdView.setTextColor(cslWhite);
                teachIdView.setTextColor(cslWhite);
                sportIdView.setTextColor(cslWhite);
                healthIdView.setTextColor(cslWhite);
                
                // The attention label uses the government tab's province for its topics; the other
                // labels hide the topic box instead.
                ArticleIdentifBean bean = mapArticle.get("tab_government");
                ident.setProvinceCode(bean.getProvinceCode());
                
                new SpecialTopicTask().start();
            }
            else if( iView == R.id.live_tab2_id ){
                ident.setCurrLabel("tab_livelihood_straits");
                specialLayout.setVisibility(View.GONE);
                attentionImgView.setVisibility(View.GONE);
                straitsImgView.setVisibility(View.VISIBLE);
                itImgView.setVisibility(View.GONE);
                teachImgView.setVisibility(View.GONE);
                sportImgView.setVisibility(View.GONE);
                healthImgView.setVisibility(View.GONE);
                attentionIdView.setTextColor(cslWhite);
                straitsIdView.setTextColor(cslBlack);
                itIdView.setTextColor(cslWhite);
                teachIdView.setTextColor(cslWhite);
                sportIdView.setTextColor(cslWhite);
                healthIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.live_tab3_id ){
                ident.setCurrLabel("tab_livelihood_it");
                specialLayout.setVisibility(View.GONE);
                attentionImgView.setVisibility(View.GONE);
                straitsImgView.setVisibility(View.GONE);
                itImgView.setVisibility(View.VISIBLE);
                teachImgView.setVisibility(View.GONE);
                sportImgView.setVisibility(View.GONE);
                healthImgView.setVisibility(View.GONE);
                attentionIdView.setTextColor(cslWhite);
                straitsIdView.setTextColor(cslWhite);
                itIdView.setTextColor(cslBlack);
                teachIdView.setTextColor(cslWhite);
                sportIdView.setTextColor(cslWhite);
                healthIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.live_tab4_id ){
                ident.setCurrLabel("tab_livelihood_teach");
                specialLayout.setVisibility(View.GONE);
                attentionImgView.setVisibility(View.GONE);
                straitsImgView.setVisibility(View.GONE);
                itImgView.setVisibility(View.GONE);
                teachImgView.setVisibility(View.VISIBLE);
                sportImgView.setVisibility(View.GONE);
                healthImgView.setVisibility(View.GONE);
                attentionIdView.setTextColor(cslWhite);
                straitsIdView.setTextColor(cslWhite);
                itIdView.setTextColor(cslWhite);
                teachIdView.setTextColor(cslBlack);
                sportIdView.setTextColor(cslWhite);
                healthIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.live_tab5_id ){
                ident.setCurrLabel("tab_livelihood_sport");
                specialLayout.setVisibility(View.GONE);
                attentionImgView.setVisibility(View.GONE);
                straitsImgView.setVisibility(View.GONE);
                itImgView.setVisibility(View.GONE);
                teachImgView.setVisibility(View.GONE);
                sportImgView.setVisibility(View.VISIBLE);
                healthImgView.setVisibility(View.GONE);
                attentionIdView.setTextColor(cslWhite);
                straitsIdView.setTextColor(cslWhite);
                itIdView.setTextColor(cslWhite);
                teachIdView.setTextColor(cslWhite);
                sportIdView.setTextColor(cslBlack);
                healthIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.live_tab6_id ){
                ident.setCurrLabel("tab_livelihood_health");
                specialLayout.setVisibility(View.GONE);
                attentionImgView.setVisibility(View.GONE);
                straitsImgView.setVisibility(View.GONE);
                itImgView.setVisibility(View.GONE);
                teachImgView.setVisibility(View.GONE);
                sportImgView.setVisibility(View.GONE);
                healthImgView.setVisibility(View.VISIBLE);
                attentionIdView.setTextColor(cslWhite);
                straitsIdView.setTextColor(cslWhite);
                itIdView.setTextColor(cslWhite);
                teachIdView.setTextColor(cslWhite);
                sportIdView.setTextColor(cslWhite);
                healthIdView.setTextColor(cslBlack);
            }
            new BackTaskThread(currentTabWidget).start();
            recordUserTrack();           
            return false;
        }
    }
    
    /*
     *  Sub-tabs of the finance tab.
     */
    class FinanceTextViewTouchEvent implements OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int iView = v.getId();

            ArticleIdentifBean ident = mapArticle.get(currentTabWidget);
            ident.setShowSpecialTopic(false);
            // Each touch first shows the article list; only the data branch swaps back to the
            // catalog list.
            financeCatalog1.setVisibility(View.GONE);
            financeCatalog.setVisibility(View.VISIBLE);
            if( iView == R.id.finance_tab1_id ){
                ident.setCurrLabel("tab_finance_news");
                newsImgView.setVisibility(View.VISIBLE);
                corporImgView.setVisibility(View.GONE);
                dataImgView.setVisibility(View.GONE);
                fofImgView.setVisibility(View.GONE);
                debentureImgView.setVisibility(View.GONE);
                newsIdView.setTextColor(cslBlack);
                corporIdView.setTextColor(cslWhite);
                dataIdView.setTextColor(cslWhite);
                fofIdView.setTextColor(cslWhite);
                debentureIdView.setTextColor(cslWhite);
                
                new SpecialTopicTask().start();
            }
            else if( iView == R.id.finance_tab2_id ){
                ident.setCurrLabel("tab_finance_corpor");
                finSpecialLayout.setVisibility(View.GONE);
                newsImgView.setVisibility(View.GONE);
                corporImgView.setVisibility(View.VISIBLE);
                dataImgView.setVisibility(View.GONE);
                fofImgView.setVisibility(View.GONE);
                debentureImgView.setVisibility(View.GONE);
                newsIdView.setTextColor(cslWhite);
                corporIdView.setTextColor(cslBlack);
                dataIdView.setTextColor(cslWhite);
                fofIdView.setTextColor(cslWhite);
                debentureIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.finance_tab3_id ){
                // Data label uses the catalog list instead of the article list
                ident.setCurrLabel("tab_finance_data");
                finSpecialLayout.setVisibility(View.GONE);
                financeCatalog1.setVisibility(View.VISIBLE);
                financeCatalog.setVisibility(View.GONE);
                newsImgView.setVisibility(View.GONE);
                corporImgView.setVisibility(View.GONE);
                dataImgView.setVisibility(View.VISIBLE);
                fofImgView.setVisibility(View.GONE);

                newsIdView.setTextColor(cslWhite);
                corporIdView.setTextColor(cslWhite);
                dataIdView.setTextColor(cslBlack);
                fofIdView.setTextColor(cslWhite);
                debentureIdView.setTextColor(cslWhite);
                debentureImgView.setVisibility(View.GONE);
                
                // The catalog buttons stay hidden until the root level arrives; BackTaskThread
                // loads the root for this label.
                catalog_preBut.setVisibility(View.GONE); 
                catalog_nexBut.setVisibility(View.GONE);
                catalog_goBack.setVisibility(View.GONE);
            }
            else if( iView == R.id.finance_tab4_id ){
                ident.setCurrLabel("tab_finance_fof");
                finSpecialLayout.setVisibility(View.GONE);
                newsImgView.setVisibility(View.GONE);
                corporImgView.setVisibility(View.GONE);
                dataImgView.setVisibility(View.GONE);
                fofImgView.setVisibility(View.VISIBLE);
                debentureImgView.setVisibility(View.GONE);
                newsIdView.setTextColor(cslWhite);
                corporIdView.setTextColor(cslWhite);
                dataIdView.setTextColor(cslWhite);
                fofIdView.setTextColor(cslBlack);
                debentureIdView.setTextColor(cslWhite);
            }
            else if( iView == R.id.finance_tab5_id ){
                ident.setCurrLabel("tab_finance_debenture");
                finSpecialLayout.setVisibility(View.GONE);
                newsImgView.setVisibility(View.GONE);
                corporImgView.setVisibility(View.GONE);
                dataImgView.setVisibility(View.GONE);
                fofImgView.setVisibility(View.GONE);
                debentureImgView.setVisibility(View.VISIBLE);
                newsIdView.setTextColor(cslWhite);
                corporIdView.setTextColor(cslWhite);
                dataIdView.setTextColor(cslWhite);
                fofIdView.setTextColor(cslWhite);
                debentureIdView.setTextColor(cslBlack);
            }
            new BackTaskThread(currentTabWidget).start();
            recordUserTrack();           
            return false;
        }
    }
    
    
    /*
     * Advances the advert gallery every two seconds while the activity is alive.
     */
    class AutoScrollGallery extends Thread{
        @Override
        public void run() {
        	// Wraps the index into the adapter's range before each send. With 3 items it sends 0,
        	// 1, 2, then 3 wraps to 0; with no items it sends 0.
        	while(isalive) {                      
                if( gallery_count == 0 ){
                    gallery_cur_index = 0;
                }
                else{
                	gallery_cur_index = gallery_cur_index >= gallery_count ? 
                        (gallery_cur_index % gallery_count) : gallery_cur_index;
                }
                
                // The index goes in arg1, so the handler does not read the field that this thread
                // keeps changing.
                Message msg = h.obtainMessage(HANDLER_GALLERY,gallery_cur_index,0);
                h.sendMessage(msg);
                try {
                	Thread.sleep(2000);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                
                gallery_cur_index ++;
            }
        }
    }
    
    /*
     * Loads the special topics of the current label.
     */
    class SpecialTopicTask extends Thread{
    	
    	public void run(){
            // The topics of the current tab's label go into the shared tmpList, and then the
            // handler shows or hides the topic box.
            tmpList = querySpecialTopic();
            h.sendEmptyMessage(HANDLER_TOPIC);            
    	}
    }
    
    /*
     * Loads the cities of a province.
     */
    class CityTask extends Thread{
        String provinceId = "";
    	
    	CityTask(String provinceId){
            this.provinceId = provinceId;    	    
    	}
    	
    	public void run(){
            // AGO shows the waiting dialog before the lookup. OVER fills the picker from
            // govCitylist, which this thread has just replaced.
            h.sendEmptyMessage(HANDLER_CITY_AGO); 

            govCitylist = getCitySelect(provinceId);

            h.sendEmptyMessage(HANDLER_CITY_OVER);
    	}

    }
    
    /*
     * Loads a level of the finance catalog.
     */
    class FinanceCatalogTask extends Thread{
    	/**
    	 * This list shadows the activity's myList, so catalog loads never change the list that
    	 * HANDLER_OVER copies.
    	 */
    	List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
    	private Map<String, String> map = null;
    	
    	
    	FinanceCatalogTask(Map<String, String> map){
            this.map = map;
           
    	}
    	
    	public void run(){
            // AGO hides the finance content and shows the loading bar; HANDLER_CATALOG later shows
            // the catalog frame again.
            h.sendEmptyMessage(HANDLER_AGO);
            
            myList = getCatalogData(map);
            // The catalog adapter reads the list on the main thread, so it is changed there
            h.post(new Runnable() {
                public void run() {
                    catalogList1.clear();
                    catalogList1.addAll(myList);
                }
            });
            h.sendEmptyMessage(HANDLER_CATALOG);
    	}

    }

    /*
     * Records this login on the server; the returned record id is used for later updates.
     */
    class UserLoginRecordTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... arg0) {

            // Arguments by index: 0 e-mail, 1 network type, 2 mobile network info, 3 server base
            // URL. The returned id is kept in recordId for the location and traffic updates.
            Map<String,String> params = new HashMap<String,String>(); 
            params.put("userName", arg0[0]);
            params.put("netType", arg0[1]);
            params.put("tmobile", arg0[2]);
            recordId = queryData.insertUserLoginRecord(arg0[3], params);
            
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

    /*
     * Reports a click to the statistics service.
     */
    class UpdateStatisTask extends AsyncTask<String, Integer, String>{
        private String tabWidget = "";
        private String sId = "";
        private String url = "";
        @Override
        protected String doInBackground(String... arg0) {
            // Arguments by index: 0 tab or source name, 1 item id, 2 server URL; they are posted
            // with actType "statistics".
            tabWidget = arg0[0];
            sId = arg0[1];
            url = arg0[2];

            Map<String,String> params = new HashMap<String,String>(); 
            params.put("actType", "statistics");
            params.put("tabWidget", tabWidget);
            params.put("id", sId);
            HttpUtil.httpPost(url, params);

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

    /*
     * Logs on to the web site by loading the logon URL in a hidden WebView.
     */
    class SimulateLogonWeb extends Thread{
        String url = "";
        
        public SimulateLogonWeb(String url){
            this.url = url;
        }

        /**
         * Starts a thread that only posts the load to the main thread.
         */
        public void run(){
            // The WebView is used on the main thread only
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
    
    public void showNotBuild(){

        // Shows an information dialog with a single button that closes it; the text is 16 on
        // screens at least 480 wide and 20 on narrower ones.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("提示");
        TextView txt = new TextView(MainActivity.this);
        txt.setBackgroundColor(Color.WHITE);
        txt.setText("正在开发中......");
        if( screenWidth >= 480 )
            txt.setTextSize(16);
        else
            txt.setTextSize(20);

        builder.setView(txt);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
            
        });
        builder.show();
    }

    @Override
    public void refresh(){
    	// Reloads the current tab's list, except on the more tab, which has no loaded content.
    	if( !currentTabWidget.equals("tab_more") ){
            new BackTaskThread(currentTabWidget).start();
        }
    }

    @Override
    public void delete(){}

    // Reports the tab and label the user is viewing
    public void recordUserTrack(){
        // Sends the user's e-mail with the current bean's tab and label to the server in the
        // background.
        ArticleIdentifBean ident = mapArticle.get(currentTabWidget);

        new UserTrackRecord().execute(email, ident.getCurrTabWidget(), ident.getCurrLabel(),
            getString(R.string.http_url));
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back asks the base class to exit; every key returns false.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		super.systemExit();
    	}
		return false;
    }
    
    public class MyLocationChangedListener implements   
    LocationChangedListener{
        @Override
        public void onLocationChanged(){
            // Each location change asks the client for a location, whose result arrives in
            // MyLocationReceiveListener.
            mLocationClient.getLocation();
            Log.d("===loc===", "LocationChangedListener: " );
        } 
    }

    /*
     * Reads province and city from the location result and stores them with the login record.
     */
    public class MyLocationReceiveListener implements   
    ReceiveListener{
        @Override
        public void onReceive(String strData){
        	String province = "";
        	String city = "";
        	try{
        		// Expects a JSON object whose content.addr holds province and city; missing keys
        		// leave them empty, and a parse error resets both.
        		JSONObject jsonObj = new JSONObject(strData);
        		if(jsonObj.has("content")){
        			JSONObject obj = jsonObj.optJSONObject("content");
        			if(obj.has("addr")){
        				obj = obj.optJSONObject("addr");
        				if(obj.has("province")){
        					province = obj.getString("province");
        				}
        				if(obj.has("city")){
        					city = obj.getString("city");
        				}
        			}
        		}
        	}catch(JSONException ex){
        		ex.printStackTrace();
        		province = "";
        		city = "";
        	}
        	Log.d("==addr===", "province="+province+";city="+city+";recordId="+recordId);
        	// Sends only once the login record id is known and a city was found. After a
        	// successful update the client stops, and onStart and onResume do not restart it.
        	if(recordId != null && !recordId.equals("") && !city.equals("")){
        		Map<String,String> params = new HashMap<String,String>(); 
                params.put("id", recordId);
                // Province and city are URL-encoded before they go into the request parameters.
                params.put("province", URLEncoder.encode(province));
                params.put("city", URLEncoder.encode(city));
                if(queryData.updateMyLocation(getString(R.string.http_url), params)){
                	
                	mLocationClient.stop();
                	isUpdateMyLocation = true;
                	
                }            
        	}        	
        } 
    }   

    /*
     * Reports the traffic used since the last report.
     */
    class UpdateNetFlowStatisTask extends Thread{
    	String url = "";
    	int sdkInt = 0;
    	
    	public UpdateNetFlowStatisTask(String url, int sdkInt){
    		this.url = url;
    		this.sdkInt = sdkInt;
    	}
    	
    	public void run(){
	    	Map<String,String> params = new HashMap<String,String>(); 
	        // The report carries the login record id as it is at this moment, which can be empty
	        // if the login record has not returned yet.
	        params.put("id", recordId);
	        long upRate = 0, downRate = 0;
	        
	        // From API 8 (FROYO) NetUtil's counters are read, falling back to its total counters
	        // when either reads TrafficStats.UNSUPPORTED; older versions add the mobile and Wi-Fi
	        // counts from TrafficStatsLL.
	        if(sdkInt >= Build.VERSION_CODES.FROYO){
	        	upRate = NetUtil.getNetFlowUp();
            	downRate = NetUtil.getNetFlowDown();
            	if(upRate == TrafficStats.UNSUPPORTED || downRate == TrafficStats.UNSUPPORTED){
	            	upRate = NetUtil.getTotalNetFlowUp();
	            	downRate = NetUtil.getTotalNetFlowDown();
            	}
            	
            }
            else{
            	upRate = TrafficStatsLL.getMobileTxBytes() + TrafficStatsLL.getWifiTxBytes();
            	downRate = TrafficStatsLL.getMobileRxBytes() + TrafficStatsLL.getWifiRxBytes();
            	
            }
            int myuid = android.os.Process.myUid();  
            // The last readings are kept in prefs under keys that include this app's uid; -1 means
            // there is no earlier reading.
            long prevUpRate = prefs.getLong("tcp_snd_" + String.valueOf(myuid), -1);
            long prevDownRate = prefs.getLong("tcp_rcv_" + String.valueOf(myuid), -1);
            
            // The current readings are saved before the difference is taken, so the next report
            // counts from this point.
            prefs.edit().putLong("tcp_snd_" + String.valueOf(myuid), upRate).commit();
            prefs.edit().putLong("tcp_rcv_" + String.valueOf(myuid), downRate).commit();
            // The difference is sent only when both earlier readings are valid and smaller than
            // now. For example, an earlier 1000 and a current 1500 sends 500; a current 300
            // against an earlier 1000 sends 300 as it is.
            if(prevUpRate != TrafficStats.UNSUPPORTED && prevDownRate != TrafficStats.UNSUPPORTED 
            && prevUpRate != -1 && prevDownRate != -1 && prevUpRate < upRate && prevDownRate < downRate){
            	upRate = upRate - prevUpRate;
            	downRate = downRate - prevDownRate;
            }
            
            params.put("up", String.valueOf(upRate));
	        params.put("down", String.valueOf(downRate));
	        
	        queryData.updateNetFlowStat(url,params);
    	}
    }
}
