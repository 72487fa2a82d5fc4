/*
 * Lists suspected-lost records from the server page by page, two per row, ordered either by newest
 * time or by nearest place. Pull-to-refresh and load-more set the page number and the flag field,
 * then call getSuspectedLostLists. Its callback clears old data on refresh, appends parsed records
 * to losts, and rebuilds the shared row list through data. The adapter holds that same row list,
 * so notifyDataSetChanged is enough to show changes. The search bar swaps the top and top_on
 * panels. Nearest-place ordering reads coordinates from the location object created when the
 * search bar is opened.
 */
package com.telvorio.rjxz.yssc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.L;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaiduLocation;
import com.telvorio.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YsscFragment extends Fragment implements XListView.IXListViewListener {

	private XListView mXListView;
	private YsscAdapter adapter;
	private TextView search_zssj, search_zsdd;
	private RelativeLayout top, top_on;
	private BaiduLocation location;

	private String orderType = "1";// 1-最新时间；2-最近地点
	private int pageIndex = 1;// 页码
	private List<HashMap<Integer, SuspectedLostObject>> list = new ArrayList<HashMap<Integer, SuspectedLostObject>>();
	/**
	 * Holds REFRESH or LOADMORE and tells the response callback whether to clear earlier records
	 * or append to them.
	 */
	private int flag = Constants.REFRESH;

	/**
	 * Holds every record fetched so far, in server order; list is rebuilt from it in pairs.
	 */
	private List<SuspectedLostObject> losts = new ArrayList<>();

	/**
	 * 0.0 stands for no position, and such a value is sent to the server as an empty string.
	 */
	private double GPSX = 0.00, GPSY = 0.00;// 经度-纬度

	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yssc_activity, null);

		mHandler = new Handler();

		initView(v);

		return v;
	}

	private void initView(View v) {
		top = (RelativeLayout) v.findViewById(R.id.top);
		top_on = (RelativeLayout) v.findViewById(R.id.top_on);
		LinearLayout search = (LinearLayout) v.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				location = new BaiduLocation(getActivity());
				top.setVisibility(View.INVISIBLE);
				top_on.setVisibility(View.VISIBLE);
			}
		});

		search_zssj = (TextView) v.findViewById(R.id.search_zssj);
		search_zssj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				orderType = "1";
				GPSX = 0.00;
				GPSY = 0.00;
				onRefresh();
			}
		});

		search_zsdd = (TextView) v.findViewById(R.id.search_zsdd);
		search_zsdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GPSX = location.getGPSX();
				GPSY = location.getGPSY();
				// A zero coordinate counts as a failed fix, so the list is reloaded in time order
				// instead.
				if (GPSX == 0.00 || GPSY == 0.00) {
					Util.showMessage(getActivity(),
							getString(R.string.location_fail));
					orderType = "1";
					onRefresh();
				} else {
					orderType = "2";
					onRefresh();
				}
			}
		});

		LinearLayout close = (LinearLayout) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
			}
		});

		mXListView = (XListView) v.findViewById(R.id.xlist);
		adapter = new YsscAdapter(getActivity(), list);
		mXListView.setAdapter(adapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
			}
		});

		mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll folds the search panel back to the plain top bar.
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
			}
		});

		getSuspectedLostLists();
	}

	@Override
	public void onLoadMore() {
		// The page number is bumped only inside the task that runs 500 ms later, and the callback
		// puts it back if the request fails.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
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
				// Refresh always restarts at page 1 so that the callback's clear matches the page
				// being requested.
				flag = Constants.REFRESH;
				pageIndex = 1;
				getSuspectedLostLists();
			}
		}, 500);
	}

	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}

	private void getSuspectedLostLists() {
		String url = Constants.URL + "SusLostList/" + RjxzApplication.xzk;
		NetWork net = new NetWork(getActivity(), mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				// Only code 1 is parsed, but for every code the spinners stop and the list is
				// redrawn below.
				if (code == 1) {
					if (flag == Constants.REFRESH) {
						losts.clear();
						list.clear();
					}
					try {
						JSONObject reader = new JSONObject(result);
						JSONArray array = reader.getJSONArray("SusLostList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							SuspectedLostObject lost = new SuspectedLostObject();
							lost.setSusLostID(temp.getString("SusLostID"));
							lost.setFacePicUrl(temp.getString("FacePicUrl"));
							lost.setFindTime(temp.getString("FindTime"));
							// getBoolean throws if IsPush is missing or not a boolean. That ends
							// the loop: records added before it are kept, but data is skipped for
							// this response.
							lost.setIspush(temp.getBoolean("IsPush"));

							losts.add(lost);
						}

						data();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (flag == Constants.LOADMORE) {
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				stopLoad();
				adapter.notifyDataSetChanged();
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("OrderType", orderType);
			object.put("GPSX", GPSX == 0.00 ? "" : GPSX);
			object.put("GPSY", GPSY == 0.00 ? "" : GPSY);
			object.put("PageIndex", pageIndex);
			object.put("PageSize", Constants.PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(object, url, "POST");
	}

	/**
	 * Pairs losts into rows, with count the ceiling of half the size. For example, 5 records give
	 * 3 rows holding (0,1), (2,3) and (4), and the last row has no RIGHT. The row list is cleared
	 * and rebuilt each time, so every page appended to losts appears.
	 */
	private void data() {
		int count = 0;
		if (losts.size() % 2 == 0) {
			count = losts.size() / 2;
		} else {
			count = losts.size() / 2 + 1;
		}
		L.e("", losts.size());
		list.clear();
		for (int i = 0; i < count; i++) {
			HashMap<Integer, SuspectedLostObject> temp = new HashMap<Integer, SuspectedLostObject>();
			temp.put(Constants.LEFT, losts.get(i * 2));
			if (i * 2 + 1 < losts.size()) {
				temp.put(Constants.RIGHT, losts.get(i * 2 + 1));
			}
			list.add(temp);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// location exists only after the search bar has been opened, so it is released only in
		// that case.
		if (location != null) {
			location.onDestroy();
		}
	}

}
