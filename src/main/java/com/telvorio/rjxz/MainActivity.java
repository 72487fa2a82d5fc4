/*
 * Hosts the app's five tabs as fragments inside frame_content and switches between them by hiding
 * all and showing one. On creation it starts an update check, and also a login when auto-login is
 * saved. A successful login fills the static user in RjxzApplication, then asks the server for
 * unread messages, and a positive count reveals the msg badge. One Handler created in onCreate
 * carries every network result back to the main thread. Two back presses within two seconds exit
 * the whole app.
 */
package com.telvorio.rjxz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorio.common.L;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.fb.FbFragment;
import com.telvorio.rjxz.login.GrzxFragment;
import com.telvorio.rjxz.login.LoginNet;
import com.telvorio.rjxz.login.User;
import com.telvorio.rjxz.xrqs.XrqsFragment;
import com.telvorio.rjxz.xxtz.XxzxFragment;
import com.telvorio.rjxz.yssc.YsscFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         主页界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout layout_xrqs, layout_grzx, layout_fb, layout_yssc;
    private RelativeLayout layout_xxzx;
    private Handler mHandler;
    // Fragment
    private XrqsFragment fragment_xrqs;
    private GrzxFragment fragment_grzx;
    private FbFragment fragment_fb;
    private YsscFragment fragment_yssc;
    private XxzxFragment fragment_xxzx;
    private ImageView msg;
    /**
     * Holds every fragment added so far, so each switch can hide them all. After re-creation it is
     * rebuilt from the restored fragments.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RjxzApplication.getInstance().addActivity(this);
        setContentView(R.layout.main_activity);
        // The Handler must exist before initView, because the requests started there post their
        // results through it.
        mHandler = new Handler();
        if (savedInstanceState != null) {// 重建时系统已恢复原有的fragment，取回它们，不再重复添加
            // These lookups use the same tags that setCurrentFragment passes to add().
            fragment_xrqs = (XrqsFragment) getSupportFragmentManager().findFragmentByTag("xrqs");
            fragment_yssc = (YsscFragment) getSupportFragmentManager().findFragmentByTag("yssc");
            fragment_fb = (FbFragment) getSupportFragmentManager().findFragmentByTag("fb");
            fragment_xxzx = (XxzxFragment) getSupportFragmentManager().findFragmentByTag("xxzx");
            fragment_grzx = (GrzxFragment) getSupportFragmentManager().findFragmentByTag("grzx");
            // Only restored fragments are listed. A missing one is created on its first tab click.
            for (Fragment ele : new Fragment[]{fragment_xrqs, fragment_yssc, fragment_fb, fragment_xxzx, fragment_grzx}) {
                if (ele != null)
                    fragmentList.add(ele);
            }
        }
        initView();

    }

    private void initView() {
        msg = (ImageView) findViewById(R.id.msg);
        layout_xrqs = (LinearLayout) findViewById(R.id.layout_xrqs);
        layout_xrqs.setOnClickListener(this);
        layout_yssc = (LinearLayout) findViewById(R.id.layout_yssc);
        layout_yssc.setOnClickListener(this);
        layout_xxzx = (RelativeLayout) findViewById(R.id.layout_xxzx);
        layout_xxzx.setOnClickListener(this);

        layout_grzx = (LinearLayout) findViewById(R.id.layout_grzx);
        layout_grzx.setOnClickListener(this);
        layout_fb = (LinearLayout) findViewById(R.id.layout_fb);
        layout_fb.setOnClickListener(this);

        // Simulates a tap so the first tab is shown on start. After re-creation it just shows the
        // restored fragment again instead of adding a second copy.
        layout_xrqs.performClick();
        getUpdate();

        // Auto-login runs only when the isautologin flag was saved as true, and it resends the
        // stored phone and password.
        SharedPreferences sf = getSharedPreferences(Constants.USER, MODE_PRIVATE);
        boolean isautologin = sf.getBoolean("isautologin", false);
        if (isautologin) {
            LoginNet login = new LoginNet(MainActivity.this, mHandler);
            JSONObject obj = new JSONObject();
            try {
                obj.put("PhoneNum", sf.getString("phone", ""));
                obj.put("Pwd", sf.getString("pwd", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            login.autoLogin(obj, new INetWork() {

                @Override
                public void getResult(int code, String result) {
                    try {
                        // Any code other than 1 leaves RjxzApplication.mUser untouched, since
                        // NetMessage has already shown the status text.
                        if (code == 1) {
                            JSONObject object = new JSONObject(result);
                            RjxzApplication.xzk = object.getString("XZK");
                            // A fresh User replaces any earlier one, so telephone numbers from a
                            // previous login are not appended twice.
                            RjxzApplication.mUser = new User();
                            RjxzApplication.mUser.setAddress(object
                                    .getString("IPAddress"));
                            RjxzApplication.mUser.setNickName(object
                                    .getString("NickName"));
                            RjxzApplication.mUser.setPhoneNum(object
                                    .getString("PhoneNum"));
                            // TelNum is read as text. Its brackets and quotes are stripped and the
                            // rest is split on commas, so ["110","120"] gives 110 and 120.
                            String telNum[] = object.getString("TelNum")
                                    .replace("[", "").replace("]", "")
                                    .replace("\"", "").split(",");
                            for (String ele : telNum)
                                RjxzApplication.mUser.addTel(ele);
                            RjxzApplication.mUser.setPermitForSL(object
                                    .getBoolean("PermitForSL"));
                            // The message count needs xzk, so it is requested only after login has
                            // set it.
                            hasMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_xrqs:
            case R.id.layout_fb:
            case R.id.layout_xxzx:
            case R.id.layout_grzx:
                setCurrentFragment(v);
                break;
            // This tab depends on the user's PermitForSL flag. Without that permission, a
            // top-aligned notice dialog opens instead of the tab.
            case R.id.layout_yssc:
                if (RjxzApplication.mUser.getPermitForSL()) {
                    setCurrentFragment(v);
                } else {
                    MessageDialog dialog=new MessageDialog(this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 消息提醒框
     */
    private class MessageDialog extends Dialog implements View.OnClickListener {
        private TextView dlg_ok;

        public MessageDialog(Context context) {
            super(context, R.style.Theme_dialog);


        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.message_dialog);
            dlg_ok = (TextView) findViewById(R.id.ok);
            dlg_ok.setOnClickListener(this);
            // 获取对话框的窗体
            Window dialogWindow = getWindow();
            // Anchors the notice at the top of the screen and gives it its own enter and exit
            // animation.
            dialogWindow.setGravity(Gravity.TOP);
            dialogWindow.setWindowAnimations(R.style.shareDialogAnimation);
        }

        @Override
        public void onClick(View v) {
            if (v == dlg_ok) {
                dismiss();
            }
        }

    }

    /**
     * 页面切换，将对应的fragment显示
     *
     * @param layout
     */
    private void setCurrentFragment(View layout) {
        // All tabs are deselected first, so only the chosen tab ends up selected after the switch.
        layout_fb.setSelected(false);
        layout_xrqs.setSelected(false);
        layout_yssc.setSelected(false);
        layout_xxzx.setSelected(false);
        layout_grzx.setSelected(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        switch (layout.getId()) {
            case R.id.layout_xrqs:
                // Each fragment is created and added only once, under the tag that onCreate looks
                // up.
                if (fragment_xrqs == null) {
                    fragment_xrqs = new XrqsFragment();
                    fragmentList.add(fragment_xrqs);
                    fragmentTransaction.add(R.id.frame_content, fragment_xrqs, "xrqs");
                }
                // The target is hidden too, but its show() comes later in the same transaction and
                // takes effect.
                for (Fragment ele : fragmentList) {
                    fragmentTransaction.hide(ele);
                }
                fragmentTransaction.show(fragment_xrqs);
                layout_xrqs.setSelected(true);
                break;

            case R.id.layout_yssc:
                if (fragment_yssc == null) {
                    fragment_yssc = new YsscFragment();
                    fragmentList.add(fragment_yssc);
                    fragmentTransaction.add(R.id.frame_content, fragment_yssc, "yssc");
                }
                for (Fragment ele : fragmentList) {
                    fragmentTransaction.hide(ele);
                }
                fragmentTransaction.show(fragment_yssc);
                layout_yssc.setSelected(true);
                break;

            case R.id.layout_fb:
                if (fragment_fb == null) {
                    fragment_fb = new FbFragment();
                    fragmentList.add(fragment_fb);
                    fragmentTransaction.add(R.id.frame_content, fragment_fb, "fb");
                }
                for (Fragment ele : fragmentList) {
                    fragmentTransaction.hide(ele);
                }
                fragmentTransaction.show(fragment_fb);
                layout_fb.setSelected(true);
                break;

            case R.id.layout_xxzx:
                if (fragment_xxzx == null) {
                    fragment_xxzx = new XxzxFragment();
                    fragmentList.add(fragment_xxzx);
                    fragmentTransaction.add(R.id.frame_content, fragment_xxzx, "xxzx");
                }
                for (Fragment ele : fragmentList) {
                    fragmentTransaction.hide(ele);
                }
                fragmentTransaction.show(fragment_xxzx);
                layout_xxzx.setSelected(true);
                // Opening the messages tab hides the unread badge that hasMessage may have shown.
                msg.setVisibility(View.GONE);
                break;
            case R.id.layout_grzx:
                if (fragment_grzx == null) {
                    fragment_grzx = new GrzxFragment();
                    fragmentList.add(fragment_grzx);
                    fragmentTransaction.add(R.id.frame_content, fragment_grzx, "grzx");
                }
                for (Fragment ele : fragmentList) {
                    fragmentTransaction.hide(ele);
                }
                fragmentTransaction.show(fragment_grzx);
                layout_grzx.setSelected(true);
                break;
        }
        fragmentTransaction.commit();

    }

    /**
     * Time of the last back press that only showed the hint. It starts at 0, so the first press
     * always shows the hint.
     */
    long exitTime = 0;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With presses at t and t+1500 ms, the app exits. With presses at t and t+2500 ms, the
            // second press only shows the hint again and resets the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Util.showMessage(this, getString(R.string.againpress));
                exitTime = System.currentTimeMillis();
            } else {
                RjxzApplication.getInstance().exit();
            }
            // Back is consumed in both cases, so the default handling never finishes the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hasMessage() {
        // The message count is read with a GET to MsgInfo/ followed by the xzk value set at login.
        String url = Constants.URL + "MsgInfo/" + RjxzApplication.xzk;
        NetWork netWork = new NetWork(this, mHandler, new INetWork() {

            @Override
            public void getResult(int code, String result) {
                try {
                    if (code == 1) {
                        JSONObject object = new JSONObject(result);
                        // MsgNum arrives as a string and is parsed to an int. A positive count
                        // shows the badge, and zero leaves it as it is.
                        int num = Integer.valueOf(object.getString("MsgNum"));
                        if (num > 0)
                            msg.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        netWork.startConnection(null, url, "GET");
    }

    private void getUpdate() {
        // The update check POSTs the current version code as Value and reads Update and
        // DownloadUrl from the reply.
        String url = Constants.URL + "AndroidUpdate";
        NetWork netWork = new NetWork(this, mHandler, new INetWork() {

            @Override
            public void getResult(int code, String result) {
                if (code == 1) {
                    try {
                        String url;
                        JSONObject json = new JSONObject(result);
                        // Only a true Update flag shows the dialog, whose confirm button passes
                        // the download URL on to UpdateService.
                        if (json.getBoolean("Update")) {
                            url = json.getString("DownloadUrl");
                            UpdateDialog dialog = new UpdateDialog(
                                    MainActivity.this, url);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        JSONObject obj = new JSONObject();
        try {
            obj.put("Value", getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        netWork.startConnection(obj, url, "POST");

    }

    // APP版本号
    private int getVersionCode() {
        // Reads versionCode for this app's own package from PackageManager.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;

        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e("updateVsersion", e);
        }
        return packInfo.versionCode;
    }

    /**
     * 新版本提示框
     */
    private class UpdateDialog extends Dialog implements View.OnClickListener {
        private TextView dlg_ok;
        private TextView dlg_cancel;
        private String url;
        private Context mContext;

        /**
         * The context and URL are kept so the download service can be started when the user
         * confirms.
         */
        public UpdateDialog(Context context, String url) {
            super(context, R.style.Theme_dialog);
            mContext = context;
            this.url = url;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog);
            TextView confirm = (TextView) findViewById(R.id.confirm);
            // Reuses the generic confirm dialog layout and swaps in the update message text.
            confirm.setText(getString(R.string.update_message));
            dlg_ok = (TextView) findViewById(R.id.ok);
            dlg_cancel = (TextView) findViewById(R.id.no);
            dlg_ok.setOnClickListener(this);
            dlg_cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog and stores nothing, so the prompt appears again the
            // next time getUpdate runs.
            if (v == dlg_cancel) {
                dismiss();
            } else if (v == dlg_ok) {
                // Confirming closes the dialog and starts UpdateService with the app name and
                // download URL as extras, so the download runs apart from this dialog.
                dismiss();
                Intent intent = new Intent(mContext, UpdateService.class);
                intent.putExtra("Key_App_Name", mContext.getString(R.string.app_name));
                intent.putExtra("Key_Down_Url", url);
                mContext.startService(intent);
            }
        }
    }
}
