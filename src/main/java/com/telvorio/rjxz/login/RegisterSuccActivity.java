/*
 * Shows the screen that follows registration, with two choices. One button opens AddBabyActivity;
 * the other only closes. Both paths finish this activity, so it is not left on the back stack
 * after a choice.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

public class RegisterSuccActivity extends Activity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.register_succ_activity);
		initView();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		Button add_babyinfo_btn = (Button)findViewById(R.id.add_babyinfo_btn);
		add_babyinfo_btn.setOnClickListener(this);
		
		Button back_main_btn = (Button)findViewById(R.id.back_main_btn);
		back_main_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_main_btn:
			finish();
			break;
		case R.id.add_babyinfo_btn:
			// AddBabyActivity is started before finish, so this screen is replaced rather than
			// returned to.
			startActivity(new Intent(this, AddBabyActivity.class));
			finish();
			break;
		}
	}
}
