/*
 * Shows the details of one suspected-lost record. On creation it reads SusLostID, BabyInfoID and
 * the "ls" flag from the launching intent, then posts the ID to the SusLostDetail endpoint. The
 * reply fills in the description and address text, a face-picture grid sized to its number of
 * rows, a swipeable pager of original pictures with one dot per picture, and a Baidu map marker at
 * the place the record was found. The "maybe" button posts an Excluded decision for the BabyInfoID
 * and SuspectedLostID pair and closes the screen on success. The activity forwards its pause,
 * resume and destroy calls to the MapView.
 */
package com.telvorio.rjxz.login;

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
import com.telvorio.rjxz.yssc.SuspectedLostObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WyYsscItemActivity extends Activity {
	
	private TextView tzms;
	private TextView fxdd;
	private GridView gv;
	private ItemGridAdapter itemAdapter;
	
	private LinearLayout layout_dots;
	private ViewPagerAdapter adapter;
	private ImageLoader loader;
	private Handler mHandler;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ViewPager vp;
	private ScrollView scrollView;
	/**
	 * Holds the phone number and face picture URLs taken from the detail reply, and the grid
	 * adapter reads its picture list from it.
	 */
	private SuspectedLostObject lostObject = new SuspectedLostObject();
	private String SusLostID,BabyInfoID;
	/**
	 * Read from the "ls" extra and false when absent. When true, the maybe button gets a different
	 * label and the exclusion request sends Excluded false instead of true.
	 */
	private boolean ls = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.wyyssc_item_activity);
		// Every NetWork created here is given this handler.
		mHandler = new Handler();
		
		mMapView = (MapView) findViewById(R.id.ysbmapView);
		// Both map overlays are hidden, so the map can only be zoomed by gestures or by the zoom
		// set in loadPoint.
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
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		LinearLayout call = (LinearLayout) findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// ACTION_CALL places the call straight away instead of opening the dialer, which
				// Android allows only when the app holds the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:012345678900"));
				startActivity(intent);  
			}
		});
		LinearLayout maybe = (LinearLayout) findViewById(R.id.maybe);
		TextView maybe_tv = (TextView) findViewById(R.id.maybe_tv);
		ls = getIntent().getBooleanExtra("ls", false);
		if(ls){
			maybe_tv.setText(getString(R.string.maybe_mybaby));
		}
		maybe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				excluded();
			} 
		});
		View contact_us = findViewById(R.id.contact_us);
		// An alpha of 100 out of 255 makes this background about 39% opaque.
		contact_us.getBackground().setAlpha(100);
		// Both IDs are kept in fields because excluded() sends them later, long after onCreate has
		// returned.
		SusLostID = getIntent().getStringExtra("SusLostID");
		BabyInfoID = getIntent().getStringExtra("BabyInfoID");
		getItemInfo(getIntent().getStringExtra("SusLostID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that returns RESULT_OK closes this screen too, whatever the request
		// code.
		if(resultCode==RESULT_OK){
			finish();
		}
	}

	private void excluded(){
		// The waiting dialog opened here is closed in the callback for every result code, so a
		// failed request does not leave it showing.
		Util.ShowWaiting(this);
		String url = Constants.URL + "Excluded/"+RjxzApplication.xzk;

		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				Util.CloseWaiting();
				// Only code 1 counts as success. Any other code keeps the screen open without a
				// message.
				if(code==1){
					finish();
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("BabyInfoID", BabyInfoID);
			obj.put("SuspectedLostID", SusLostID);
			// The Excluded value is the opposite of ls: a screen opened with ls true sends
			// Excluded false, and one opened without it sends Excluded true.
			if(ls){
				obj.put("Excluded", false);
			}else{
				obj.put("Excluded", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	private void getItemInfo(String susLostID){
		
		String url = Constants.URL + "SusLostDetail";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				try {
					// For any code other than 1, every view keeps its empty layout content.
					if(code==1){
						JSONObject object = new JSONObject(result);
						tzms.setText(object.getString("Describe"));
						// The address is passed as the format argument of the show_zsdd string.
						fxdd.setText(getString(R.string.show_zsdd,object.getString("FindAddress")));
						lostObject.setTelNum(object.getString("TelNum"));
						JSONArray faces = object.getJSONArray("FacePicUrlList");
						for(int i=0;i<faces.length();i++){
							JSONObject temp = faces.getJSONObject(i);
							lostObject.setFacePicUrlList(temp.getString("PicUrl"));
						}
						itemAdapter = new ItemGridAdapter(WyYsscItemActivity.this, lostObject.getFacePicUrlList());
						gv.setAdapter(itemAdapter);
						// three pictures per row, each row 320px high
						int count;
						// The number of rows is rounded up. For example, 7 pictures give 7/3 = 2
						// with remainder 1, so 3 rows and a grid height of 960px. No pictures give
						// a height of 0.
						if(lostObject.getFacePicUrlList().size()%3==0){
							count = lostObject.getFacePicUrlList().size()/3;
						}else{
							count = lostObject.getFacePicUrlList().size()/3+1;
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, count*320);
						gv.setLayoutParams(params);
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent show = new Intent(WyYsscItemActivity.this, ShowOriPicActivity.class);
								// The clicked position is ignored: every tile opens
								// ShowOriPicActivity with this record's ID and yszs set to true.
								show.putExtra("PeopleID", getIntent().getStringExtra("SusLostID"));
								show.putExtra("yszs", true);
								startActivity(show);
							}
						});
						List<ImageView> views = new ArrayList<ImageView>();
						JSONArray oripics = object.getJSONArray("OriPicUrlList");
						for(int i=0;i<oripics.length();i++){
							JSONObject temp = oripics.getJSONObject(i);
							ImageView iv = new ImageView(WyYsscItemActivity.this);
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							views.add(iv);
						}
						adapter = new ViewPagerAdapter(views);
						vp.setAdapter(adapter);
						// This adds one dot per pager page, all with the same circle background.
						// Nothing in this file marks the current page.
						for(int j=0;j<views.size();j++){
							ImageView v = new ImageView(WyYsscItemActivity.this);
							v.setScaleType(ImageView.ScaleType.FIT_XY);
							v.setBackgroundResource(R.drawable.circle);
							layout_dots.addView(v);
						}
						// LatLng takes latitude first, so FindGPSY is used as latitude and
						// FindGPSX as longitude. A value that is not a number throws
						// NumberFormatException, which skips the marker and the scroll.
						LatLng point = new LatLng(Double.valueOf(object.getString("FindGPSY")),Double.valueOf(object.getString("FindGPSX")));
						loadPoint(point);
						// Scrolls back to near the top after all the content has been added.
						scrollView.smoothScrollTo(0, 5);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		JSONObject obj = new JSONObject();
		try {
			// The request body is a single "Value" field that holds the record ID.
			obj.put("Value", susLostID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	private void loadPoint(LatLng point) {
		// The marker uses the map_point drawable, sits at z-index 9 and can be dragged by the
		// user.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_point);
		OverlayOptions option = new MarkerOptions()
				.position(point)
				.icon(bitmap)
				.zIndex(9)
				.draggable(true);
		if(mBaiduMap!=null){
			mBaiduMap.addOverlay(option);
			// The map animates to the point at zoom level 18.
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}
	}
	@Override
	protected void onPause() {
		// The MapView does not receive lifecycle events on its own, so each callback is passed to
		// it here.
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
