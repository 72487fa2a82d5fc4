/*
 * Starts a location client on construction and keeps the latest position and its reverse-geocoded
 * address for callers to poll. Each fix stores longitude in gps_x and latitude in gps_y, then asks
 * the geocoder for an address. That address arrives later in a separate callback, so it can lag
 * behind the coordinates. The getters return 0, 0 and an empty string until the first results
 * arrive, and onDestroy stops the client and frees the geocoder.
 */
package com.telvorio.rjxz.login;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telvorio.common.L;

public class BaiduLocation {
	private double gps_x = 0;
	private double gps_y = 0;
	private String address = "";

	public BaiduLocation(Context mContext) {
		// Field initializers run before this body, so myListener is already non-null when it is
		// registered, and the null initializer of mSearch does not overwrite the instance set
		// here.
		mSearch = GeoCoder.newInstance();
		mSearch
				.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 关闭定位，地址搜索
	 */
	public void onDestroy() {
		mLocClient.stop();
		mSearch.destroy();
	}

	public double getGPSX() {
		return gps_x;
	}

	public double getGPSY() {
		return gps_y;
	}

	public String getAddress() {
		return address;
	}

	private GeoCoder mSearch = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;

	/**
	 * 百度定位
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped, so the previous coordinates and address are kept.
			if (location == null)
				return;

			gps_x = location.getLongitude();
			gps_y = location.getLatitude();
			// LatLng takes latitude first, the reverse of the gps_x and gps_y order.
			LatLng ptCenter = new LatLng(location.getLatitude(),
					location.getLongitude());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * 百度地址搜索
	 */
	private class MyOnGetGeoCoderResultListener implements
			OnGetGeoCoderResultListener {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error != ERRORNO.NO_ERROR) {
			}
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == ERRORNO.NO_ERROR) {
				// Only a successful reverse geocode replaces the address; a failed one keeps the
				// last value.
				address = result.getAddress();
				L.e("", address);
			}
		}
	}
}
