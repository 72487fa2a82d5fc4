/*
 * Shows the details of one suspected-lost record, identified by the SusLostID intent extra.
 * getItemInfo posts that ID and fills in the description, the found address, a grid of face
 * pictures, a pager of original pictures with one dot per page, and a map marker. The bottom
 * action depends on the ispush extra: it either reports the record as excluded, or links it to one
 * of the user's lost children through lostBaby and maybeMybaby. A response code of 1 is treated as
 * success and closes the activity. The waiting dialog opened by excluded or lostBaby is closed by
 * whichever callback ends that chain.
 */
package com.telvorio.rjxz.yssc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YsscItemActivity extends Activity {
	private LinearLayout layout_dots;
	private ViewPager vp;
	private ViewPagerAdapter adapter;
	private ItemGridAdapter itemAdapter;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageLoader loader;
	private Handler mHandler;
	private GridView gv;
	/**
	 * Created once per activity; getItemInfo appends every face URL from the response to it before
	 * building the grid adapter.
	 */
	private SuspectedLostObject lostObject = new SuspectedLostObject();
	private ScrollView scrollView;
	private TextView tzms;
	private TextView fxdd;
	/**
	 * Record ID taken from the launching intent; it is sent as "SuspectedLostID" or "Value" in
	 * each request.
	 */
	private String SusLostID;
	/**
	 * Chooses both the label and the handler of the "maybe" button: true reports an exclusion,
	 * false starts matching against the user's own children.
	 */
	private Boolean ispush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.yssc_item_activity);
		mHandler = new Handler();
		mMapView = (MapView) findViewById(R.id.ysbmapView);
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
		LinearLayout call = (LinearLayout) findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// ACTION_CALL dials Constants.RJXZTEL directly rather than opening the dialer, so
				// the platform requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Constants.RJXZTEL));
				startActivity(intent);
			}
		});
		LinearLayout maybe = (LinearLayout) findViewById(R.id.maybe);
		maybe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (ispush) {
					excluded();
				} else {
					lostBaby();
				}
			}
		});
		// Alpha runs from 0 to 255, so 100 leaves the contact bar background at about 39% opacity.
		findViewById(R.id.contact_us).getBackground().setAlpha(100);
		SusLostID = getIntent().getStringExtra("SusLostID");
		// Read before the label is chosen below; the click handler reads the same field later.
		ispush = getIntent().getBooleanExtra("ispush", false);
		TextView maybetxt = (TextView) findViewById(R.id.maybetxt);
		if (ispush) {
			maybetxt.setText(getString(R.string.maybe_no));
		} else {
			maybetxt.setText(getString(R.string.maybe_mybaby));
		}
		getItemInfo(getIntent().getStringExtra("SusLostID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen whatever the request code; the only request started
		// here is ChooseBabyActivity with code 1.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	private void excluded() {
		Util.ShowWaiting(YsscItemActivity.this);
		// Each endpoint here is Constants.URL plus a path, with RjxzApplication.xzk appended as a
		// path segment where present.
		String url = Constants.URL + "Excluded/" + RjxzApplication.xzk;
		NetWork net = new NetWork(YsscItemActivity.this, mHandler,
				new INetWork() {

					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if (code == 1) {
							finish();
						}
					}
				});
		JSONObject obj = new JSONObject();
		try {
			// An exclusion carries no child ID: the body is an empty BabyInfoID, the record ID and
			// Excluded set to true.
			obj.put("BabyInfoID", "");
			obj.put("SuspectedLostID", SusLostID);
			obj.put("Excluded", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");

	}

	private void lostBaby() {
		Util.ShowWaiting(YsscItemActivity.this);
		String url = Constants.URL + "Lost/" + RjxzApplication.xzk;
		NetWork net = new NetWork(YsscItemActivity.this, mHandler,
				new INetWork() {

					@Override
					public void getResult(int code, String result) {
						// Any code other than 1 only closes the waiting dialog, with no message.
						if (code == 1) {
							JSONArray babys;
							try {
								babys = new JSONObject(result)
										.getJSONArray("BabyInfoList");
								// The user's lost-child list picks the next step. Zero children
								// shows a message, one child links it at once, and two or more
								// open a chooser.
								if (babys.length() == 0) {
									Util.CloseWaiting();
									Util.showMessage(YsscItemActivity.this,
											"您未录入走失的宝宝");
								} else if (babys.length() == 1) {
									JSONObject baby = babys.getJSONObject(0);
									// The waiting dialog is deliberately left open here;
									// maybeMybaby's callback closes it.
									maybeMybaby(baby.getString("BabyInfoID"));
								} else {
									Util.CloseWaiting();
									Intent intent = new Intent(
											YsscItemActivity.this,
											ChooseBabyActivity.class);
									intent.putExtra("SusLostID", SusLostID);
									// The whole response string is passed to the chooser together
									// with the record ID, and the result returns through
									// onActivityResult.
									intent.putExtra("BabyData", result);
									startActivityForResult(intent, 1);
								}

							} catch (JSONException e) {
								Util.CloseWaiting();
								e.printStackTrace();
							}
						} else {
							Util.CloseWaiting();
						}
					}
				});
		net.startConnection(null, url, "GET");
	}

	/**
	 * Links this record to the given child by posting {"Value": SusLostID} to a URL that ends in
	 * the child ID, then finishes on code 1.
	 */
	private void maybeMybaby(String BabyInfoID) {
		String url = Constants.URL + "SusLostList/" + RjxzApplication.xzk + "/"
				+ BabyInfoID;
		NetWork net = new NetWork(YsscItemActivity.this, mHandler,
				new INetWork() {

					@Override
					public void getResult(int code, String result) {
						Util.CloseWaiting();
						if (code == 1) {
							finish();
						}
					}
				});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", SusLostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	/**
	 * The parameter shadows the field of the same name; onCreate passes the same intent extra.
	 */
	private void getItemInfo(String SusLostID) {
		String url = Constants.URL + "SusLostDetail";
		NetWork net = new NetWork(YsscItemActivity.this, mHandler,
				new INetWork() {

					@Override
					public void getResult(int code, String result) {
						try {
							if (code == 1) {
								// The response must contain Describe, FindAddress, TelNum,
								// FacePicUrlList, OriPicUrlList, FindGPSX and FindGPSY. A missing
								// key throws JSONException, leaving the views that follow it
								// unfilled.
								JSONObject object = new JSONObject(result);
								tzms.setText(object.getString("Describe"));
								fxdd.setText(getString(R.string.show_zsdd,object.getString("FindAddress")));
								lostObject
										.setTelNum(object.getString("TelNum"));
								JSONArray faces = object
										.getJSONArray("FacePicUrlList");
								for (int i = 0; i < faces.length(); i++) {
									JSONObject temp = faces.getJSONObject(i);
									lostObject
											.setFacePicUrlList(temp
													.getString("PicUrl"));
								}
								itemAdapter = new ItemGridAdapter(
										YsscItemActivity.this,
										lostObject.getFacePicUrlList());
								gv.setAdapter(itemAdapter);
								// three pictures per grid row
								int count = 0;
								// Ceiling division for rows of three, for example 7 pictures gives
								// 7 % 3 = 1, so 7 / 3 + 1 = 3 rows. No pictures gives 0 rows and a
								// zero-height grid.
								if (lostObject.getFacePicUrlList().size() % 3 == 0) {
									count = lostObject.getFacePicUrlList()
											.size() / 3;
								} else {
									count = lostObject.getFacePicUrlList()
											.size() / 3 + 1;
								}
								// The grid gets a fixed height of 320 pixels per row, so the
								// example of 3 rows gives 960, and all rows show inside the outer
								// ScrollView.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										count * 320);
								gv.setLayoutParams(params);
								// Tapping any cell opens ShowOriPicActivity for the whole record,
								// with the record ID passed as PeopleID and yszs set to true. The
								// tapped position is not passed.
								gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent show = new Intent(
												YsscItemActivity.this,
												ShowOriPicActivity.class);
										show.putExtra(
												"PeopleID",
												YsscItemActivity.this
														.getIntent()
														.getStringExtra(
																"SusLostID"));
										show.putExtra(
												"yszs",
												true);
										startActivity(show);
									}
								});
								List<ImageView> views = new ArrayList<ImageView>();
								JSONArray oripics = object
										.getJSONArray("OriPicUrlList");
								// Builds one center-cropped ImageView per original picture; the
								// image loader fills each one from its PicUrl.
								for (int i = 0; i < oripics.length(); i++) {
									JSONObject temp = oripics.getJSONObject(i);
									ImageView iv = new ImageView(
											YsscItemActivity.this);
									iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
									loader.loaderImage(iv,
											temp.getString("PicUrl"));
									views.add(iv);
								}
								adapter = new ViewPagerAdapter(views);
								vp.setAdapter(adapter);
								// Adds one circle dot per pager page, in the same order as the
								// pages.
								for (int i = 0; i < views.size(); i++) {
									ImageView v = new ImageView(
											YsscItemActivity.this);
									v.setScaleType(ImageView.ScaleType.FIT_XY);
									v.setBackgroundResource(R.drawable.circle);
									layout_dots.addView(v);
								}
								// FindGPSY is used as latitude and FindGPSX as longitude. A
								// non-numeric string makes Double.valueOf throw
								// NumberFormatException, which skips the marker and the scroll.
								LatLng point = new LatLng(
										Double.valueOf(object
												.getString("FindGPSY")), Double
												.valueOf(object
														.getString("FindGPSX")));
								loadPoint(point);
								// Scrolls near the top once the content has been filled in.
								scrollView.smoothScrollTo(0, 5);
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", SusLostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	/**
	 * Adds a draggable marker at zIndex 9 at the given point and animates the camera to center
	 * there at zoom 18. Nothing happens if the map is null.
	 */
	private void loadPoint(LatLng pData) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_point);
		OverlayOptions option = new MarkerOptions().position(pData).icon(bitmap)
				.zIndex(9).draggable(true);
		if (mBaiduMap != null) {
			mBaiduMap.addOverlay(option);
			MapStatus mMapStatus = new MapStatus.Builder().target(pData)
					.zoom(18).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}
	}

	@Override
	protected void onPause() {
		// The Baidu MapView must get the activity's pause, resume and destroy calls forwarded to
		// it. These three overrides do that before calling the superclass.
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
