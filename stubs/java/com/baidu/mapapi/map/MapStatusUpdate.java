// Stand-in for the Baidu Map SDK map status change: the new centre (and zoom, when given).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus apply(MapStatus old) {
		return new MapStatus(target, zoom != null ? zoom : old.zoom);
	}
}
