/*
 * Lets the user take one camera photo or pick gallery images, records each file's MD5 and size,
 * and shows the first one as a preview. When the user confirms, each picture is handled on its
 * own. The server either reports that the picture already exists and returns its data, or it
 * returns a token, and the file is then uploaded with the Qiniu UploadManager. picList is the
 * shared state: each callback marks its picture as finished. The last one to finish drops the
 * failed pictures and sends the rest to face detection. If any face is found, the list goes to
 * FaceActivtiy and that screen's result is passed back to the caller; otherwise a no-face layout
 * is shown.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.telvorio.rjxz.Constants;
import com.telvorio.common.L;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.common.imagepicker.ImagePickerActivity;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicActivity extends Activity {

	/**
	 * Request codes let onActivityResult tell apart the gallery picker, the camera and the face
	 * screen.
	 */
	public final static int REQUEST_GET_PHOTO = 1;
	public final static int REQUEST_TAKE_PHOTO = 2;
	public final static int REQUEST_FACE = 3;
	
	private ImageView imageView;
	
	private Button detecter;
	
	private PhotoRetrievalDialog dialog;
	
	private Bitmap curBitmap;

	/**
	 * Gives camera output files a 14-digit name that runs from the year down to the second.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Set in onCreate just before the camera starts, and read back in the REQUEST_TAKE_PHOTO
	 * branch to find the captured file.
	 */
	private String tmpPath;

	private Handler mHandler;

	private TextView ok_tv;

	private LinearLayout layout_back;
	
	private LinearLayout layout_no_face;
	
	//1到多张
	private List<PicObject> picList = new ArrayList<PicObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.pic_activity);
		
		// Created on the main thread and shared by the dialog and every NetWork request.
		mHandler = new Handler();
		
		imageView = (ImageView) findViewById(R.id.pic);
		ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until at least one picture has been hashed. The dialog is built
				// once and then reused. Each picture gets its own token request, and the replies
				// arrive independently.
				if(picList.size()!=0){
					if(dialog==null){
						dialog =new PhotoRetrievalDialog(PicActivity.this,mHandler);
						dialog.setCanceledOnTouchOutside(true);
					}
					dialog.show();
					for(PicObject pic:picList){
						getToken(pic);
					}
				}
			}
		});
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		layout_no_face = (LinearLayout) findViewById(R.id.layout_no_face);
		
		Button again_upload_btn = (Button) findViewById(R.id.again_upload_btn);
		again_upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		detecter = (Button) findViewById(R.id.detecter_btn);
		// This button behaves exactly like ok_tv.
		detecter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(picList.size()!=0){
					if(dialog==null){
						dialog =new PhotoRetrievalDialog(PicActivity.this,mHandler);
						dialog.setCanceledOnTouchOutside(true);
					}
					dialog.show();
					for(PicObject pic:picList){
						getToken(pic);
					}
				}
			}
		});
		
		// With no "type" extra, nothing is launched and the screen waits with an empty picList.
		if(getIntent().hasExtra("type")){
			if(StringUtil.equals("pz", getIntent().getStringExtra("type"))){
				//调用系统照相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String time = sdf.format(new Date());
				// The file URI is passed as EXTRA_OUTPUT so the camera writes the full image to
				// this cache path, where the camera branch expects it.
				tmpPath = getApplicationContext().getExternalCacheDir()
						.getPath() + "/" + time + ".jpg";
				Uri uri = Uri.fromFile(new File(tmpPath));
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			}else{
				//调用相册
				Intent pick = new Intent(this, ImagePickerActivity.class);
				startActivityForResult(pick, REQUEST_GET_PHOTO);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_PHOTO:
				if (data != null) {
					// A new gallery result replaces the previous selection instead of adding to
					// it.
					picList.clear();
					ArrayList<String> imageUrls = data
							.getStringArrayListExtra("imageUrls");
					// Recycles the old preview bitmap to free its pixel memory before it is
					// replaced.
					if (curBitmap != null && !curBitmap.isRecycled()) {
						curBitmap.recycle();
					}
					if (imageUrls.size() > 0) {
						for(String ele:imageUrls){
							PicObject pic = new PicObject();
							pic.setLocalUrl(ele);
							File file = new File(ele);
							String key="";
							try {
								key = Util.getMd5ByFile(file);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// A file whose MD5 cannot be computed is skipped, so picList can
								// be shorter than imageUrls.
								continue;
							}
							pic.setPicMD5(key);
							pic.setPicSize(String.valueOf(file.length()));
							picList.add(pic);
						}
						// The preview always shows imageUrls[0], even if that entry was skipped
						// above.
						curBitmap = Util.getScaledBitmap(imageUrls.get(0), 600);
						imageView.setImageBitmap(curBitmap);
					}
				}
				break;
				
			case REQUEST_TAKE_PHOTO:
				if (curBitmap != null && !curBitmap.isRecycled()) {
					curBitmap.recycle();
				}
				picList.clear();
				PicObject pic = new PicObject();
				pic.setLocalUrl(tmpPath);
				File file = new File(tmpPath);
				String key="";
				try {
					key = Util.getMd5ByFile(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the camera wrote no file, the preview is cleared and picList stays empty,
					// so both buttons do nothing.
					imageView.setImageBitmap(null);
					break;
				}
				pic.setPicMD5(key);
				pic.setPicSize(String.valueOf(file.length()));
				picList.add(pic);
				
				curBitmap = Util.getScaledBitmap(tmpPath, 600);
				imageView.setImageBitmap(curBitmap);
				break;
				
			case REQUEST_FACE:
				// The face screen's result is handed to the caller unchanged, which is how
				// SaveSpActivtity receives its picList.
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
			
		}
		// Cancelling the camera, the picker or the face screen closes this screen too, returning
		// straight to the caller.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}
	
	private void getToken(final PicObject pic){
		// Cleared first so that dofaceIdentify waits for this picture. On a non-1 code or a parse
		// error the flag stays false, so face detection never starts for this batch and only the
		// dialog is closed.
		pic.setIsUpload(false);
		String url = Constants.URL + "Pic";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {

				if(code == 1){
					try {
						JSONObject object = new JSONObject(result);
						// Exist true means the server already holds this picture. Its stored data
						// is copied in, and the picture counts as uploaded without sending the
						// file.
						if(object.getBoolean("Exist")){//秒传
							L.e("秒传一张", object.getString("PicUrl"));
							pic.setIsUpload(true);
							pic.setPicUrl(object.getString("PicUrl"));
							pic.setPicId(object.getString("PicID"));
							pic.setPicWidth(object.getInt("PicWidth"));
							pic.setPicHeight(object.getInt("PicHeight"));
							pic.setIsUploadSucc(true);
							dofaceIdentify();
						}else{
							uploadPic(object.getString("UploadToken"),pic);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						Util.showMessage(PicActivity.this, "图片上传异常");
					}
				}else{
					dialog.dismiss();
				}
			
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("MD5", pic.getPicMD5());
			obj.put("PeopleID", getIntent().getStringExtra("person"));
			// When the flag extra is missing it defaults to 10, which equals
			// SaveSpActivtity.REQUEST_PHOTO_SP. So that caller, or no flag at all, sends IsSusLost
			// true, and any other value sends false.
			if(getIntent().getIntExtra("flag", 10) == 10){
				obj.put("IsSusLost", true);
			}else{
				obj.put("IsSusLost", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	
	private void uploadPic(String token,final PicObject pic){
		// The MD5 doubles as the storage key, and the x: entries are custom parameters sent with
		// the file. The progress handler does nothing, and the cancellation signal always returns
		// false.
		UploadManager uploadManager = new UploadManager();
		Map<String,String> params = new HashMap<>();
		params.put("x:md5", pic.getPicMD5());
		params.put("x:xzk", RjxzApplication.xzk);
		params.put("x:fsize", pic.getPicSize());
		uploadManager.put(pic.getLocalUrl(), pic.getPicMD5(), token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						// Set before checking the result, so a failed upload still counts as
						// finished. Because isUploadSucc stays false, dofaceIdentify then drops
						// that picture.
						pic.setIsUpload(true);
						if(info.isOK()){
							L.e("", String.valueOf(response));
							if(response != null){
								try {
									// Only Code 1 fills in the server data. Any other code, a null
									// body or a JSON error leaves the picture marked as failed.
									if(response.getInt("Code") == 1){
										pic.setPicUrl(response.getString("PicUrl"));
										pic.setPicId(response.getString("PicID"));
										pic.setPicWidth(response.getInt("PicWidth"));
										pic.setPicHeight(response.getInt("PicHeight"));
										pic.setIsUploadSucc(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else{
							Util.showMessage(PicActivity.this, "图片上传异常");
						}
						dofaceIdentify();
					}

				}, new UploadOptions(params, "image/jpeg", false, new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
					}
				}, new UpCancellationSignal() {
					public boolean isCancelled() {
						return false;
					}
				}));
	}
	
	/**
	 * Runs after each picture finishes, and only the last one gets past the check. For example,
	 * with three pictures and two done it returns at once; when the third finishes, the failures
	 * are removed and faceIdentify runs. If every picture failed, detection is sent an empty list.
	 */
	private void dofaceIdentify(){
		boolean iscomplete = true;
		for(PicObject ob:picList){
			if(!ob.getIsUpload()){
				iscomplete = false;
				break;
			}
		}
		if(iscomplete){
			Iterator<PicObject> it = picList.iterator();
			while(it.hasNext()){
				if(!it.next().getIsUploadSucc()){
					it.remove();
				}
			}
			faceIdentify();
		}
	}
	
	/**
	 * The dialog closes on any reply. For each result with ContainFace true, the picture with the
	 * matching PicID gets one map per face. Each map holds the LeftTop x and y, Length and FaceID,
	 * all as strings. A non-1 code does nothing more.
	 */
	private void faceIdentify(){
		String url = Constants.URL + "FaceIdentifyForList";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
				dialog.dismiss();
				if(code == 1){
					try {
						JSONObject object = new JSONObject(result);
						JSONArray resultarray = object.getJSONArray("DetectResultList");
						boolean containFace = false;
						for(int m = 0;m<resultarray.length();m++){
							JSONObject temp = resultarray.getJSONObject(m);
							if(temp.getBoolean("ContainFace")){
								containFace =true;
								for(PicObject pic:picList){
									if(StringUtil.equals(temp.getString("PicID"), pic.getPicId())){
										JSONArray facearray = temp.getJSONArray("FaceList");
										for(int i =0;i<facearray.length();i++){
											JSONObject ele = facearray.getJSONObject(i);
											JSONObject leftTop = ele.getJSONObject("LeftTop");
											HashMap<String, String> face = new HashMap<String, String>();
											face.put("x", String.valueOf(leftTop.getInt("x")));
											face.put("y", String.valueOf(leftTop.getInt("y")));
											face.put("Length", String.valueOf(ele.getInt("Length")));
											face.put("FaceID", ele.getString("FaceID"));
											pic.addFaceList(face);
										}
									}
								}
							}
						}
						if(!containFace){
							// No face was found in any picture: the preview and controls are
							// hidden, and the no-face layout is shown, whose button closes the
							// screen.
							layout_back.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							detecter.setVisibility(View.GONE);
							ok_tv.setVisibility(View.INVISIBLE);
							layout_no_face.setVisibility(View.VISIBLE);
						}else{
							Intent face = new Intent(PicActivity.this, FaceActivtiy.class);
							// The flag and person extras are forwarded so the face screen sees the
							// same values this screen was started with.
							face.putExtra("picList", (Serializable)picList);
							face.putExtra("flag", getIntent().getIntExtra("flag", 10));
							face.putExtra("person", getIntent().getStringExtra("person"));
							face.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(face, REQUEST_FACE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showMessage(PicActivity.this, "人脸检测异常");
					}
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// Only pictures that survived dofaceIdentify are listed, each with the ID, URL and
			// size the server returned.
			JSONArray jsonStr = new JSONArray();
			for(PicObject object:picList){
				JSONObject temp = new JSONObject();
				temp.put("PicID", object.getPicId());
				temp.put("PicUrl", object.getPicUrl());
				temp.put("PicWidth", object.getPicWidth());
				temp.put("PicHeight", object.getPicHeight());
				jsonStr.put(temp);
			}
			obj.put("PicDetectionParaList", jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "PUT");
	}
}
