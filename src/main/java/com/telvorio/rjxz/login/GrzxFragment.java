/*
 * Builds the personal-centre tab. It inflates the layout, sends five tapped views to other
 * screens, and refreshes the login label when the tab resumes. Login state is read from the static
 * RjxzApplication.xzk. While xzk is blank, every tap except register opens LoginActivity instead
 * of the chosen screen. onResume shows the nickname, or a fixed label when only xzk is set, so the
 * text is current after the user comes back from a login screen.
 */
package com.telvorio.rjxz.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.common.StringUtil;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

public class GrzxFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept as a field because onResume rewrites its text; the other views are needed only to
	 * attach listeners.
	 */
	private TextView login_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against
		// container.
		View v = inflater.inflate(R.layout.grzx_activity, null);

		TextView register_tv = (TextView) v.findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);

		login_tv = (TextView) v.findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);

		ImageView setting_iv = (ImageView) v.findViewById(R.id.setting);
		setting_iv.setOnClickListener(this);

		LinearLayout layout_mybaby = (LinearLayout) v
				.findViewById(R.id.layout_mybaby);
		layout_mybaby.setOnClickListener(this);

		LinearLayout layout_my_yssc = (LinearLayout) v
				.findViewById(R.id.layout_my_yssc);
		layout_my_yssc.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv:
			Intent register = new Intent(getActivity(), RegisterActivity.class);
			startActivity(register);
			break;
		case R.id.login_tv:
			// A blank xzk means no one is logged in; once someone is, this label leads to
			// settings, the same as the gear icon.
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else {
				Intent setting = new Intent(getActivity(), SettingActivity.class);
				startActivity(setting);
			}
			break;
		case R.id.setting:
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				Intent l = new Intent(getActivity(), LoginActivity.class);
				startActivity(l);
			} else {
				Intent setting = new Intent(getActivity(), SettingActivity.class);
				startActivity(setting);
			}
			break;
		case R.id.layout_mybaby:
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				Intent l = new Intent(getActivity(), LoginActivity.class);
				startActivity(l);
			} else {
				Intent mybaby = new Intent(getActivity(), MybabyActivity.class);
				startActivity(mybaby);
			}
			break;
		case R.id.layout_my_yssc:
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				Intent l = new Intent(getActivity(), LoginActivity.class);
				startActivity(l);
			} else {
				Intent myyssc = new Intent(getActivity(), MyYsscActivity.class);
				startActivity(myyssc);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The nickname takes priority; when neither value is set, the label keeps whatever text it
		// already had.
		if (StringUtil.isNotBlank(RjxzApplication.mUser.getNickName())) {
			login_tv.setText(RjxzApplication.mUser.getNickName());
		} else if (StringUtil.isNotBlank(RjxzApplication.xzk)) {
			login_tv.setText("我");
		}
	}

}
