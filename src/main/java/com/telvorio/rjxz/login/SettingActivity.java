/*
 * Edits the current user held in RjxzApplication.mUser: nickname, address and up to three contact
 * numbers. save POSTs these, with location coordinates, to Constants.URL + "Member/" + xzk. mUser
 * is updated from the boxes only after the server answers with code 1. The phone, password and
 * address boxes open editor activities for result, and onActivityResult writes the returned values
 * back. The exit dialog clears xzk, turns auto-login off and calls the application's exit.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * lxfs0 to lxfs2 hold up to three contact numbers in list order. The other four hold name,
	 * phone, password and address.
	 */
	private EditText name_ed, sjhm_ed, xgmm_ed, xjzz_ed, lxfs0, lxfs1, lxfs2;

	/**
	 * onActivityResult uses these request codes to decide which box receives the returned extra.
	 */
	private static final int XJZZ_REQUEST = 0;
	private static final int SJHM_REQUEST = 1;
	private static final int MM_REQUEST = 2;

	/**
	 * Kept so the inner ExitDialog can reach this activity's SharedPreferences.
	 */
	private Context mContext;
	private Handler mHandler;
	/**
	 * Created in initView; save reads its coordinates and onDestroy releases it, so both rely on
	 * initView having run.
	 */
	private BaiduLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_activity);
		mHandler = new Handler();
		mContext = this;
		initView();
	}

	private void initView() {
		LinearLayout close_iv = (LinearLayout) findViewById(R.id.layout_back);
		close_iv.setOnClickListener(this);

		TextView exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		TextView save = (TextView) findViewById(R.id.save_tv);
		save.setOnClickListener(this);

		name_ed = (EditText) findViewById(R.id.name);
		name_ed.setText(RjxzApplication.mUser.getNickName());

		sjhm_ed = (EditText) findViewById(R.id.sjhm);
		sjhm_ed.setText(RjxzApplication.mUser.getPhoneNum());
		sjhm_ed.setOnClickListener(this);

		xgmm_ed = (EditText) findViewById(R.id.xgmm);
		xgmm_ed.setOnClickListener(this);

		xjzz_ed = (EditText) findViewById(R.id.xjzz);
		xjzz_ed.setText(RjxzApplication.mUser.getAddress());
		xjzz_ed.setOnClickListener(this);

		lxfs0 = (EditText) findViewById(R.id.lxfs_more);
		lxfs1 = (EditText) findViewById(R.id.lxfs_more1);
		lxfs2 = (EditText) findViewById(R.id.lxfs_more2);
		// Fills the boxes from the front of the stored list. A 2-entry list fills lxfs0 and lxfs1
		// and leaves lxfs2 empty. An empty list, or one longer than 3, fills none.
		List<String> lxfs_list = RjxzApplication.mUser.getTelNum();
		if (lxfs_list.size() == 3) {
			lxfs2.setText(lxfs_list.get(2));
			lxfs1.setText(lxfs_list.get(1));
			lxfs0.setText(lxfs_list.get(0));
		} else if (lxfs_list.size() == 2) {
			lxfs1.setText(lxfs_list.get(1));
			lxfs0.setText(lxfs_list.get(0));
		} else if (lxfs_list.size() == 1) {
			lxfs0.setText(lxfs_list.get(0));
		}

		location = new BaiduLocation(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			save();
			break;
		// The phone, password and address boxes each open an editor whose result comes back
		// through onActivityResult under the matching request code.
		case R.id.sjhm:
			Intent sjhm = new Intent(this, XgsjhActivity.class);
			startActivityForResult(sjhm, SJHM_REQUEST);
			break;
		case R.id.xgmm:
			Intent xgmm = new Intent(this, XgmmActivity.class);
			startActivityForResult(xgmm, MM_REQUEST);
			break;
		case R.id.xjzz:
			startActivityForResult(new Intent(this, XjzzActivity.class), XJZZ_REQUEST);
			break;
		case R.id.exit:
			ExitDialog dialog = new ExitDialog(this);
			dialog.show();
			break;
		}
	}

	/**
	 * 保存信息
	 */
	private void save() {
		// Stops without any message or request when the name, address or first contact box is
		// blank.
		if (StringUtil.isBlank(name_ed.getText().toString())) {
			return;
		}
		if (StringUtil.isBlank(xjzz_ed.getText().toString())) {
			return;
		}
		if (StringUtil.isBlank(lxfs0.getText().toString())) {
			return;
		}
		// The URL embeds the current RjxzApplication.xzk value.
		final String url = Constants.URL + "Member/" + RjxzApplication.xzk;
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				// The values come from the boxes when the reply arrives, not from the values that
				// were sent. The number list is cleared and refilled with the non-blank boxes in
				// order, so a blank lxfs1 with a filled lxfs2 gives a 2-entry list. Other codes
				// change nothing and show nothing.
				if (code == 1) {
					RjxzApplication.mUser.setNickName(name_ed.getText().toString());
					RjxzApplication.mUser.setAddress(xjzz_ed.getText().toString());
					RjxzApplication.mUser.getTelNum().clear();
					if (StringUtil.isNotBlank(lxfs0.getText().toString())) {
						RjxzApplication.mUser.addTel(lxfs0.getText().toString());
					}
					if (StringUtil.isNotBlank(lxfs1.getText().toString())) {
						RjxzApplication.mUser.addTel(lxfs1.getText().toString());
					}
					if (StringUtil.isNotBlank(lxfs2.getText().toString())) {
						RjxzApplication.mUser.addTel(lxfs2.getText().toString());
					}
					Util.showMessage(SettingActivity.this,
							getString(R.string.show_setting_success));
				}
			}
		});

		JSONObject obj = new JSONObject();
		try {
			obj.put("NickName", name_ed.getText().toString());
			// A coordinate equal to 0 is sent as an empty string; otherwise the number itself is
			// sent.
			obj.put("GPSX", location.getGPSX() == 0 ? "" : location.getGPSX());
			obj.put("GPSY", location.getGPSY() == 0 ? "" : location.getGPSY());
			obj.put("Address", xjzz_ed.getText().toString());

			// Joins the non-blank boxes with commas by adding a trailing comma to each and cutting
			// the last one. Boxes "a", blank and "c" give "a,c"; all blank gives "".
			StringBuffer sb = new StringBuffer();
			if (StringUtil.isNotBlank(lxfs0.getText().toString())) {
				sb.append(lxfs0.getText().toString() + ",");
			}
			if (StringUtil.isNotBlank(lxfs1.getText().toString())) {
				sb.append(lxfs1.getText().toString() + ",");
			}
			if (StringUtil.isNotBlank(lxfs2.getText().toString())) {
				sb.append(lxfs2.getText().toString() + ",");
			}
			if (sb.length() > 0) {
				obj.put("TelNum", sb.substring(0, sb.length() - 1).toString());
			} else {
				obj.put("TelNum", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 开始联网获取数据
		net.startConnection(obj, url, "POST");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data changes anything, so a cancelled editor leaves the
		// boxes and mUser as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == XJZZ_REQUEST && (data != null)) {
				xjzz_ed.setText(data.getStringExtra("Address"));
				RjxzApplication.mUser.setAddress(data.getStringExtra("Address"));
			} else if (requestCode == SJHM_REQUEST && (data != null)) {
				sjhm_ed.setText(data.getStringExtra("Sjhm"));
				RjxzApplication.mUser.setPhoneNum(data.getStringExtra("Sjhm"));
			} else if (requestCode == MM_REQUEST && (data != null)) {
				// The returned password only goes into the box; mUser is not updated.
				xgmm_ed.setText(data.getStringExtra("mm"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location helper after the superclass teardown.
		location.onDestroy();
	}

	/**
	 * Logout confirmation. OK clears the login state and calls the application's exit; Cancel only
	 * dismisses.
	 */
	private class ExitDialog extends Dialog implements View.OnClickListener {
		private TextView dlg_ok, dlg_cancel;

		public ExitDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			dlg_ok = (TextView) findViewById(R.id.ok);
			dlg_cancel = (TextView) findViewById(R.id.no);
			dlg_ok.setOnClickListener(this);
			dlg_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The buttons are told apart by identity against the views found in onCreate, which
			// runs when the dialog is first shown.
			if (v == dlg_cancel) {
				dismiss();
			} else if (v == dlg_ok) {
				// xzk is cleared, and isautologin is set false in the Constants.USER preferences
				// and committed synchronously before exit() is called.
				RjxzApplication.xzk = "";
				SharedPreferences sp = mContext.getSharedPreferences(
						Constants.USER, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean("isautologin", false);
				ed.commit();
				RjxzApplication.getInstance().exit();
				dismiss();
			}
		}
	}

}
