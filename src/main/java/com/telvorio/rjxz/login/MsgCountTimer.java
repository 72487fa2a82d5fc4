package com.telvorio.rjxz.login;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：60秒内按钮不可点，结束后恢复原文字
 */
public class MsgCountTimer extends CountDownTimer {
	private TextView button;
	private CharSequence text;

	public MsgCountTimer(TextView button) {
		super(60000, 1000);
		this.button = button;
		text = button.getText();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
