/*
 * Shows every face found in a list of pictures as round thumbnails, lets the user mark one face
 * per picture, and posts the choice to the FaceIdentifyForList service. onCreate starts one thread
 * per picture, which downloads the image or reuses a cached copy. Each thread reports to
 * messageHandler on the main thread, which draws that picture's faces; once every picture is
 * flagged downloaded, it closes the waiting dialog and shows the face count. Taps on thumbnails
 * write an ischoose flag into each face map. The ok button runs verificateface, which sets
 * IdentifyFaceID per picture, then saveFace, whose success returns the updated list as this
 * activity's result.
 */
package com.telvorio.rjxz.fb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.Constants;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivtiy extends Activity {
	/**
	 * Shared margin params for each picture row added to layout_facelist; the 20s set in onCreate
	 * are pixels.
	 */
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT);
	private LinearLayout layout_facelist;
	private TextView face_tv;
	private List<PicObject> list;
	/**
	 * Summed by drawFace over pictures drawn without error, and shown once all downloads have
	 * reported.
	 */
	private int face_count = 0;

	/**
	 * Value of the "flag" extra, 10 when absent; it picks IsSusLost in saveFace and is the request
	 * code handed to the re-pick dialog.
	 */
	private int code;
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	private Handler mHandler;
	/**
	 * Created on the thread that builds the activity, so handleMessage, and with it drawFace, runs
	 * on the main thread even though messages come from download threads.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载成功才绘制面孔
			case SUCCESS:
				drawFace((PicObject) msg.obj);
				break;
			case FAIL:
				break;
			}
			// Failed downloads also set their done flag, so the waiting dialog closes even when
			// some pictures could not be fetched; a picture dropped by drawFace is no longer in
			// list and is not checked.
			boolean isFinish = true;
			for (PicObject o : list) {
				if (!o.getIsDownLoad()) {
					isFinish = false;
				}
			}
			if (isFinish) {
				// 图片缓存完成
				Util.CloseWaiting();
				face_tv.setText(getString(R.string.show_jsjg, face_count));
			}
		};
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.face_activity);
		mHandler = new Handler();

		lp.setMargins(20, 20, 20, 20);

		layout_facelist = (LinearLayout) this.findViewById(R.id.layout_facelist);
		// This same list object is later mutated (localUrl, ischoose, IdentifyFaceID, response
		// fields) and sent back as the result.
		list = (List<PicObject>) getIntent().getSerializableExtra("picList");
		code = getIntent().getIntExtra("flag", 10);

		try {
			for (final PicObject picture : list) {
				// Threads run concurrently and report in any order, so rows appear in the order
				// downloads finish, not list order.
				new Thread(new DownPicThread(picture)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.showMessage(this, "绘制识别人脸异常");
		}

		face_tv = (TextView) findViewById(R.id.face_tv);
		TextView chooseagain_tv = (TextView) findViewById(R.id.chooseagain_tv);
		chooseagain_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 重新选择
				FbSpDialog dialog = new FbSpDialog(FaceActivtiy.this, code);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
			}
		});
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// 是否已指认？
				if (verificateface()) {
					saveFace();
				}
			}
		});
		// Download messages are handled on the main thread only after onCreate returns, so this
		// dialog is already up when the handler closes it.
		Util.ShowWaiting(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 重新选择的照片代替本页的照片交给上一级
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	// 每张照片创建一个面孔集合
	@SuppressLint("ResourceAsColor")
	private void drawFace(PicObject picture) {
		try {
			// 原图bitmap
			Bitmap curBitmap = Util.getScaledBitmap(picture.getLocalUrl(), 600);

			HorizontalScrollView scroll = new HorizontalScrollView(this);
			scroll.setHorizontalScrollBarEnabled(false);// 隐藏滚动条
			LinearLayout scroll_layout = new LinearLayout(this);
			scroll_layout.setOrientation(LinearLayout.HORIZONTAL);
			scroll_layout.setGravity(Gravity.CENTER);
			for (int index = 0; index < picture.getFaceList().size(); index++) {
				HashMap<String, String> face = picture.getFaceList().get(index);
				// Crops a Length-by-Length square whose top-left is (x, y) in the scaled bitmap;
				// e.g. x=100, y=50, Length=80 takes pixels 100–179 across and 50–129 down. A
				// square past the bitmap edge, or a missing or non-numeric key, throws and lands
				// in the catch.
				Bitmap bitmap = Bitmap.createBitmap(curBitmap, Integer.valueOf(face.get("x")),
						Integer.valueOf(face.get("y")), Integer.valueOf(face.get("Length")),
						Integer.valueOf(face.get("Length")));

				FrameLayout frame = new FrameLayout(this);
				ImageView face_iv = new ImageView(this);
				ImageView check = new ImageView(this);
				check.setBackgroundResource(R.drawable.checked);
				check.setVisibility(View.GONE);

				face_iv.setTag(picture.getPicId());
				// index ties the click handler to this face's map, so the face list order must not
				// change after drawing.
				face_iv.setOnClickListener(new CheckImageClick(check, index, picture));

				face_iv.setImageBitmap(Util.toRoundBitmap(bitmap));
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size),
						getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size));
				face_iv.setScaleType(ScaleType.FIT_XY);
				face_iv.setPadding(15, 15, 15, 15);
				frame.addView(face_iv, params);
				LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				frame.addView(check, p);
				scroll_layout.addView(frame);

			}
			// Counted once every crop has worked, so a picture the catch removes adds no faces.
			face_count += picture.getFaceList().size();
			scroll.addView(scroll_layout);
			layout_facelist.addView(scroll, lp);
			LinearLayout line = new LinearLayout(this);
			line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
			line.setBackgroundColor(getResources().getColor(R.color.gray));
			layout_facelist.addView(line);
		} catch (Exception e) {
			e.printStackTrace();
			// The picture leaves list, so saveFace does not send it and the handler's finish check
			// skips it.
			list.remove(picture);
			Util.showMessage(FaceActivtiy.this, "绘制面孔异常");
		}
	}

	private class CheckImageClick implements View.OnClickListener {
		private ImageView iv;
		private int position;
		private PicObject picob;

		public CheckImageClick(ImageView iv, int position, PicObject picob) {
			this.iv = iv;
			this.position = position;
			this.picob = picob;
		}

		@Override
		public void onClick(View arg0) {
			// The check mark's visibility doubles as the selection state; the "1" or "0" written
			// to the map is what verificateface reads.
			if (iv.getVisibility() == View.VISIBLE) {
				iv.setVisibility(View.GONE);
				picob.getFaceList().get(position).put("ischoose", "0");
			} else {
				iv.setVisibility(View.VISIBLE);
				picob.getFaceList().get(position).put("ischoose", "1");
			}
		}
	}

	// 下载图片
	private class DownPicThread implements Runnable {
		private PicObject picObj;

		public DownPicThread(PicObject picOb) {
			picObj = picOb;
		}

		public void run() {
			Message msg = new Message();
			try {
				// The cache file is the getPicMD5 value plus .jpg under ALBUM_PATH; an existing
				// file skips the network fetch.
				File file = new File(Constants.ALBUM_PATH + picObj.getPicMD5() + ".jpg");
				if (!file.exists()) {
					Bitmap mBitmap = BitmapFactory.decodeStream(Util.getImageStream(picObj.getPicUrl()));
					Util.saveFile(mBitmap, picObj.getPicMD5() + ".jpg");
				}
				picObj.setLocalUrl(Constants.ALBUM_PATH + picObj.getPicMD5() + ".jpg");
				msg.obj = picObj;
				msg.what = SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				// An empty localUrl marks the failure; msg.obj is left unset since the FAIL case
				// does not read it.
				picObj.setLocalUrl("");
				msg.what = FAIL;
			} finally {
				// Runs on success and failure alike, so every picture ends up marked done and each
				// thread sends exactly one message.
				picObj.setIsDownLoad(true);
				messageHandler.sendMessage(msg);
			}
		}
	}

	// 人脸指认
	private void saveFace() {
		Util.ShowWaiting(FaceActivtiy.this);
		String url = Constants.URL + "FaceIdentifyForList";
		NetWork net = new NetWork(FaceActivtiy.this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				Util.CloseWaiting();
				try {
					// Any status other than 1 only closes the waiting dialog and leaves the screen
					// open.
					if (code == 1) {
						JSONObject object = new JSONObject(result);
						// The same response-level FacePicUrlList and PersonID are copied into
						// every picture.
						for (PicObject temp : list) {
							temp.setFacePicUrlList(object.getString("FacePicUrlList"));
							temp.setPersonID(object.getString("PersonID"));
						}
						Intent face = new Intent();
						face.putExtra("picList", (Serializable) list);
						setResult(Activity.RESULT_OK, face);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showMessage(FaceActivtiy.this, "人脸指认异常");
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			JSONArray jsonStr = new JSONArray();
			for (PicObject temp : list) {
				JSONObject json = new JSONObject();
				json.put("PicID", temp.getPicId());
				json.put("PicUrl", temp.getPicUrl());
				JSONArray facelist = new JSONArray();
				for (HashMap<String, String> ele : temp.getFaceList()) {
					JSONObject o = new JSONObject();
					o.put("Length", ele.get("Length"));
					o.put("FaceID", ele.get("FaceID"));
					JSONObject left = new JSONObject();
					left.put("x", ele.get("x"));
					left.put("y", ele.get("y"));
					o.put("LeftTop", left);
					facelist.put(o);
				}
				json.put("FaceList", facelist);
				json.put("IdentifyFaceID", temp.getIdentifyFaceID());
				jsonStr.put(json);
			}
			// 10 is also the default when no flag extra was passed, so such launches send
			// IsSusLost true.
			if (code == 10) {
				obj.put("IsSusLost", true);
			} else {
				obj.put("IsSusLost", false);
			}
			obj.put("PersonID", getIntent().getStringExtra("person"));
			obj.put("PeopleID", "");
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("PicList", jsonStr);
		} catch (JSONException e) {
			// A JSON failure is only printed; the request still goes out with whatever fields were
			// put before it.
			e.printStackTrace();
		}
		// 使用post方式提交请求
		net.startConnection(obj, url, "POST");
	}

	// 验证是否已经指认面孔
	private boolean verificateface() {
		boolean istrue = true;
		int count = 0;
		for (PicObject object : list) {
			int facecount = 0;
			String faceid = "";
			for (HashMap<String, String> ele : object.getFaceList()) {
				// Only faces marked "1" count; faces never tapped have no ischoose key.
				if (ele.containsKey("ischoose") && StringUtil.equals("1", ele.get("ischoose"))) {
					facecount += Integer.valueOf(ele.get("ischoose"));
					faceid = ele.get("FaceID");
					count++;
				}
			}
			// Example: picture A with face F1 marked and picture B with none gives A the
			// IdentifyFaceID F1, B an empty string, and count 1, so the check passes; two marks on
			// one picture stop the loop with earlier pictures already updated.
			if (facecount > 1) {
				Util.showMessage(FaceActivtiy.this, "每一张照片只能指认一个人脸");
				istrue = false;
				break;
			} else {
				object.setIdentifyFaceID(faceid);
			}
		}
		// count is 0 only when no picture broke the loop, so at most one message shows.
		if (count == 0) {
			Util.showMessage(FaceActivtiy.this, "最少指定一张人脸");
			istrue = false;
		}
		return istrue;
	}
}
