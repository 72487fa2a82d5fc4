/*
 * Shows a centred, full-width dialog with two choices that lead into the login flow. "yes" opens
 * LoginActivity. "no" opens RegisterActivity with the boolean extra "fb" set to true. The dialog
 * dismisses itself before either launch.
 */
package com.telvorio.rjxz.fb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.login.RegisterActivity;

/**
 * 
 * 寻人启事首页对话框
 * 
 */
public class FbXrDialog extends Dialog implements OnClickListener {

	/**
	 * Activities are started from this constructor-supplied context, not from the dialog.
	 */
	Context context;

	public FbXrDialog(Context context) {
		// 设置Dialog样式为自定义样式
		super(context, R.style.shareDialog);
		this.context = context;
		setContentView(R.layout.fb_xr_dialog);

		TextView yes_tv = (TextView) findViewById(R.id.yes);
		yes_tv.setOnClickListener(this);

		TextView no_tv = (TextView) findViewById(R.id.no);
		no_tv.setOnClickListener(this);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.shareDialogAnimation);
		// Called after setContentView so the window spans the full screen width while its height
		// wraps the content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// Dismissing before the switch closes the dialog for both buttons and for any other
		// clicked id.
		this.dismiss();
		switch (v.getId()) {
		case R.id.no:
			intent = new Intent(context, RegisterActivity.class);
			intent.putExtra("fb", true);
			context.startActivity(intent);
			break;
		case R.id.yes:
			intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
