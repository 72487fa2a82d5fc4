/*
 * A form for saving a record: it gathers pictures through PicActivity, a location from BaseMap and
 * a typed description, then sends them to the server. The "type" extra starts PicActivity at once
 * in camera or gallery mode, with flag REQUEST_PHOTO_SP. Returned pictures are kept in a list that
 * always ends with an empty placeholder for the grid. Confirming checks the inputs and PUTs them
 * to SuspectedLost. On success it opens SpUploadSucActivity with the returned ID and closes
 * itself.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//输入描述保存失踪信息
public class SaveSpActivtity extends Activity {

	private EditText tzms; //特征描述
	
	private EditText fxdd; //发现地点
	
	private Handler mHandler;
	
	public final static int REQUEST_PHOTO_SP = 10;
	
	private static final int REQ_MAP = 0;
	
	/**
	 * A static field, so it is shared by every instance. It holds the PersonID of the last picture
	 * returned.
	 */
	public static String PERSONID="";
	
	private SaveSpGridAdapter adapter;
	
	//图片对象列表,  最后一个空图片用与弹出相册界面
	private List<PicObject> list = new ArrayList<PicObject>();
	
	/**
	 * Both stay 0.0 until the map screen returns a result.
	 */
	private double GPSX;
	
	private double GPSY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.savesp_activity);
		
		mHandler = new Handler();
		
		tzms = (EditText) findViewById(R.id.tzms);
		
		fxdd = (EditText) findViewById(R.id.fxdd);
		fxdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent map = new Intent(SaveSpActivtity.this, BaseMap.class);
				startActivityForResult(map, REQ_MAP);
			}
		});
		
		
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent map = new Intent(SaveSpActivtity.this, BaseMap.class);
				startActivityForResult(map, REQ_MAP);
			}
		});
		
		GridView gv = (GridView) findViewById(R.id.gridView);
		
		// The placeholder means a list of size 1 has no real pictures, which the confirm check
		// relies on.
		list.add(new PicObject());
		
		adapter = new SaveSpGridAdapter(SaveSpActivtity.this, list);
		gv.setAdapter(adapter);
		
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks, in order: at least one real picture, then a location, then a
				// description. The first missing one is reported.
				if(list.size() <= 1){
					Util.showMessage(SaveSpActivtity.this, getString(R.string.message_upload_pic));
				}else if(StringUtil.isBlank(fxdd.getText().toString())){
					Util.showMessage(SaveSpActivtity.this, getString(R.string.message_xqfxdd));
				}else if(StringUtil.isBlank(tzms.getText().toString())){
					Util.showMessage(SaveSpActivtity.this, getString(R.string.hint_xrqs_tzms));
				}else{
					uploadSp();
				}
			}
		});
		
		if(getIntent().hasExtra("type")){
			String str_type = getIntent().getStringExtra("type");
			if(StringUtil.equals("pz", str_type)){
				//拍照
				Intent pz = new Intent(this, PicActivity.class);
				pz.putExtra("type", "pz");
				// A flag of 10 makes PicActivity send IsSusLost true when it requests tokens.
				pz.putExtra("flag", REQUEST_PHOTO_SP);
				startActivityForResult(pz, REQUEST_PHOTO_SP);
			}else{
				//图片
				Intent tp = new Intent(this, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", REQUEST_PHOTO_SP);
				startActivityForResult(tp, REQUEST_PHOTO_SP);
			}
		}
		
	}
	
	private void uploadSp(){
		String url = Constants.URL + "SuspectedLost";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				// On a non-1 code or a parse error the form stays open and nothing is shown.
				if(code == 1){
					try {
						JSONObject obj = new JSONObject(result);
						String SuspectedLostID = obj.getString("SuspectedLostID");
						Intent spupload = new Intent(SaveSpActivtity.this,SpUploadSucActivity.class);
						spupload.putExtra("SusLostID", SuspectedLostID);
						startActivity(spupload);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			StringBuffer str_oripicid = new StringBuffer();
			// Stops before the last item so the placeholder is left out.
			for(int i=0;i<list.size()-1;i++){
				PicObject ele = list.get(i);
				str_oripicid.append(ele.getPicId()+",");
			}
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("Describe", tzms.getText().toString());
			obj.put("FindGPSX", GPSX);
			obj.put("FindGPSY", GPSY);
			obj.put("FindAddress", fxdd.getText().toString());
			// Strips the trailing comma: IDs a and b build "a,b," and "a,b" is sent. The confirm
			// check guarantees the buffer is not empty here.
			obj.put("OriPicIDList", str_oripicid.substring(0, str_oripicid.length()-1).toString());
			obj.put("PersonID", list.get(0).getPersonID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "PUT");
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_PHOTO_SP){
				if(data != null){
					@SuppressWarnings("unchecked")
					List<PicObject> faces = (List<PicObject>) data.getSerializableExtra("picList");
					// The placeholder is removed, the new pictures are appended, and a fresh
					// placeholder is added, so it stays last. Repeated returns add to the list.
					list.remove(list.size()-1);
					for(PicObject ele:faces){
						list.add(ele);
						PERSONID = ele.getPersonID();
					}
					list.add(new PicObject());
				}
				// Refreshes the grid even when no data came back.
				adapter.notifyDataSetChanged();
			}
			if(requestCode == REQ_MAP){
				// Fills the address field. If the coordinate extras are missing, they fall back to
				// 0.0.
				fxdd.setText(data.getStringExtra("Address"));
				GPSX = data.getDoubleExtra("GPSX", 0.0);
				GPSY = data.getDoubleExtra("GPSY", 0.0);
			}
		}
	}
	
}
