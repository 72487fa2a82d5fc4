package com.telvorio.rjxz.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时结束后自动返回
 */
public class BackMainCountTimer extends CountDownTimer {
	private TextView label;
	private Activity host;

	public BackMainCountTimer(TextView label, Activity host) {
		super(5000, 1000);
		this.label = label;
		this.host = host;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		label.setText((millisUntilFinished + 999) / 1000 + "秒后返回");
	}

	@Override
	public void onFinish() {
		host.finish();
	}
}
