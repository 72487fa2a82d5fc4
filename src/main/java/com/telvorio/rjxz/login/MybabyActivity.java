/*
 * Lists the user's registered babies in a two-column, page-by-page list and links to the screen
 * for adding a new one. Refresh and load-more wait 500 ms, set pageIndex and flag, then call
 * getBabyLists. Its reply handler appends the parsed babies to babylist, clearing it first on
 * refresh, and switches between the list and an empty-state layout. It then regroups babylist into
 * two-item rows with data() and redraws the adapter. onResume restarts at page 1, so returning
 * from AddBabyActivity reloads the list.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvorio.rjxz.Constants;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.BabyObject;
import com.telvorio.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MybabyActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
	private XListView mXListView;
	private Handler mHandler;
	private int pageIndex=1;
	/**
	 * Rows for MyBabyAdapter, which holds this same instance: each map has a Constants.LEFT baby
	 * and, when present, a Constants.RIGHT one.
	 */
	private List<HashMap<Integer, BabyObject>> list = new ArrayList<HashMap<Integer, BabyObject>>();
	/**
	 * Decides whether the next reply replaces (REFRESH) or extends (LOADMORE) the list.
	 */
	private int flag = Constants.REFRESH;
	/**
	 * Flat list of every baby received since the last refresh; data() rebuilds list from it.
	 */
	private List<BabyObject> babylist=new ArrayList<BabyObject>();
	private MyBabyAdapter adapter;
	private LinearLayout layout_nobaby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.mybaby_activity);
		mHandler = new Handler();
		initView();
	}
	private void initView() {
		layout_nobaby=(LinearLayout) findViewById(R.id.layout_nobaby);
		mXListView = (XListView) findViewById(R.id.xlist);
		adapter = new MyBabyAdapter(this, list);
		mXListView.setAdapter(adapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		Button add_btn=(Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		LinearLayout layout_add=(LinearLayout) findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		getBabyLists();
	}

	@Override
	public void onClick(View v) {
		// The add button and the add layout both open AddBabyActivity.
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.add_btn:
		case R.id.layout_add:
			Intent addbaby=new Intent(MybabyActivity.this,AddBabyActivity.class);
			startActivity(addbaby);
			break;
		}
		
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page number rises before the request; a failed reply restores it.
				pageIndex++;
				flag = Constants.LOADMORE;
				getBabyLists();
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				flag = Constants.REFRESH;
				pageIndex=1;
				getBabyLists();
			}
		}, 500);

	}
	
	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
	
	private void getBabyLists() {
		String url=Constants.URL + "BabyDetail/"+RjxzApplication.xzk;
		final int curFlag=flag;// 本次请求是刷新还是加载更多（回复到达前flag可能已变）
		INetWork inetwork=new INetWork() {
			
			@Override
			public void getResult(int result_code, String response) {
				// Only code 1 is parsed; on any other code the only change is the page rollback
				// after a load-more.
				if(result_code==1){
					if(curFlag==Constants.REFRESH){
						babylist.clear();
						list.clear();
					}
					try {
						JSONObject json=new JSONObject(response);
						JSONArray jsonarray=json.getJSONArray("BabyInfoList");
						for(int i=0;i<jsonarray.length();i++){
							JSONObject temp=jsonarray.getJSONObject(i);
							BabyObject baby=new BabyObject();
							baby.setBabyinfoID(temp.getString("BabyInfoID"));
							baby.setBabyface(temp.getString("FacePicURL"));
							baby.setName(temp.getString("BabyName"));
							baby.setIslost(temp.getBoolean("IsLost"));
							babylist.add(baby);
						}
						// Checked after appending, so on load-more the empty layout appears only
						// when no page has yielded a baby.
						if(babylist.size()==0){
							layout_nobaby.setVisibility(LinearLayout.VISIBLE);
							mXListView.setVisibility(View.GONE);
						}else{
							layout_nobaby.setVisibility(LinearLayout.GONE);
							mXListView.setVisibility(View.VISIBLE);
						}
						data();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(curFlag==Constants.LOADMORE){
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				stopLoad();
				// Called on failure too, so the list redraws from whatever list currently holds.
				adapter.notifyDataSetChanged();
			}
		};
		NetWork net=new NetWork(this, mHandler, inetwork);
		JSONObject json=new JSONObject();
		try {
			json.put("PageIndex", pageIndex);
			json.put("PageSize", Constants.PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(json, url, "POST");
	}
	
	private void data() {
		int size;
		// Rows are half the baby count rounded up: 3 babies give 2 rows, the second holding only a
		// LEFT entry.
		if (babylist.size() % 2 == 0) {
			size = babylist.size() / 2;
		} else {
			size = babylist.size() / 2 + 1;
		}

		list.clear();
		for (int i = 0; i < size; i++) {
			HashMap<Integer, BabyObject> temp = new HashMap<Integer, BabyObject>();
			temp.put(Constants.LEFT, babylist.get(2 * i));
			if (2 * i + 1 < babylist.size()) {
				temp.put(Constants.RIGHT, babylist.get(2 * i + 1));
			}
			list.add(temp);
		}
	}
	@Override
	protected void onResume() {
		// Runs after onCreate as well as on every return to this screen, each time reloading from
		// page 1.
		super.onResume();
		flag = Constants.REFRESH;
		pageIndex=1;
		getBabyLists();
	}
}
