/*
 * Lists saved collect entries for one news type with a checkbox per row, and deletes the ticked
 * ones from the database. onCreate reads the type from the intent, sets the layout, wires the
 * buttons and then fills the list. Row selection lives in the adapter's static isSelected map,
 * keyed by row position: item clicks write to it and getCheckItem reads it. Every button path ends
 * by closing this screen, and the delete and cancel paths first reopen MyCollectActivity.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.adapter.DeleteCollectAdapter;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 删除所选我的收藏
 */

public class DeleteMyCollectActivity extends Activity{
	ListView listView = null;
	ImageButton backImgBut = null;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	public static Map<Integer, Boolean> isSelected;
	private LayoutInflater mInflater;
	/**
	 * Kept as "1" when the intent has no extras; if extras exist but lack "news_type",
	 * Bundle.getString gives null.
	 */
	String newsType = "1";
	Button sureDelete = null;
	Button noDelete = null;
	Context context = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this.getApplicationContext();
		mInflater=LayoutInflater.from(context);

		Intent i=getIntent();
		if(i.getExtras()!=null){
			newsType = i.getExtras().getString("news_type");
		}

		setContentView(R.layout.my_collect_delete);

		// Must run before loadListDataSet, which uses the listView assigned here.
		findViewById();
		loadListDataSet();
	}

	/**
	 * 初始化控件
	 */
	public void findViewById() {
		listView = (ListView) findViewById(R.id.delete_collect_list);

		backImgBut = (ImageButton) findViewById(R.id.delete_collect_back);
		backImgBut.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DeleteMyCollectActivity.this.finish();
			}
		});
		
		sureDelete=(Button)findViewById(R.id.sure_delete);
		sureDelete.setOnClickListener(deleteListener);
		noDelete=(Button)findViewById(R.id.quxiao_delete);
		noDelete.setOnClickListener(noDeleteListener);
		
	}
	
	OnClickListener deleteListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			String checkIds = getCheckItem();
			
			// getCheckItem returns an empty string when no row is ticked.
			if(checkIds != null && !"".equals(checkIds)){
				// For example, "12;40" splits into two ids, and the toast reports 2 deleted
				// records.
				String[] ids = checkIds.split(";");
				Log.d("111111111111111", "checkIds=" + checkIds + "###ids="+ids.length);
				int len = 0;
				if(ids != null){
					len = ids.length;
				}
				SQLiteDatabase db = NewsSQLiteOpenHelper.getInstance(context).getWritableDatabase();
				// The whole semicolon-joined string is passed to DBUtils, not the split array.
				DBUtils.deleteCollect(db, checkIds);
				
				Toast.makeText(DeleteMyCollectActivity.this, "删除"+len+"条记录", Toast.LENGTH_LONG).show();
			
				Intent intent = new Intent(DeleteMyCollectActivity.this, MyCollectActivity.class);
				startActivity(intent);
				DeleteMyCollectActivity.this.finish();
			}else{
				Intent intent = new Intent(DeleteMyCollectActivity.this, MyCollectActivity.class);
				startActivity(intent);
				Toast.makeText(DeleteMyCollectActivity.this, "请选择要删除的节点", Toast.LENGTH_LONG).show();
				DeleteMyCollectActivity.this.finish();
			}
			

		}
	};
	
	OnClickListener noDeleteListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DeleteMyCollectActivity.this, MyCollectActivity.class);
			startActivity(intent);
			DeleteMyCollectActivity.this.finish();
		}
	};
	
	public void loadListDataSet(){
		
		DeleteCollectAdapter adapter=new DeleteCollectAdapter(getApplicationContext(), newsType);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// Which rows are ticked is tracked in DeleteCollectAdapter.isSelected, not in the
		// ListView's own checked state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 
		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The holder is the tag the adapter set on the row view; its checkbox is flipped
				// and the new state is stored under the row position.
				DeleteCollectAdapter.ViewHolder holder = (DeleteCollectAdapter.ViewHolder)view.getTag();
				holder.cBox.toggle();
				DeleteCollectAdapter.isSelected.put(position, holder.cBox.isChecked());
			}
			});
		 
		
	}
	
	public String getCheckItem(){
		String checkIds = "";
		//遍历listView中哪些Item被选中
		for(int i=0;i<listView.getCount();i++){
			 // Unboxes the map entry, so the adapter must hold a value for every position up to
			 // getCount.
			 if(DeleteCollectAdapter.isSelected.get(i)){
				// Each item is a String array whose first element is the id; ticked rows 12 and 40
				// build "12;40;", trimmed below to "12;40".
				checkIds += ((String[])listView.getItemAtPosition(i))[0]+";";
			} 
		}
		// nothing selected: return the empty string instead of cutting a trailing separator
		if(checkIds.length() == 0){
			return checkIds;
		}
		return checkIds.substring(0, checkIds.length()-1);
	}

}
