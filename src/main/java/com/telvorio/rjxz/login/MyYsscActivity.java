/*
 * Shows the user's suspected-lost records as a two-column list that loads page by page from the
 * server. Pull-to-refresh and load-more each wait 500 ms, set pageIndex and flag, then call
 * getSuspectedLostLists, which posts the page request and handles the reply. On success the
 * reply's items are added to losts, which is cleared first when refreshing. data() then regroups
 * losts into two-item rows in list, and the adapter that shares list is told to redraw. onResume
 * also restarts at page 1, so the list is reloaded whenever the screen returns to the foreground.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.telvorio.rjxz.Constants;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.yssc.SuspectedLostObject;
import com.telvorio.rjxz.yssc.YsscAdapter;
import com.telvorio.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYsscActivity extends Activity implements XListView.IXListViewListener {
	private XListView mXListView;
	private Handler mHandler;
	private int pageIndex=1;
	/**
	 * Rows handed to YsscAdapter: each map holds a Constants.LEFT item and, when one exists, a
	 * Constants.RIGHT item. The adapter keeps this same instance, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<HashMap<Integer, SuspectedLostObject>> list = new ArrayList<HashMap<Integer, SuspectedLostObject>>();
	/**
	 * REFRESH makes the next reply replace everything shown; LOADMORE makes it append to what is
	 * already there.
	 */
	private int flag = Constants.REFRESH;
	/**
	 * Flat list of every item received since the last refresh; list is rebuilt from it after each
	 * successful reply.
	 */
	private List<SuspectedLostObject> losts=new ArrayList<SuspectedLostObject>();
	private YsscAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.yssc_activity);
		mHandler = new Handler();
		initView();
	}
	private void initView() {
		LinearLayout ysbs = (LinearLayout) findViewById(R.id.search);
		ysbs.setVisibility(LinearLayout.INVISIBLE);
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setVisibility(LinearLayout.VISIBLE);
		layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mXListView = (XListView) findViewById(R.id.xlist);
		adapter = new YsscAdapter(this, list,true);
		mXListView.setAdapter(adapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		getSuspectedLostLists();
	}
	@Override
	public void onLoadMore() {
		// pageIndex is bumped before the request, so the body asks for the next page; a failed
		// reply steps it back.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex++;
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
				pageIndex=1;
				getSuspectedLostLists();
			}
		}, 500);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on every return to this screen, each time reloading from
		// page 1.
		flag = Constants.REFRESH;
		pageIndex=1;
		getSuspectedLostLists();
	}
	
	/**
	 * Ends both the refresh and the load-more indicators, whichever one was running.
	 */
	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
	
	private void getSuspectedLostLists() {
		String url=Constants.URL + "SuspectedLost/"+RjxzApplication.xzk;
		final int curFlag=flag;// 本次请求是刷新还是加载更多（回复到达前flag可能已变）
		INetWork inetwork=new INetWork() {
			
			@Override
			public void getResult(int result_code, String response) {
				// Only code 1 counts as success; on any other code the shown items stay as they
				// were.
				if(result_code==1){
					if(curFlag==Constants.REFRESH){
						losts.clear();
						list.clear();
					}
					try {
						JSONObject json=new JSONObject(response);
						JSONArray jsonarray=json.getJSONArray("SusLostList");
						for(int i=0;i<jsonarray.length();i++){
							JSONObject temp=jsonarray.getJSONObject(i);
							SuspectedLostObject lost=new SuspectedLostObject();
							lost.setSusLostID(temp.getString("SusLostID"));
							lost.setFacePicUrl(temp.getString("FacePicUrl"));
							lost.setFindTime(temp.getString("FindTime"));
							losts.add(lost);
						}
						data();
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(curFlag==Constants.LOADMORE){
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				// Runs after success, failure or a parse error alike, so the pull indicator stops
				// in each of these cases.
				stopLoad();
				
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
		// Row count is the item count divided by two, rounded up: 5 items give 3 rows, the last
		// holding only a LEFT item.
		if (losts.size() % 2 == 0) {
			size = losts.size() / 2;
		} else {
			size = losts.size() / 2 + 1;
		}

		list.clear();
		for (int i = 0; i < size; i++) {
			HashMap<Integer, SuspectedLostObject> temp = new HashMap<Integer, SuspectedLostObject>();
			temp.put(Constants.LEFT, losts.get(2 * i));
			if (2 * i + 1 < losts.size()) {
				temp.put(Constants.RIGHT, losts.get(2 * i + 1));
			}
			list.add(temp);
		}
	}
	
}
