/*
 * Binds rows of up to two baby entries, keyed Constants.LEFT and RIGHT, to a recycled two-cell
 * list item. Each cell shows the first face picture, the name, and a marker when the baby is
 * flagged lost. Tapping the photo opens FindBabyActivity for a lost baby or BabyDetaiActivityNew
 * otherwise, passing BabyInfoID. The adapter holds the caller's list, so the caller changes that
 * list and calls notifyDataSetChanged.
 */
package com.telvorio.rjxz.login;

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
import com.telvorio.rjxz.xrqs.BabyObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBabyAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Replaced by the constructor argument; the list the caller passes is the one read on every
	 * call.
	 */
	private List<HashMap<Integer, BabyObject>> list = new ArrayList<HashMap<Integer, BabyObject>>();

	public MyBabyAdapter(Context mContext,
			List<HashMap<Integer, BabyObject>> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		// Every row must have a LEFT entry; RIGHT is absent only in the last row when the item
		// count is odd.
		final HashMap<Integer, BabyObject> map = list.get(arg0);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_mybaby, null);
			holder = new ViewHolder();
			holder.photo1 = (ImageView) view.findViewById(R.id.baby_pic);
			holder.name1 = (TextView) view.findViewById(R.id.baby_date);
			holder.cry1 = (ImageView) view.findViewById(R.id.cry);

			holder.photo2 = (ImageView) view.findViewById(R.id.baby_pic_right);
			holder.name2 = (TextView) view.findViewById(R.id.baby_date_right);
			holder.cry2 = (ImageView) view.findViewById(R.id.cry_right);
			view.setTag(holder);
		} else {
			// A recycled view can still carry the previous row's state, so the right cell is shown
			// again, both lost markers are hidden and both photos reset to the placeholder before
			// rebinding.
			holder = (ViewHolder) view.getTag();
			holder.name2.setVisibility(View.VISIBLE);
			holder.photo2.setVisibility(View.VISIBLE);

			holder.cry1.setVisibility(View.GONE);
			holder.cry2.setVisibility(View.GONE);

			holder.photo1.setImageResource(R.drawable.pictures_no);
			holder.photo2.setImageResource(R.drawable.pictures_no);
		}

		final BabyObject left = map.get(Constants.LEFT);
		// Uses the first entry of getBabyface, so each baby needs at least one face picture.
		ImageLoader.getImageLoader(mContext).loaderImage(holder.photo1,
				left.getBabyface().get(0));
		holder.name1.setText(left.getName());

		if (left.getIslost())
			holder.cry1.setVisibility(View.VISIBLE);
		else
			holder.cry1.setVisibility(View.GONE);

		holder.name1.setTextColor(mContext.getResources().getColor(R.color.green));

		// A new listener is set on every bind, so a recycled view opens the baby it currently
		// shows.
		holder.photo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(left.getIslost()) {
					Intent find = new Intent(mContext, FindBabyActivity.class);
					find.putExtra("BabyInfoID", left.getBabyinfoID());
					mContext.startActivity(find);
				} else {
					Intent item = new Intent(mContext, BabyDetaiActivityNew.class);
					item.putExtra("BabyInfoID", left.getBabyinfoID());
					mContext.startActivity(item);
				}
			}
		});

		// When the row has no second entry, the right cell's photo and name are hidden instead.
		if (map.containsKey(Constants.RIGHT)) {
			final BabyObject right = map.get(Constants.RIGHT);
			ImageLoader.getImageLoader(mContext).loaderImage(holder.photo2,
					right.getBabyface().get(0));

			holder.name2.setText(right.getName());

			if (right.getIslost())
				holder.cry2.setVisibility(View.VISIBLE);
			else
				holder.cry2.setVisibility(View.GONE);

			holder.name2.setTextColor(mContext.getResources().getColor(R.color.green));

			holder.photo2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(right.getIslost()) {
						Intent find = new Intent(mContext, FindBabyActivity.class);
						find.putExtra("BabyInfoID", right.getBabyinfoID());
						mContext.startActivity(find);
					} else {
						Intent item = new Intent(mContext, BabyDetaiActivityNew.class);
						item.putExtra("BabyInfoID", right.getBabyinfoID());
						mContext.startActivity(item);
					}
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the hidden cell takes no layout space.
			holder.name2.setVisibility(View.GONE);
			holder.photo2.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		ImageView photo1, photo2, cry1, cry2;
		TextView name1, name2;
	}

}
