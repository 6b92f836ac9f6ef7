/*
 * Lets an image column hold either a value SimpleAdapter already handles or the path of a cached
 * picture.
 */
package com.obmerex.tianyibao.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.obmerex.tianyibao.util.PictUtil;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose images are either a drawable id or the path of a cached picture, read at
 * width x height when those are set.
 */
public class ListViewSimpleAdapter extends SimpleAdapter {
	private int width = 0;
	private int height = 0;

	public ListViewSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// A leading "/" marks a file path; anything else, such as a drawable id as text, goes to
		// SimpleAdapter's own handling.
		if (value.startsWith("/")) {
			// Width and height start at 0, so unless both setters were given positive sizes the
			// picture is read by the one-argument call.
			v.setImageBitmap(width > 0 && height > 0 ? PictUtil.readTempDirImg(value, width, height)
					: PictUtil.readTempDirImg(value));
		} else {
			super.setViewImage(v, value);
		}
	}
}
