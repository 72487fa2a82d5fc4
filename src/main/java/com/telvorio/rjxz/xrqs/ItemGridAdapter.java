package com.telvorio.rjxz.xrqs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvorio.common.ImageLoader;
import com.telvorio.rjxz.R;

import java.util.List;

/**
 * 人脸图片网格，每行三张，行高320px
 */
public class ItemGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> urls;

	public ItemGridAdapter(Context context, List<String> urls) {
		mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 320));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		iv.setImageResource(R.drawable.pictures_no);
		ImageLoader.getImageLoader(mContext).loaderImage(iv, urls.get(position));
		return iv;
	}
}
