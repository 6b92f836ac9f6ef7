/*
 * SimpleAdapter for a menu grid that paints selectedBackground on position 0, so that item looks
 * selected when the grid first appears.
 */
package com.obmerex.tianyibao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for a menu grid: the first item, selected when the grid is shown, gets the
 * selected background.
 */
public class ListSimpleAdapter extends SimpleAdapter {
	private int selectedBackground;

	public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int selectedBackground) {
		super(context, data, resource, from, to);
		this.selectedBackground = selectedBackground;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only a freshly inflated view gets the background. A recycled view for position 0 keeps
		// whatever background it had, and other items never get it here.
		if (position == 0 && convertView == null) {
			view.setBackgroundResource(selectedBackground);
		}
		return view;
	}
}
