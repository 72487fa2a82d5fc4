/*
 * Lets the user pick a province, city and area from three chained spinners, add a detail line, and
 * save the joined address to the server. On create, loadDB copies a bundled raw resource into the
 * app's databases directory once, and every spinner list is read from that file through
 * AddressUtil. Choosing a province loads its cities by the province id, and choosing a city loads
 * its areas by the city id. The fields selectedProvince, selectedCity and selectedArea hold the
 * latest choices and are shared between the listeners and onClick. Save POSTs the address with
 * Type 3 and, on code 1, returns it as extra "Address" with RESULT_OK and finishes.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XjzzActivity extends Activity implements View.OnClickListener{
	private Spinner spprovince,spcity,sparea;
	private EditText xz_ed;
	private  Context mContext;
	private List provinceList,cityList,cityData,provinceData;
	private Handler mHandler;
	private File file;
	private String strAdd;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.xjzz_activity);
		mContext =this;
		mHandler = new Handler();
		initView();
	}
	
	private void initView() {
		// loadDB must run first because it sets file, which every AddressUtil query reads.
		// initialProvince runs last because it needs the spinners found in between.
		loadDB();
		spprovince = (Spinner) findViewById(R.id.sf);
		spcity = (Spinner) findViewById(R.id.cs);
		sparea = (Spinner) findViewById(R.id.qx);
		xz_ed = (EditText) findViewById(R.id.xz);
		
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		TextView save = (TextView) findViewById(R.id.save_tv);
		save.setOnClickListener(this);
		
		initialProvince();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			if (selectedProvince !="" && selectedCity !="" && selectedArea !="") {
				// The parts are joined with no separator: province A, city B, area C and text D
				// give "ABCD". strAdd keeps this string for the result intent.
				strAdd = selectedProvince + selectedCity +selectedArea + xz_ed.getText().toString();
				saveAddress(strAdd);
			}
			break;
		default:
			break;
		}
	}
	private void saveAddress(final String address) {
		String url = Constants.URL + "user/" +RjxzApplication.xzk;
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				
				// Only code 1 is handled; any other code leaves the screen open and shows no
				// message.
				if (code == 1) {
					Intent intent = new Intent();
					intent.putExtra("Address", strAdd);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} 
			}
		});

		JSONObject obj = new JSONObject();
		try {
			// The address goes out as Content with a fixed Type of 3 to the user URL with
			// RjxzApplication.xzk appended.
			obj.put("Type", 3);
			obj.put("Content", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		net.startConnection(obj, url, "POST");
	}
	private void loadDB() {
		File destDir = new File("data/data/" + getPackageName() + "/databases");
		if(!destDir.exists() || !destDir.isDirectory()){
			destDir.mkdir();
		}
		
		// file is set even when the copy below is skipped, so later queries always get the same
		// path.
		file = new File(destDir, "china_province_city_zone");
		// The raw resource is copied only once; an existing file is never replaced, so a copy that
		// fails is deleted again and the next start copies anew.
		if (!file.exists()) {

			InputStream inputStream = getResources().openRawResource(R.raw.china_province_city_zone);
			
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			byte[] buffer = new byte[1024];
			int bytesRead;
			try {
				// Copies in chunks of 1024 bytes until read returns -1 at the end of the stream;
				// nothing is copied when the file could not be opened.
				while (os != null && (bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				// Closing runs whether or not the copy failed. The input stream is closed even
				// when the output file never opened.
				try {
					if (os != null)
						os.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initialProvince(){
		try {
			// The map's key 1 holds the display names for the spinner. Key 0 holds, for each
			// position, a map from name to id, and the province listener reads that list at the
			// same position as the chosen name.
			Map<Integer, List> map = AddressUtil.getProvince(file);
			provinceList = map.get(1);
			provinceData = map.get(0);
			ArrayAdapter dataAdapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, provinceList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spprovince.setAdapter(dataAdapter);
			spprovince.setOnItemSelectedListener(itemSelectedListener);
		} catch (Exception e) {
			Log.d("XjzzActivity", "initialProvince:"+e.getMessage());
		}
	}
	/**
	 * Starts empty, so save does nothing until the province listener has fired at least once.
	 */
	String selectedProvince = "";
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				selectedProvince = (String)parent.getItemAtPosition(position);
				//取出省/直辖市对应的的ID
				Map<String, Integer> map = (Map<String, Integer>)provinceData.get(position);
				int pid = map.get(selectedProvince);
				Map<Integer, List> cityMap =AddressUtil.getCityByPid(pid,file);
				cityList = cityMap.get(1);
				cityData = cityMap.get(0);
				ArrayAdapter dataAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, cityList);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Replacing the adapter normally makes the city spinner select its first item.
				// That fires citySelectedListener, which refills the area list, so a province
				// change also updates city and area.
				spcity.setAdapter(dataAdapter);
				spcity.setOnItemSelectedListener(citySelectedListener);
			} catch (Exception e) {
				Log.d("XjzzActivity", "Select Province error:" + e.getMessage());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	String selectedCity = "";
	private AdapterView.OnItemSelectedListener citySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				selectedCity = (String)parent.getItemAtPosition(position);
				//取出所选城市对应的的ID
				Map<String, Integer> map = (Map<String, Integer>)cityData.get(position);
				// This id is the city's own id and serves as the parent id for the area query.
				int pid = map.get(selectedCity);
				
				// getAreaByPid returns the names directly, with no id list, because areas have no
				// further level to load.
				List areaList = AddressUtil.getAreaByPid(pid,file);
				ArrayAdapter dataAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, areaList);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sparea.setAdapter(dataAdapter);
				sparea.setOnItemSelectedListener(areaSelectedListener);
			} catch (Exception e) {
				Log.d("XjzzActivity","Select City error:"+e.getMessage());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	String selectedArea = "";
	private AdapterView.OnItemSelectedListener areaSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Only the area name is kept; it is the last part joined into the address on save.
				selectedArea = (String)parent.getItemAtPosition(position);
			} catch (Exception e) {
				Log.d("XjzzActivity","Select Area error:" + e.getMessage());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

}
