/*
 * Collects a missing-baby report for non-VIP users and submits it. Photos come from FbSpDialog and
 * return as a picList under REQUEST_PHOTO_XRNOVIP. Sex is chosen through SexDialog, and the
 * location comes back from BaseMap under MAP_REQUEST. The next button runs validate and then
 * putBaby, which sends the form as JSON with PUT to LookForBaby. On result code 1 it opens
 * FbZsxxNoVipActivity with the returned BabyInfoID and closes this form. list, PERSONID and
 * GPSX/GPSY are filled by onActivityResult and read back by putBaby.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布寻人 非VIP
 * 
 */
public class FbXrNoVipActivity extends Activity implements OnClickListener {
	/**
	 * Given to FbSpDialog and matched in onActivityResult to receive the chosen pictures.
	 */
	public static final int REQUEST_PHOTO_XRNOVIP = 20;
	private static final int MAP_REQUEST = 0;
	private LinearLayout layout_baby_photo;
	private EditText baby_sex, baby_name, baby_height, year, month, day, zsdd;
	/**
	 * Accumulates every PicObject returned by the picker in arrival order; its ids become
	 * PhotoIDList, and validate rejects an empty list.
	 */
	private List<PicObject> list = new ArrayList<PicObject>();
	/**
	 * GPSX and GPSY stay 0.0 until a map result arrives and are sent as they are, even when the
	 * address was typed by hand.
	 */
	private double GPSX;
	private double GPSY;
	/**
	 * Overwritten by each returned picture, so the last picture's PersonID is the one sent; being
	 * static, it outlives this activity instance.
	 */
	public static String PERSONID = "";
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_xr_notvip_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		ImageView add_photo = (ImageView) findViewById(R.id.add_photo);
		add_photo.setOnClickListener(this);

		Button ok = (Button) findViewById(R.id.next_btn);
		ok.setOnClickListener(this);

		zsdd = (EditText) findViewById(R.id.zsdd);

		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);

		layout_baby_photo = (LinearLayout) findViewById(R.id.layout_baby_photo);

		baby_sex = (EditText) findViewById(R.id.baby_sex);
		// The sex field is an EditText, but a click opens SexDialog, which receives the field to
		// fill.
		baby_sex.setOnClickListener(this);
		baby_name = (EditText) findViewById(R.id.baby_name);
		baby_height = (EditText) findViewById(R.id.baby_height);
		year = (EditText) findViewById(R.id.year);
		month = (EditText) findViewById(R.id.month);
		day = (EditText) findViewById(R.id.day);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.add_photo:
			FbSpDialog dialog = new FbSpDialog(this, REQUEST_PHOTO_XRNOVIP);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.baby_sex:
			SexDialog sex = new SexDialog(this, baby_sex);
			sex.show();
			sex.setCanceledOnTouchOutside(true);
			break;
		case R.id.layout_map:
			intent = new Intent(this, BaseMap.class);
			startActivityForResult(intent, MAP_REQUEST);
			break;
		case R.id.next_btn:
			if (validate()) {
				putBaby();
			}
			break;

		}
	}

	/**
	 * 上传宝贝信息
	 */
	private void putBaby() {
		String url = Constants.URL + "LookForBaby";
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				try {
					// Only code 1 moves on; any other code leaves the user on the form with
					// nothing shown.
					if (code == 1) {
						JSONObject object = new JSONObject(result);
						// 跳转
						Intent intent = new Intent(FbXrNoVipActivity.this,
								FbZsxxNoVipActivity.class);
						intent.putExtra("BabyInfoID",
								object.getString("BabyInfoID"));
						startActivity(intent);
						FbXrNoVipActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("Name", baby_name.getText().toString());
			// Sex is sent as 1 when the field equals the boy string and 0 for any other text.
			int sex = 0;
			if (StringUtil.equals(getString(R.string.boy), baby_sex.getText()
					.toString()))
				sex = 1;
			obj.put("Sex", sex);
			obj.put("Height", Integer.valueOf(baby_height.getText().toString()));
			// The three fields are joined with hyphens exactly as typed, with no zero padding, so
			// a month entered as 3 stays 3.
			String bir = year.getText().toString() + "-"
					+ month.getText().toString() + "-"
					+ day.getText().toString();
			obj.put("BirthDay", bir);
			obj.put("GPSX", GPSX);
			obj.put("GPSY", GPSY);
			obj.put("Address", zsdd.getText().toString());
			// Builds a comma-separated id list and cuts the trailing comma. Example: ids 11 and 12
			// give "11,12," and then "11,12". This relies on list being non-empty, which validate
			// guarantees before putBaby runs.
			StringBuffer str_oripicid = new StringBuffer();
			for (PicObject ele : list) {
				str_oripicid.append(ele.getPicId() + ",");
			}
			obj.put("PhotoIDList",
					str_oripicid.substring(0, str_oripicid.length() - 1)
							.toString());
			obj.put("PersonID", PERSONID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "PUT");
	}

	/**
	 * 表单验证
	 */
	private boolean validate() {
		// Checks run in form order and only the first failure is reported; the year, month and day
		// checks share one message.
		boolean valid = false;
		if (list.size() == 0) {
			Util.showMessage(this, getString(R.string.message_qscbbzp));
		} else if (StringUtil.isBlank(baby_name.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_xm));
		} else if (StringUtil.isBlank(baby_sex.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_xb));
		} else if (StringUtil.isBlank(baby_height.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_sg));
		} else if (StringUtil.isBlank(year.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		} else if (StringUtil.isBlank(month.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		} else if (StringUtil.isBlank(day.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		} else if (StringUtil.isBlank(zsdd.getText().toString())) {
			Util.showMessage(this, getString(R.string.message_xqzsdd));
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_PHOTO_XRNOVIP:
				if (null != data) {
					// The picker is expected to return a serialized List<PicObject> under the
					// picList extra.
					@SuppressWarnings("unchecked")
					List<PicObject> faces = (List<PicObject>) data
							.getSerializableExtra("picList");
					Bitmap curBitmap;
					for (PicObject picture : faces) {
						list.add(picture);
						PERSONID = picture.getPersonID();
						// The full local picture is scaled first, and each face's x, y and Length
						// are then applied as a square crop of that scaled bitmap.
						curBitmap = Util.getScaledBitmap(
								picture.getLocalUrl(), 600);
						for (HashMap<String, String> ele : picture.getFaceList()) {
							// Only faces whose ischoose entry equals "1" get a thumbnail, so one
							// picture with two chosen faces adds two thumbnails but a single list
							// entry.
							if (ele.containsKey("ischoose")
									&& StringUtil.equals("1", ele
											.get("ischoose"))) {
								Bitmap bitmap = Bitmap.createBitmap(curBitmap,
										Integer.valueOf(ele.get("x")),
										Integer.valueOf(ele.get("y")),
										Integer.valueOf(ele.get("Length")),
										Integer.valueOf(ele.get("Length")));
								ImageView imageView = new ImageView(this);
								imageView.setImageBitmap(bitmap);
								ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
										getResources()
												.getDimensionPixelSize(
														R.dimen.xrqs_add_photo_size),
										getResources()
												.getDimensionPixelSize(
														R.dimen.xrqs_add_photo_size));
								imageView.setScaleType(ScaleType.FIT_XY);
								imageView.setPadding(1, 1, 1, 1);
								layout_baby_photo.addView(imageView, params);
							}
						}
					}
				}
				break;
			case MAP_REQUEST:
				// The map result supplies the address text and coordinates, and each coordinate
				// defaults to 0 when absent.
				zsdd.setText(data.getStringExtra("Address"));
				GPSX = data.getDoubleExtra("GPSX", 0);
				GPSY = data.getDoubleExtra("GPSY", 0);
				break;
			}
			break;
		}
	}
}
