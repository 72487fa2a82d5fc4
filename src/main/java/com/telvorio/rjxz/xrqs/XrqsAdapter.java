/*
 * Feeds a ListView of BabyObject rows. Each row shows a face image, name, gender, age, height,
 * time and place, plus call and share buttons. Rows reuse their inflated views through ViewHolder.
 * Share builds a message from the record and uses the record's cached diffusion URL, or fetches
 * one first. With RjxzApplication.xzk blank it sends POST Diffusion with the record ID, otherwise
 * GET Diffusion/xzk/ID. The returned WeiboPicUrl is cached on the record before ShareDialog opens.
 * Call opens CallDialog with one entry per number in lxfs, and tapping one starts ACTION_CALL.
 */
package com.telvorio.rjxz.xrqs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XrqsAdapter extends BaseAdapter {
	/**
	 * The initializer is replaced by the constructor argument. The adapter reads the caller's list
	 * directly, so changes to it appear after notifyDataSetChanged.
	 */
	private List<BabyObject> list = new ArrayList<BabyObject>();
	/**
	 * Handed to each NetWork request built in getDiffusionURL.
	 */
	private Handler mHandler;
	
	/**
	 * Holds only the most recent dialog, because showShare replaces it on every share.
	 */
	private ShareDialog share;
	
	class ViewHolder {
		ImageView phone,share,photo;
		TextView name, sex, age, height, time, address;
	}

	private Context mContext;

	public XrqsAdapter(Context mContext, List<BabyObject> list,Handler mHandler) {
		this.mContext = mContext;
		this.list = list;
		this.mHandler =mHandler;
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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BabyObject baby = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_xrqs, null);
			viewHolder = new ViewHolder();
			viewHolder.phone = (ImageView) convertView.findViewById(R.id.call);
			viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
			viewHolder.photo = (ImageView)convertView.findViewById(R.id.child);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.sex = (TextView) convertView.findViewById(R.id.sex);
			viewHolder.age= (TextView) convertView.findViewById(R.id.age);
			viewHolder.height = (TextView)convertView.findViewById(R.id.height);
			viewHolder.time = (TextView) convertView.findViewById(R.id.zssj);
			viewHolder.address = (TextView) convertView.findViewById(R.id.zsdd);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the placeholder so the previous record's face does not
			// show while the new one loads.
			viewHolder.photo.setImageResource(R.drawable.pictures_no);
		}
		
		// Every record needs at least one face URL. getBabyface returns an empty list rather than
		// null, so get(0) on a record without faces throws IndexOutOfBoundsException.
		ImageLoader.getImageLoader(mContext).loaderImage(viewHolder.photo, baby.getBabyface().get(0));
		viewHolder.name.setText(baby.getName());
		viewHolder.sex.setText(baby.getGender());
		viewHolder.age.setText(baby.getAge());
		viewHolder.height.setText(baby.getStature());
		viewHolder.address.setText(mContext.getString(R.string.show_zsdd,baby.getZsdd()));
		viewHolder.time.setText(mContext.getString(R.string.show_zssj,baby.getZssj()));
		
		// Listeners are reattached on every getView, so a recycled row acts on its current record
		// rather than the one it was first built for.
		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDiffusionURL(baby);
			}
		});
		
		viewHolder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// lxfs is never null here, because getLxfs creates an empty list, so an empty list
				// shows the no-phone message instead of an empty dialog.
				if (baby.getLxfs().size()==0) {
					Util.showMessage(mContext, mContext.getResources().getString(R.string.msg_no_phone));
				}else{
				CallDialog dialog = new CallDialog(mContext, baby);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				}
			}
		});
		return convertView;
	}

	private void showShare(String url,String sharetxt){
		// a new dialog each time so the current item's url and text are shared
		share = new ShareDialog(mContext, url, sharetxt);
		share.setCanceledOnTouchOutside(true);
		share.show();
	}
	
	private void getDiffusionURL(final BabyObject baby){
		// Built before branching, so the cached and fetched paths share the same text.
		final String share_message = mContext.getString(R.string.share_message, baby.getName(),baby.getGender(),baby.getZssj(),baby.getZsdd());
		// A cached URL opens the dialog at once, with no waiting indicator and no request.
		if (StringUtil.isNotBlank(baby.getDiffusionURL())) {
			showShare(baby.getDiffusionURL(),share_message);
		} else {
			// Each network callback closes this indicator first, whatever the code. Only code 1
			// goes on to share.
			Util.ShowWaiting(mContext);
			// A blank xzk selects the POST form with the ID in the body. Otherwise xzk and the ID
			// go into the GET path, for example Diffusion/K/42.
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				String url = Constants.URL + "Diffusion";
				NetWork net = new NetWork(mContext, mHandler, new INetWork() {
					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if (code == 1) {
							try {
								JSONObject ob = new JSONObject(result);
								// Caching on the record means a second tap on the same row takes
								// the no-request path above.
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								showShare(ob.getString("WeiboPicUrl"),share_message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				JSONObject obj = new JSONObject();
				try {
					obj.put("Value", baby.getBabyinfoID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				net.startConnection(obj, url, "POST");
			} else {
				String url = Constants.URL + "Diffusion/" + RjxzApplication.xzk + "/"+ baby.getBabyinfoID();
				NetWork net = new NetWork(mContext, mHandler, new INetWork() {
					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if (code == 1) {
							try {
								JSONObject ob = new JSONObject(result);
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								showShare(ob.getString("WeiboPicUrl"),share_message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// There is no body because both values are already in the URL path.
				net.startConnection(null, url, "GET");
			}
		}
	}
	
	/**
	 * An inner, non-static class, so it can start the call through the adapter's mContext.
	 */
	private class CallDialog extends Dialog implements View.OnClickListener{

		public CallDialog(Context context,BabyObject baby) {
			super(context,R.style.shareDialog);
			setContentView(R.layout.call_dialog);
			LinearLayout layout_call = (LinearLayout) findViewById(R.id.layout_call);
			// Adds one tappable TextView per number, in list order, each using this dialog as its
			// listener.
			for (String ele : baby.getLxfs()) {
				TextView tv = new TextView(context);
				tv.setText(ele);
				tv.setTextSize(18);
				tv.setPadding(20, 20, 20, 20);
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(this);
				layout_call.addView(tv);
			}
			
			Window window = this.getWindow();
			window.setGravity(Gravity.BOTTOM);
			//设置dialog的动画
			window.setWindowAnimations(R.style.shareDialogAnimation);
			//设置Dialog的宽和高
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			dismiss();
			// The number is read back from the tapped view's text and dialled as a tel: URI.
			// ACTION_CALL needs the CALL_PHONE permission.
			String number = ((TextView) v).getText().toString();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"	+ number));			
			mContext.startActivity(intent);
		}
		
	}

}
