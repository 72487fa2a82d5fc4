/*
 * Collects a new baby's photos, name, sex, height, birth date, description and map location,
 * checks the fields, and sends them to the server as a PUT. The photo dialog and the map screen
 * return their results through onActivityResult. That method fills list, the thumbnail strip,
 * GPSX/GPSY and the xjzz field, and putBaby later reads all of that state. Numeric fields are
 * cleared when they lose focus with an out-of-range value. On a success result the screen opens
 * AddBabySuccActivity with the returned BabyInfoID and closes itself.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddBabyActivity extends Activity implements View.OnClickListener {
	private double GPSX;
	private double GPSY;
	private Handler mHandler;
	/**
	 * Request codes that onActivityResult switches on; the two values differ so the map result and
	 * the photo result cannot be confused.
	 */
	private static final int MAP_REQUEST=0;
	public static final int REQUEST_PHOTO_VIPABB = 40;
	/**
	 * Pictures picked so far, accumulated across every photo pick; putBaby refuses to submit while
	 * it is empty.
	 */
	private List<PicObject> list = new ArrayList<PicObject>();
	private LinearLayout layout_baby_photo;
	private EditText baby_name,baby_sex,baby_height,year,month,day,describe,xjzz;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	/**
	 * Current year as a number, parsed in onCreate and used as the upper bound for the year field.
	 */
	private int yearnum;
	/**
	 * Static, so it outlives this activity; every picked picture overwrites it with its PersonID,
	 * so the last picture wins, and putBaby sends it as PersonID.
	 */
	public static String PERSONID="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);    
        RjxzApplication.getInstance().addActivity(this);
    	setContentView(R.layout.addbaby_activity);
        mHandler = new Handler();
		yearnum = Integer.valueOf(sdf.format(new Date()));
		initView();
	}
	private void initView() {
		ImageView add_photo = (ImageView) findViewById(R.id.add_photo);
		add_photo.setOnClickListener(this);
		
		TextView save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		
		xjzz = (EditText) findViewById(R.id.xjzz);
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);
		
		layout_baby_photo = (LinearLayout) findViewById(R.id.layout_baby_photo);
		
		baby_sex = (EditText) findViewById(R.id.baby_sex);
		baby_sex.setOnClickListener(this);
		
		baby_name = (EditText) findViewById(R.id.baby_name);
		
		baby_height = (EditText) findViewById(R.id.baby_height);
		
		year = (EditText) findViewById(R.id.year);
		
		month = (EditText) findViewById(R.id.month);
		
		day = (EditText) findViewById(R.id.day);
		baby_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					// Height is kept only if it is from 31 to 200: "30" is cleared, "31" and "200"
					// stay, "201" is cleared; an empty field is left alone.
					if(StringUtil.isNotBlank(baby_height.getText().toString())&&(30>=Integer.valueOf(baby_height.getText().toString())||Integer.valueOf(baby_height.getText().toString())>200)){
						baby_height.setText("");
					}
				}
			}
		});
		year.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					// Keeps years from 1915 up to yearnum inclusive; anything earlier or later
					// than the current year is cleared.
					if(StringUtil.isNotBlank(year.getText().toString())&&((1915>Integer.valueOf(year.getText().toString()))||Integer.valueOf(year.getText().toString())>yearnum)){
						year.setText("");
					}
				}
			}
		});
		
		month.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					// Month must be 1 to 12; "0" or "13" is cleared.
					if(StringUtil.isNotBlank(month.getText().toString())&&(1>Integer.valueOf(month.getText().toString())||Integer.valueOf(month.getText().toString())>12)){
						month.setText("");
					}
				}
			}
		});
		
		day.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					// Day is checked only against 1 to 31, independent of the month entered.
					if(StringUtil.isNotBlank(day.getText().toString())&&(1>Integer.valueOf(day.getText().toString())||Integer.valueOf(day.getText().toString())>31)){
						day.setText("");
					}
				}
			}
		});
		
		describe = (EditText) findViewById(R.id.describe);
		
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			putBaby();
			break;
		case R.id.add_photo:
			// The dialog is given REQUEST_PHOTO_VIPABB, and its pictures come back to
			// onActivityResult under that code.
			FbSpDialog dialog = new FbSpDialog(this, REQUEST_PHOTO_VIPABB);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.baby_sex:
			// SexDialog receives the baby_sex field itself, which the dialog is handed to fill.
			SexDialog sex = new SexDialog(this,baby_sex);
			sex.show();
			sex.setCanceledOnTouchOutside(true);
			break;
		case R.id.layout_map:
			Intent map = new Intent(this,BaseMap.class);
			startActivityForResult(map, MAP_REQUEST);
			break;
		default:
			break;
		}
	}
	private void putBaby() {
		// Checks run in this order and only the first failing one shows a message; the address
		// field is not required.
		if(list.size()==0){
			Util.showMessage(this, getString(R.string.message_qscbbzp));
		}else if(StringUtil.isBlank(baby_name.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_xm));
		}else if(StringUtil.isBlank(baby_sex.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_xb));
		}else if(StringUtil.isBlank(baby_height.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_sg));
		}else if(StringUtil.isBlank(year.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		}else if(StringUtil.isBlank(month.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		}else if(StringUtil.isBlank(day.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_csnyr));
		}else if(StringUtil.isBlank(describe.getText().toString())){
			Util.showMessage(this, getString(R.string.hint_xrqs_tzms));
		}else{
			String url = Constants.URL + "Baby/"+RjxzApplication.xzk;
			NetWork net = new NetWork(AddBabyActivity.this,mHandler,new INetWork() {

				@Override
				public void getResult(int jg, String fhjson) {
					// Only result code 1 is handled; any other code leaves the screen as it is.
					// The new id is read from the response's BabyInfoID.
					if(jg==1){
						JSONObject json;
						try {
							json = new JSONObject(fhjson);
							Intent intent = new Intent(AddBabyActivity.this,AddBabySuccActivity.class);
							intent.putExtra("BabyInfoID", json.getString("BabyInfoID"));
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The body is built after the NetWork object exists, and the request goes out only at
			// startConnection below.
			JSONObject obj = new JSONObject();
			try {
				obj.put("Name", baby_name.getText().toString());
				int sex = 0;
				// Sex is 1 only when the field text equals the boy string resource; any other text
				// sends 0.
				if(StringUtil.equals(getString(R.string.boy), baby_sex.getText().toString())){
					sex = 1;
				}
				obj.put("Sex", sex);
				obj.put("Height", Integer.valueOf(baby_height.getText().toString()));
				// Parts are joined without padding, so month "3" and day "7" give "...-3-7".
				String bir = year.getText().toString()+"-"+month.getText().toString()+"-"+day.getText().toString();
				obj.put("BirthDay", bir);
				obj.put("Describe", describe.getText().toString());
				// If the map screen was never used, both coordinates are still their default 0.
				obj.put("GPSX", GPSX);
				obj.put("GPSY", GPSY);
				obj.put("Address", xjzz.getText().toString());
				// Comma-separated picture ids, the trailing comma is cut off below
				StringBuffer str_oripicid = new StringBuffer();
				for (PicObject ele: list) {
					str_oripicid.append(ele.getPicId()+",");
				}
				// list is non-empty here (checked first), so the buffer ends in a comma: ids a and
				// b build "a,b," and the substring gives "a,b".
				obj.put("PhotoIDList", str_oripicid.substring(0, str_oripicid.length() - 1).toString());
				obj.put("PersonID",PERSONID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens are ignored, so earlier picks and location stay as they were.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case MAP_REQUEST:
				xjzz.setText(data.getStringExtra("Address"));
				// Missing extras fall back to 0 coordinates.
				GPSX = data.getDoubleExtra("GPSX", 0);
				GPSY = data.getDoubleExtra("GPSY", 0);
				break;

			case REQUEST_PHOTO_VIPABB:
				if(data!=null){
					@SuppressWarnings("unchecked")
					List<PicObject> faces = (List<PicObject>) data
							.getSerializableExtra("picList");
					// Pictures are appended, not replaced, and their thumbnails are added to the
					// strip, so repeated picks accumulate.
					for (PicObject picture : faces) {
						list.add(picture);
						PERSONID=picture.getPersonID();
						Bitmap curBitmap = Util.getScaledBitmap(
								picture.getLocalUrl(), 600);
						// Crop every chosen face out of the scaled photo and show it
						for (HashMap<String, String> ele : picture.getFaceList()) {
							// Only faces flagged with ischoose "1" get a thumbnail; other entries
							// in the face list are skipped.
							if (ele.containsKey("ischoose")
									&& StringUtil.equals("1", ele.get("ischoose"))) {
								// Cuts a square of side Length at (x, y) out of the bitmap
								// returned by Util.getScaledBitmap, so the face coordinates must
								// fit inside that bitmap.
								Bitmap bitmap = Bitmap.createBitmap(
										curBitmap,
										Integer.valueOf(ele.get("x")),
										Integer.valueOf(ele.get("y")),
										Integer.valueOf(ele.get("Length")),
										Integer.valueOf(ele.get("Length")));
								ImageView imageView = new ImageView(this);
								imageView.setImageBitmap(bitmap);
								// Each thumbnail gets a fixed square size from the
								// xrqs_add_photo_size dimension.
								ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
										getResources()
												.getDimensionPixelSize(
														R.dimen.xrqs_add_photo_size),
										getResources()
												.getDimensionPixelSize(
														R.dimen.xrqs_add_photo_size));
								imageView
										.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
								imageView.setPadding(1, 1, 1, 1);
								layout_baby_photo.addView(imageView, layoutParams);
							}
						}
					}
				}
				
				break;

			default:
				break;
			}
		}
	}
}
