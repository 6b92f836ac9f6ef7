/*
 * Lists the saved articles of one news type with a tick box per row. The constructor reads them
 * all from DBUtils.getCollect into rows, closes the cursor and database, and starts every position
 * unticked in the shared static isSelected map. getView only sets each box from that map, so ticks
 * change on screen by writing isSelected and redrawing the list.
 */
package com.obmerex.tianyibao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除收藏适配器: the saved articles of one news type with a tick box each; isSelected holds the
 * tick of each position, and the item of a position is its {myid, title}.
 */
public class DeleteCollectAdapter extends BaseAdapter {
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;
	private List<String[]> rows = new ArrayList<String[]>();

	public DeleteCollectAdapter(Context context, String newsType) {
		this.inflater = LayoutInflater.from(context);
		SQLiteDatabase db = NewsSQLiteOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = DBUtils.getCollect(context, db, newsType);
		int myidIndex = cursor.getColumnIndex("myid");
		int titleIndex = cursor.getColumnIndex("news_title");
		// An empty cursor leaves rows empty, so getCount is 0 and the list shows nothing.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// Each row is {myid, news_title}; getItem hands back this pair and getView shows
			// element 1.
			rows.add(new String[] { cursor.getString(myidIndex), cursor.getString(titleIndex) });
		}
		cursor.close();
		db.close();
		// A new map replaces the static one, so whichever adapter was built last owns isSelected,
		// and the ticks of an earlier adapter are lost.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < rows.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_listview_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.collect_news_title);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.delete_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(rows.get(position)[1]);
		holder.cBox.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
		public CheckBox cBox;
	}
}
