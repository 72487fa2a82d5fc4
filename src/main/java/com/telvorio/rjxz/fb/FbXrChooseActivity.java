/*
 * Shows the user's babies in a grid loaded from the server, lets the user mark them by tapping,
 * and routes onward from the chosen baby. onCreate builds the views and calls getBabyLists, whose
 * callback fills babylist and refreshes the adapter. Each tap flips a BabyObject's ischoose flag
 * and calls changeBtnStatus, which switches add_btn's label between show_ok and show_at_once. The
 * add_btn click branches on that label: with show_ok it requires exactly one checked baby and
 * forwards its BabyInfoID to FbZsxxActivity, otherwise it opens FbXrVipAbbActivity. The button
 * text therefore doubles as the selection state.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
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

/**
 * 发布寻人 选择关联宝贝
 * 
 */
public class FbXrChooseActivity extends Activity implements OnClickListener {

	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper, and it is handed
	 * to NetWork with each request.
	 */
	private Handler mHandler;
	private TextView choose_hint;
	private Button add_btn;
	private GridView gridView;
	private GridViewAdapter adapter;
	/**
	 * Filled by getCheckedBaby with the id of the last checked baby; it is only sent on when
	 * exactly one baby is checked.
	 */
	private String babyInfoID = "";
	/**
	 * Shared between the network callback that fills it, the adapter that renders it, and the
	 * selection logic that reads each ischoose flag.
	 */
	private List<BabyObject> babylist = new ArrayList<BabyObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_xr_choose_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		TextView cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);

		choose_hint = (TextView) findViewById(R.id.choose_hint);

		gridView = (GridView) findViewById(R.id.gridView);

		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);

		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);

		getBabyLists();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.add_btn:
			// The label is show_ok only after changeBtnStatus has seen at least one checked baby;
			// any other label takes the else branch.
			if (StringUtil.equals(getString(R.string.show_ok), add_btn.getText()
					.toString())) {
				if (getCheckedBaby()) {
					intent = new Intent(this, FbZsxxActivity.class);
					intent.putExtra("BabyInfoID", babyInfoID);
					startActivity(intent);
					finish();
				}
			} else {
				// Nothing is selected here, so the flow goes to FbXrVipAbbActivity with no extras
				// and this screen closes.
				intent = new Intent(this, FbXrVipAbbActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Inflates a fresh item view on every call instead of reusing convertView. The check mark is
	 * therefore restored from each BabyObject's flag rather than kept in views.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context mContext;

		public GridViewAdapter(Context context) {
			this.mContext = context;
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
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.choose_grid_item, null);
			ImageView iv = (ImageView) itemView.findViewById(R.id.item_image);

			final ImageView check = (ImageView) itemView
					.findViewById(R.id.check_image);

			final BabyObject baby = babylist.get(position);
			// The model flag is the source of truth, so a rebuilt tile shows the same selection
			// the user made earlier.
			check.setVisibility(baby.getIschoose() ? View.VISIBLE : View.GONE);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles on the check mark's current visibility and mirrors the new state
					// into the model. It then refreshes the button label and hint.
					if (check.getVisibility() == View.GONE) {
						check.setVisibility(View.VISIBLE);
						baby.setIschoose(true);
					} else {
						check.setVisibility(View.GONE);
						baby.setIschoose(false);
					}
					changeBtnStatus();
				}
			});
			// The tile shows the first entry of the baby's face pictures, loaded asynchronously
			// through ImageLoader.
			ImageLoader.getImageLoader(mContext).loaderImage(iv,
					baby.getBabyface().get(0));
			return itemView;
		}
	}

	/**
	 * Stops at the first checked baby. Example: with two babies, tapping the first sets
	 * hasChecked, hides the hint with INVISIBLE (which keeps its layout space) and relabels the
	 * button show_ok.
	 */
	private void changeBtnStatus() {
		boolean hasChecked = false;
		for (BabyObject ele : babylist) {
			if (ele.getIschoose()) {
				hasChecked = true;
				break;
			}
		}
		if (hasChecked) {
			choose_hint.setVisibility(View.INVISIBLE);
			add_btn.setText(getString(R.string.show_ok));
		} else {
			choose_hint.setVisibility(View.VISIBLE);
			choose_hint.setText(getString(R.string.show_no_add1));
			add_btn.setText(getString(R.string.show_at_once));
		}
	}

	/**
	 * Counts checked babies and accepts only exactly one. Example: two checked gives checkcount 2,
	 * so the one_baby message shows, false is returned, and no activity is started even though
	 * babyInfoID holds the second id.
	 */
	private boolean getCheckedBaby() {
		boolean ok = true;
		int checkcount = 0;
		for (BabyObject ele : babylist) {
			if (ele.getIschoose()) {
				checkcount++;
				babyInfoID = ele.getBabyinfoID();
			}
		}
		if (checkcount != 1) {
			Util.showMessage(this, getString(R.string.one_baby));
			ok = false;
		}
		return ok;
	}

	/**
	 * The server path is NotMissingBabyList/ followed by the application's xzk value, fetched with
	 * GET and no body.
	 */
	private void getBabyLists() {
		String url = Constants.URL + "NotMissingBabyList/"
				+ RjxzApplication.xzk;
		NetWork net = new NetWork(FbXrChooseActivity.this, mHandler,
				new INetWork() {

					@Override
					public void getResult(int code, String result) {
						try {
							// Only code 1 is handled; any other code leaves the grid empty and the
							// hint text as set in the layout.
							if (code == 1) {
								JSONObject json = new JSONObject(result);
								JSONArray array = json
										.getJSONArray("BabyInfoList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = array.getJSONObject(i);
									BabyObject baby = new BabyObject();
									baby.setBabyinfoID(temp
											.getString("BabyInfoID"));

									baby.setBabyface(temp.getString("FacePicURL"));
									baby.setName(temp.getString("BabyName"));
									babylist.add(baby);
								}
								// An empty BabyInfoList shows show_no_add, while a non-empty one
								// shows show_no_add1, the same text changeBtnStatus uses when
								// nothing is checked.
								if (babylist.size() == 0) {
									choose_hint
											.setText(getString(R.string.show_no_add));
								} else {
									choose_hint
											.setText(getString(R.string.show_no_add1));
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		net.startConnection(null, url, "GET");
	}
}
