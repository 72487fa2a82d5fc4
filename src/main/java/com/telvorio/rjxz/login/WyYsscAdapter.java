/*
 * Supplies a list view whose rows hold up to two SuspectedLostObject entries each. Each list
 * element is a map keyed by Constants.LEFT and, optionally, Constants.RIGHT. getView shows each
 * entry's face picture, find time and an unread marker. Tapping a picture first POSTs that entry's
 * lost ID to the BabyDetail URL, then opens WyYsscItemActivity with both IDs and the ls flag. The
 * caller's list object is kept as given, not copied.
 */
package com.telvorio.rjxz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.yssc.SuspectedLostObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WyYsscAdapter extends BaseAdapter {
	/**
	 * Both constructors replace this empty list with their argument.
	 */
	private List<HashMap<Integer, SuspectedLostObject>> list = new ArrayList<HashMap<Integer, SuspectedLostObject>>();

	private Context mContext;

	private Handler mHandler;

	/**
	 * Passed unchanged to WyYsscItemActivity as the "ls" extra. It stays false unless the
	 * four-argument constructor sets it.
	 */
	private boolean ls = false;

	public WyYsscAdapter(Context mContext, List<HashMap<Integer, SuspectedLostObject>> list,
			Handler mHandler) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
	}

	public WyYsscAdapter(Context mContext, List<HashMap<Integer, SuspectedLostObject>> list,
			Handler mHandler, boolean ls) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mHandler = mHandler;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// Counts rows, meaning maps, not entries, so 3 maps holding 5 entries give 3 rows.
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
		ViewHolder viewHolder = null;
		final HashMap<Integer, SuspectedLostObject> map = list.get(position);
		// A fresh row binds its six views once and stores the holder in its tag. A recycled row is
		// reset instead, because its last use may have hidden the right side or shown markers.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_wyys, null);
			viewHolder = new ViewHolder();
			viewHolder.photo1 = (ImageView) convertView.findViewById(R.id.baby_pic);
			viewHolder.name1 = (TextView) convertView.findViewById(R.id.baby_date);
			viewHolder.red1 = (ImageView) convertView.findViewById(R.id.red);
			viewHolder.photo2 = (ImageView) convertView.findViewById(R.id.baby_pic_right);
			viewHolder.name2 = (TextView) convertView.findViewById(R.id.baby_date_right);
			viewHolder.red2 = (ImageView) convertView.findViewById(R.id.red_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Both sides become visible again, the markers are hidden, and the pictures go back to
			// the placeholder before the new URLs are loaded.
			viewHolder.name2.setVisibility(View.VISIBLE);
			viewHolder.photo2.setVisibility(View.VISIBLE);
			viewHolder.red1.setVisibility(View.GONE);
			viewHolder.red2.setVisibility(View.GONE);
			viewHolder.photo1.setImageResource(R.drawable.pictures_no);
			viewHolder.photo2.setImageResource(R.drawable.pictures_no);
		}

		// Each map is expected to hold a LEFT entry; only RIGHT is optional.
		final SuspectedLostObject left = map.get(Constants.LEFT);
		ImageLoader.getImageLoader(mContext).loaderImage(viewHolder.photo1, left.getFacePicUrl());
		viewHolder.name1.setText(left.getFindTime());
		if (left.getIsRead()) {
			viewHolder.red1.setVisibility(View.GONE);
		} else {
			viewHolder.red1.setVisibility(View.VISIBLE);
		}
		viewHolder.photo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setRead is sent before the detail screen opens, and its reply is not awaited.
				// This adapter does not change the entry's local isRead value, so the red marker
				// depends on the data the caller supplies.
				setRead(left.getBabyInfoID(), left.getSusLostID());
				Intent wyys = new Intent(mContext, WyYsscItemActivity.class);
				wyys.putExtra("SusLostID", left.getSusLostID());
				wyys.putExtra("BabyInfoID", left.getBabyInfoID());
				wyys.putExtra("ls", ls);
				mContext.startActivity(wyys);
			}
		});
		// Without a RIGHT key, the right picture and time are hidden. The recycle reset above
		// shows them again for the next row that has one.
		if (map.containsKey(Constants.RIGHT)) {
			final SuspectedLostObject right = map.get(Constants.RIGHT);
			ImageLoader.getImageLoader(mContext).loaderImage(viewHolder.photo2, right.getFacePicUrl());
			viewHolder.name2.setText(right.getFindTime());
			if (right.getIsRead()) {
				viewHolder.red2.setVisibility(View.GONE);
			} else {
				viewHolder.red2.setVisibility(View.VISIBLE);
			}
			viewHolder.photo2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setRead(right.getBabyInfoID(), right.getSusLostID());
					Intent wyys = new Intent(mContext, WyYsscItemActivity.class);
					wyys.putExtra("SusLostID", right.getSusLostID());
					wyys.putExtra("BabyInfoID", right.getBabyInfoID());
					wyys.putExtra("ls", ls);
					mContext.startActivity(wyys);
				}
			});
		} else {
			viewHolder.name2.setVisibility(View.GONE);
			viewHolder.photo2.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * POSTs {"Value": lostID} to Constants.URL + "BabyDetail/" + xzk + "/" + babyID, using the
	 * Handler given to the constructor. The reply is not used.
	 */
	private void setRead(String babyID, String lostID) {
		final String url = Constants.URL + "BabyDetail/" + RjxzApplication.xzk + "/"
				+ babyID;
		NetWork net = new NetWork(mContext, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
			}
		});

		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", lostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 开始联网获取数据
		net.startConnection(obj, url, "POST");
	}

	/**
	 * Caches the six views of one row: the fields ending in 1 are for the left entry, those ending
	 * in 2 for the right.
	 */
	class ViewHolder {
		ImageView photo1, red1, photo2, red2;
		TextView name1, name2;
	}
}
