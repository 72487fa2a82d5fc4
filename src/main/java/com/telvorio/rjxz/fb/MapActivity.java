package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.os.Bundle;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

/**
 *  地图处理
 * 
 */
public class MapActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		// Only registers itself and shows the layout; no map logic is in this class.
		setContentView(R.layout.map_activity);
	}
	
}
