/*
 * Start screen for publishing, with two entries. 随拍 opens FbSpDialog with no request code; 寻人
 * opens LoginActivity when RjxzApplication.xzk is blank, and FbXrChooseActivity otherwise.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telvorio.common.StringUtil;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;

/**
 * 发布图片 选择认人或者随拍,传递对应图片
 */
public class FbActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application so exit can finish this screen.
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_activity);
		initView();
	}

	private void initView() {
		LinearLayout menu_suipai = (LinearLayout) findViewById(R.id.menu_suipai);
		menu_suipai.setOnClickListener(this);
		LinearLayout menu_xunren = (LinearLayout) findViewById(R.id.menu_xunren);
		menu_xunren.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.menu_suipai:
			// The one-argument constructor leaves requestCode at -1, so the dialog starts
			// SaveSpActivtity itself rather than a picker for result.
			FbSpDialog dialog = new FbSpDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.menu_xunren:
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, FbXrChooseActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
