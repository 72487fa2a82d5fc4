/*
 * Lists the suspected-lost records for one baby, page by page, in rows of two. Opening the screen
 * and every onResume request page 1 of SuspectedLost/xzk/BabyInfoID. Pull-to-refresh resets to
 * page 1, and load-more moves to the next page, each after a 500 ms delay. The reply handler
 * clears the stored records on a refresh, appends the parsed records, rebuilds the two-per-row
 * list from all records and notifies the adapter. The ls link opens LsckActivity for the same
 * baby.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.yssc.SuspectedLostObject;
import com.telvorio.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WyscyszsActivity extends Activity implements XListView.IXListViewListener {

	private Handler mHandler;
	private XListView mXListView;
	private WyYsscAdapter adapter;
	/**
	 * A 1-based page number, sent as PageIndex.
	 */
	private int pageIndex = 1;
	private String BabyInfoID;
	/**
	 * The rows the adapter shows. Each map holds LEFT and, when present, RIGHT. The adapter
	 * received this same instance, so it is only ever cleared and refilled, never replaced.
	 */
	private List<HashMap<Integer, SuspectedLostObject>> list = new ArrayList<HashMap<Integer,SuspectedLostObject>>();
	private int flag = Constants.REFRESH;
	/**
	 * Every record loaded so far across pages, in arrival order. list is always rebuilt from this.
	 */
	private List<SuspectedLostObject> losts = new ArrayList<SuspectedLostObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.yssc_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		search.setVisibility(View.GONE);
		TextView ls_tv = (TextView) findViewById(R.id.ls_tv);
		ls_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent ls = new Intent(WyscyszsActivity.this, LsckActivity.class);
				ls.putExtra("BabyInfoID", BabyInfoID);
				startActivity(ls);
			}
		});
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setVisibility(View.VISIBLE);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		mXListView = (XListView) findViewById(R.id.xlist);
		adapter = new WyYsscAdapter(this, list, mHandler);
		mXListView.setAdapter(adapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);

		BabyInfoID = getIntent().getStringExtra("BabyInfoID");
		// BabyInfoID has to be set before the first request, because the URL is built from it.
		getSuspectedLostLists();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number goes up before the request is sent. The reply handler sets it
				// back if the request fails.
				pageIndex += 1;
				flag = Constants.LOADMORE;
				getSuspectedLostLists();
			}

		}, 500);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flag = Constants.REFRESH;
				pageIndex = 1;
				getSuspectedLostLists();
			}

		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		flag = Constants.REFRESH;
		pageIndex = 1;
		getSuspectedLostLists();
	}

	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}

	private void getSuspectedLostLists() {
		String url = Constants.URL + "SuspectedLost/" + RjxzApplication.xzk + "/" + BabyInfoID;
		final int curFlag = flag;// 本次请求是刷新还是加载更多（回复到达前flag可能已变）

		NetWork net = new NetWork(this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				if(code==1){
					// The flag captured when the request was sent decides this: a refresh replaces
					// all records, and a load-more appends to them.
					if(curFlag==Constants.REFRESH){
						losts.clear();
						list.clear();
					}
					JSONObject object;
					try {
						object = new JSONObject(result);
						JSONArray array = object.getJSONArray("SusLostList");
						for(int i=0;i<array.length();i++){
							JSONObject temp = array.getJSONObject(i);
							SuspectedLostObject lost = new SuspectedLostObject();
							lost.setSusLostID(temp.getString("SusLostID"));
							lost.setFacePicUrl(temp.getString("FacePicUrl"));
							lost.setFindTime(temp.getString("FindTime"));
							// A missing field throws JSONException. Records parsed before that
							// point stay in losts, but data() and the adapter update are skipped.
							lost.setIsRead(temp.getBoolean("IsRead"));
							lost.setBabyInfoID(BabyInfoID);
							losts.add(lost);
						}
						// list has to be rebuilt before notifyDataSetChanged, or the adapter would
						// redraw the old rows.
						data();
						adapter.notifyDataSetChanged();
						// The message appears only when no records are held at all, so an empty
						// later page after earlier results shows nothing.
						if(losts.size()==0){
							Util.showMessage(WyscyszsActivity.this, getString(R.string.sorry));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(curFlag==Constants.LOADMORE){
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				// Runs on every outcome, so both the refresh and load-more indicators always end.
				stopLoad();
			}
		});
		
		JSONObject object = new JSONObject();
		try {
			object.put("PageIndex", pageIndex);
			object.put("PageSize", Constants.PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(object, url, "POST");
	}
	
	// groups the results into rows of two for the list adapter
	private void data(){
		// Rows are rounded up: for example, 5 records give 3 rows, with row i holding records 2i
		// and 2i+1, so the last row has only LEFT.
		int count;
		if(losts.size()%2==0){
			count = losts.size()/2;
		}else{
			count = losts.size()/2+1;
		}
		list.clear();
		for(int i=0;i<count;i++){
			HashMap<Integer, SuspectedLostObject> temp = new HashMap<Integer, SuspectedLostObject>();
			temp.put(Constants.LEFT, losts.get(i*2));
			if(i*2+1<losts.size()){
				temp.put(Constants.RIGHT, losts.get(i*2+1));
			}
			list.add(temp);
		}
	}

}
