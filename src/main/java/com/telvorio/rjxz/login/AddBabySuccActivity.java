/*
 * Shows the confirmation after a baby is added. It either reopens AddBabyActivity for another
 * entry or opens BabyDetaiActivityNew with the BabyInfoID it was started with, and it closes
 * itself in both cases.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

public class AddBabySuccActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);    
        RjxzApplication.getInstance().addActivity(this);
    	setContentView(R.layout.addbaby_succ_activity);
		initView();
	}

	private void initView() {
		Button go_on_add_btn = (Button) findViewById(R.id.go_on_add_btn);
		go_on_add_btn.setOnClickListener(this);
		
		Button detail_btn = (Button) findViewById(R.id.detail_btn);
		detail_btn.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_on_add_btn:
			// Finishing here stops a chain of add and success screens from piling up on the back
			// stack.
			Intent addbaby = new Intent(AddBabySuccActivity.this, AddBabyActivity.class);
			startActivity(addbaby);
			finish();
			break;
		case R.id.detail_btn:
			Intent detail = new Intent(AddBabySuccActivity.this, BabyDetaiActivityNew.class);
			// Forwards the id that AddBabyActivity put into this screen's intent.
			detail.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			startActivity(detail);
			finish();
			break;
		default:
			break;
		}
	}
}
