/*
 * Shows one baby's details, fetched by BabyInfoID through a POST, and fills the text fields, the
 * face grid, the photo pager and its indicator dots from the response. A drop-down menu offers
 * edit, delete and another screen. Edit is started for a result, and a RESULT_OK return triggers
 * the same fetch again. Delete asks for confirmation in a dialog, sends a DELETE, stores the
 * returned PermitForSL flag on the application's user and closes the screen.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.BabyObject;
import com.telvorio.rjxz.xrqs.ItemGridAdapter;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyDetaiActivity extends Activity implements View.OnClickListener{
	private LinearLayout layout_dots;
	private ViewPager vp;
	private ViewPagerAdapter adapter;
	private ImageLoader loader;
	private BabyObject baby = new BabyObject();
	private ItemGridAdapter itemAdapter;
	private GridView gv;
	private TextView name,sex,age,height,tzms,xjzz;
	private Handler mHandler;
	/**
	 * Request code for the edit screen; a RESULT_OK return under it reloads the details.
	 */
	private static final int REFRESH = 0 ;
	private Boolean ispublic;
	private LinearLayout layout_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);    
        RjxzApplication.getInstance().addActivity(this);
    	setContentView(R.layout.baby_detail_activity);
    	
        mHandler = new Handler();
        loader = ImageLoader.getImageLoader(this);
		vp = (ViewPager) findViewById(R.id.pager);
		gv = (GridView) findViewById(R.id.gridView);
		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		height = (TextView) findViewById(R.id.height);
		tzms = (TextView) findViewById(R.id.tzms);
		xjzz = (TextView) findViewById(R.id.xjzz);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
		layout_detail.setOnClickListener(this);
		// The id comes from the launching intent and is read from it again by every later request
		// and child screen.
		getItemInfo(getIntent().getStringExtra("BabyInfoID"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
			
		case R.id.layout_detail:
			DetailMenu menu = new DetailMenu(this);
			menu.showAsDropDown(layout_detail, 10, 0);
			break;
		default:
			break;
		}
	}
	private void getItemInfo(final String id){
		String url = Constants.URL + "BabyDetail";
		NetWork net = new NetWork(this,mHandler,new INetWork() {
			@Override
			public void getResult(int jg, String fhjson) {
				try {
					// Nothing is shown unless result code is 1; a missing key in the response
					// throws JSONException and stops the fill at that point.
					if(jg==1){
						JSONObject obj = new JSONObject(fhjson);
						name.setText(obj.getString("BabyName"));
						sex.setText(obj.getString("Sex"));
						age.setText(obj.getString("Age"));
						height.setText(obj.getString("Height"));
						tzms.setText(getString(R.string.show_tzms, obj.getString("Describe")));
						xjzz.setText(getString(R.string.show_xjzz, obj.getString("Address")));
						// setLxfs is called once per entry of TelNumList with its TelNum value.
						JSONArray lxfss = obj.getJSONArray("TelNumList");
						for(int i = 0;i<lxfss.length();i++){
							baby.setLxfs(lxfss.getJSONObject(i).getString("TelNum"));
						}
						// The list overload is called before the per-URL calls, so a reload does
						// not start from the previous fetch's list.
						baby.setBabyface(new ArrayList<String>());
						JSONArray faces = obj.getJSONArray("FacePicUrlList");
						for(int i=0;i<faces.length();i++){
							JSONObject temp = faces.getJSONObject(i);
							baby.setBabyface(temp.getString("PicUrl"));
						}
						itemAdapter = new ItemGridAdapter(BabyDetaiActivity.this,baby.getBabyface());
						gv.setAdapter(itemAdapter);
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long rowId) {
								Intent show = new Intent(BabyDetaiActivity.this, ShowOriPicActivity.class );
								// Every grid cell opens the same screen with the baby's id; the
								// clicked position is not passed on.
								show.putExtra("PeopleID", getIntent().getStringExtra("BabyInfoID"));
								startActivity(show);
							}
						});
						List<ImageView> views = new ArrayList<ImageView>();
						// One pager page per original picture, each loaded asynchronously by the
						// shared ImageLoader.
						JSONArray oripics = obj.getJSONArray("OriPicUrlList");
						for(int i=0;i<oripics.length();i++){
							JSONObject temp = oripics.getJSONObject(i);
							ImageView iv = new ImageView(BabyDetaiActivity.this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							views.add(iv);
						}
						
						adapter = new ViewPagerAdapter(views);
						vp.setAdapter(adapter);
						// One page indicator dot per picture
						layout_dots.removeAllViews();
						// Old dots are removed first, so a reload after editing shows one dot per
						// picture, not a doubled row.
						for (int i = 0; i < views.size(); i++) {
							ImageView v = new ImageView(BabyDetaiActivity.this);
							v.setScaleType(ImageView.ScaleType.FIT_XY);
							v.setBackgroundResource(R.drawable.circle);
							layout_dots.addView(v);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		JSONObject obj = new JSONObject();
		try {
			// The request body carries the application's xzk value and the baby id.
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("BabyInfoID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url,"POST");
	}
	/**
	 * Drop-down menu with edit, delete and a third screen; a new instance is made on each tap of
	 * layout_detail.
	 */
	private class DetailMenu extends PopupWindow implements
	PopupWindow.OnDismissListener, View.OnClickListener {
		private Context mContext;
		public DetailMenu(Context context) {
			mContext = context;
			View mRoot = LayoutInflater.from(mContext).inflate(
					R.layout.detail_menu, null);
			setContentView(mRoot);
			TextView bjbbxx = (TextView) mRoot.findViewById(R.id.bjbbxx);
			bjbbxx.setOnClickListener(this);
			TextView scbb = (TextView) mRoot.findViewById(R.id.scbb);
			scbb.setOnClickListener(this);
			TextView zsba = (TextView) mRoot.findViewById(R.id.zsba);
			zsba.setOnClickListener(this);
			// Full-width, content-high popup; focusable with a transparent background (colour 0).
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0);
			setBackgroundDrawable(dw);
			update();
			setOnDismissListener(this);
		}
		@Override
		public void onClick(View v) {
			// The menu closes before any action, so the edit screen or delete dialog appears
			// without the popup over it.
			dismiss();
			switch (v.getId()) {
			case R.id.bjbbxx:
				Intent bjbbxx = new Intent(BabyDetaiActivity.this,EditBabyActivity.class);
				bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				// Started for a result so that saving in the edit screen refreshes this one
				// through onActivityResult.
				startActivityForResult(bjbbxx, REFRESH);
				break;
			case R.id.zsba:
				Intent zsba = new Intent(BabyDetaiActivity.this,BabyZsbaActivity.class);
				zsba.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				startActivity(zsba);
				break;
			case R.id.scbb:
				onDismiss();
				DeleteDialog delete = new DeleteDialog(mContext);
				delete.setCanceledOnTouchOutside(true);
				delete.show();
				break;
			default:
				break;
			}
		}
		@Override
		public void showAsDropDown(View anchor, int xoff, int yoff) {
			// Offsets arrive in dip and are converted to pixels, so 10 becomes 10 dip on any
			// screen density.
			int x = Util.dip2px(mContext, xoff);
			int y = Util.dip2px(mContext, yoff);
			super.showAsDropDown(anchor, x, y);
		}
		
		@Override
		public void onDismiss() {
		}
	}
	
	/** 删除宝宝
	 * 
	 */
	private void deleteBaby() {
		// The baby is addressed by path, the xzk value followed by the id, and no body is sent.
		String url = Constants.URL + "Baby/"+RjxzApplication.xzk +"/"+getIntent().getStringExtra("BabyInfoID");
		NetWork net = new NetWork(BabyDetaiActivity.this,mHandler,new INetWork() {

			@Override
			public void getResult(int jg, String fhjson) {
				if(jg==1){
					JSONObject obj;
					try {
						obj = new JSONObject(fhjson);
						// The server returns the updated PermitForSL flag, which is stored on the
						// shared user object.
						RjxzApplication.mUser.setPermitForSL(obj.getBoolean("PermitForSL"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// finish sits outside the try, so the screen closes on result code 1 even when
					// the response cannot be parsed.
					finish();
				}
				
			}
			
		});
		net.startConnection(null, url,"DELETE");
	}
	
	/**
	 * Confirmation dialog; only the ok button triggers deleteBaby, and both buttons dismiss it.
	 */
	private class DeleteDialog extends Dialog implements android.view.View.OnClickListener {

		TextView dlg_ok;
		TextView dlg_cancel;
		
		public DeleteDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm); 
			confirm.setText(getString(R.string.delete_confirm));
			dlg_ok =(TextView) findViewById(R.id.ok);
			dlg_cancel =(TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// Buttons are matched by reference against the views found in onCreate, so onCreate
			// must have run first.
			if (v == dlg_cancel) {
				dismiss();
			} else if (v == dlg_ok) {
				dismiss();
				deleteBaby();
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REFRESH:
				// Reloads with the same intent id, rebuilding the adapters, the grid and the dots
				// from the fresh response.
				getItemInfo(getIntent().getStringExtra("BabyInfoID"));
				break;

			default:
				break;
			}
		}
	}
}
