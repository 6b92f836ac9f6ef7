/*
 * Gallery adapter for adverts. Each getView call builds a new ImageView showing the picture file
 * at that position of resIds, decoded by PictUtil at width x height, stretched to exactly that
 * size and optionally framed. getImgUrl and getImgId hand out the link and id of a position, so
 * all three arrays are indexed by the same gallery position.
 */
package com.obmerex.tianyibao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.util.PictUtil;

/**
 * 广告图片适配器: one gallery item per advert; resIds are the cached picture files, imgIds the
 * advert ids and imgUrl their links.
 */
public class AdvertImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The count comes from this array alone, so imgIds and imgUrl must be at least as long or
	 * getImgId and getImgUrl throw for the later positions.
	 */
	private String[] resIds = new String[0];
	private String[] imgIds = new String[0];
	private String[] imgUrl = new String[0];
	/**
	 * One size serves both as the decode size and as the Gallery layout size, so reading and
	 * display use the same 480 x 120 unless the setters change them.
	 */
	private int width = 480;
	private int height = 120;
	private boolean addFrame = false;

	public AdvertImageAdapter(Context context) {
		this.context = context;
	}

	public void setResIds(String[] resIds) {
		this.resIds = resIds;
	}

	public void setImgIds(String[] imgIds) {
		this.imgIds = imgIds;
	}

	public void setImgUrl(String[] imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAddFrame(boolean addFrame) {
		this.addFrame = addFrame;
	}

	public String getImgUrl(int position) {
		return imgUrl[position];
	}

	public String getImgId(int position) {
		return imgIds[position];
	}

	public int getCount() {
		return resIds.length;
	}

	public Object getItem(int position) {
		return resIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so scrolling back to an item reads its file again.
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(PictUtil.readTempDirImg(resIds[position], width, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		if (addFrame) {
			imageView.setBackgroundResource(R.drawable.gallery_item_background);
		}
		return imageView;
	}
}
