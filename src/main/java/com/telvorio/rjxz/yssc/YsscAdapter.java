/*
 * Feeds a list in which each row shows up to two suspected-lost records side by side, taken from a
 * map under the LEFT and RIGHT keys. A row may lack RIGHT, and then its right cell is hidden.
 * Tapping a picture opens that record's detail screen, passing its ID. The personal screen is used
 * when isMy is set and the public one otherwise.
 */
package com.telvorio.rjxz.yssc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorio.common.ImageLoader;
import com.telvorio.rjxz.Constants;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.MyYsscItemActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YsscAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<HashMap<Integer, SuspectedLostObject>> list = new ArrayList<>();
	private Boolean isMy = false;
	
	public YsscAdapter(Context mContext,List<HashMap<Integer, SuspectedLostObject>> list){
		this.mContext = mContext;
		// Keeps the caller's list object rather than a copy, so rows the caller adds or clears
		// appear after notifyDataSetChanged.
		this.list = list;
	}
	
	/**
	 * isMy makes both click handlers open MyYsscItemActivity instead of YsscItemActivity.
	 */
	public YsscAdapter(Context mContext,List<HashMap<Integer, SuspectedLostObject>> list,Boolean isMy){
		this.mContext = mContext;
		this.list = list;
		this.isMy = isMy;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView;
		ViewHolder holder;
		HashMap<Integer, SuspectedLostObject> map = list.get(position);
		if (convertView == null) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_yssc, null);
			holder = new ViewHolder();
			holder.photo1 = (ImageView) itemView.findViewById(R.id.baby_pic);
			holder.name1 = (TextView) itemView.findViewById(R.id.baby_date);
			holder.photo2 = (ImageView) itemView.findViewById(R.id.baby_pic_right);
			holder.name2 = (TextView) itemView.findViewById(R.id.baby_date_right);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) itemView.getTag();
			// A recycled row may have had its right cell hidden by an earlier odd last row. Both
			// cells are shown again and reset to the placeholder before the new images load.
			holder.name2.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);
			holder.photo1.setImageResource(R.drawable.pictures_no);
			holder.photo2.setImageResource(R.drawable.pictures_no);
		}
		
		// Each row is expected to carry LEFT; the fragment's pairing in data always puts one
		// there.
		final SuspectedLostObject left = map.get(Constants.LEFT);
		// 左边图片
		ImageLoader loader = ImageLoader.getImageLoader(mContext);
		loader.loaderImage(holder.photo1, left.getFacePicUrl());

		holder.name1.setText(left.getFindTime());
		holder.photo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isMy){
					Intent my = new Intent(mContext, MyYsscItemActivity.class);
					my.putExtra("SusLostID", left.getSusLostID());
					mContext.startActivity(my);
				}else{
					Intent item = new Intent(mContext, YsscItemActivity.class);
					item.putExtra("SusLostID", left.getSusLostID());
					// Only the public detail screen receives the push flag.
					item.putExtra("ispush", left.getIspush());
					mContext.startActivity(item);
				}
			}
		});

		if (map.containsKey(Constants.RIGHT)) {
			final SuspectedLostObject right = map.get(Constants.RIGHT);

			// 右边图片
			loader.loaderImage(holder.photo2, right.getFacePicUrl());
			holder.name2.setText(right.getFindTime());

			holder.photo2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isMy){
						Intent my = new Intent(mContext, MyYsscItemActivity.class);
						my.putExtra("SusLostID", right.getSusLostID());
						mContext.startActivity(my);
					}else{
						Intent item = new Intent(mContext, YsscItemActivity.class);
						item.putExtra("SusLostID", right.getSusLostID());
						item.putExtra("ispush", right.getIspush());
						mContext.startActivity(item);
					}
				}
			});
		} else {
			// No right record means this row holds the last of an odd count, so the right cell is
			// hidden.
			holder.name2.setVisibility(View.GONE);
			holder.photo2.setVisibility(View.GONE);
		}
		return itemView;
	}

	class ViewHolder {
		ImageView photo1, photo2;
		TextView name1, name2;
	}

}
