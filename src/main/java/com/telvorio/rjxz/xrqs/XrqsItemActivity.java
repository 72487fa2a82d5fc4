/*
 * Shows the detail page for one entry whose id arrives in the BabyInfoID intent extra, and lets
 * the user call a contact number or share the entry. onCreate binds the views and calls
 * getItemInfo. Its POST to BabyDetail fills the text fields, stores the phone numbers and face
 * pictures in baby, and builds a thumbnail grid and a ViewPager of original pictures with one dot
 * per page. The share buttons go through share, which uses baby's cached diffusion URL or first
 * fetches it from the Diffusion endpoint. The call button relies on the numbers getItemInfo stored
 * and opens CallDialog to list them.
 */
package com.telvorio.rjxz.xrqs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.ShareSDKManager;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XrqsItemActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the id, phone numbers, face URLs and diffusion URL for this entry; onCreate,
	 * getItemInfo and share fill it in step by step.
	 */
	private BabyObject baby = new BabyObject();
	private ScrollView scrollView;
	private GridView gv;
	private TextView title,name,sex,age,height,lxr,tzms,xjzz,zssj,zsdd;
	private LinearLayout layout_dots;
	private Handler mHandler;
	private ImageLoader loader;
	private ItemGridAdapter itemAdapter;
	private ViewPager vp;
	private ViewPagerAdapter adapter;
	/**
	 * Built only in the detail response; a share started before that response arrives passes
	 * whatever value the field holds at that moment.
	 */
	private String share_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.xrqs_item_activity);
		mHandler = new Handler();
		loader = ImageLoader.getImageLoader(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		vp = (ViewPager) findViewById(R.id.pager);
		gv = (GridView) findViewById(R.id.gridView);
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		ImageView call_iv = (ImageView) findViewById(R.id.call);
		call_iv.setOnClickListener(this);
		ImageView share_qzone = (ImageView) findViewById(R.id.share_qzone);
		share_qzone.setOnClickListener(this);
		ImageView share_sina = (ImageView) findViewById(R.id.share_sina);
		share_sina.setOnClickListener(this);
		ImageView share_qq = (ImageView) findViewById(R.id.share_qq);
		share_qq.setOnClickListener(this);
		ImageView share_weixin = (ImageView) findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(this);
		ImageView share_friend = (ImageView) findViewById(R.id.share_friend);
		share_friend.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		height = (TextView) findViewById(R.id.height);
		lxr = (TextView) findViewById(R.id.lxr);
		tzms = (TextView) findViewById(R.id.tzms);
		xjzz = (TextView) findViewById(R.id.xjzz);
		zssj = (TextView) findViewById(R.id.zssj);
		zsdd = (TextView) findViewById(R.id.zsdd);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		
		// The id stored in baby is used by the share requests; the same extra is passed to
		// getItemInfo for the detail request.
		baby.setBabyinfoID(getIntent().getStringExtra("BabyInfoID"));
		getItemInfo(getIntent().getStringExtra("BabyInfoID"));
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_back:
			finish();
			break;
		case R.id.call:
			// When there are no numbers yet, including while the detail response is still pending,
			// only a message is shown and no dialog opens.
			if(baby.getLxfs().size()==0){
				Util.showMessage(XrqsItemActivity.this, getResources().getString(R.string.msg_no_phone));
				return;
			}
			// A new dialog is built on each tap and reads baby's numbers when it is constructed.
			CallDialog dialog = new CallDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.share_qzone:
		case R.id.share_sina:
		case R.id.share_qq:
		case R.id.share_weixin:
		case R.id.share_friend:
			// All five share buttons go through share, and the clicked view's id selects the
			// target service.
			share(view.getId());
			break;
		}
	}
	
	private void share(final int viewId){
		// A non-blank diffusion URL is reused without a request; otherwise it is fetched first,
		// and the share happens in the response callback.
		if(StringUtil.isNotBlank(baby.getDiffusionURL())){
			switch(viewId){
			case R.id.share_qzone:
				ShareSDKManager.shareToQQZone(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
				break;
			case R.id.share_sina:
				ShareSDKManager.shareToSinaWeibo(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
				break;
			case R.id.share_qq:
				ShareSDKManager.shareToQQ(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
				break;
			case R.id.share_weixin:
				ShareSDKManager.shareToWechat(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
				break;
			case R.id.share_friend:
				ShareSDKManager.shareToWechatMoment(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
				break;
			}
		}else{
			// Both callbacks close the waiting indicator whatever the result code. On any code
			// other than 1 nothing is shared and the URL stays blank, so the next tap fetches it
			// again.
			Util.ShowWaiting(this);
			// The request type depends on RjxzApplication.xzk: when it is blank, the id is POSTed
			// as Value; otherwise xzk and the id form the path of a GET with no body.
			if(StringUtil.isBlank(RjxzApplication.xzk)){
				String url = Constants.URL + "Diffusion";
				NetWork net = new NetWork(this, mHandler, new INetWork() {
					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if(code==1){
							try {
								JSONObject ob = new JSONObject(result);
								// Caching WeiboPicUrl in baby lets later share taps skip the
								// request.
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								switch(viewId){
								case R.id.share_qzone:
									ShareSDKManager.shareToQQZone(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_sina:
									ShareSDKManager.shareToSinaWeibo(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_qq:
									ShareSDKManager.shareToQQ(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_weixin:
									ShareSDKManager.shareToWechat(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_friend:
									ShareSDKManager.shareToWechatMoment(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								}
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
				net.startConnection(obj, url,"POST");
			}else{
				// Example: with xzk "k" and id "42", the URL is Constants.URL followed by
				// Diffusion/k/42.
				String url = Constants.URL + "Diffusion/"+RjxzApplication.xzk+"/"+baby.getBabyinfoID();
				NetWork net = new NetWork(this,mHandler, new INetWork() {
					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if(code==1){
							try {
								JSONObject ob = new JSONObject(result);
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								switch(viewId){
								case R.id.share_qzone:
									ShareSDKManager.shareToQQZone(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_sina:
									ShareSDKManager.shareToSinaWeibo(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_qq:
									ShareSDKManager.shareToQQ(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_weixin:
									ShareSDKManager.shareToWechat(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_friend:
									ShareSDKManager.shareToWechatMoment(XrqsItemActivity.this, baby.getDiffusionURL(), share_message);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				net.startConnection(null, url,"GET");
			}
		}
	}
	
	/**
	 * Bottom-anchored, full-width dialog that lists baby's numbers as centred, tappable 18sp
	 * TextViews, one per number.
	 */
	private class CallDialog extends Dialog implements View.OnClickListener{
		
		public CallDialog(Context context) {
			super(context, R.style.shareDialog);
			setContentView(R.layout.call_dialog);
			LinearLayout layout_call = (LinearLayout) findViewById(R.id.layout_call);
			for(String ele : baby.getLxfs()){
				TextView tv = new TextView(context);
				tv.setText(ele);
				tv.setTextSize(18);
				tv.setPadding(20, 20, 20, 20);
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(this);
				layout_call.addView(tv);
			}
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.shareDialogAnimation);
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			// Dismissed before dialling; the number is read back from the tapped row's text and
			// sent as a tel: URI with ACTION_CALL, which places the call directly instead of
			// opening the dialer.
			dismiss();
			String number = ((TextView)v).getText().toString();//电话号码
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			startActivity(intent);
		}
	}
	
	/**
	 * Requests the detail for id together with XZK, then fills every view from the response in the
	 * callback; no waiting indicator is shown for this request.
	 */
	private void getItemInfo(String id){
		String url = Constants.URL + "BabyDetail";
		NetWork net = new NetWork(XrqsItemActivity.this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				try {
					// Only code 1 updates the screen; a JSONException from any missing key stops
					// the update partway and leaves the later fields unset.
					if(code==1){
						JSONObject object = new JSONObject(result);
						title.setText(object.getString("BabyName"));
						sex.setText(object.getString("Sex"));
						age.setText(object.getString("Age"));
						height.setText(object.getString("Height"));
						lxr.setText(getString(R.string.show_lxr, object.getString("Contacts")));
						tzms.setText(object.getString("Describe"));
						xjzz.setText(getString(R.string.show_xjzz, object.getString("Address")));
						zssj.setText(getString(R.string.show_zssj, object.getString("LostTime")));
						zsdd.setText(getString(R.string.show_zsdd, object.getString("LostAddress")));
						share_message = getString(R.string.share_message, object.getString("BabyName"),object.getString("Sex"),object.getString("LostTime"),object.getString("LostAddress"));
						// Numbers and face URLs are passed to baby one entry at a time, in the
						// order the response gives them.
						JSONArray lxfss = object.getJSONArray("TelNumList");
						for(int j = 0;j<lxfss.length();j++){
							JSONObject ob = lxfss.getJSONObject(j);
							baby.setLxfs(ob.getString("TelNum"));
						}
						JSONArray faces = object.getJSONArray("FacePicUrlList");
						for(int i = 0;i<faces.length();i++){
							JSONObject temp = faces.getJSONObject(i);
							baby.setBabyface(temp.getString("PicUrl"));
						}
						itemAdapter = new ItemGridAdapter(XrqsItemActivity.this, baby.getBabyface());
						gv.setAdapter(itemAdapter);
						// rows of three pictures, 320px each
						int count;
						// This rounds the row count up. For example, 7 pictures give 7/3+1 = 3
						// rows and a height of 960px, 6 give 2 rows and 640px, and none give a
						// height of 0.
						if(baby.getBabyface().size()%3==0)
							count = baby.getBabyface().size()/3;
						else
							count = baby.getBabyface().size()/3+1;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, count*320);
						gv.setLayoutParams(params);
			    		
			    		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// Every thumbnail opens the same ShowOriPicActivity with the entry
								// id under PeopleID; the tapped position is not passed.
								Intent show = new Intent(XrqsItemActivity.this, ShowOriPicActivity.class);
								show.putExtra("PeopleID", getIntent().getStringExtra("BabyInfoID"));
								startActivity(show);
							}
						});
						
						// One ImageView per original picture is created and loaded through loader,
						// and the whole list becomes the pager's pages.
						List<ImageView> views = new ArrayList<ImageView>();
						JSONArray oripics = object.getJSONArray("OriPicUrlList");
						for(int i = 0;i<oripics.length();i++){
							JSONObject temp = oripics.getJSONObject(i);
							ImageView iv = new ImageView(XrqsItemActivity.this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							views.add(iv);
						}
						adapter = new ViewPagerAdapter(views);
						vp.setAdapter(adapter);
						
						// One dot is added per page, all with the same circle drawable; nothing
						// here marks the current page.
						for(int i = 0;i<views.size();i++){
				    		ImageView v = new ImageView(XrqsItemActivity.this);
				    		v.setScaleType(ImageView.ScaleType.FIT_XY);
				    		v.setBackgroundResource(R.drawable.circle);
				    		layout_dots.addView(v);
				    	}
						
						name.setText(object.getString("BabyName"));
						scrollView.smoothScrollTo(0, 5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("BabyInfoID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url,"POST");
	}
}
