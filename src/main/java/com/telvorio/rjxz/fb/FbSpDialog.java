/*
 * Bottom dialog offering two entries, pz and tp. Built without a request code, it launches
 * SaveSpActivtity with the chosen type. Built with one, it launches PicActivity for result,
 * passing the type, the code as flag, and the matching screen's static PERSONID as person, so the
 * result returns to the activity that opened the dialog. The pz and tp branches differ only in the
 * type string.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.AddBabyActivity;
import com.telvorio.rjxz.login.EditBabyActivity;

/**
 * 选择拍照or相册 FbSp:发布随拍
 * 
 * 
 */
public class FbSpDialog extends Dialog implements View.OnClickListener {
	Context context;
	/**
	 * -1 means no caller awaits a result; the two-argument constructor replaces it.
	 */
	private int requestCode = -1;

	public FbSpDialog(Context context) {
		// Both constructors apply the shareDialog style and build the view at once, so the layout
		// and listeners exist before show().
		super(context, R.style.shareDialog);
		this.context = context;
		initView();
	}

	public FbSpDialog(Context context, int requestCode) {
		super(context, R.style.shareDialog);
		this.context = context;
		this.requestCode = requestCode;
		initView();
	}

	private void initView() {
		setContentView(R.layout.fb_dialog);
		LinearLayout layout_pz = (LinearLayout) findViewById(R.id.layout_menu_pz);
		layout_pz.setOnClickListener(this);
		LinearLayout layout_tp = (LinearLayout) findViewById(R.id.layout_menu_tp);
		layout_tp.setOnClickListener(this);
		// Pins the window to the bottom, full width and wrapped height, with shareDialogAnimation
		// for enter and exit.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.shareDialogAnimation);
		// 设置显示大小
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the dialog closes on every tap even when no branch below matches.
		this.dismiss();
		switch (v.getId()) {
		case R.id.layout_menu_pz:
			// The -1 path needs only a Context and expects no result.
			if (-1 == requestCode) {
				Intent sp = new Intent(context, SaveSpActivtity.class);
				sp.putExtra("type", "pz");
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of the target
				// forward in its task instead of creating another.
				sp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(sp);
			} else if (requestCode == SaveSpActivtity.REQUEST_PHOTO_SP) {
				Intent pz = new Intent(context, PicActivity.class);
				pz.putExtra("type", "pz");
				pz.putExtra("flag", requestCode);
				// PERSONID is read from the static field when the user taps, so whatever value it
				// holds then is sent.
				pz.putExtra("person", SaveSpActivtity.PERSONID);
				pz.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(pz, requestCode);
			} else if (requestCode == FbXrNoVipActivity.REQUEST_PHOTO_XRNOVIP) {
				Intent pz = new Intent(context, PicActivity.class);
				pz.putExtra("type", "pz");
				pz.putExtra("flag", requestCode);
				pz.putExtra("person", FbXrNoVipActivity.PERSONID);
				pz.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(pz, requestCode);
			} else if (requestCode == FbXrVipAbbActivity.REQUEST_PHOTO_XRVIP) {
				Intent pz = new Intent(context, PicActivity.class);
				pz.putExtra("type", "pz");
				pz.putExtra("flag", requestCode);
				pz.putExtra("person", FbXrVipAbbActivity.PERSONID);
				pz.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(pz, requestCode);
			} else if (requestCode == AddBabyActivity.REQUEST_PHOTO_VIPABB) {
				Intent pz = new Intent(context, PicActivity.class);
				pz.putExtra("type", "pz");
				pz.putExtra("flag", requestCode);
				pz.putExtra("person", AddBabyActivity.PERSONID);
				pz.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(pz, requestCode);
			} else if (requestCode == EditBabyActivity.REQUEST_PHOTO_VIPEBB) {
				Intent pz = new Intent(context, PicActivity.class);
				pz.putExtra("type", "pz");
				pz.putExtra("flag", requestCode);
				pz.putExtra("person", EditBabyActivity.PERSONID);
				pz.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(pz, requestCode);
			}
			break;
		case R.id.layout_menu_tp:
			// Same dispatch as the pz branch above, with type "tp" in every intent.
			if (-1 == requestCode) {
				Intent sp = new Intent(context, SaveSpActivtity.class);
				sp.putExtra("type", "tp");
				sp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(sp);
			} else if (requestCode == SaveSpActivtity.REQUEST_PHOTO_SP) {
				Intent tp = new Intent(context, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", requestCode);
				tp.putExtra("person", SaveSpActivtity.PERSONID);
				tp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(tp, requestCode);
			} else if (requestCode == FbXrNoVipActivity.REQUEST_PHOTO_XRNOVIP) {
				Intent tp = new Intent(context, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", requestCode);
				tp.putExtra("person", FbXrNoVipActivity.PERSONID);
				tp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(tp, requestCode);
			} else if (requestCode == FbXrVipAbbActivity.REQUEST_PHOTO_XRVIP) {
				Intent tp = new Intent(context, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", requestCode);
				tp.putExtra("person", FbXrVipAbbActivity.PERSONID);
				tp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(tp, requestCode);
			} else if (requestCode == AddBabyActivity.REQUEST_PHOTO_VIPABB) {// 添加宝宝
				Intent tp = new Intent(context, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", requestCode);
				tp.putExtra("person", AddBabyActivity.PERSONID);
				tp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(tp, requestCode);
			} else if (requestCode == EditBabyActivity.REQUEST_PHOTO_VIPEBB) {// 编辑宝宝
				Intent tp = new Intent(context, PicActivity.class);
				tp.putExtra("type", "tp");
				tp.putExtra("flag", requestCode);
				tp.putExtra("person", EditBabyActivity.PERSONID);
				tp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(tp, requestCode);
			}
			break;
		default:
			// Taps on any other view only dismiss.
			break;
		}
	}
}
