/*
 * Lets the user pick images from the device gallery and shows each one as a thumbnail in a row of
 * photos. A tap on the add view launches the system picker with REQUEST_GET_PHOTO. The result
 * comes back in onActivityResult, which turns the returned content Uri into a file path through
 * MediaStore, scales the image and appends a new ImageView to layout_baby_photo. The confirm
 * button moves on to FbZsxxActivity.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.telvorio.common.Util;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

public class FbXrActivity extends Activity implements OnClickListener {
	/**
	 * Receives one ImageView per picked photo; it is only appended to and never cleared, so
	 * thumbnails build up across repeated picks within one activity instance.
	 */
	LinearLayout layout_baby_photo;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult to
	 * recognise the picker's reply.
	 */
	public static final int REQUEST_GET_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_xr_activity);
		initView();
	}

	private void initView() {
		ImageView add_photo = (ImageView) findViewById(R.id.add_photo);
		add_photo.setOnClickListener(this);

		Button ok = (Button) findViewById(R.id.ok_btn);
		ok.setOnClickListener(this);

		layout_baby_photo = (LinearLayout) findViewById(R.id.layout_baby_photo);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add_photo:
			// ACTION_PICK on the external images content URI asks a gallery app for a single
			// image, whose content Uri arrives later in onActivityResult.
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_GET_PHOTO);
			break;
		case R.id.ok_btn:
			// Opens the next step with no extras, so the thumbnails collected here are not handed
			// on.
			intent = new Intent(this, FbZsxxActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switching on resultCode first means a cancelled pick falls through both switches and
		// leaves the layout untouched.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_GET_PHOTO:
				if (null != data) {
					String tmpPath;
					Bitmap curBitmap;
					// 获取到用户所选图片的Uri
					Uri uri = data.getData();
					// 返回的 Uri 为 content 类型的 Uri ，不能进行操作文件等，所以需要进行转换
					// 查询选择图片
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Queries the DATA column to get a filesystem path for the content Uri; the
					// cursor is closed on both the success branch and the empty-result branch.
					Cursor cursor = getContentResolver().query(uri,
							filePathColumn, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						tmpPath = cursor.getString(cursor
								.getColumnIndex(filePathColumn[0]));
						cursor.close();

						// The path is scaled through Util.getScaledBitmap with 600 as its second
						// argument before display.
						curBitmap = Util.getScaledBitmap(tmpPath, 600);

						ImageView imageView = new ImageView(this);
						imageView.setImageBitmap(curBitmap);
						// Both dimensions come from xrqs_add_photo_size, so each thumbnail is
						// square, and FIT_XY stretches the bitmap to that square whatever its
						// aspect ratio.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								getResources().getDimensionPixelSize(
										R.dimen.xrqs_add_photo_size),
								getResources().getDimensionPixelSize(
										R.dimen.xrqs_add_photo_size));
						imageView.setScaleType(ScaleType.FIT_XY);
						// A one-pixel padding keeps adjacent thumbnails visually apart.
						imageView.setPadding(1, 1, 1, 1);
						layout_baby_photo.addView(imageView, params);
					} else if (cursor != null) {
						cursor.close();
					}
				}
				break;
			}
			break;
		}
	}
}
