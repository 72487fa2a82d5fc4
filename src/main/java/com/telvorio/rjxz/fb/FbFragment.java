/*
 * Fragment form of the publish menu: it inflates the same two-entry layout, opens FbSpDialog for
 * 随拍, and for 寻人 checks RjxzApplication.xzk to choose between FbXrDialog and FbXrChooseActivity.
 */
package com.telvorio.rjxz.fb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvorio.common.StringUtil;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;

public class FbFragment extends Fragment implements View.OnClickListener {

	/**
	 * Same layout as FbActivity, hosted as a Fragment instead; logged out, 寻人 opens FbXrDialog rather than log-in.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, layout params declared on the inflated root are not applied.
		View v = inflater.inflate(R.layout.fb_activity, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		LinearLayout menu_suipai = (LinearLayout) v.findViewById(R.id.menu_suipai);
		menu_suipai.setOnClickListener(this);
		LinearLayout menu_xunren = (LinearLayout) v.findViewById(R.id.menu_xunren);
		menu_xunren.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.menu_suipai:
			// The dialog is built on the host activity, so getActivity() must be non-null, meaning
			// the fragment is attached; with no request code it starts SaveSpActivtity directly.
			FbSpDialog dialog = new FbSpDialog(getActivity());
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.menu_xunren:
			if (StringUtil.isBlank(RjxzApplication.xzk)) {
				new FbXrDialog(getActivity()).show();
			} else {
				intent = new Intent(getActivity(), FbXrChooseActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
