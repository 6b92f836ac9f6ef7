/*
 * Shows a title and tick box per saved article, taken from a copy of the list it was built with.
 * The ticks live in the static isSelected map, which is reset to false for positions 0..n-1 on
 * each construction, so the last adapter built owns it. Each bound box writes its changes back to
 * the map under its row's position.
 */
package com.obmerex.tianyibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obmerex.tianyibao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表适配器: a row per saved article (title, tick box) of the list as it is when the adapter
 * is made; isSelected holds the tick of each position.
 */
public class MyCollectAdapter extends BaseAdapter {
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;
	private int resource;
	private List<Map<String, Object>> data;

	public MyCollectAdapter(Context context, int resource, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		// Copying the list means rows added to or removed from the caller's list later do not
		// change this adapter; the row maps themselves are shared.
		this.data = new ArrayList<Map<String, Object>>(data);
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.collect_news_title);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.delete_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.title.setText((String) map.get("title"));
		// The listener is removed before setChecked because a recycled view still holds the
		// listener of its old position. Reusing the view of position 3 for position 10 would
		// otherwise store position 10's tick under key 3.
		holder.cBox.setOnCheckedChangeListener(null);
		holder.cBox.setChecked(isSelected.get(position));
		holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is final and captured, so each new listener writes to the row it was
				// bound for.
				isSelected.put(position, isChecked);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		CheckBox cBox;
	}
}
