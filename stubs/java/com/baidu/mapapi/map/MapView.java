// Stand-in for the Baidu Map SDK map view: a plain View drawing its BaiduMap's markers as dots; a tap becomes a LatLng around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	static final double PIXELS_PER_DEGREE = 10000;
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		paint.setColor(Color.RED);
		LatLng c = map.getMapStatus().target;
		for (MarkerOptions m : map.markers) {
			float x = getWidth() / 2f + (float) ((m.position.longitude - c.longitude) * PIXELS_PER_DEGREE);
			float y = getHeight() / 2f - (float) ((m.position.latitude - c.latitude) * PIXELS_PER_DEGREE);
			canvas.drawCircle(x, y, 12, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
			LatLng c = map.getMapStatus().target;
			map.clickListener.onMapClick(new LatLng(
					c.latitude - (event.getY() - getHeight() / 2f) / PIXELS_PER_DEGREE,
					c.longitude + (event.getX() - getWidth() / 2f) / PIXELS_PER_DEGREE));
		}
		return true;
	}
}
