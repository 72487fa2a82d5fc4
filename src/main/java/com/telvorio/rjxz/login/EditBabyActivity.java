/*
 * Loads one baby record from the server, shows it for editing, and posts the changed record back.
 * The record ID arrives as the intent extra BabyInfoID. getBabyInfo fills the fields and puts the
 * stored photos at the front of layout_baby_photo. Photos picked through FbSpDialog come back in
 * onActivityResult, are appended to list, and are shown as face crops after the stored ones.
 * picsize and list together decide whether any photo exists, and the static PERSONID is
 * overwritten both by the server reply and by each picked photo.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.telvorio.rjxz.fb.FbSpDialog;
import com.telvorio.rjxz.fb.PicObject;
import com.telvorio.rjxz.fb.SexDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 编辑宝宝信息
 *
 */

public class EditBabyActivity extends Activity implements OnClickListener {
	/** 删除照片 */
	public static final int REQUESTCODE = 1;
	/** 上传图片 */
	public static final int REQUEST_PHOTO_VIPEBB = 50;
	/** 获取地址 */
	private static final int MAP_REQUEST = 0;
	/** 图片 */
	private List<PicObject> list = new ArrayList<PicObject>();
	/**
	 * Created in onCreate before initView, since initView already starts a request that is given
	 * this handler.
	 */
	private Handler mHandler;
	private EditText baby_name;
	private LinearLayout layout_baby_photo;
	private EditText baby_sex;
	private EditText baby_height;
	private EditText year;
	private EditText month;
	private EditText day;
	private EditText describe;
	/** 地址 */
	private EditText xjzz;
	/** 返回数据库存人员ID */
	public static String PERSONID = "";
	/**
	 * Formats only the four-digit year, used once in onCreate to fill yearnum.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	/**
	 * Upper bound for the year field, taken from the current date when the screen is created.
	 */
	private int yearnum;
	/**
	 * Coordinates returned by the map screen; they stay 0.0 until a map result arrives and are
	 * sent as GPSX and GPSY.
	 */
	private double GPSX;
	private double GPSY;
	private ImageLoader imageLoader;
	/**
	 * Number of stored server photos at the front of layout_baby_photo; getBabyInfo removes
	 * exactly this many before re-adding, and putBaby counts them as existing photos.
	 */
	private int picsize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.addbaby_activity);
		mHandler = new Handler();
		yearnum = Integer.valueOf(sdf.format(new Date()));
		imageLoader = ImageLoader.getImageLoader(this);
		initView();

	}

	private void initView() {

		ImageView add_photo = (ImageView) this.findViewById(R.id.add_photo);
		add_photo.setOnClickListener(this);
		TextView ok = (TextView) this.findViewById(R.id.save_tv);
		ok.setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(getString(R.string.bjbbxx));

		layout_baby_photo = (LinearLayout) this.findViewById(R.id.layout_baby_photo);
		baby_sex = (EditText) this.findViewById(R.id.baby_sex);
		baby_sex.setOnClickListener(this);
		baby_name = (EditText) this.findViewById(R.id.baby_name);
		baby_height = (EditText) this.findViewById(R.id.baby_height);
		year = (EditText) this.findViewById(R.id.year);
		month = (EditText) this.findViewById(R.id.month);
		day = (EditText) this.findViewById(R.id.day);
		baby_height.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(baby_height.getText().toString())) {
						// Runs when the field loses focus: a value of 30 or less, or above 200, is
						// wiped, so 30 and 201 are cleared but 31 and 200 stay.
						if (30 >= Integer.valueOf((baby_height.getText().toString())) || Integer.valueOf(baby_height.getText().toString()) > 200) {
							baby_height.setText("");
						}
					}
				}
			}
		});
		year.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(year.getText().toString())) {
						// Accepts 1915 up to the current year inclusive; 1914 is cleared.
						if (1915 > Integer.valueOf(year.getText().toString()) || Integer.valueOf(year.getText().toString()) > yearnum) {
							year.setText("");
						}
					}
				}
			}
		});
		month.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(month.getText().toString())) {
						// Only 1 to 12 is kept.
						if (1 > Integer.valueOf(month.getText().toString()) || Integer.valueOf(month.getText().toString()) > 12) {
							month.setText("");
						}
					}
				}

			}
		});
		day.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(day.getText().toString())) {
						// Only 1 to 31 is kept, whatever the month, so 31 with month 2 still
						// passes.
						if (1 > Integer.valueOf(day.getText().toString()) || Integer.valueOf(day.getText().toString()) > 31) {
							day.setText("");
						}
					}
				}

			}
		});
		describe = (EditText) this.findViewById(R.id.describe);

		xjzz = (EditText) this.findViewById(R.id.xjzz);

		LinearLayout layout_back = (LinearLayout) this.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		LinearLayout layout_map = (LinearLayout) this.findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);
		// Started last so every field the callback writes to is already bound.
		getBabyInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:// 保存上传数据
			putBaby();

			break;
		case R.id.add_photo:// 添加照片
			// Picked photos come back through onActivityResult with this request code.
			FbSpDialog dialog = new FbSpDialog(this, REQUEST_PHOTO_VIPEBB);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.baby_sex:// 性别
			SexDialog sex = new SexDialog(this, baby_sex);
			sex.show();
			sex.setCanceledOnTouchOutside(true);
			break;
		case R.id.layout_map:// 获得地址
			Intent map = new Intent(this, BaseMap.class);
			// The result fills xjzz and the coordinates in onActivityResult.
			startActivityForResult(map, MAP_REQUEST);
			break;
		}

	}

	/**
	 * Checks the form in a fixed order and shows only the first failing message; the request is
	 * sent only when every check passes, and the three birth date parts share one message.
	 */
	private void putBaby() {
		// At least one photo is needed, either a stored server photo or a newly picked one.
		if (picsize == 0 && list.size() == 0) {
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
		} else if (StringUtil.isBlank(describe.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_tzms));
		} else {
			String url = Constants.URL + "Baby/" + RjxzApplication.xzk;

			NetWork net = new NetWork(this, mHandler, new INetWork() {

				@Override
				public void getResult(int result, String message) {
					// Any result other than 1 leaves the screen open.
					if (result == 1) {
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			JSONObject obj = new JSONObject();
			try {
				obj.put("BabyID", this.getIntent().getStringExtra("BabyInfoID"));
				obj.put("Name", baby_name.getText().toString());
				// Sex is 1 only when the text equals the boy string, otherwise 0, matching the
				// decoding in getBabyInfo.
				int sex = StringUtil.equals(getString(R.string.boy), baby_sex.getText().toString()) ? 1 : 0;
				obj.put("Sex", sex);
				obj.put("Height", Integer.valueOf(baby_height.getText().toString()));
				// Parts are joined as typed without zero padding, so month 3 and day 7 are sent as
				// 3 and 7 rather than 03 and 07.
				String bir = year.getText().toString() + "-" + month.getText().toString() + "-" + day.getText().toString();
				obj.put("BirthDay", bir);
				obj.put("Describe", describe.getText().toString());
				obj.put("GPSX", GPSX);
				obj.put("GPSY", GPSY);
				obj.put("Address", xjzz.getText().toString());
				StringBuffer str_oripicid = new StringBuffer();
				// Picture IDs are joined with a comma after each, then the last character is cut:
				// IDs 12 and 15 build "12,15," which becomes "12,15".
				if (list.size() > 0) {
					for (PicObject ele : list) {
						str_oripicid.append(ele.getPicId() + ",");
					}
					obj.put("NewPhotoIDList", str_oripicid.substring(0, str_oripicid.length() - 1).toString());
					// Only the first picked picture's person-ID list is sent.
					obj.put("AllPersonIDListInNewPic", list.get(0).getAllPersonIDListInPic());
				} else {
					obj.put("NewPhotoIDList", "");
					obj.put("AllPersonIDListInNewPic", "");
				}
				// Sends whichever value last set PERSONID: the loaded record or the last picked
				// picture.
				obj.put("PersonID", PERSONID);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Posts to the same Baby/xzk path used for loading but without the record ID in the
			// URL; the ID travels as BabyID.
			net.startConnection(obj, url, "POST");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PHOTO_VIPEBB:
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<PicObject> faces = (List<PicObject>) data.getSerializableExtra("picList");
					// Each picked picture is kept for upload and also sets PERSONID, so the last
					// one wins.
					for (PicObject picture : faces) {
						list.add(picture);
						PERSONID = picture.getPersonID();

						// The face coordinates below are cut from this bitmap, scaled with 600 as
						// the argument, so they must match its scale.
						Bitmap curBitmap = Util.getScaledBitmap(picture.getLocalUrl(), 600);

						for (HashMap<String, String> ele : picture.getFaceList()) {
							if (ele.containsKey("ischoose") && StringUtil.equals("1", ele.get("ischoose"))) {
								// Only faces flagged ischoose 1 are shown; each is a square of
								// side Length from (x, y), so x 100, y 40, Length 120 covers
								// columns 100 to 219 and rows 40 to 159.
								Bitmap bitmap = Bitmap.createBitmap(curBitmap, Integer.valueOf(ele.get("x")), Integer.valueOf(ele.get("y")),
										Integer.valueOf(ele.get("Length")), Integer.valueOf(ele.get("Length")));
								ImageView imageView = new ImageView(this);
								imageView.setImageBitmap(bitmap);
								LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size),
										getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size));
								imageView.setScaleType(ScaleType.FIT_XY);
								imageView.setPadding(1, 1, 1, 1);
								// Appended after the existing views, so new crops follow the
								// stored photos.
								layout_baby_photo.addView(imageView, params);
							}
						}

					}
				}
				break;
			case MAP_REQUEST:
				// Address and coordinates are taken as returned; a missing double reads as 0.0.
				xjzz.setText(data.getStringExtra("Address"));
				GPSX = data.getDoubleExtra("GPSX", 0.0);
				GPSY = data.getDoubleExtra("GPSY", 0.0);
				break;
			case REQUESTCODE:
				// After a successful return from the delete screen the record is reloaded, so the
				// stored photos are rebuilt.
				getBabyInfo();
				break;
			}
		}

	}

	/**
	 * Fetches the record by ID with GET and fills the form; a parse error stops the filling at
	 * that point and is only printed.
	 */
	private void getBabyInfo() {
		String url = Constants.URL + "Baby/" + RjxzApplication.xzk + "/" + this.getIntent().getStringExtra("BabyInfoID");

		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int result, String message) {
				try {
					if (result == 1) {
						JSONObject object = new JSONObject(message);
						PERSONID = object.getString("PersonID");
						baby_name.setText(object.getString("BabyName"));
						String sex = "";
						if (object.getInt("Sex") == 1) {
							sex = getString(R.string.boy);
						} else {
							sex = getString(R.string.girl);
						}
						baby_sex.setText(sex);
						baby_height.setText(object.getString("Height"));

						describe.setText(object.getString("Describe"));
						JSONArray array = object.getJSONArray("FacePicUrlList");
						// On the first load picsize is 0 and nothing is removed; with 3 stored and
						// 2 new views, a reload drops the first 3 and keeps the 2 new ones.
						layout_baby_photo.removeViews(0, picsize);// 只换已存的照片，新加的照片留在其后
						// Updated only after the removal, so the next reload removes the right
						// count.
						picsize = array.length();
						for (int i = 0; i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							ImageView imageView = new ImageView(EditBabyActivity.this);
							imageView.setTag(o.getString("PicUrl"));
							imageLoader.loaderImage(imageView, o.getString("PicUrl"));
							LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size),
									getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size));
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setPadding(1, 1, 1, 1);
							imageView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// 打开删除照片页面
									Intent delete = new Intent(EditBabyActivity.this, DeletePicActivity.class);
									delete.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
									// REQUESTCODE makes onActivityResult reload the record on
									// return.
									startActivityForResult(delete, REQUESTCODE);

								}
							});

							// Inserted at index i so stored photos keep server order ahead of
							// newly picked crops.
							layout_baby_photo.addView(imageView, i, params);
						}
						// Filled last, so a missing key in an earlier field leaves the date fields
						// untouched.
						JSONObject bir = object.getJSONObject("BirthDay");
						year.setText(bir.getString("Year"));
						month.setText(bir.getString("Month"));
						day.setText(bir.getString("Day"));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		net.startConnection(null, url, "GET");
	}

}
