/*
 * Shows a grid of babies parsed from the "BabyData" JSON extra and lets the user tick cells. When
 * exactly one is ticked, it posts the "SusLostID" extra to a server path built from that baby's
 * ID. The tick state lives in each BabyObject's choose flag: the grid adapter writes it on image
 * taps and getCheckedBaby reads it when the add button is pressed. A server code of 1 ends the
 * activity with RESULT_OK, and any other code leaves it open.
 */
package com.telvorio.rjxz.yssc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.BabyObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBabyActivity extends Activity implements View.OnClickListener {

	private GridView gridView;
	private Button add_btn;

	private GridViewAdapter adapter;
	private List<BabyObject> babylist = new ArrayList<>();

	/**
	 * Set by getCheckedBaby and read by maybeMybaby, so the check must run before the request is
	 * built.
	 */
	private String babyInfoID = "";
	
	private String SusLostID;
	
	private Handler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.choose_baby_activity);

		mHandler = new Handler();
		initView();
	}

	private void initView() {
		TextView cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gridView);
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);

		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);

		// Read here only to be sent as the "Value" field of the request body in maybeMybaby.
		SusLostID = getIntent().getStringExtra("SusLostID");
		
		getBabyLists();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.add_btn:
			// The request goes out only when exactly one baby is ticked, because getCheckedBaby
			// also stores that baby's ID as a side effect.
			if (getCheckedBaby()) {
				maybeMybaby();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Counts ticked babies and keeps the ID of the last one seen. For example, with two ticked the
	 * count ends at 2, the message shows and false is returned, so the stored ID is not used.
	 */
	private boolean getCheckedBaby() {
		boolean valid = true;
		int checkcount = 0;
		for (BabyObject ele : babylist) {
			if (ele.getIschoose()) {
				checkcount++;
				babyInfoID = ele.getBabyinfoID();
			}
		}

		if (checkcount != 1) {
			Util.showMessage(this, getString(R.string.one_baby));
			valid = false;
		}
		return valid;
	}

	private void maybeMybaby() {
		// The waiting indicator is closed in the callback for every result code, but only code 1
		// sets the result and finishes.
		Util.ShowWaiting(this);
		String url = Constants.URL + "SusLostList/" + RjxzApplication.xzk + "/"
				+ babyInfoID;
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				Util.CloseWaiting();
				if (code == 1) {
					setResult(RESULT_OK);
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

	private void getBabyLists() {
		// Parsing stops at the first missing key or bad entry; babies added before that stay in
		// the list and are still shown by the notify below.
		String babydata = getIntent().getStringExtra("BabyData");

		try {
			JSONObject reader = new JSONObject(babydata);
			JSONArray array = reader.getJSONArray("BabyInfoList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				BabyObject baby = new BabyObject();
				baby.setBabyinfoID(temp.getString("BabyInfoID"));
				baby.setBabyface(temp.getString("FacePicURL"));
				baby.setName(temp.getString("BabyName"));
				babylist.add(baby);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private class GridViewAdapter extends BaseAdapter {
		private Context mContext;

		public GridViewAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return babylist.size();
		}

		@Override
		public Object getItem(int position) {
			return babylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			itemView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_grid_item, null);
			ImageView iv = (ImageView) itemView.findViewById(R.id.item_image);
			final ImageView check = (ImageView) itemView
					.findViewById(R.id.check_image);
			final BabyObject baby = babylist.get(position);
			check.setVisibility(baby.getIschoose() ? View.VISIBLE : View.GONE);// 重绘的格子按选中状态显示勾
			// Tapping the picture flips both the tick mark and the model flag, so the state
			// survives the cell being redrawn.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (check.getVisibility() == View.GONE) {
						check.setVisibility(View.VISIBLE);
						baby.setIschoose(true);
					} else {
						check.setVisibility(View.GONE);
						baby.setIschoose(false);
					}
				}
			});
			ImageLoader loader = ImageLoader.getImageLoader(mContext);
			// Only the first face URL in each baby's list is loaded into the cell.
			loader.loaderImage(iv, baby.getBabyface().get(0));
			return itemView;
		}

	}

}
