/*
 * Shows the details of one suspected-lost record, whose ID arrives in the launching Intent as the
 * "SusLostID" extra, and lets the user delete it. onCreate wires the views and calls getItemInfo,
 * which posts the ID. On a successful reply it fills the description and address texts, a grid of
 * face pictures, a swipeable pager of original pictures with one dot each, and a map marker at the
 * find location. The delete button opens DeleteDialog; confirming it calls deleteYssc, which posts
 * the same ID and closes the screen when the server reports success. The MapView is given the
 * activity's pause, resume and destroy events.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.ItemGridAdapter;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.ViewPagerAdapter;
import com.telvorio.rjxz.yssc.SuspectedLostObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYsscItemActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Receives the phone number and, one call per entry, each face picture URL from the detail
	 * reply; the grid adapter reads the URLs back through getFacePicUrlList.
	 */
	private SuspectedLostObject lostObject = new SuspectedLostObject();
	private Handler mHandler;
	private ScrollView scrollView;
	private TextView tzms, fxdd;
	private ImageLoader loader;
	private ViewPager vp;
	private ViewPagerAdapter adapter;
	private GridView gv;
	private ItemGridAdapter itemAdapter;
	/**
	 * Kept for deleteYssc, which runs long after onCreate has read the Intent.
	 */
	private String SuspectedLostID;
	private LinearLayout layout_dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.my_yssc_item_activity);
		mHandler = new Handler();

		mMapView = (MapView) findViewById(R.id.ysbmapView);
		// Scale bar and zoom buttons are hidden on this map.
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		scrollView = (ScrollView) findViewById(R.id.scrollview);
		tzms = (TextView) findViewById(R.id.tzms);
		fxdd = (TextView) findViewById(R.id.fxdd);
		loader = ImageLoader.getImageLoader(this);

		vp = (ViewPager) findViewById(R.id.pager);
		gv = (GridView) findViewById(R.id.gridView);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);

		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
		layout_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DeleteDialog delete = new DeleteDialog(MyYsscItemActivity.this);
				delete.setCanceledOnTouchOutside(true);
				delete.show();
			}
		});
		SuspectedLostID = getIntent().getStringExtra("SusLostID");
		getItemInfo(getIntent().getStringExtra("SusLostID"));
	}

	private void getItemInfo(String susLostID) {
		String url = Constants.URL + "SusLostDetail";
		INetWork inetwork = new INetWork() {

			@Override
			public void getResult(int result_code, String response) {
				try {
					// Any code other than 1 leaves the screen unfilled.
					if (result_code == 1) {
						JSONObject json = new JSONObject(response);
						// Each getString throws JSONException when its key is missing; the catch
						// below then skips every later step, so fields filled before it keep their
						// values.
						tzms.setText(json.getString("Describe"));
						fxdd.setText(getString(R.string.show_zsdd,
								json.getString("FindAddress")));
						lostObject.setTelNum(json.getString("TelNum"));
						JSONArray jsonarray = json
								.getJSONArray("FacePicUrlList");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject temp = jsonarray.getJSONObject(i);
							lostObject.setFacePicUrlList(temp
									.getString("PicUrl"));
						}
						itemAdapter = new ItemGridAdapter(
								MyYsscItemActivity.this,
								lostObject.getFacePicUrlList());
						gv.setAdapter(itemAdapter);
						int size = 0;
						// The grid is given an explicit height of 320 px per row, with three
						// pictures per row rounded up: 7 pictures give 3 rows and a height of 960.
						if (lostObject.getFacePicUrlList().size() % 3 == 0) {
							size = lostObject.getFacePicUrlList().size() / 3;
						} else {
							size = lostObject.getFacePicUrlList().size() / 3 + 1;
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(size) * 320);
						gv.setLayoutParams(params);
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent it = new Intent(MyYsscItemActivity.this,
										ShowOriPicActivity.class);
								// The clicked position is not passed on; the viewer gets the
								// record ID under the PeopleID key plus the yszs flag set to true.
								it.putExtra("PeopleID", getIntent()
										.getStringExtra("SusLostID"));
								it.putExtra("yszs", true);
								startActivity(it);
							}
						});
						// 原图轮播
						List<ImageView> listViews = new ArrayList<ImageView>();
						JSONArray oripicarray = json
								.getJSONArray("OriPicUrlList");
						for (int i = 0; i < oripicarray.length(); i++) {
							JSONObject temp = oripicarray.getJSONObject(i);
							ImageView iv = new ImageView(MyYsscItemActivity.this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							listViews.add(iv);
						}
						adapter = new ViewPagerAdapter(listViews);
						vp.setAdapter(adapter);
						// Adds one dot per pager image, all drawn with the same circle drawable.
						for (int i = 0; i < listViews.size(); i++) {
							ImageView dot = new ImageView(
									MyYsscItemActivity.this);
							dot.setScaleType(ImageView.ScaleType.FIT_XY);
							dot.setBackgroundResource(R.drawable.circle);
							layout_dots.addView(dot);
						}
						// 百度地图
						LatLng point = new LatLng(Double.valueOf(json
								.getString("FindGPSY")), Double.valueOf(json
								.getString("FindGPSX")));
						loadPoint(point);
						// Scrolls near the top once the views above have been filled in.
						scrollView.smoothScrollTo(0, 5);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		};
		NetWork net = new NetWork(this, mHandler, inetwork);
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", susLostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	/**
	 * Confirmation dialog for deletion: both buttons dismiss it, and only the OK button goes on to
	 * call deleteYssc.
	 */
	private class DeleteDialog extends Dialog implements
			android.view.View.OnClickListener {
		private TextView dlg_cancel, dlg_ok;

		public DeleteDialog(Context context) {
			super(context, R.style.Theme_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			TextView confirm = (TextView) findViewById(R.id.confirm);
			confirm.setText(getString(R.string.delete_ys_confirm));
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
				dismiss();
				deleteYssc();
			}

		}

	}

	private void deleteYssc() {
		// The waiting indicator shown here is closed in the callback whatever the result code.
		Util.ShowWaiting(this);
		// Unlike the detail URL, this one ends with RjxzApplication.xzk; the body carries the
		// record ID under Value.
		String url = Constants.URL + "SusLostDetail/"
				+ RjxzApplication.xzk;
		INetWork inetwork = new INetWork() {

			@Override
			public void getResult(int result_code, String response) {
				Util.CloseWaiting();
				if (result_code == 1) {
					// On any other code the screen stays open and this code shows no message.
					finish();
				}
			}
		};
		NetWork net = new NetWork(this, mHandler, inetwork);
		JSONObject json = new JSONObject();
		try {
			json.put("Value", SuspectedLostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(json, url, "POST");
	}

	/**
	 * Adds a draggable marker with z-index 9 at p and animates the map to centre on it at zoom
	 * level 18; nothing happens when the map object is null.
	 */
	private void loadPoint(LatLng p) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_point);
		OverlayOptions option = new MarkerOptions().position(p).icon(bitmap)
				.zIndex(9).draggable(true);
		if (mBaiduMap != null) {
			mBaiduMap.addOverlay(option);
			MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}
	}

	@Override
	protected void onPause() {
		// The MapView receives each lifecycle event before the activity's own handling of it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
