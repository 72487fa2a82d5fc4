package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

/**
 *  地图处理
 *  点击地图选点，确定后返回 Address、GPSX(经度)、GPSY(纬度)
 */
public class BaseMap extends Activity{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	private TextView xzdz;
	private LatLng point;
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.map_activity);

		xzdz = (TextView) findViewById(R.id.xzdz);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng p) {
				// 只保留一个标记，地址等反查结果
				point = p;
				address = "";
				xzdz.setText("");
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(p)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point)).zIndex(9));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(p));
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == ERRORNO.NO_ERROR) {
					address = result.getAddress();
					xzdz.setText(address);
				}
			}
		});

		findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 还没有选到地址时不返回
				if (address.length() == 0) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("Address", address);
				data.putExtra("GPSX", point.longitude);
				data.putExtra("GPSY", point.latitude);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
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
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
