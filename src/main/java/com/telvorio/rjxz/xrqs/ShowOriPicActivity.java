/*
 * Pages through one person's full-size pictures fetched from the server. onCreate reads PeopleID
 * and the yszs flag from the Intent. initView then sends {"Value": PeopleID} by POST to the Baby
 * endpoint, or to SusLostPicList when yszs is true. Both callbacks build one ImageView per
 * OriPicList entry, tagged with its PicID and loaded through the ImageLoader. They then attach the
 * adapter, add one dot per picture and show the Describe text. The adapter is built over the same
 * views list in initView, but the pager only receives it after that list is filled.
 */
package com.telvorio.rjxz.xrqs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOriPicActivity extends Activity implements View.OnClickListener{

	private ViewPager vp; 
	
	/**
	 * Empty at creation. The adapter wraps this list and both callbacks append to it.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	
	private String PeopleID;
	
	private ViewPagerAdapter adapter;
	
	private ImageLoader loader;
	
	private LinearLayout layout_dots;
	
	private TextView desc;
	
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.show_oripic_activity);
		// Created before initView, because both requests pass it to NetWork.
		mHandler = new Handler();
		// If the extra is absent this is null, and org.json's put with a null value removes the
		// key, so the request body becomes {}.
		PeopleID = getIntent().getStringExtra("PeopleID");
		initView();
	}
	
	private void initView(){
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		desc = (TextView) findViewById(R.id.desc);
		// Alpha 100 of 255 makes the description background partly transparent over the pictures.
		desc.getBackground().setAlpha(100);
		loader = ImageLoader.getImageLoader(this);
		vp = (ViewPager) findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(views);
		// The yszs extra defaults to false, so without it the Baby endpoint is used.
		if (getIntent().getBooleanExtra("yszs", false)) {
			getYszsOriPicList();
		}else{
			getOriPicList();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getOriPicList(){
		String url = Constants.URL + "Baby";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				try {
				// Only code 1 is handled. Any other code leaves the pager without an adapter and
				// the dots empty.
				if (code==1) {
					JSONObject object = new JSONObject(result);					
					JSONArray oripics = object.getJSONArray("OriPicList");
					int i;
					for (i = 0; i < oripics.length(); i++) {
						JSONObject temp = oripics.getJSONObject(i);
						ImageView iv = new ImageView(ShowOriPicActivity.this);
						// The PicID tag lets later code identify each page's picture without a
						// parallel list.
						iv.setTag(temp.getString("PicID"));
						loader.loaderImage(iv, temp.getString("PicUrl"));
						views.add(iv);
					}	
					// Set only after the loop, so the adapter sees every page at once.
					vp.setAdapter(adapter);
					// One dot is added per page. For example, an OriPicList of 3 entries yields 3
					// ImageViews and 3 circle dots.
					for (i = 0; i < views.size(); i++) {
						ImageView v = new ImageView(ShowOriPicActivity.this);
						v.setScaleType(ImageView.ScaleType.FIT_XY);
						v.setBackgroundResource(R.drawable.circle);
						layout_dots.addView(v);
					}
					// A missing Describe throws JSONException here, after the pictures and dots
					// are already shown.
					desc.setText(object.getString("Describe"));
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", PeopleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	
	
	/**
	 * Same flow as getOriPicList, with the same request body and response handling, but against
	 * the SusLostPicList endpoint.
	 */
	private void getYszsOriPicList(){
		String url = Constants.URL + "SusLostPicList";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				try {
					if (code==1) {
							JSONObject object = new JSONObject(result);					
							JSONArray oripics = object.getJSONArray("OriPicList");
							int i;
							for (i = 0; i < oripics.length(); i++) {
								JSONObject temp = oripics.getJSONObject(i);
								ImageView iv = new ImageView(ShowOriPicActivity.this);
								iv.setTag(temp.getString("PicID"));
								loader.loaderImage(iv, temp.getString("PicUrl"));
								views.add(iv);
							}	
							vp.setAdapter(adapter);
							for (i = 0; i < views.size(); i++) {
								ImageView v = new ImageView(ShowOriPicActivity.this);
								v.setScaleType(ImageView.ScaleType.FIT_XY);
								v.setBackgroundResource(R.drawable.circle);
								layout_dots.addView(v);
							}
							desc.setText(object.getString("Describe"));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", PeopleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
}
