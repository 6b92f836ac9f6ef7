/*
 * Shows a media screen built on a TabHost with three tabs: a picture tab with a label row over a
 * three-column image grid, a video tab with a label row over a list, and a third tab that closes
 * the activity. Each label row is built from fixed id and name arrays. Picking a label records its
 * id in the current tab's mapContent entry and reloads. A reload shows the loading bar, hides the
 * current content view and runs BackTaskThread, which builds ten fixed rows and hands them to the
 * main-thread handler h. On HANDLER_OVER the handler notifies the adapter and calls dismissThread;
 * currentTabWidget, holding the tab tag, decides which section each step touches.
 */
package com.obmerex.tianyibao.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.ListSimpleAdapter;
import com.obmerex.tianyibao.adapter.ListViewSimpleAdapter;
import com.obmerex.tianyibao.util.ArticleIdentifBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是“读图时代”、“影音视频”的Activity
 */
public class ViewLifeActivity extends AbstractActivity {
	
	/**
	 * Tag of the selected tab, matching the TabHost spec tags; the handler, loadThread and
	 * dismissThread branch on it and act on neither section for any other value.
	 */
	private String currentTabWidget = "";
	
	/**
	 * Created in onCreate on the main thread before the first load is posted, so whatever
	 * BackTaskThread posts or sends to it runs on the main thread.
	 */
	private Handler h = null;
	/**
	 * Sent at the start of each load; the handler does nothing for it.
	 */
	private static final int HANDLER_AGO=0;
	/**
	 * Triggers the adapter notify and dismissThread in the handler.
	 */
	private static final int HANDLER_OVER = 1;
	
	/**
	 * 显示屏 宽
	 */
	private int screenWidth = 240 ;
	/**
	 * 显示屏高
	 */
	private int screenHeight = 320 ; 
	
	//------------------------------------------------
	
	String[] readPicMenuId = null; 
	String[] readPicMenuName = null;
	GridView readPicMenuGridView = null ;
	/**
	 * Replaced in findViewById by the list from getReadPicMenuList before the label adapter is
	 * built on it.
	 */
	List<Map<String,Object>> readPicMenuList = new ArrayList<Map<String,Object>>();
	
	GridView readPicItemGridView = null ;
	/**
	 * Backs readPicItemAdapter; BackTaskThread clears and refills this same object and never
	 * reassigns it.
	 */
	List<Map<String,Object>> readPicItemList = new ArrayList<Map<String,Object>>();
	SimpleAdapter readPicItemAdapter = null;
	//-----------------------------------------------------
	
	String[] videoMenuId = null ;
	String[] videoMenuName = null ;
	GridView videoMenuGridView = null ;
	List<Map<String,Object>> videoMenuList = new ArrayList<Map<String,Object>>();
	
	ListView videoListView = null ; 
	List<Map<String,Object>> videoItemList = new ArrayList<Map<String,Object>>();
	SimpleAdapter videoItemAdapter = null;
	
	/**
	 * Shown by loadThread and the first load, hidden again by dismissThread.
	 */
	private LinearLayout loadingbar = null ; 
	
	/**
	 * 该变量是获取底部按钮标签数目
	 */
	private int iTabCount = 0 ;
	
	/**
	 * Per-tab ArticleIdentifBean keyed by tab tag; only tab_read_pic and tab_video get entries,
	 * and the label listeners look up the current tab's entry to record the chosen menu id.
	 */
	Map<String,ArticleIdentifBean> mapContent = new HashMap<String,ArticleIdentifBean>();
	
	/**
	 * Order matters here: screen size and menu arrays must be set before findViewById, which
	 * divides the width by the array lengths, and the handler must exist before the delayed load
	 * runs.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_life);
		
		//读取显示屏分辨率
		DisplayMetrics dm = new DisplayMetrics();   
		// Replaces the 240x320 defaults with the real pixel size; on a 480-wide screen each
		// picture label column becomes 480/4 = 120 px.
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性   
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// Ids and names are parallel arrays: index i of one pairs with index i of the other.
		readPicMenuId = new String[]{"1","2","3","4"};
		readPicMenuName = new String[]{"新闻图片","旅游风光","随手拍","漫画天地"};
		videoMenuId = new String[]{"1","2"};
		videoMenuName = new String[]{"股市视频","随手拍"};
		
		findViewById();
		findTabHost();
		
		h = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what) {
				case HANDLER_AGO: // 加载前

					break;
				case HANDLER_OVER: // 加载完毕

					if ( currentTabWidget.equals("tab_read_pic")){
						readPicItemAdapter.notifyDataSetChanged();
					}else if ( currentTabWidget.equals("tab_video")){
						videoItemAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				//更新完listView，需要关闭加载栏
				if (msg.what == HANDLER_OVER) dismissThread();
			}
		};
		
		//生成读图时代模块表格列表
		readPicItemAdapter = getPicItemAdapter(readPicItemList);
		readPicItemGridView.setAdapter(readPicItemAdapter);
		
		//生成影音视频模块列表
		videoItemAdapter = getVideoAdapter(videoItemList);
		videoListView.setAdapter(videoItemAdapter);
		
		
		// Matches tab 0, which findTabHost selects before attaching the tab listener, so the
		// listener never sets this for the first tab.
		currentTabWidget = "tab_read_pic";
		
		//开始时，就加载标签信息记录，默认显示第一个标签元素
		
		ArticleIdentifBean ident1 = new ArticleIdentifBean();
		ident1.setCurrTabWidget("tab_read_pic");
		ident1.setCurrLabel(readPicMenuId[0]);//默认选中“新闻图片”
		mapContent.put("tab_read_pic", ident1);
		
		ArticleIdentifBean ident2 = new ArticleIdentifBean();
		ident2.setCurrTabWidget("tab_video");
		// The video entry starts with no label set.
		mapContent.put("tab_video", ident2);
		
		//开始获取数据，并更新
		loadingbar.setVisibility(View.VISIBLE);
		// The thread object is used only as a Runnable: postDelayed runs its run() on the main
		// thread after 500 ms without starting a new thread.
		h.postDelayed(new BackTaskThread(currentTabWidget), 500);
	}
	
	/**
	 * 获取布局界面所有操作组件
	 */
	public void findViewById(){
		
		loadingbar = (LinearLayout)findViewById(R.id.loadingbar);
		
		//读图时代栏目样式表
		readPicMenuGridView = (GridView)findViewById(R.id.read_picture_label_menu);
		// Columns split the width evenly among the labels; with the default 240 px and four labels
		// each column is 60 px.
		readPicMenuGridView.setColumnWidth(screenWidth/readPicMenuId.length);
		//生成标签列表数据信息
		readPicMenuList = getReadPicMenuList() ;

		//生成插入表格的适配器
		SimpleAdapter readPicAdapter = getLabelMenuAdapter(readPicMenuList);
		//把标签信息插入到表格布局中
		readPicMenuGridView.setAdapter(readPicAdapter);
		
		readPicMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the children currently laid out are walked; the clicked view gets blue_bg
				// and every other one has its background cleared.
				for ( int i = 0 ; i < readPicMenuGridView.getChildCount(); i++ ){
					if ( readPicMenuGridView.getChildAt(i) ==  view){
						readPicMenuGridView.getChildAt(i).setBackgroundResource(R.drawable.blue_bg);
					}else{
						readPicMenuGridView.getChildAt(i).setBackgroundDrawable(null);
					}
				}
				
				// The item is one of the maps from readPicMenuList, so menu_id is one of the
				// readPicMenuId strings.
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)readPicMenuGridView.getItemAtPosition(position) ;
				
				// Relies on the current tab having an entry in mapContent; both tabs with label
				// rows get one in onCreate.
				ArticleIdentifBean ident = mapContent.get(currentTabWidget);
				ident.setCurrLabel((String)map.get("menu_id"));
				
				// Reloads the current tab's content behind the loading bar.
				loadThread();
			}
			
		});
		
		
		//影音视频栏目样式表
		videoMenuGridView = (GridView)findViewById(R.id.video_label_menu);
		// Two labels split the width in half, e.g. 240 px gives 120 px columns.
		videoMenuGridView.setColumnWidth(screenWidth/videoMenuId.length);
		videoMenuList = getVideoMenuList() ;
		//生成插入表格的适配器
		SimpleAdapter videoAdapter = getLabelMenuAdapter(videoMenuList);
		//把标签信息插入到表格布局中
		videoMenuGridView.setAdapter(videoAdapter);
		
		// Same highlight, record and reload steps as the picture labels, applied to
		// videoMenuGridView.
		videoMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for ( int i = 0 ; i < videoMenuGridView.getChildCount(); i++ ){
					if ( videoMenuGridView.getChildAt(i) ==  view){
						videoMenuGridView.getChildAt(i).setBackgroundResource(R.drawable.blue_bg);
					}else{
						videoMenuGridView.getChildAt(i).setBackgroundDrawable(null);
					}
				}
				
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)videoMenuGridView.getItemAtPosition(position);
				
				ArticleIdentifBean ident = mapContent.get(currentTabWidget);
				ident.setCurrLabel((String)map.get("menu_id"));
				
				loadThread();
			}
			
		});
		

		readPicItemGridView = (GridView)findViewById(R.id.read_picture_items);
		// Three picture columns, each a third of the screen width.
		readPicItemGridView.setColumnWidth(screenWidth/3);
		readPicItemGridView.setNumColumns(3);
		
		videoListView = (ListView)findViewById(R.id.video_list);
	}
	
	/**
	 * 原界面标签名称数据信息，暂时统一用固定值
	 * 
	 * --------------------------------------
	 * 1、获取标签键值对
	 * 2、生成标签内容信息格式
	 */
	public List<Map<String,Object>> getReadPicMenuList(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// A null id array yields an empty list; the name array must be at least as long as the id
		// array or the loop throws.
		if ( readPicMenuId != null ){
			for( int i=0; i< readPicMenuId.length ; i++ ){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("menu_id", readPicMenuId[i]);
				map.put("menu_name", readPicMenuName[i]);
				list.add(map);
			}
		}
		return list ;
	}
	
	/**
	 * 原界面标签名称数据信息，暂时统一用固定值
	 * 
	 * --------------------------------------
	 * 1、获取标签键值对
	 * 2、生成标签内容信息格式
	 */
	public List<Map<String,Object>> getVideoMenuList(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		if ( videoMenuId != null ){
			for( int i=0; i< videoMenuId.length ; i++ ){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("menu_id", videoMenuId[i]);
				map.put("menu_name", videoMenuName[i]);
				list.add(map);
			}
		}
		return list ;
	}
	
	/**
	 * 用来生成标签表格的适配器
	 */
	public SimpleAdapter getLabelMenuAdapter(List<Map<String,Object>> list){
		// Binds each map's menu_name into news_project_label_text of label_menu_gridview, and also
		// hands blue_bg to ListSimpleAdapter.
		SimpleAdapter labelAdapter = new ListSimpleAdapter(
			this, 
			list,
			R.layout.label_menu_gridview,
			new String[]{"menu_name"},
			new int[]{R.id.news_project_label_text},
			R.drawable.blue_bg);
		return labelAdapter ;
	}
	
	/**
	 * 用来生成读图时代栏目列表信息
	 */
	public List<Map<String,Object>> getReadPicItemList(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		// Ten identical rows with the same image resource and source text, whatever label is
		// chosen.
		for ( int i = 0 ; i < 10 ; i++){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("pic",R.drawable.img0001);
			map.put("text", "来源：凤凰网");
			list.add(map);
		}
		return list ;
	}
	
	/**
	 * 生成读图时代模块表格适配器
	 */
	public SimpleAdapter getPicItemAdapter(List<Map<String,Object>> list){

		// Binds key pic to itemImage and key text to itemTextView in pic_grid_item for each map in
		// the given list.
		SimpleAdapter adapter = new ListViewSimpleAdapter(
				this,
				list,
				R.layout.pic_grid_item,
				new String[]{"pic","text"},
				new int[]{R.id.itemImage,R.id.itemTextView});
		return adapter ;
	}
	
	/**
	 * 生成影音视频模块信息列表数据
	 */
	public List<Map<String,Object>> getVideoItemList(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		// Ten identical video rows with a fixed title and summary.
		for ( int i = 0 ; i < 10 ; i++){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("video_title","开市大吉");
			map.put("video_text", "12月5日，上周外围股市大涨，而A股独跌，周末...");
			list.add(map);
		}
		return list ;
	}
	
	/**
	 * 生成影音视频模块列表
	 */
	public SimpleAdapter getVideoAdapter(List<Map<String,Object>> list){
		// Binds video_title and video_text to the title and info views of the video_list row
		// layout.
		SimpleAdapter adapter = new ListViewSimpleAdapter(
				this, 
				list,
				R.layout.video_list,
				new String[]{"video_title","video_text"},
				new int[]{R.id.video_list_title,R.id.video_list_info});
			return adapter ;
	}
	
	/**
	 * Creates three tabs whose tags are the ids that TabListener and currentTabWidget compare
	 * against, selects the first, and swaps the strip drawables under the tabs through reflection.
	 */
	private void findTabHost(){
		//第一层布局中，获取第二层布局容器之一的tab布局管理器句柄
		TabHost tabHost = (TabHost)findViewById(R.id.view_life_tabhost) ;
		// Needed before addTab when a TabHost is found by id rather than hosted by a TabActivity.
		tabHost.setup();
		
		//把布局名称以及Id设置为一个tab page	
		tabHost.addTab(tabHost.newTabSpec("tab_read_pic")
				.setIndicator(getTitleView("读图时代")).setContent(R.id.tab_read_picture));
		tabHost.addTab(tabHost.newTabSpec("tab_video")
				.setIndicator(getTitleView("影音视频")).setContent(R.id.tab_video));
		tabHost.addTab(tabHost.newTabSpec("tab_reback")
				.setIndicator(getTitleView("返回")).setContent(R.id.tab_reback));
	
		tabHost.setCurrentTab(0);
		//底部按钮背景图
		tabHost.getCurrentTabView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bottombg));
		// Attached after the first tab is selected, so the listener runs only on later tab
		// changes.
		tabHost.setOnTabChangedListener(new ViewLifeActivity.TabListener(tabHost));
		TabWidget tabWidget = tabHost.getTabWidget();
		
		// Android 2.1 为 API 7
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			//适用于2.1及以下系统
			try {
				Field mBottomLeftStrip;
				Field mBottomRightStrip;
				// On API 7 and below the strip drawables are private fields named mBottomLeftStrip
				// and mBottomRightStrip, set here to the no drawable.
				mBottomLeftStrip=tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
				mBottomRightStrip=tabWidget.getClass().getDeclaredField("mBottomRightStrip");
				if(!mBottomLeftStrip.isAccessible()){
					mBottomLeftStrip.setAccessible(true);
				}
				if(!mBottomRightStrip.isAccessible()){
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget,getResources().getDrawable(R.drawable.no));
				mBottomRightStrip.set(tabWidget,getResources().getDrawable(R.drawable.no));
			} catch (Exception e) {
				// If a field is missing or cannot be set, the trace is printed and the default
				// strips stay.
				e.printStackTrace();
			} 
		}else
		{
			//适用于2.2及以上系统
			try {
				Field mBottomLeftStrip;
				Field mBottomRightStrip;
				// From API 8 the same drawables live in fields named mLeftStrip and mRightStrip.
				mBottomLeftStrip=tabWidget.getClass().getDeclaredField("mLeftStrip");
				mBottomRightStrip=tabWidget.getClass().getDeclaredField("mRightStrip");
				if(!mBottomLeftStrip.isAccessible()){
					mBottomLeftStrip.setAccessible(true);
				}
				if(!mBottomRightStrip.isAccessible()){
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget,getResources().getDrawable(R.drawable.no));
				mBottomRightStrip.set(tabWidget,getResources().getDrawable(R.drawable.no));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	
	/**
	 * Called by the label listeners and when the video tab is chosen; unlike the first load it
	 * starts a real background thread, whose run posts the refill back through h.
	 */
	public void loadThread(){
		
		loadingbar.setVisibility(View.VISIBLE);
		// The current tab's list stays hidden until dismissThread runs after the handler gets
		// HANDLER_OVER.
		if ( currentTabWidget.equals("tab_read_pic")){
			readPicItemGridView.setVisibility(View.GONE);
		}else if ( currentTabWidget.equals("tab_video")){
			videoListView.setVisibility(View.GONE);
		}
		
		// Each call starts a new thread; overlapping calls each post their own refill and
		// HANDLER_OVER.
		new BackTaskThread(currentTabWidget).start();
	}
	
	/**
	 * Reverses loadThread for whichever tab is current when the handler receives HANDLER_OVER.
	 */
	public void dismissThread(){
		loadingbar.setVisibility(View.GONE);
		if ( currentTabWidget.equals("tab_read_pic")){
			readPicItemGridView.setVisibility(View.VISIBLE);
		}else if ( currentTabWidget.equals("tab_video")){
			videoListView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * 生成底部标签按钮的标题视图
	 */
	private View getTitleView(String title){
		
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		
		TextView text=new TextView(this);
		
		text.setGravity(Gravity.CENTER);
		text.setText(title);
		//设置显示字体大小和颜色
		if ( screenHeight >= 800 ){
			// Screens 800 px tall or more use main_bottom_style; shorter ones, such as 480 px, use
			// main_bottom_480320_style.
			text.setTextAppearance(this, R.style.main_bottom_style);
		}else{
			text.setTextAppearance(this, R.style.main_bottom_480320_style);
		}
	
		// The text fills its horizontal layout, which centres it.
		LayoutParams params = new LayoutParams
		(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layout.addView(text, params);
		return layout;
	}

	
	/**
	 * 更新tab中的子内容，当当前的tabhost中选中的tab改变的时候，应该得到相应的数据，
	 * 并显示在相应的tab内容组件中
	 */
	class BackTaskThread extends Thread{
		
		/**
		 * Loads one tab's rows; the tab tag is fixed at construction, so a later tab switch does
		 * not change which list this run fills.
		 */
		List<Map<String,Object>> myList = new ArrayList<Map<String,Object>>();
		private String tabWidget = "";
		
		BackTaskThread(String tabWidget){
			this.tabWidget = tabWidget ;
		}

		public void run(){
			// Reaches the handler first, where HANDLER_AGO does nothing.
			h.sendEmptyMessage(HANDLER_AGO);
			if ( tabWidget.equals("tab_read_pic")){
				// Cleared and refilled in place so the list stays the same object
				// readPicItemAdapter was built on; assigning a new list would leave the adapter
				// showing the old one.
				// The adapter reads the list on the main thread, so it is changed there.
				myList = getReadPicItemList();
				h.post(new Runnable() { public void run() {
				readPicItemList.clear();
				readPicItemList.addAll(myList);
				readPicItemAdapter.notifyDataSetChanged();
				}});
			}else if ( tabWidget.equals("tab_video")){
				// The video list gets the same in-place replacement on the main thread.
				myList = getVideoItemList();
				h.post(new Runnable() { public void run() {
				videoItemList.clear();
				videoItemList.addAll(myList);
				videoItemAdapter.notifyDataSetChanged();
				}});
			}
			// Queued on h after the posted refill runnable, so the handler notifies and hides the
			// loading bar only after the list has been replaced.
			h.sendEmptyMessage(HANDLER_OVER);
		}
	}
	
	/**
	 * 底部邦定tab按钮监听事件(实现一个本地的监听类)
	 */
	class TabListener implements TabHost.OnTabChangeListener{
		
		private TabHost tabHost = null;
		private TabWidget tabWidget = null;
		
		/**
		 * Keeps the tab widget so each change can recolour every tab button.
		 */
		TabListener(TabHost tabHost){
			this.tabHost = tabHost;
			tabWidget = this.tabHost.getTabWidget();
		}
		
		@Override
		public void onTabChanged(String tabId) {
			// Stores the tab count in the activity field; the current tab view gets bottombg and
			// every other tab loses its background.
			iTabCount = tabWidget.getChildCount();
			for(int i=0;i<iTabCount;i++)
			{
				if(i == tabHost.getCurrentTab()) 
				{
					tabHost.getCurrentTabView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bottombg));
				} 
				else 
				{
					tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(null);
				}
			}
			
			// The return tab unregisters through unRegListener and closes the activity; choosing
			// the picture tab only switches currentTabWidget without reloading, while the video
			// tab reloads each time it is chosen.
			if (tabId.equals("tab_reback")) {
				unRegListener();
				finish();
			}
			else if ( tabId.equals("tab_read_pic") ){
				currentTabWidget = "tab_read_pic";
			}
			else if ( tabId.equals("tab_video")){
				currentTabWidget = "tab_video";
				loadThread();
			}
		}
	}
	
	/**
	 * Empty override of the base class hook, so refresh requests do nothing on this screen.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Empty override of the base class hook, so delete requests do nothing on this screen.
	 */
	@Override
	public void delete() {
	}
	

}
