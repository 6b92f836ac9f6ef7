/*
 * Lists the saved articles kept in the local database and lets the user open or delete them.
 * onStart starts a LoadListDataSet thread, which reads the rows into a private list while holding
 * a lock. It then posts a Runnable that swaps those rows into the shared data list and sends
 * HANDLER_OVER, so the handler rebuilds the MyCollectAdapter and hides the progress bar. Tapping a
 * row opens FavNewsReaderActivity with that row's fields. delete() collects the checked rows' myid
 * values through getCheckItem, removes them, and starts a fresh load.
 */
package com.obmerex.tianyibao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.MyCollectAdapter;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//收藏夹
public class MyCollectActivity extends AbstractActivity {

	ListView listView = null;
	ImageButton backImgBut = null;
	ProgressBar bar = null;
	String currTab = "";
	/**
	 * Backs both the adapter and the click listener, which indexes it by list position. It is only
	 * replaced inside a Runnable posted to h, so it changes on the handler's thread and stays in
	 * step with the rows on screen.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private static final int HANDLER_AGO = 0;  
    private static final int HANDLER_LOAD = 1;  
    private static final int HANDLER_OVER = 2;
	private Handler h = null;	
	private BaseAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_collect);
		findViewById();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, 
					int position, long id) {
				// The keys read here are exactly the ones LoadListDataSet.run puts into each row
				// map.
				Map<String, Object> map = data.get(position);
				String title = (String)map.get("title");
				String tabWidget = (String)map.get("tabWidget");
				String label = (String)map.get("label");
				String areaCode = (String)map.get("areaCode");
				String sId 		= (String)map.get("id");
				String sMyId 	= (String)map.get("myid");
				Intent intent = new Intent(MyCollectActivity.this, FavNewsReaderActivity.class);
				intent.putExtra("header_lab", "我的收藏");
				intent.putExtra("title", title);
				intent.putExtra("tabwidget", tabWidget);
				intent.putExtra("label", label);
				intent.putExtra("id", sId);
				intent.putExtra("myid", sMyId);
				intent.putExtra("area_code", areaCode);
				intent.putExtra("collect_but", "false");
				startActivity(intent);
				
			}
        });
		
		// 处理消息
		h = new Handler() {
			// A Handler built with no Looper uses the thread that created it, here the one running
			// onCreate. Messages and posted Runnables share one queue, so the data swap posted
			// just before HANDLER_OVER has already run when this rebuilds the adapter.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_AGO:   
		            bar.setVisibility(View.VISIBLE);        
		            break;
				case HANDLER_LOAD:
					// 将数据加载到listview
					adapter = new MyCollectAdapter(getApplicationContext(), 
							R.layout.collect_listview_item,
					 	data);
		            listView.setAdapter(adapter);		            
					break;	
				case HANDLER_OVER:
					// 将数据加载到listview
					adapter = new MyCollectAdapter(getApplicationContext(), 
							R.layout.collect_listview_item,
					 	data);
		            listView.setAdapter(adapter);
					bar.setVisibility(View.GONE);        
		            break;
				default:
					break;
				}
			}
		};

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the activity becomes visible, so the list is reloaded after
		// returning from the reader.
		if (h != null) {
			new LoadListDataSet().start();
		}
	}

	/**
	 * Must run after setContentView, because it looks up views in the my_collect layout. The back
	 * button unregisters the listener before finishing.
	 */
	public void findViewById() {
		listView = (ListView) this.findViewById(R.id.collect_list);
        bar = (ProgressBar) this.findViewById(R.id.collect_progressbar);
        backImgBut = (ImageButton) this.findViewById(R.id.collect_back);
        backImgBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                unRegListener();
				MyCollectActivity.this.finish();
			}
        });
    }

	public void refresh() {
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		this.unRegListener();
    		finish();
    	} 
        return super.onKeyDown(keyCode, keyEvent);
        
    }
	/**
	 * Returns true so the menu still opens even when a lookup fails and only the error is logged.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
    	try {
	    	//隐藏按钮
	    	menu.findItem(REFRESH).setVisible(false);
	    	//显示删除收藏项
	    	menu.findItem(DELETE).setVisible(true);
    	} catch (Exception e) {
    		Log.e("tianyibao","隐藏按钮失败：" + e);
    	}
		return true;
    }
	/**
	 * For example, if the rows with myid 3 and 7 are checked, checkIds is "3;7". That whole string
	 * goes to DBUtils.deleteCollect, the toast reports 2, and a new load thread refreshes the
	 * list.
	 */
	public void delete() {
		//删除已选的收藏内容
		String checkIds = getCheckItem();
		if (checkIds != null 
				&& !"".equals(checkIds)) {
			
			String[] ids = checkIds.split(";");
			Log.d("===del collect====", "checkIds=" + checkIds + "###ids=" + ids.length);
			
			int len = 0;
			if (ids != null) len = ids.length;
			
			SQLiteDatabase  db = NewsSQLiteOpenHelper.getInstance(this).getWritableDatabase();
			DBUtils.deleteCollect(db, checkIds);
			new LoadListDataSet().start();
			Toast.makeText(this, "删除"+ len +"篇收藏的文章", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "请选择要删除的文章", Toast.LENGTH_LONG).show();
		}
		
	}
	
	//获取已选择的记录
	public String getCheckItem() {
		// Walks every list position and reads MyCollectAdapter.isSelected at the same index,
		// appending that row's myid and a semicolon. With rows 3 and 7 checked this builds "3;7;"
		// and returns "3;7"; with nothing checked it returns "".
		String checkIds = "";
		for (int i = 0; i < listView.getCount(); i++) {
			if (MyCollectAdapter.isSelected.get(i)) {
				checkIds += ((HashMap) listView.getItemAtPosition(i)).get("myid") + ";";
			}
		}
		if (checkIds.equals(""))
            return "";
		//去掉最后一个分号
		return checkIds.substring(0, checkIds.length() - 1);
	}
	
	/**
	 * A new thread is started for every load, and locking on the helper class makes concurrent
	 * loads run one after another.
	 */
	class LoadListDataSet extends Thread {
		
		public void run() {
			//加载线程共用一个数据库，一个关库时另一个不能在用
			synchronized (NewsSQLiteOpenHelper.class) {
			// Sent before the query so the progress bar is visible while rows are read.
			h.sendEmptyMessage(HANDLER_AGO);
			
			SQLiteDatabase  db = null;
			// Built off the UI thread and final so the posted Runnable can capture it. If the
			// cursor is null or empty it stays empty, and the swap then clears the list on screen.
			final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				db = NewsSQLiteOpenHelper.getInstance(getApplicationContext()).getWritableDatabase();				
				Cursor cursor = DBUtils.getCollect(getApplicationContext(), 
									db,"");
				if (cursor != null && cursor.getCount() > 0) {
					// The news_type column is stored under the tabWidget key and news_area under
					// areaCode, which are the keys the click listener reads.
					int myidIndex 	= cursor.getColumnIndex("myid");
					int idIndex	= cursor.getColumnIndex("news_id");
					int titleIndex	= cursor.getColumnIndex("news_title");
					int typeIndex 	= cursor.getColumnIndex("news_type");
					int areaIndex 	= cursor.getColumnIndex("news_area");
					int labelIndex 	= cursor.getColumnIndex("label");
					
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id",       	cursor.getString(idIndex));
						item.put("myid",       	cursor.getString(myidIndex));
						item.put("title",        	cursor.getString(titleIndex));
						item.put("tabWidget",       cursor.getString(typeIndex));
						item.put("areaCode", 		cursor.getString(areaIndex));
						item.put("label",       	cursor.getString(labelIndex));
						list.add(item);
						cursor.moveToNext();
					}
				}
				if (cursor != null) cursor.close();
				if (db != null) db.close();
				
			} catch(Exception ex){
				ex.printStackTrace();
				// Even after this return the finally block runs. It posts whatever rows were read
				// before the exception and sends HANDLER_OVER, so the bar is still hidden.
				return;				
			} finally {
				if (db != null) db.close();
				//加载，列表数据在主线程上更新
				h.post(new Runnable() {
					public void run() {
						data.clear();
						data.addAll(list);
					}
				});
				h.sendEmptyMessage(HANDLER_OVER);
			}
			}
		
		}
		
	}
	
}
