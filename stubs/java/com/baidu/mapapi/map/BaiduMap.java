// Stand-in for the Baidu Map SDK map controller: keeps the markers, map status and map-click listener of its MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	OnMapClickListener clickListener;
	private final MapView view;
	private MapStatus status = new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12).build();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void addOverlay(OverlayOptions options) {
		markers.add((MarkerOptions) options);
		view.invalidate();
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status);
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}
}
