/*
 * Binds a list of XxObject messages to list rows, and reuses each row's inflated views through a
 * ViewHolder kept in the row's tag. Each row shows an icon loaded from a URL, a title, a time,
 * some content and an optional address. It also has a check image whose visibility follows the
 * item's check flag and whose selected state follows its choose flag.
 */
package com.telvorio.rjxz.xxtz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
import com.telvorio.rjxz.R;

import java.util.ArrayList;
import java.util.List;

public class XxzxAdapter extends BaseAdapter {
	
	/**
	 * The empty list set here is always replaced by the constructor's argument. That list is
	 * shared with the caller, not copied, so the caller's changes show after notifyDataSetChanged.
	 */
	private List<XxObject> list = new ArrayList<XxObject>();
	private Context mContext;
	

	public XxzxAdapter(Context context, List<XxObject> list) {
		super();
		mContext = context;
		this.list = list;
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
		
		// Row ids are only positions, so an id changes whenever items before it are added or
		// removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_xxzx, null);
			holder = new ViewHolder();
			holder.baby_pic = (ImageView)convertView.findViewById(R.id.baby_pic);
			holder.check_image = (ImageView)convertView.findViewById(R.id.check_image);
			holder.type = (TextView)convertView.findViewById(R.id.txt_type);
			holder.time = (TextView)convertView.findViewById(R.id.txt_time);
			holder.content = (TextView)convertView.findViewById(R.id.txt_content);
			holder.address = (TextView)convertView.findViewById(R.id.txt_address);
			convertView.setTag(holder);
		}else{
			// A recycled row still shows the previous item's data, so the address is hidden and
			// the picture reset to a default drawable before the new item is bound and its image
			// requested.
			holder = (ViewHolder)convertView.getTag();
			holder.address.setVisibility(View.GONE);
			holder.baby_pic.setImageResource(R.drawable.pictures_no);
		}
		XxObject ms = list.get(position);
		ImageLoader.getImageLoader(mContext).loaderImage(holder.baby_pic, ms.getIconUrl());
		
		//是否显示选择框
		if(ms.getCheck()){
			holder.check_image.setVisibility(View.VISIBLE);
		}else{
			holder.check_image.setVisibility(View.GONE);
		}
		//选择框是否选中
		if(ms.getChoose()){
			holder.check_image.setSelected(true);
		}else{
			holder.check_image.setSelected(false);
		}
		
		holder.type.setText(ms.getTitle());
		holder.time.setText(ms.getAddTime());
		holder.content.setText(ms.getMsgContent());
		if(StringUtil.isNotBlank(ms.getLostAddress())){
			holder.address.setText(ms.getLostAddress());
			holder.address.setVisibility(View.VISIBLE);
		}else{
			holder.address.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView  baby_pic,check_image;
		TextView type,time,content,address;
	}

}
