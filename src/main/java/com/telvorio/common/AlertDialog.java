/*
 * Shows the alert_dialog layout as a themed dialog that the user can close by touching outside it.
 */
package com.telvorio.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.telvorio.rjxz.R;

/**
 * 加载框
 */
public class AlertDialog extends Dialog{

	ProgressBar xlistview_header_progressbar;
	public AlertDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.alert_dialog);
		setCanceledOnTouchOutside(true);
	}
	
}
