/*
 * Shows one lost-baby record, picked by the "BabyInfoID" intent extra, and offers the actions that
 * go with it. onCreate binds the views and calls getItemInfo, whose network callback fills the
 * text fields, the phone list, the face grid and the photo pager, and sets share_message and
 * ispublic. onClick routes taps to share() or to inner dialogs and a popup menu; confirming one of
 * those calls deleteBaby, findBaby or ispublic, each a single NetWork request. The baby object,
 * ispublic and share_message are the shared state that the callbacks write and the dialogs and
 * share() read. Returning from EditBabyActivity with RESULT_OK under REFRESH reloads the details.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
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
import com.telvorio.rjxz.xrqs.BabyObject;
import com.telvorio.rjxz.xrqs.ItemGridAdapter;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindBabyActivity extends Activity implements OnClickListener {
	/**
	 * Request code for the edit screen; onActivityResult reloads the details only when it sees
	 * this code together with RESULT_OK.
	 */
	private static final int REFRESH = 0;
	private ScrollView scroll;
	private Handler mHandler;
	/**
	 * Text passed to every share call; it stays null until a successful getItemInfo response sets
	 * it, so a share before then passes a null message.
	 */
	private String share_message;
	
	private TextView title;
	private TextView name;
	private TextView sex;
	private TextView age;
	private TextView height;//身高
	private TextView lxr;//联系人
	private TextView tzms;//体征描述
	private TextView xjzz;//现居住址
	private TextView zssj;//走失时间
	private TextView zsdd;//走失地点
	
	private TextView bj_tv;
	private TextView gk_tv;
	private TextView ks_tv;
	private TextView zh_tv;
	
	private ViewPager vp;
	private LinearLayout layout_dots;
	private LinearLayout layout_detail;
	private ItemGridAdapter itemAdapter;
	private GridView gv;
	
	private ImageLoader loader;
	private ViewPagerAdapter adapter;
	/**
	 * Shared model: getItemInfo fills its phone and face lists, share() caches the diffusion URL
	 * in it, and CallDialog reads its phone list.
	 */
	private BabyObject baby = new BabyObject();
	private ImageView red;
	/**
	 * Local copy of the server's public flag, set from "IsPublic" on each detail load and flipped
	 * by ispublic() only on a success code; it picks the share-or-delete branch and the
	 * PublicNoDialog wording.
	 */
	private Boolean ispublic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.find_baby_activity);
		// The same Handler is passed to every NetWork this activity creates.
		mHandler = new Handler();
		loader = ImageLoader.getImageLoader(this);
		
		red = (ImageView) findViewById(R.id.red);
		scroll = (ScrollView) findViewById(R.id.content_scroll);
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
		
		bj_tv = (TextView) findViewById(R.id.bjbbxx);
		gk_tv = (TextView) findViewById(R.id.ispublic);
		ks_tv = (TextView) findViewById(R.id.share);
		zh_tv = (TextView) findViewById(R.id.findback);
		bj_tv.setOnClickListener(this);
		gk_tv.setOnClickListener(this);
		ks_tv.setOnClickListener(this);
		zh_tv.setOnClickListener(this);
		
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		
		layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
		layout_detail.setOnClickListener(this);
		
		Button view_btn = (Button) findViewById(R.id.view_btn);
		view_btn.setOnClickListener(this);
		
		// The ID goes onto baby so share() and the view button can read it, while delete,
		// find-back, public and edit read the intent extra again.
		baby.setBabyinfoID(getIntent().getStringExtra("BabyInfoID"));
		// Starts the asynchronous detail load; until its callback runs, the views keep what the
		// layout gives them.
		getItemInfo(getIntent().getStringExtra("BabyInfoID"));
	}


	@Override
	public void onClick(View view) {
		// The five share icons on the main layout use the same IDs as those in ShareDialog's
		// layout, so both paths end in share().
		switch (view.getId()) {
		case R.id.layout_back:
			this.finish();
			break;
		// The popup opens under the detail button; its offsets are given in dip and converted
		// inside DetailMenu.showAsDropDown.
		case R.id.layout_detail:
			DetailMenu menu = new DetailMenu(this);
		    menu.showAsDropDown(layout_detail, 10, 0);
			break;
		// Started for a result so onActivityResult can reload the details after an edit.
		case R.id.bjbbxx:
			Intent bjbbxx = new Intent(this,EditBabyActivity.class);
			bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			this.startActivityForResult(bjbbxx, REFRESH);
			break;
			
		case R.id.call:
			// With no stored numbers, CallDialog would have no rows, so a message is shown and
			// nothing else happens.
			if(baby.getLxfs().size() == 0){
				Util.showMessage(this, getResources().getString(R.string.msg_no_phone));
				return;
			}
			CallDialog dialog = new CallDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		
		case R.id.view_btn://查看
			Intent wyyssc = new Intent(this,WyscyszsActivity.class);
			wyyssc.putExtra("BabyInfoID", baby.getBabyinfoID());
			startActivity(wyyssc);
			break;
		case R.id.ispublic:
			PublicNoDialog pd = new PublicNoDialog(this);
			pd.setCanceledOnTouchOutside(true);
			pd.show();
			break;
		// One button serves two roles depending on ispublic: a public record opens the share
		// sheet, otherwise the delete confirmation opens, matching the show_share or delete label
		// set in ispublic() and getItemInfo.
		case R.id.share:
			
			if(ispublic){
				ShareDialog s = new ShareDialog(this);
				s.setCanceledOnTouchOutside(true);
				s.show();
			} else {
				DeleteDialog delete = new DeleteDialog(this);
				delete.setCanceledOnTouchOutside(true);
				delete.show();
			}
			
			break;
			
		case R.id.findback:
			FindBackDialog find = new FindBackDialog(this);
			find.setCanceledOnTouchOutside(true);
			find.show();
			
			break;
		// The five cases fall through to one call that passes on which icon was tapped.
		case R.id.share_qzone:
		case R.id.share_sina:
		case R.id.share_qq:
		case R.id.share_weixin:
		case R.id.share_friend:
			share(view.getId());
			break;
		}
	}

	/**
	 * Shares the diffusion URL to the platform chosen by viewId. With a URL already cached on baby
	 * it shares at once; otherwise it fetches the URL, caches it and shares in the callback using
	 * the same switch. Example: the first tap on share_qq shows the waiting indicator, sends the
	 * request, and on code 1 stores "WeiboPicUrl" and calls shareToQQ; later taps take the direct
	 * branch with no request.
	 */
	private void share(final int viewId){
		if(StringUtil.isNotBlank(baby.getDiffusionURL())){
			
			switch (viewId) {
			case R.id.share_qzone:
				ShareSDKManager.shareToQQZone(this, baby.getDiffusionURL(), share_message);
				break;
			case R.id.share_sina:
				ShareSDKManager.shareToSinaWeibo(this, baby.getDiffusionURL(), share_message);
				break;

			case R.id.share_qq:
				ShareSDKManager.shareToQQ(this, baby.getDiffusionURL(), share_message);
				break;

			case R.id.share_weixin:
				ShareSDKManager.shareToWechat(this, baby.getDiffusionURL(), share_message);
				break;

			case R.id.share_friend:
				ShareSDKManager.shareToWechatMoment(this, baby.getDiffusionURL(), share_message);
				break;
			}

		} else {
			Util.ShowWaiting(this);
			// A blank xzk selects an anonymous POST to "Diffusion" with the ID in the body;
			// otherwise a GET puts xzk and the ID in the path.
			if(StringUtil.isBlank(RjxzApplication.xzk)){//未登录时
				String url = Constants.URL + "Diffusion";
				
				NetWork net = new NetWork(this, mHandler, new INetWork() {
					
					@Override
					public void getResult(int code, String result) {
						// Closed before the code check, so the indicator also goes away when the
						// code is not 1; in that case nothing is shared and no message appears.
						Util.CloseWaiting();
						if (code == 1) {
							try {
								
								JSONObject ob = new JSONObject(result);
								
								// If "WeiboPicUrl" is missing, getString throws, the catch logs it
								// and no share happens; the URL stays unset, so the next tap
								// requests again.
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								switch (viewId) {
								case R.id.share_qzone:
									ShareSDKManager.shareToQQZone(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_sina:
									ShareSDKManager.shareToSinaWeibo(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_qq:
									ShareSDKManager.shareToQQ(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_weixin:
									ShareSDKManager.shareToWechat(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_friend:
									ShareSDKManager.shareToWechatMoment(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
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
					// The body carries only the baby ID under "Value".
					obj.put("Value", baby.getBabyinfoID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				net.startConnection(obj, url, "POST");
			} else {//登录时
				String url = Constants.URL + "Diffusion/"+RjxzApplication.xzk+"/"+baby.getBabyinfoID();
				
				NetWork net = new NetWork(this, mHandler, new INetWork() {
					
					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if (code == 1) {
							try {
								
								JSONObject ob = new JSONObject(result);
								
								// Same caching as the anonymous branch, so either request fills
								// the URL for every later share.
								baby.setDiffusionURL(ob.getString("WeiboPicUrl"));
								
								switch (viewId) {
								case R.id.share_qzone:
									ShareSDKManager.shareToQQZone(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;
								case R.id.share_sina:
									ShareSDKManager.shareToSinaWeibo(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_qq:
									ShareSDKManager.shareToQQ(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_weixin:
									ShareSDKManager.shareToWechat(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;

								case R.id.share_friend:
									ShareSDKManager.shareToWechatMoment(FindBabyActivity.this, baby.getDiffusionURL(), share_message);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
						
				// A GET sends no body; both identifiers are already in the URL.
				net.startConnection(null, url, "GET");
			}
		}
	}
	
	/**
	 * Bottom sheet holding the same five share icons; a tap dismisses it and calls share() with
	 * the icon's ID.
	 */
	private class ShareDialog extends Dialog implements OnClickListener{

		public ShareDialog(Context context) {
			super(context, R.style.shareDialog);
			setContentView(R.layout.share_line_dialog);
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
			
			// Pinned to the bottom, full width, content height, with the shareDialogAnimation
			// style for its enter and exit.
			Window window = getWindow();
			
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.shareDialogAnimation);
			 
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			
			this.dismiss();
			
			share(v.getId());
		}
		
		
	}
	
	/**
	 * Adds one centered, clickable TextView for each stored number, in list order. A tap dismisses
	 * the dialog and starts ACTION_CALL with "tel:" plus that row's text. Example: numbers ["123",
	 * "456"] give two rows, and tapping the second dials tel:456. ACTION_CALL places the call
	 * directly and needs the CALL_PHONE permission.
	 */
	private class CallDialog extends Dialog implements OnClickListener{

		public CallDialog(Context context) {
			super(context, R.style.shareDialog);
			setContentView(R.layout.call_dialog);
			
			LinearLayout layout_call = (LinearLayout) findViewById(R.id.layout_call);
			
			for(String ele:baby.getLxfs()){
				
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
			 
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onClick(View v) {
			
			this.dismiss();
			// The row's own text is the number, so no index or lookup is needed.
			String number = ((TextView)v).getText().toString();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
			startActivity(intent);
			
		}
		
		
	}
	
	/**
	 * Dropdown with edit, delete and found entries; each tap dismisses the popup before it acts.
	 */
	private class DetailMenu extends PopupWindow implements
	PopupWindow.OnDismissListener, OnClickListener {
		private Context mContext;

		public DetailMenu(Context context) {
			mContext = context;

			View mRoot = (View) LayoutInflater.from(mContext).inflate(
					R.layout.detail_menu, null);
			this.setContentView(mRoot);
			TextView bjbbxx = (TextView) mRoot.findViewById(R.id.bjbbxx);
			bjbbxx.setOnClickListener(this);
			
			TextView scbb = (TextView) mRoot.findViewById(R.id.scbb);
			scbb.setOnClickListener(this);
			
			// The zsba view from the layout gets its label replaced with R.string.yzh, and its ID
			// still routes to FindBackDialog.
			TextView yzh = (TextView) mRoot.findViewById(R.id.zsba);
			yzh.setText(getString(R.string.yzh));
			yzh.setOnClickListener(this);

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);

			// Being focusable and having a background drawable is what lets a PopupWindow close on
			// an outside touch or the back key.
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0x0000);
			this.setBackgroundDrawable(dw);
			this.update();

			this.setOnDismissListener(this);
		}

		@Override
		public void onClick(View view) {
			this.dismiss();
			
			switch (view.getId()) {
			case R.id.bjbbxx:
				Intent bjbbxx = new Intent(FindBabyActivity.this,EditBabyActivity.class);
				bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				startActivityForResult(bjbbxx, REFRESH);
				break;
			case R.id.scbb:
				this.onDismiss();
				DeleteDialog delete = new DeleteDialog(mContext);
				delete.setCanceledOnTouchOutside(true);
				delete.show();
				break;
			case R.id.zsba:
				FindBackDialog find = new FindBackDialog(mContext);
				find.setCanceledOnTouchOutside(true);
				find.show();
				break;
			}
		}
		
		/**
		 * Both offsets go through Util.dip2px before PopupWindow positions the menu, so callers
		 * pass dip values such as the 10 and 0 in onClick.
		 */
		@Override
		public void showAsDropDown(View anchor, int xoff, int yoff) {
			
			int left = Util.dip2px(mContext, xoff);
			int top = Util.dip2px(mContext, yoff);
			super.showAsDropDown(anchor,left,top);
		}
		
		@Override
		public void onDismiss() {

		}
	}
	
	/**
	 * The content view is set in onCreate, so the fields exist only once show() has run; OK
	 * dismisses and calls deleteBaby, cancel only dismisses.
	 */
	private class DeleteDialog extends Dialog implements OnClickListener {

		private TextView dlg_ok;
		private TextView dlg_cancel;

		public DeleteDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm);
			confirm.setText(getString(R.string.delete_confirm));
			
			dlg_ok = (TextView) findViewById(R.id.ok);
			dlg_cancel = (TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Views are compared by identity with the stored buttons; taps on any other view do
			// nothing.
			if (v == dlg_cancel) {
				this.dismiss();
			} else if (v == dlg_ok) {
				this.dismiss();
				deleteBaby();
			}
		}
	}
	
	/**
	 * Uses the same generic dialog layout with the findback_confirm text; OK dismisses and calls
	 * findBaby.
	 */
	private class FindBackDialog extends Dialog implements OnClickListener {

		private TextView dlg_ok;
		private TextView dlg_cancel;

		public FindBackDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm);
			confirm.setText(getString(R.string.findback_confirm));
			
			dlg_ok = (TextView) findViewById(R.id.ok);
			dlg_cancel = (TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == dlg_cancel) {
				this.dismiss();
			} else if (v == dlg_ok) {
				this.dismiss();
				findBaby();
			}
		}
	}
	
	/**
	 * The wording is chosen when the dialog is created: nopublic_confirm if the record is public
	 * now, yespublic_confirm otherwise; OK calls ispublic(), which asks for the opposite state.
	 */
	private class PublicNoDialog extends Dialog implements OnClickListener {

		private TextView dlg_ok;
		private TextView dlg_cancel;

		public PublicNoDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm);
			if(ispublic){
				confirm.setText(getString(R.string.nopublic_confirm));
			}else{
				confirm.setText(getString(R.string.yespublic_confirm));
			}
		
			dlg_ok = (TextView) findViewById(R.id.ok);
			dlg_cancel = (TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == dlg_cancel) {
				this.dismiss();
			} else if (v == dlg_ok) {
				this.dismiss();
				ispublic();
			}
		}
	}
	
	/**
	 * 删除宝宝信息
	 */
	private void deleteBaby(){
		// Sends DELETE to Baby/xzk/ID. On code 1 it copies "PermitForSL" from the response into
		// the app user and closes the screen; finish() sits outside the try, so it still runs when
		// parsing fails. Any other code leaves the screen open without a message.
		String url = Constants.URL + "Baby/" + RjxzApplication.xzk + "/"+getIntent().getStringExtra("BabyInfoID");
		new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					try {

						JSONObject object = new JSONObject(result);
						RjxzApplication.mUser.setPermitForSL(object.getBoolean("PermitForSL"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					FindBabyActivity.this.finish();
				}
			}
		}).startConnection(null, url, "DELETE");
	}
	/**
	 * 是否公开
	 */
	private void ispublic(){
		// POSTs to Lost/xzk/ID with Value 0 when the record is public now and 1 when it is not,
		// which is the requested new state. Example: ispublic false sends 1; on code 1 the flag
		// becomes true, gk_tv shows public_no and ks_tv shows show_share.
		String url = Constants.URL + "Lost/" + RjxzApplication.xzk + "/"+getIntent().getStringExtra("BabyInfoID");
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					// The response body is not read; the flag is simply toggled, and the labels
					// follow from it.
					ispublic = !ispublic;
					if(!ispublic){
						gk_tv.setText(getString(R.string.public_yes));
						ks_tv.setText(getString(R.string.delete));
					}else{
						gk_tv.setText(getString(R.string.public_no));
						ks_tv.setText(getString(R.string.show_share));
					}
				}
			}
		});
		
		JSONObject obj = new JSONObject();
		
		try {
			if(ispublic){
				obj.put("Value", 0);
			}else{
				obj.put("Value", 1);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	/**
	 * 找到宝宝信息
	 */
	private void findBaby(){
		// GETs BabyDetail/xzk/ID, then, as in deleteBaby, copies "PermitForSL" on code 1 and
		// closes the screen even if parsing failed.
		String url = Constants.URL + "BabyDetail/" + RjxzApplication.xzk + "/"+getIntent().getStringExtra("BabyInfoID");
		new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					try {
						
						JSONObject object = new JSONObject(result);
						RjxzApplication.mUser.setPermitForSL(object.getBoolean("PermitForSL"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					FindBabyActivity.this.finish();
				}
			}
		}).startConnection(null, url, "GET");
	}
	
	/**
	 * 获取宝宝详细信息
	 */
	private void getItemInfo(String id){
		
		// POSTs XZK and BabyInfoID to BabyDetail and fills the whole screen in the callback. Any
		// missing key throws JSONException, which skips every later step in the try, so fields set
		// before it keep their new values and the rest keep the old ones.
		String url = Constants.URL + "BabyDetail";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					try {
						
						JSONObject object = new JSONObject(result);
						ispublic = object.getBoolean("IsPublic");
						// Only the not-public labels are set here; for a public record the two
						// labels stay as they are.
						if(!ispublic){//如果未公开
							gk_tv.setText(getString(R.string.public_yes));
							ks_tv.setText(getString(R.string.delete));
						}
						title.setText(object.getString("BabyName"));
						name.setText(object.getString("BabyName"));
						sex.setText(object.getString("Sex"));
						age.setText(object.getString("Age"));
						height.setText(object.getString("Height"));
						lxr.setText(getString(R.string.show_lxr, object.getString("Contacts")));
						tzms.setText(getString(R.string.show_tzms, object.getString("Describe")));
						xjzz.setText(getString(R.string.show_xjzz, object.getString("Address")));
						zssj.setText(getString(R.string.show_zssj, object.getString("LostTime")));
						zsdd.setText(getString(R.string.show_zsdd, object.getString("LostAddress")));
						
						// The share text combines name, sex, lost time and lost place from this
						// response.
						share_message= getString(R.string.share_message, object.getString("BabyName"), object.getString("Sex"), object.getString("LostTime"), object.getString("LostAddress"));
						
						JSONArray lxfss = object.getJSONArray("TelNumList");//联系方式
						// A fresh list is set before the per-entry setLxfs(String) calls, so each
						// load starts from an empty list instead of the previous one.
						baby.setLxfs(new ArrayList<String>());
						for(int i=0;i<lxfss.length();i++){
							baby.setLxfs(lxfss.getJSONObject(i).getString("TelNum"));
						}
						
						
						JSONArray faces = object.getJSONArray("FacePicUrlList");//面部照片
						// Same fresh-list pattern for the face pictures, so a reload after editing
						// replaces the grid contents.
						baby.setBabyface(new ArrayList<String>());
						for(int i=0;i<faces.length();i++){
							JSONObject temp = faces.getJSONObject(i);
							baby.setBabyface(temp.getString("PicUrl"));
						}
						itemAdapter = new ItemGridAdapter(FindBabyActivity.this, baby.getBabyface());
						
						gv.setAdapter(itemAdapter);
						
						// The row count is size / 3 rounded up. Example: 4 faces give 4 % 3 = 1,
						// so 4 / 3 + 1 = 2 rows; 6 faces give exactly 2; 0 faces give 0.
						int count;
						if(baby.getBabyface().size()%3 == 0){
							count = baby.getBabyface().size()/3;
						}else{
							count = baby.getBabyface().size()/3 + 1;
						}
						
						// The grid height is fixed at the row count times 320 pixels, so 2 rows
						// give 640 and no faces give height 0.
						LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, count*320);
						gv.setLayoutParams(params);
						
						// Every item opens ShowOriPicActivity with the same "PeopleID" extra; the
						// tapped position is not passed.
						gv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent show = new Intent(FindBabyActivity.this,ShowOriPicActivity.class);
								show.putExtra("PeopleID",getIntent().getStringExtra("BabyInfoID"));
								startActivity(show);
								
							}
						});
						
						// Builds one center-cropped ImageView per original picture, loaded through
						// the shared loader, as the pager's pages.
						List<ImageView> views = new ArrayList<ImageView>();
						JSONArray oripics = object.getJSONArray("OriPicUrlList");
						
						for(int i=0;i<oripics.length();i++){
							
							JSONObject temp = oripics.getJSONObject(i);
							ImageView iv = new ImageView(FindBabyActivity.this);
							iv.setScaleType(ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							views.add(iv);
						}
						
						adapter = new ViewPagerAdapter(views);
						vp.setAdapter(adapter);
						// Old dots are removed before new ones are added, so a reload does not
						// double them; there is one circle per pager page.
						layout_dots.removeAllViews();
						for(int i=0;i<views.size();i++){
							ImageView v = new ImageView(FindBabyActivity.this);
							v.setScaleType(ScaleType.FIT_XY);
							v.setBackgroundResource(R.drawable.circle);
							layout_dots.addView(v);
						}
						
						// The indicator is only ever made visible here and never hidden, so once
						// shown it stays for the life of the screen.
						if(object.getBoolean("ExistNoReadSLForBaby")){
							red.setVisibility(View.VISIBLE);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every code-1 response, even when parsing threw, and scrolls the
					// content to y = 5.
					scroll.smoothScrollTo(0, 5);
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
		
		net.startConnection(obj, url, "POST");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from the edit screen reloads; a cancel or any other request
		// code leaves the screen unchanged.
		if(resultCode == RESULT_OK && requestCode == REFRESH){
			
			getItemInfo(getIntent().getStringExtra("BabyInfoID"));
		}
	}
	
	
}
