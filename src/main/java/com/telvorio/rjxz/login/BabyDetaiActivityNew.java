/*
 * Shows the details of one baby, fetched from the server by the ID in the "BabyInfoID" intent
 * extra, and offers edit, delete and a third action that opens BabyZsbaActivity. onCreate binds
 * the views and calls getItemInfo, whose network callback fills the text fields, a grid of face
 * pictures, a pager of original pictures and its dot row. The same three actions can be reached
 * from buttons on the page and from the DetailMenu popup, and both paths re-read the intent extra
 * as the baby key. Edit is started for a result so that returning with RESULT_OK reloads the
 * details. Delete first asks through DeleteDialog, then deleteBaby sends the request and closes
 * the screen.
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

public class BabyDetaiActivityNew extends Activity implements View.OnClickListener {
	private ViewPager vp;
	private ViewPagerAdapter adapter;
	private LinearLayout layout_dots;
	/**
	 * Filled again by each successful load with the phone numbers and face picture URLs from the
	 * response.
	 */
	private BabyObject baby = new BabyObject();
	private TextView name, sex, age, height;
	private TextView tzms, xjzz;
	private GridView gv;
	private ItemGridAdapter itemAdapter;
	private Boolean ispublic;
	private LinearLayout layout_detail;
	private Handler mHandler;
	private ImageLoader loader;
	/**
	 * Request code for the edit screen, checked in onActivityResult to decide whether to reload.
	 */
	private static final int REFRESH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.baby_detail_activity_new);

		// Created on the UI thread and handed to every NetWork object this screen builds.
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

		TextView bjbbxx, scbb, zsba;
		bjbbxx = (TextView) findViewById(R.id.bjbbxx);
		bjbbxx.setOnClickListener(this);
		scbb = (TextView) findViewById(R.id.scbb);
		scbb.setOnClickListener(this);
		zsba = (TextView) findViewById(R.id.zsba);
		zsba.setOnClickListener(this);

		// The initial load; the same extra is used again later by every action and by the reload
		// after editing.
		getItemInfo(getIntent().getStringExtra("BabyInfoID"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_detail:
			DetailMenu menu = new DetailMenu(BabyDetaiActivityNew.this);
			// The offsets pass through DetailMenu's showAsDropDown override, which converts them
			// with Util.dip2px before showing the popup.
			menu.showAsDropDown(layout_detail, 10, 0);
			break;
		case R.id.bjbbxx:
			Intent bjbbxx = new Intent(BabyDetaiActivityNew.this,
					EditBabyActivity.class);
			bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			// Started for a result so that a RESULT_OK return from editing triggers
			// onActivityResult to fetch the details again.
			startActivityForResult(bjbbxx, REFRESH);
			break;
		case R.id.zsba:
			Intent zsba = new Intent(BabyDetaiActivityNew.this,
					BabyZsbaActivity.class);
			zsba.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			startActivity(zsba);
			// After opening BabyZsbaActivity from the page button, this screen is closed; the
			// popup menu's path leaves it open.
			finish();
			break;

		case R.id.scbb:
			DeleteDialog delete = new DeleteDialog(
					BabyDetaiActivityNew.this);
			delete.setCanceledOnTouchOutside(true);
			delete.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation dialog for deletion; only the OK view leads to deleteBaby, and any other click
	 * is ignored.
	 */
	private class DeleteDialog extends Dialog implements View.OnClickListener {
		private TextView dlg_ok;
		private TextView dlg_cancel;

		public DeleteDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm);
			confirm.setText(getString(R.string.delete_confirm));
			dlg_ok = (TextView) findViewById(R.id.ok);
			dlg_cancel = (TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == dlg_cancel) {
				dismiss();
			} else if (v == dlg_ok) {
				// The dialog is dismissed before the request is sent, so it is gone whatever the
				// server answers.
				dismiss();
				deleteBaby();
			}
		}
	}

	/**
	 * Posts the baby ID and the application's xzk value to the BabyDetail endpoint and rebuilds
	 * the whole detail view from the JSON reply. It is called from onCreate and again after a
	 * successful edit, so each step must be safe to repeat.
	 */
	private void getItemInfo(String id) {
		String url = Constants.URL + "BabyDetail";
		NetWork net = new NetWork(BabyDetaiActivityNew.this, mHandler,
				new INetWork() {
					@Override
					public void getResult(int resultCode, String result) {
						JSONObject results;
						try {
							// Only result code 1 updates the screen; any other code leaves the
							// current contents unchanged. A JSONException part way through leaves
							// the fields set so far in place.
							if (resultCode == 1) {
								results = new JSONObject(result);
								name.setText(results.getString("BabyName"));
								sex.setText(results.getString("Sex"));
								age.setText(results.getString("Age"));
								height.setText(results.getString("Height"));
								tzms.setText(getString(R.string.show_tzms,
										results.getString("Describe")));
								xjzz.setText(getString(R.string.show_xjzz,
										results.getString("Address")));
								JSONArray lxfss = results
										.getJSONArray("TelNumList");
								// Each TelNumList entry's TelNum is passed to setLxfs, so the call
								// runs once per entry; with an empty array it never runs.
								for (int i = 0; i < lxfss.length(); i++) {
									baby.setLxfs(lxfss.getJSONObject(i)
											.getString("TelNum"));
								}
								// A new list is given to the baby object before the face URLs are
								// read, and the grid adapter is then built from getBabyface().
								baby.setBabyface(new ArrayList<String>());
								JSONArray faces = results
										.getJSONArray("FacePicUrlList");
								for (int i = 0; i < faces.length(); i++) {
									JSONObject temp = faces.getJSONObject(i);
									baby.setBabyface(temp.getString("PicUrl"));
								}
								itemAdapter = new ItemGridAdapter(
										BabyDetaiActivityNew.this,
										baby.getBabyface());
								gv.setAdapter(itemAdapter);
								// Any grid cell opens the same picture screen: the position is not
								// used, and the baby ID is sent under the key "PeopleID".
								gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent show = new Intent(
												BabyDetaiActivityNew.this,
												ShowOriPicActivity.class);
										show.putExtra(
												"PeopleID",
												getIntent()
														.getStringExtra(
																"BabyInfoID"));
										startActivity(show);
									}
								});

								// One ImageView per OriPicUrlList entry, center-cropped and given
								// its URL through the shared image loader; this list backs the
								// pager.
								List<ImageView> views = new ArrayList<ImageView>();
								JSONArray oripics = results
										.getJSONArray("OriPicUrlList");
								for (int i = 0; i < oripics.length(); i++) {
									JSONObject temp = oripics.getJSONObject(i);
									ImageView iv = new ImageView(
											BabyDetaiActivityNew.this);
									iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
									loader.loaderImage(iv,
											temp.getString("PicUrl"));
									views.add(iv);
								}
								adapter = new ViewPagerAdapter(views);
								vp.setAdapter(adapter);
								// The old dots are cleared first; without this, a reload after
								// editing would add a second row, for example six dots for three
								// pictures.
								layout_dots.removeAllViews();
								// Exactly one dot per pager page is added here; nothing in this
								// class changes a dot when the page changes.
								for (int i = 0; i < views.size(); i++) {
									ImageView v = new ImageView(
											BabyDetaiActivityNew.this);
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
		// Request body, e.g. {"XZK": xzk, "BabyInfoID": "42"}. If the extra is missing, org.json's
		// put with a null value leaves the BabyInfoID key out.
		JSONObject obj = new JSONObject();
		try {
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("BabyInfoID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	/**
	 * Sends a DELETE with no body to a path built from the xzk value and the baby ID, e.g. xzk "k"
	 * and ID "42" give Constants.URL + "Baby/k/42".
	 */
	private void deleteBaby() {
		String url = Constants.URL + "Baby/" + RjxzApplication.xzk
				+ "/" + getIntent().getStringExtra("BabyInfoID");
		NetWork net = new NetWork(BabyDetaiActivityNew.this, mHandler,
				new INetWork() {
					@Override
					public void getResult(int resultCode, String result) {
						if (resultCode == 1) {
							try {
								JSONObject object = new JSONObject(result);
								RjxzApplication.mUser.setPermitForSL(object
										.getBoolean("PermitForSL"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// finish() comes after the try/catch, so with result code 1 the screen
							// closes even if PermitForSL could not be read; with any other code it
							// stays open.
							finish();
						}
					}
				});
		net.startConnection(null, url, "DELETE");
	}

	/**
	 * 编辑宝宝信息返回后的回调函数<br/>
	 * 结果为 RESULT_OK 时重新加载详情
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REFRESH) {
			// 重新刷新一次界面
			getItemInfo(getIntent().getStringExtra("BabyInfoID"));
		}
	}

	/**
	 * Drop-down menu with the same three actions as the page buttons; every click dismisses it
	 * before acting.
	 */
	private class DetailMenu extends PopupWindow implements
			PopupWindow.OnDismissListener, View.OnClickListener {

		private Context mContext;

		public DetailMenu(Context context) {
			this.mContext = context;
			// 设置布局文件
			View mRoot = LayoutInflater.from(mContext).inflate(
					R.layout.detail_menu, null);
			this.setContentView(mRoot);
			TextView bjbbxx, scbb, zsba;
			bjbbxx = (TextView) mRoot.findViewById(R.id.bjbbxx);
			bjbbxx.setOnClickListener(this);
			scbb = (TextView) mRoot.findViewById(R.id.scbb);
			scbb.setOnClickListener(this);
			zsba = (TextView) mRoot.findViewById(R.id.zsba);
			zsba.setOnClickListener(this);
			// Full width and content height, shown under the detail button by onClick.
			this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			// A fully transparent background, set together with setFocusable, lets a touch outside
			// the popup or the back key close it.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			this.setBackgroundDrawable(dw);
			this.update();
			this.setOnDismissListener(this);
		}

		@Override
		public void onClick(View v) {
			// The popup is closed before any action starts, so it is not left over the next screen
			// or over the delete dialog.
			dismiss();
			switch (v.getId()) {
			case R.id.bjbbxx:
				Intent bjbbxx = new Intent(BabyDetaiActivityNew.this,
						EditBabyActivity.class);
				bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				startActivityForResult(bjbbxx, REFRESH);
				break;
			case R.id.zsba:
				Intent zsba = new Intent(BabyDetaiActivityNew.this,
						BabyZsbaActivity.class);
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
			// The offsets arrive in the unit Util.dip2px takes and are converted before reaching
			// PopupWindow, so the caller's 10 is not used as raw pixels.
			xoff = Util.dip2px(mContext, xoff);
			yoff = Util.dip2px(mContext, yoff);
			super.showAsDropDown(anchor, xoff, yoff);
		}

		@Override
		public void onDismiss() {
		}
	}
}
