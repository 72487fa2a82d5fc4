/*
 * Shows a baby's original pictures in a pager and deletes the one on screen. initView creates the
 * adapter over the shared views list and requests the picture list. The callback adds one
 * ImageView per picture to views, tagged with its PicID, then attaches the adapter, adds one dot
 * per picture and shows the description. Delete sends the tag of the current page and, on success,
 * returns RESULT_OK and closes the screen.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除图片界面
 */
public class DeletePicActivity extends Activity implements OnClickListener {
	private ViewPager vp;
	private ImageLoader loader;
	/**
	 * Shared with the adapter: the position of a page is its index here, and each view's tag holds
	 * the PicID used for deletion.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private ViewPagerAdapter adapter;
	private LinearLayout layout_dots;
	private TextView desc;
	private String PeopleID;
	private Handler mHandler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.delete_pic_activity);
		mHandler = new Handler();
		// The BabyInfoID extra is sent as "Value" when loading the list and as "PeopleID" when
		// deleting.
		PeopleID = getIntent().getStringExtra("BabyInfoID");
		initView();
	}

	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		LinearLayout layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
		layout_delete.setOnClickListener(this);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		desc = (TextView) findViewById(R.id.desc);
		loader = ImageLoader.getImageLoader(this);
		vp = (ViewPager) findViewById(R.id.pager);
		// The adapter wraps the list now but is set on the pager only after the list has been
		// filled.
		adapter = new ViewPagerAdapter(views);
		getOriPicList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_delete:
			deletePic();
			break;
		default:
			break;
		}

	}

	private void deletePic() {
		// With no pictures, either before the list loads or because there are none, nothing is
		// sent.
		if (views.size() != 0) {
			String url = Constants.URL + "Pic/" + RjxzApplication.xzk;
			NetWork net = new NetWork(this, mHandler, new INetWork() {

				@Override
				public void getResult(int code, String result) {
					if (code == 1) {
						// Tells the calling screen the delete succeeded so it can react.
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			JSONObject obj = new JSONObject();
			try {

				obj.put("PeopleID", PeopleID);
				// vp.getCurrentItem() indexes views directly because the adapter was built from
				// this same list, in the same order.
				obj.put("PicID", views.get(vp.getCurrentItem()).getTag().toString());
				obj.put("IsSusLost", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "POST");
		}
	}

	private void getOriPicList() {
		String url = Constants.URL + "Baby";
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				try {
					if (code == 1) {
						JSONObject object = new JSONObject(result);
						JSONArray oripics = object.getJSONArray("OriPicList");
						for (int i = 0; i < oripics.length(); i++) {
							JSONObject temp = oripics.getJSONObject(i);
							ImageView iv = new ImageView(DeletePicActivity.this);
							iv.setTag(temp.getString("PicID"));
							iv.setScaleType(ScaleType.CENTER_CROP);
							loader.loaderImage(iv, temp.getString("PicUrl"));
							views.add(iv);
						}
						// Set only after all views are added, so the pager sees the full list from
						// the start.
						vp.setAdapter(adapter);
						// One dot is added per picture.
						for (int i = 0; i < views.size(); i++) {
							ImageView v = new ImageView(DeletePicActivity.this);
							v.setScaleType(ScaleType.FIT_XY);
							v.setBackgroundResource(R.drawable.circle);
							layout_dots.addView(v);
						}
						// Describe is read after the pictures are shown, so if it is missing the
						// JSONException leaves the pictures and dots in place.
						desc.setText(object.getString("Describe"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		JSONObject obj = new JSONObject();
		try {

			// The only field in the list request body is "Value", the baby ID.
			obj.put("Value", PeopleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
}
