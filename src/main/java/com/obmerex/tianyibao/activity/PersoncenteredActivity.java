/*
 * Runs a three-tab personal center screen: an account tab for changing the password, a tab listing
 * records fetched from the server, and a tab listing favorites read from the local database.
 * Touching a tab switches which layouts are visible, and the two list tabs each start a worker
 * thread. Each thread fills its own list (data or myCollectData) and then posts a code to the
 * Handler h, which refreshes the adapter and hides the loading bar on the main thread. The
 * username and password come from the launching Intent and are reused for every server request,
 * and the result field carries a successful password change back to the caller.
 */
package com.obmerex.tianyibao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.MyCollectAdapter;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.NetworkCheckUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersoncenteredActivity extends AbstractActivity {
	
	ListView listView = null;
	ListView myCollectListView = null;
	TextView personInfoView = null;
	TextView shoppingView = null;
	TextView myCollectView = null;
	TextView titleView = null;
	EditText srcPwdText = null;//原始密码
	EditText newPwdText = null;//新密码
	EditText newPwdTwoText = null;//新密码
	EditText userNameText = null;
	ImageView shoppingImgView = null;
	ImageView personInfoImgView = null;
	ImageView myCollectImgView = null;
	ImageButton backImgBut = null;
	Button updateBtn = null;
	Button saveBtn = null;//保存按钮
	ProgressBar bar = null;
	LinearLayout loadingbar = null;
	
	LinearLayout showShoppingInfo = null;
	LinearLayout shoppingListInfo = null;
	LinearLayout myCollectLayout = null;
	LinearLayout myCollectListLayout = null;
	LinearLayout newPwdLayout = null;//新密码输入布局
	LinearLayout twoPwdLayout = null;//输入两次新密码布局
	RelativeLayout updatePerson = null;//修改个人信息布局
	 
	
	/**
	 * Message codes for h. AGO shows the loading bar, LOAD only refreshes the record list, OVER
	 * finishes the record tab, and COLLECT_OVER finishes the favorites tab.
	 */
	private static final int HANDLER_AGO = 0;
	private static final int HANDLER_LOAD = 1;
	private static final int HANDLER_OVER = 2;
	private static final int HANDLER_COLLECT_OVER=3;
	
	Context context = null;
    /**
     * Backs shoppingAdapter by reference, so LoadListDataSet clears and refills this same list
     * instead of replacing it, and the adapter keeps seeing the current rows.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Rows built by LoadMyCollectDataSet, keyed id, myid, title, tabWidget, areaCode and label.
     * The item click handler and getCheckItem read them back by those keys.
     */
    List<Map<String, Object>> myCollectData = new ArrayList<Map<String, Object>>();
    private Handler h = null;
    private SimpleAdapter shoppingAdapter = null;
    private BaseAdapter adapter = null;
    /**
     * Defaults to empty and is overwritten from the Intent extras. Bundle.getString returns null
     * when the key is absent.
     */
    String sUserName="";
    String sUserPassword="";
    String sNewPassword="";//新密码
    String title="";
    /**
     * Outcome of the last password change: 1 success, 2 wrong original password, -1 no network, 0
     * for an unreadable response; any other server value counts as a generic failure. The back
     * button reads it to decide what to return.
     */
    int result=0;
    /**
     * Black marks the selected tab's label and white the others; both are loaded once in onCreate
     * and reused on every tab touch.
     */
    ColorStateList cslBlack = null;
	ColorStateList cslWhite = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//当高度不够的时候，自动变为滚动的状态
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.personcentered);
		context = this.getApplicationContext();
		
		// Must run before userNameText.setText below, and before the handler touches any view,
		// because it assigns every view field.
		findViewById();
		
		//接收传过来的用户名和密码
		Intent i = this.getIntent();
		if (i != null) {
			if (i.getExtras() != null) {
				sUserName=i.getExtras().getString("username");
				sUserPassword=i.getExtras().getString("userpassword");
			}
		}
		 userNameText.setText(sUserName);
	        // Binds each row map's "info" value to R.id.person_list_info in person_list; rows come
	        // only from data.
	        shoppingAdapter = new SimpleAdapter(this, 
	        		data,
	                R.layout.person_list, 
	                new String[] { "info" }, 
	                new int[] { R.id.person_list_info}
	                
	        );
	        listView.setAdapter(shoppingAdapter);
	        
	      //在程序中改变textview中的字体颜色
			cslBlack = getResources().getColorStateList(R.color.black);
			cslWhite = getResources().getColorStateList(R.color.white);
		// Created on the main thread with no Looper argument, so it is bound to the main looper.
		// The worker threads only send codes, and every view change happens here.
		h = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HANDLER_AGO:
                	loadingbar.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_LOAD:
                	shoppingAdapter.notifyDataSetChanged();
                    break;
                // Runs after LoadListDataSet has set title and refilled data, so the title and
                // rows appear together and the loading bar is hidden.
                case HANDLER_OVER:
                	titleView.setText(title);
                	shoppingAdapter.notifyDataSetChanged();
                	shoppingListInfo.setVisibility(View.VISIBLE);
                	loadingbar.setVisibility(View.GONE);
                    break;
                case HANDLER_COLLECT_OVER:
                	myCollectListLayout.setVisibility(View.VISIBLE);
                	// A new adapter is built on every load, so the favorites list is rebuilt from
                	// myCollectData each time the tab is opened or items are deleted.
                	adapter = new MyCollectAdapter(getApplicationContext(), R.layout.collect_listview_item, myCollectData);
                	myCollectListView.setAdapter(adapter);
                	loadingbar.setVisibility(View.GONE);
                    break;

                default:
                    break;
                }
            };
        };
	}

	/**
	 * A no-argument overload, unlike Activity.findViewById(int). It casts and stores each view,
	 * then wires the tab, back, change, save and list-click listeners.
	 */
	public void findViewById() {
		listView = (ListView)findViewById(R.id.person_list);
		myCollectListView = (ListView)findViewById(R.id.collect_list);
		bar = (ProgressBar)findViewById(R.id.collect_progressbar);
		personInfoView = (TextView)findViewById(R.id.person_tab1_id);
		shoppingView = (TextView)findViewById(R.id.person_tab2_id);
		myCollectView = (TextView)findViewById(R.id.person_tab3_id);
		titleView = (TextView)findViewById(R.id.person_list_title);
		
		srcPwdText = (EditText)findViewById(R.id.input_src_pwd);
		newPwdText = (EditText)findViewById(R.id.new_password);
		newPwdTwoText = (EditText)findViewById(R.id.new_password_two);
		userNameText = (EditText)findViewById(R.id.show_username);
		personInfoImgView = (ImageView)findViewById(R.id.person_tab1_slide_bar);
		shoppingImgView = (ImageView)findViewById(R.id.person_tab2_slide_bar);
		myCollectImgView = (ImageView)findViewById(R.id.person_tab3_slide_bar);
		
		updateBtn = (Button)findViewById(R.id.update_btn);
		saveBtn = (Button)findViewById(R.id.update_save_btn);
		showShoppingInfo = (LinearLayout)findViewById(R.id.show_shopping_layout);
		shoppingListInfo = (LinearLayout)findViewById(R.id.shopping_list_layout);
		myCollectLayout = (LinearLayout)findViewById(R.id.mycollect_layout);
		myCollectListLayout = (LinearLayout)findViewById(R.id.mycollect_list_layout);
		newPwdLayout = (LinearLayout)findViewById(R.id.new_password_layout);
		twoPwdLayout = (LinearLayout)findViewById(R.id.new_password_layout2);
		loadingbar = (LinearLayout)findViewById(R.id.loadingbar);
		updatePerson =  (RelativeLayout)findViewById(R.id.update_person_layout);
		
		
		
		//监听事件
		personInfoView.setOnTouchListener(new CollectTextViewTouchEvent());
		shoppingView.setOnTouchListener(new CollectTextViewTouchEvent());
		myCollectView.setOnTouchListener(new CollectTextViewTouchEvent());
		
		backImgBut=(ImageButton)this.findViewById(R.id.person_back);
		//返回
		backImgBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("userpassword", sNewPassword);
				i.putExtras(bundle);
				//修改密码成功以后将修改过的新密码传过去
				if(result==1){
		        	 setResult(RESULT_OK, i);
		         }else{
		        	 // 0 is RESULT_CANCELED, so the caller gets no new password unless the last
		        	 // save succeeded.
		        	 setResult(0);
		         }
				unRegListener();
				finish();
			}
		});
		//修改密码按钮
		updateBtn.setOnClickListener(new View.OnClickListener() {
			// Only reveals the two new-password rows and swaps the change button for the save
			// button; nothing is sent until save is pressed.
			public void onClick(View v) {
				newPwdLayout.setVisibility(View.VISIBLE);//显示新密码输入布局
				twoPwdLayout.setVisibility(View.VISIBLE);//显示第二次输入密码的布局
				updateBtn.setVisibility(View.GONE);//隐藏修改密码按钮
				saveBtn.setVisibility(View.VISIBLE);//显示保存按钮
			}
		});
		//修改密码的模块
		saveBtn.setOnClickListener(new View.OnClickListener() {
			// Checks the fields in order and shows a toast at the first failure: original password
			// empty, new password empty, new length outside 6..8, then the two new entries
			// differing. Only input that passes every check reaches the server.
			public void onClick(View v) {
				sUserPassword=srcPwdText.getText().toString();//原始密码
				sNewPassword=newPwdText.getText().toString();//新密码
				String newTwoPwd=newPwdTwoText.getText().toString();//新密码
				
				if(StringUtil.isNull(sUserPassword)){
					Toast.makeText(context, "请输入原始密码！", Toast.LENGTH_LONG).show();
				}else if(StringUtil.isNull(sNewPassword)){
					Toast.makeText(context, R.string.register_password_hint, Toast.LENGTH_LONG).show();
				}else if(sNewPassword.length()<6||sNewPassword.length()>8){
					Toast.makeText(context, R.string.register_password_hint, Toast.LENGTH_LONG).show();
				}else if(!sNewPassword.equals(newTwoPwd)){
					Toast toast=Toast.makeText(context, "您两次输入的密码不一致！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					saveBtn.setText("正在修改...");
					saveBtn.setEnabled(false);
					
					String url = getString(R.string.http_url);
					// A local request map, separate from the field data that backs the record
					// list. Both passwords pass through StringUtil.md5 before they are sent.
					Map<String, String> data = new HashMap<String, String>();
					data.put("actType", "updatePassword");
					data.put("loginUsername", sUserName);
					data.put("loginPassword",StringUtil.md5(sUserPassword));
					data.put("newPassword",StringUtil.md5(sNewPassword));

					if(NetworkCheckUtil.isNetworkAvailable(PersoncenteredActivity.this)){
						String json = HttpUtil.httpPost(url, data);//接口
                        
						try {
							JSONObject jsonObject = new JSONObject(json);
							// A null or non-JSON response, or a missing "result" key, lands in the
							// catch and sets result to 0, so it shows as a generic failure.
							result = jsonObject.getInt("result");
				        } catch (Exception je) {
				        	Log.e("tianyibao", "修改密码失败："+je);
				        	result=0;
				        }
					}else{
						result=-1;//网络连接错误
					}

					// Restores the button label and state on every path, including failures, so
					// the user can retry.
					saveBtn.setText(R.string.save_button);
					saveBtn.setEnabled(true);
					
					if(result==1){
						Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
						newPwdLayout.setVisibility(View.GONE);//新密码输入布局隐藏
						twoPwdLayout.setVisibility(View.GONE);//再次输入密码框隐藏
						srcPwdText.setText("");
						saveBtn.setVisibility(View.GONE);//隐藏保存按钮
						updateBtn.setVisibility(View.VISIBLE);//显示修改密码按钮
						// Later server requests, such as LoadListDataSet, build their login from
						// sUserPassword, so they use the new password after a successful change.
						sUserPassword=sNewPassword;
					}else if(result==-1){//网络连接错误
						Toast toast=Toast.makeText(context, "修改失败,网络连接错误!", Toast.LENGTH_LONG);
						// Inserts the icon at index 0 of the toast's view, so it appears ahead of
						// the message text.
						LinearLayout toastView=(LinearLayout)toast.getView();
			    	    ImageView errorIcon=new ImageView(getApplicationContext());
			    	    errorIcon.setImageResource(R.drawable.del_pic);
			    	    toastView.addView(errorIcon,0);
						toast.show();
					}else if(result==2){//原始密码错误
						Toast toast=Toast.makeText(context, "修改失败,原始密码错误!", Toast.LENGTH_LONG);
						LinearLayout toastView=(LinearLayout)toast.getView();
			    	    ImageView errorIcon=new ImageView(getApplicationContext());
			    	    errorIcon.setImageResource(R.drawable.del_pic);
			    	    toastView.addView(errorIcon,0);
						toast.show();
					}else{
						Toast toast=Toast.makeText(context, "修改失败!", Toast.LENGTH_LONG);
						LinearLayout toastView=(LinearLayout)toast.getView();
			    	    ImageView errorIcon=new ImageView(getApplicationContext());
			    	    errorIcon.setImageResource(R.drawable.del_pic);
			    	    toastView.addView(errorIcon,0);
						toast.show();
					}
				}
			}
		});
		//我的收藏列表点击事件
		myCollectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// position indexes myCollectData directly, so the list must still match the
				// adapter built from it in HANDLER_COLLECT_OVER.
				Map<String,Object> map = myCollectData.get(position);
				String title=(String)map.get("title");
				String tabWidget=(String)map.get("tabWidget");
				String label=(String)map.get("label");

				String areaCode=(String)map.get("areaCode");
				String sId=(String)map.get("id");
				String sMyId=(String)map.get("myid");
			    	
			    // The map keys are renamed for the reader screen: tabWidget becomes "tabwidget"
			    // and areaCode becomes "area_code". collect_but is passed as the string "false",
			    // not a boolean.
			    Intent intent = new Intent(PersoncenteredActivity.this,
						FavNewsReaderActivity.class);
				intent.putExtra("header_lab", "我的收藏");
				intent.putExtra("title", title);
				intent.putExtra("tabwidget", tabWidget);
				intent.putExtra("label", label);
				intent.putExtra("id", sId);
				intent.putExtra("myid", sMyId);
				intent.putExtra("area_code", areaCode);
				intent.putExtra("collect_but","false");
				
				startActivity(intent);
			}
		});
	}
	class CollectTextViewTouchEvent implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Selecting a tab shows its slide bar and content layout, hides the other two, and
			// sets its label black and the others white. Only the list tabs start a load.
			int iView = v.getId();
			if (iView == R.id.person_tab1_id) {
				personInfoImgView.setVisibility(View.VISIBLE);
				shoppingImgView.setVisibility(View.GONE);
				myCollectImgView.setVisibility(View.GONE);
				showShoppingInfo.setVisibility(View.GONE);
				myCollectLayout.setVisibility(View.GONE);
				updatePerson.setVisibility(View.VISIBLE);
				personInfoView.setTextColor(cslBlack);
				shoppingView.setTextColor(cslWhite);
				myCollectView.setTextColor(cslWhite);
				loadingbar.setVisibility(View.GONE);
			} else if (iView == R.id.person_tab2_id) {
				personInfoImgView.setVisibility(View.GONE);
				shoppingImgView.setVisibility(View.VISIBLE);
				myCollectImgView.setVisibility(View.GONE);
				showShoppingInfo.setVisibility(View.VISIBLE);
				myCollectLayout.setVisibility(View.GONE);
				updatePerson.setVisibility(View.GONE);
				personInfoView.setTextColor(cslWhite);
				shoppingView.setTextColor(cslBlack);
				myCollectView.setTextColor(cslWhite);
				// Every touch on this tab starts a new thread, so repeated touches send repeated
				// requests.
				new LoadListDataSet().start();
			} else if (iView == R.id.person_tab3_id) {
				personInfoImgView.setVisibility(View.GONE);
				shoppingImgView.setVisibility(View.GONE);
				myCollectImgView.setVisibility(View.VISIBLE);
				showShoppingInfo.setVisibility(View.GONE);
				myCollectLayout.setVisibility(View.VISIBLE);
				updatePerson.setVisibility(View.GONE);
				personInfoView.setTextColor(cslWhite);
				shoppingView.setTextColor(cslWhite);
				myCollectView.setTextColor(cslBlack);
				new LoadMyCollectDataSet().start();
			}
			// Returning false leaves the touch unconsumed, so other handling of the event still
			// runs.
			return false;
		}
		
	}
	 /**
	  * Fetches the record list on a worker thread. It builds the rows in a local list and copies
	  * them into data only at the end, then posts HANDLER_OVER.
	  */
	 class LoadListDataSet extends Thread {
	        @Override
			public void run() {
	        	// Shows the loading bar through the handler, because views may only be changed on
	        	// the main thread.
	        	h.sendEmptyMessage(HANDLER_AGO);
	        	
	            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	            Map<String, String> inputParams = new HashMap<String, String>();  
	            inputParams.put("actType", "tuanguoinfo");
	            inputParams.put("loginUsername", sUserName);
	            inputParams.put("loginPassword", StringUtil.md5(sUserPassword));
	            String url = getString(R.string.http_url);
	            String json = HttpUtil.httpPost(url, inputParams);
	        	// A null or empty response skips parsing; data is then cleared to an empty list
	        	// and the failure title is shown.
	        	if(json!=null&&!json.equals("")){
		            try {
		            	 JSONObject jsonObject = new JSONObject(json);
		            	 // The value is discarded, but getInt throws JSONException if "total" is
		            	 // missing or not numeric, so such a response takes the failure path.
		            	 jsonObject.getInt("total");
		            	 title = jsonObject.getString("title");
		                 JSONArray jsonArray = jsonObject.getJSONArray("rows");
		                 // optJSONObject returns null for an entry that is not an object, and the
		                 // getString call on it then stops the loop.
		                 for(int i=0;(jsonArray!=null && i<jsonArray.length());i++){
		             		Map<String, Object> map = new HashMap<String, Object>();
		             		jsonObject = jsonArray.optJSONObject(i);
		             		String info = jsonObject.getString("info");
	
		             		map.put("info", info);
	
		             		list.add(map);
		             	}
		            }catch(JSONException je) {
		            	Log.d("tianyibao", "从json["+json+"]取团购清单数据出错："+je);
		            	// Discards any rows parsed before the error, so a half-read response shows
		            	// no rows rather than a partial list.
		            	list = new ArrayList<Map<String, Object>>();
		            	title = "查找您的消费记录失败";
		            }
	        	}else{
	        		title = "查找您的消费记录失败";
	        	}
	        	data.clear();
	            data.addAll(list);
	            h.sendEmptyMessage(HANDLER_OVER);
	        }
	    };
	    
	    /**
	     * Reads the favorites from the local database on a worker thread and publishes them into
	     * myCollectData through HANDLER_COLLECT_OVER.
	     */
	    class LoadMyCollectDataSet extends Thread{
	
			@Override
			public void run() {
				//加载线程共用一个数据库，一个关库时另一个不能在用
				synchronized (NewsSQLiteOpenHelper.class) {
				h.sendEmptyMessage(HANDLER_AGO);
				SQLiteDatabase db = null;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try{
					db = NewsSQLiteOpenHelper.getInstance(getApplicationContext()).getWritableDatabase();
					Cursor cursor = DBUtils.getCollect(getApplicationContext(), db, "");
					// No cursor or zero rows leaves list empty, and the tab then shows an empty
					// list.
					if (cursor != null && cursor.getCount() > 0) {
						// The column indexes are looked up once, before the loop, and reused for
						// every row.
						int myidIndex = cursor.getColumnIndex("myid");
						int newsIdIndex = cursor.getColumnIndex("news_id");
						int newsTitleIndex = cursor.getColumnIndex("news_title");
						int newsTypeIndex = cursor.getColumnIndex("news_type");
						int newsAreaIndex = cursor.getColumnIndex("news_area");
						int newsLabelIndex = cursor.getColumnIndex("label");
						for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", cursor.getString(newsIdIndex));
							map.put("myid", cursor.getString(myidIndex));
							map.put("title", cursor.getString(newsTitleIndex));
							map.put("tabWidget", cursor.getString(newsTypeIndex));
							map.put("areaCode", cursor.getString(newsAreaIndex));
							map.put("label", cursor.getString(newsLabelIndex));
	
							list.add(map);
						}
					}
					if (cursor != null)
						cursor.close();
					if (db != null)
						db.close();
				}catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (db != null)
						db.close();
					// In finally, so myCollectData is always replaced and the handler always hides
					// the loading bar, even when the query throws, in which case the list is
					// empty.
					myCollectData.clear();
					myCollectData.addAll(list);
					h.sendEmptyMessage(HANDLER_COLLECT_OVER);
				}
				}
			}
	    	
	    }
	/**
	 * 刷新界面，现在什么都不做
	 */
	@Override
	public void refresh() {
		
	}

	/**
	 * 事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){//返回键，同返回按钮带回修改过的新密码
			// Routes the back key through the back button's handler, so the changed password is
			// returned the same way in both cases.
			backImgBut.performClick();
		}
		
		return false;
	}
	
	/**
	 * 用于显示或隐藏option menu item
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
        	
        	// REFRESH is always hidden on this screen. DELETE is shown only while the favorites
        	// layout is visible, so delete() is only offered from that tab.
        	menu.findItem(REFRESH).setVisible(false);
        	if(myCollectLayout.getVisibility() == View.VISIBLE) {
        		menu.findItem(DELETE).setVisible(true);
        	} else {
        		menu.findItem(DELETE).setVisible(false);
        	}
        } catch(Exception e) {
        	Log.e("tianyibao", "隐藏按钮失败："+e);
        }
		// Returns true even after an exception, so the menu still opens with whatever visibility
		// was set before the failure.
		return true;
	}
	
	/**
	 * 删除我收藏的内容
	 */
	@Override
	public void delete() {
		
		// getCheckItem returns selected myid values joined by ';', or "" when none are selected,
		// which leads to the "select articles" toast.
		String checkIds = getCheckItem();
		if(checkIds != null && !"".equals(checkIds)) {//删除选中的收藏
			// Used only for the count in the toast; the whole joined string is what
			// DBUtils.deleteCollect receives. For example, "7;9" gives ids.length 2 and the toast
			// reports 2 articles.
			String[] ids = checkIds.split(";");
			Log.d("===del collect====", "checkIds="+checkIds+"###ids="+ids.length);
			int len = 0;
			if(ids != null) {
				len = ids.length;
			}
			SQLiteDatabase db = NewsSQLiteOpenHelper.getInstance(this).getWritableDatabase();
			DBUtils.deleteCollect(db, checkIds);

			// Reloads the favorites so the list and the selection positions match the rows left
			// after the delete.
			new LoadMyCollectDataSet().start();
			
			Toast.makeText(this, "删除"+len+"篇收藏的文章", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "请选择要删除的文章", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Walks every list position and collects the myid of each one marked in
	 * MyCollectAdapter.isSelected, a lookup by position read as a boolean.
	 */
	public String getCheckItem() {
		String checkIds = "";
		for (int i = 0; i < myCollectListView.getCount(); i++) {
			if (MyCollectAdapter.isSelected.get(i)) {
				checkIds += ((HashMap) myCollectListView.getItemAtPosition(i)).get("myid")+";";
			}
		}
		// Drops the trailing separator. For example, if positions 0 and 2 are selected with myid
		// "7" and "9", the loop builds "7;9;" and this returns "7;9".
		return checkIds.equals("") ? "" : checkIds.substring(0,checkIds.length()-1);
	}
}
