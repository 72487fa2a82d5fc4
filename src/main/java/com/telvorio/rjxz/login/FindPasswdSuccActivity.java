/*
 * Shows the password-reset success screen; a BackMainCountTimer is started on back_main as soon as
 * the view is built, and the button closes the screen.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

/**
 * 
 * @description 找回密码成功
 *
 */

public class FindPasswdSuccActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.findpasswd_succ_activity);
		initView();
	}

	private void initView() {
		TextView back_main = (TextView) this.findViewById(R.id.back_main);
		back_main.setOnClickListener(this);
		Button back_main_Btn = (Button) this.findViewById(R.id.back_main_btn);
		back_main_Btn.setOnClickListener(this);
		// Started in initView so the countdown begins when the screen opens.
		BackMainCountTimer timer = new BackMainCountTimer(back_main, this);
		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_main_btn:
			finish();
			break;
		}

	}

}
