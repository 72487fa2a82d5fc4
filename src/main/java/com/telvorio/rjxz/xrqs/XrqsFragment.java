/*
 * Shows a paged list of entries fetched from the server's "Lost" endpoint in an XListView, with
 * pull-to-refresh, load-more and a search bar that offers two sort orders. Refresh and load-more
 * each post a delayed task that sets flag and pageIndex. That task then calls getBabyList, which
 * POSTs orderType, the coordinates and the paging values as JSON. The response callback reads flag
 * to decide whether to replace or extend the shared list that the adapter displays, and it rolls
 * pageIndex back when a load-more fails. Tapping a row opens XrqsItemActivity for that entry's id.
 */
package com.telvorio.rjxz.xrqs;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.BaiduLocation;
import com.telvorio.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XrqsFragment extends Fragment implements XListView.IXListViewListener {
	private BaiduLocation location;
	private String orderType = "1";//1-最新上架 2-最近地点
	/**
	 * Read in the response callback, not when the request is sent, to decide whether the list is
	 * cleared first; onRefresh and onLoadMore set it just before each request.
	 */
	private int flag = Constants.REFRESH;
	/**
	 * A 1-based page sent as PageIndex; load-more increments it before requesting, and the
	 * callback decrements it again if that request fails.
	 */
	private int pageIndex = 1;
	private TextView search_zssj, search_zsdd;
	private RelativeLayout top, top_on;
	private XrqsAdapter adapter;
	private XListView mXListView;
	private Handler mHandler;
	/**
	 * The adapter displays this same list object, so it is cleared and filled in place rather than
	 * replaced, and notifyDataSetChanged is called afterwards.
	 */
	private List<BabyObject> list = new ArrayList<BabyObject>();
	/**
	 * Zero means no position; getBabyList then sends an empty string instead of the number.
	 */
	private double GPSX = 0;
	private double GPSY = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xrqs_activity, null);
		mHandler = new Handler();
		initView(v);
		return v;
	}
	@SuppressLint("ResourceAsColor")
	private void initView(View v) {
		top = (RelativeLayout) v.findViewById(R.id.top);
		top_on = (RelativeLayout) v.findViewById(R.id.top_on);
		LinearLayout search = (LinearLayout) v.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The location helper is created when the search bar opens, and search_zsdd reads
				// its coordinates; onDestroy releases it only if it was created.
				location = new BaiduLocation(getActivity());
				// The search bar replaces the normal header until close, a row tap or a scroll
				// swaps them back.
				top.setVisibility(View.INVISIBLE);
				top_on.setVisibility(View.VISIBLE);
			}
		});
		search_zssj = (TextView) v.findViewById(R.id.search_zssj);
		search_zssj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sort order 1 sends no coordinates, so both are reset to zero before refreshing.
				orderType = "1";
				GPSX = 0;
				GPSY = 0;
				onRefresh();
			}
		});
		search_zsdd = (TextView) v.findViewById(R.id.search_zsdd);
		search_zsdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GPSX = location.getGPSX();
				GPSY = location.getGPSY();
				// If either coordinate is zero there is no fix: the user is told, and the list is
				// refreshed in order 1 with both coordinates sent as empty strings.
				if(GPSX==0||GPSY==0){
					Util.showMessage(getActivity(), getString(R.string.location_fail));
					orderType = "1";
					onRefresh();
				}else{
					orderType = "2";
					onRefresh();
				}
			}
		});
		LinearLayout close = (LinearLayout) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
			}
		});
		
		mXListView = (XListView) v.findViewById(R.id.xlist);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
				
				// the list header takes position 0
				BabyObject baby = list.get(index-1);
				Intent item = new Intent(getActivity(), XrqsItemActivity.class);
				item.putExtra("BabyInfoID", baby.getBabyinfoID());
				startActivity(item);
			}
		});
		mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Every scroll callback restores the normal header, so the search bar closes as
				// soon as the list moves.
				top.setVisibility(View.VISIBLE);
				top_on.setVisibility(View.INVISIBLE);
			}
		});
		adapter = new XrqsAdapter(getActivity(), list, mHandler);
		mXListView.setAdapter(adapter);
		
		// Loads page 1 once when the view is built; flag starts as REFRESH, so the list is cleared
		// first.
		getBabyList();
	}

	@Override
	public void onLoadMore() {
		// flag and pageIndex change only when the posted task runs, 500 ms later, right before the
		// request.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				flag = Constants.LOADMORE;
				pageIndex = pageIndex + 1;
				getBabyList();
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
				getBabyList();
			}
		}, 500);
	}

	/**
	 * Ends both the refresh and the load-more indicators; it is called after every response,
	 * whether it succeeded or not.
	 */
	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
	
	void getBabyList(){
		Util.ShowWaiting(getActivity());
		String url = Constants.URL + "Lost";
		NetWork net = new NetWork(getActivity(), mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				Util.CloseWaiting();
				// A code of 1 counts as success: a REFRESH result clears the list before parsing,
				// and a LOADMORE result is appended after the existing rows.
				if(code==1){
					if(flag == Constants.REFRESH)
						list.clear();
					try{
						JSONObject object = new JSONObject(result);
						JSONArray infoList = object.getJSONArray("LostSimpleInfoList");
						for(int i = 0;i<infoList.length();i++){
							JSONObject temp = infoList.getJSONObject(i);
							BabyObject baby = new BabyObject();
							baby.setBabyinfoID(temp.getString("BabyInfoID"));
							baby.setBabyface(temp.getString("FirstPicURL"));
							baby.setName(temp.getString("BabyName"));
							baby.setGender(temp.getString("Sex"));
							baby.setAge(temp.getString("Age"));
							baby.setStature(temp.getString("Height"));
							baby.setZssj(temp.getString("LostTime"));
							baby.setZsdd(temp.getString("LostAddress"));
							// Each TelNum in TelNumList is passed to setLxfs in order.
							JSONArray lxfss = temp.getJSONArray("TelNumList");
							for(int j = 0;j<lxfss.length();j++){
								JSONObject ob = lxfss.getJSONObject(j);
								baby.setLxfs(ob.getString("TelNum"));
							}
							list.add(baby);
						}
						
					}catch(JSONException e){
						// A parse error stops the loop; entries added before it stay in the list
						// and are still shown.
						e.printStackTrace();
					}
				}else if(flag == Constants.LOADMORE){
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				stopLoad();
				adapter.notifyDataSetChanged();
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("OrderType", orderType);
			// Example: GPSX 0 is sent as "", while 31.5 is sent as the number 31.5.
			object.put("GPSX", GPSX==0?"":GPSX);
			object.put("GPSY", GPSY==0?"":GPSY);
			object.put("PageIndex", pageIndex);
			object.put("PageSize", Constants.PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// NetWork delivers its outcome to getResult above through mHandler.
		net.startConnection(object, url, "POST");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(location!=null)
			location.onDestroy();
	}
}
