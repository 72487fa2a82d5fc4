/*
 * Shows the user's messages in a pull-to-refresh list, loaded page by page from the server, and
 * lets the user select messages for deletion. Refresh, load-more and resume all end in getMessage.
 * Its callback uses flag to either replace or append to the list shared with XxzxAdapter, which is
 * only cleared and refilled, never reassigned. A selection mode switches item taps from opening a
 * detail screen to toggling a choose flag. Without an RjxzApplication.xzk value, a no-login panel
 * is shown and the login screen started.
 */
package com.telvorio.rjxz.xxtz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;
import com.telvorio.rjxz.yssc.YsscItemActivity;
import com.telvorio.view.XListView;
import com.telvorio.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XxzxFragment extends Fragment implements IXListViewListener,
		OnClickListener {
	private XListView mXListView;
	private XxzxAdapter adapter;
	private Handler mHandler;
	private List<XxObject> list = new ArrayList<XxObject>();
	/**
	 * flag tells the pending getMessage callback whether to replace the list (REFRESH) or append
	 * to it (LOADMORE). pageIndex is the 1-based page sent to the server.
	 */
	private int flag = Constants.REFRESH, pageIndex = 1;
	private LinearLayout layout_choose, layout_delete, layout_cancel,layout_nologin;
	/**
	 * True while selection mode is on, when item taps toggle selection instead of opening a
	 * message.
	 */
	private Boolean choose = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xxtz_activity, null);
		mHandler = new Handler();
		initView(v);
		return v;
	}

	private void initView(View v) {
		layout_nologin = (LinearLayout)v.findViewById(R.id.layout_nologin);
		mXListView = (XListView) v.findViewById(R.id.xlist);

		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);

		mXListView.setXListViewListener(this);

		adapter = new XxzxAdapter(this.getActivity(), list);
		mXListView.setAdapter(adapter);

		mXListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//减去列表头
				XxObject xx = list.get(position - 1);
				// In selection mode a tap only flips the item's choose flag, and the adapter then
				// redraws the check image's selected state.
				if (choose) {
					if (xx.getChoose()) {
						xx.setChoose(false);
					} else {
						xx.setChoose(true);
					}
					adapter.notifyDataSetChanged();
				}else{
					// The message is marked read on the server before opening. Type "1" opens
					// XrqsItemActivity with the people id, type "2" opens YsscItemActivity with it
					// plus an ispush flag, and any other type is only marked read.
					setMsgRead(xx.getMsgReceiveID());
					if (StringUtil.equals(xx.getType(), "1")) {
						Intent it = new Intent(getActivity(),
								XrqsItemActivity.class);
						it.putExtra("BabyInfoID", xx.getPeopleID());
						startActivity(it);
					} else if (StringUtil.equals(xx.getType(), "2")) {
						Intent it = new Intent(getActivity(),
								YsscItemActivity.class);
						it.putExtra("ispush", true);
						it.putExtra("SusLostID", xx.getPeopleID());
						startActivity(it);
					}
				}
			}
		});

		layout_choose = (LinearLayout) v.findViewById(R.id.choose);
		layout_choose.setOnClickListener(this);

		layout_cancel = (LinearLayout) v.findViewById(R.id.cancel);
		layout_cancel.setOnClickListener(this);

		layout_delete = (LinearLayout) v.findViewById(R.id.delete);
		layout_delete.setOnClickListener(this);
		
		Button login_btn = (Button)v.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		// This branch does not load anything; onResume loads page 1 once xzk is set and the
		// fragment is visible.
		if(StringUtil.isBlank(RjxzApplication.xzk)){
			layout_choose.setVisibility(View.INVISIBLE);
			layout_nologin.setVisibility(View.VISIBLE);
			Intent it = new Intent(getActivity(),LoginActivity.class);
			startActivity(it);
		}else{
			mXListView.setVisibility(View.VISIBLE);
			getMessage();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose:
			choose = true;
			// Setting check on every item makes the adapter show each row's check image.
			for (XxObject xx : list) {
				xx.setCheck(true);
			}
			adapter.notifyDataSetChanged();
			layout_cancel.setVisibility(View.VISIBLE);
			layout_delete.setVisibility(View.VISIBLE);
			layout_choose.setVisibility(View.GONE);
			break;
		case R.id.cancel:
			choose = false;
			for (XxObject xx : list) {
				xx.setCheck(false);
			}
			adapter.notifyDataSetChanged();
			layout_cancel.setVisibility(View.GONE);
			layout_delete.setVisibility(View.GONE);
			layout_choose.setVisibility(View.VISIBLE);
			break;
		case R.id.delete:
			deleteMsg();
			break;
		case R.id.login_btn:
			Intent it = new Intent(getActivity(),LoginActivity.class);
			startActivity(it);
			break;
		}

	}

	@Override
	public void onLoadMore() {
		// Runs 500 ms later on mHandler, leaves selection mode and asks for the next page, e.g.
		// page 2 becomes 3, whose rows are appended.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				flag = Constants.LOADMORE;
				choose = false;
				layout_cancel.setVisibility(View.GONE);
				layout_delete.setVisibility(View.GONE);
				layout_choose.setVisibility(View.VISIBLE);
				pageIndex++;
				getMessage();
			}
		}, 500);

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Going back to page 1 with REFRESH makes the callback clear the list before
				// adding the new rows.
				flag = Constants.REFRESH;
				choose = false;
				layout_cancel.setVisibility(View.GONE);
				layout_delete.setVisibility(View.GONE);
				layout_choose.setVisibility(View.VISIBLE);
				pageIndex = 1;
				getMessage();
			}
		}, 500);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isVisible keeps a hidden fragment from fetching. When this runs with xzk set, the
		// no-login panel is hidden and page 1 is reloaded.
		if(StringUtil.isNotBlank(RjxzApplication.xzk)&&isVisible()){
			layout_nologin.setVisibility(View.GONE);
			mXListView.setVisibility(View.VISIBLE);
			flag = Constants.REFRESH;// 返回时从第一页重新获取，避免重复追加当前页
			pageIndex = 1;
			getMessage();
			layout_choose.setVisibility(View.VISIBLE);
		}
	}

	private void getMessage() {
		String url = Constants.URL + "Message/" + RjxzApplication.xzk;
		NetWork net = new NetWork(getActivity(), mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				// Only code 1 counts as success. A missing key in any entry throws JSONException
				// and ends the loop, keeping the entries parsed before it.
				if (code == 1) {
					if (flag == Constants.REFRESH) {
						list.clear();
					}
					try {
						JSONObject obj = new JSONObject(result);
						JSONArray array = obj.getJSONArray("MsgList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = array.getJSONObject(i);
							XxObject xx = new XxObject();
							xx.setMsgReceiveID(temp.getString("MsgReceiveID"));
							xx.setPeopleID(temp.getString("PeopleID"));
							xx.setAddTime(temp.getString("AddTime"));
							xx.setTitle(temp.getString("Title"));
							xx.setType(temp.getString("MsgType"));
							xx.setIconUrl(temp.getString("IconUrl"));
							xx.setMsgContent(temp.getString("MsgAbstract"));
							xx.setLostAddress(temp.getString("LostAddress"));
							xx.setIsRead(temp.getBoolean("IsRead"));
							list.add(xx);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (flag == Constants.LOADMORE) {
					pageIndex--;// 加载更多失败，页码复原，下次仍取这一页
				}
				// Both list indicators are stopped and the adapter notified whatever the outcome,
				// so a failed request still ends the loading state.
				stopRefresh();
				adapter.notifyDataSetChanged();
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// The body carries the page number and Constants.PAGESIZE, while the URL ends with the
			// xzk value.
			obj.put("PageIndex", pageIndex);
			obj.put("PageSize", Constants.PAGESIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	private void stopRefresh() {
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
	}
	
	private void setMsgRead(String msgID){
		String url = Constants.URL + "Message/"+RjxzApplication.xzk+"/"+msgID;
		NetWork net = new NetWork(getActivity(), mHandler, new INetWork(){

			// The result is ignored, and the local item's read state is not changed.
			@Override
			public void getResult(int code, String result) {
			}
			
		});
		JSONObject obj = new JSONObject();
		net.startConnection(obj, url, "POST");
	}

	private void deleteMsg() {
		// Each chosen id is followed by a comma, e.g. "a,b,". When nothing is chosen the method
		// returns without sending a request.
		StringBuffer ids = new StringBuffer();
		for (XxObject xx : list) {
			if (xx.getChoose()) {
				ids.append(xx.getMsgReceiveID() + ",");
			}
		}
		if (ids.length() == 0) {
			return;
		}
		String url = Constants.URL + "MsgInfo/" + RjxzApplication.xzk;
		NetWork net = new NetWork(getActivity(), mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					// onRefresh reloads page 1 after 500 ms and leaves selection mode, so the
					// deleted rows drop out of the list.
					onRefresh();
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// The substring drops the last comma, turning "a,b," into "a,b".
			obj.put("Value", ids.substring(0, ids.length() - 1).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

}
