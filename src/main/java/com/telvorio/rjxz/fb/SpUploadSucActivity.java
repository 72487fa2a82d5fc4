/*
 * Routes the user from this screen to the share screen for the intent's SusLostID. The user can
 * skip, save a contact entry first, or go to login. The button's label, set by a text watcher on
 * the input, decides which of the last two happens. When RjxzApplication.xzk is non-blank, the
 * screen skips itself at once.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SpUploadSucActivity extends Activity implements View.OnClickListener {
    private EditText ed_lxfs;
    private Button btn;

    private String susLostID = "";

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RjxzApplication.getInstance().addActivity(this);
        setContentView(R.layout.spuploadsucc_activity);

        mHandler = new Handler();

        susLostID = getIntent().getStringExtra("SusLostID");

        TextView skip_tv = (TextView) findViewById(R.id.skip_tv);
        skip_tv.setOnClickListener(this);

        btn = (Button) findViewById(R.id.ourvip_btn);
        btn.setOnClickListener(this);

        ed_lxfs = (EditText) findViewById(R.id.ed_lxfs);
        ed_lxfs.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Blank input shows the show_im_vip label, and anything else shows the save label.
            // onClick compares against this label, so the watcher and onClick must agree on it.
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isNotBlank(ed_lxfs.getText().toString())) {
                    btn.setText(getString(R.string.save));
                } else {
                    btn.setText(getString(R.string.show_im_vip));
                }
            }
        });

        // performClick runs onClick synchronously here, so the share screen starts and this one
        // finishes while still inside onCreate.
        if(StringUtil.isNotBlank(RjxzApplication.xzk)){
            skip_tv.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip_tv:
                Intent item = new Intent(this, SpShareActivity.class);
                item.putExtra("SusLostID", susLostID);
                startActivity(item);
                finish();
                break;
            case R.id.ourvip_btn:
                // The label decides the branch: the save label with non-blank text posts the
                // contact, and the other label leads to login.
                if (StringUtil.equals(btn.getText().toString(), getString(R.string.save))) {
                    if(StringUtil.isNotBlank(ed_lxfs.getText().toString())) {
                        setLxfs();
                    }
                } else {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                    finish();
                }
                break;
        }
    }

    /**
     * Posts SusLostID and the typed TelNum to SuspectedLost. Only a result code of 1 moves on to
     * the share screen; any other code leaves the user here to try again.
     */
    private void setLxfs() {
        String url = Constants.URL + "SuspectedLost";
        NetWork net = new NetWork(this, mHandler, new INetWork() {

            @Override
            public void getResult(int code, String result) {

                if (code == 1) {
                    Intent item = new Intent(SpUploadSucActivity.this, SpShareActivity.class);
                    item.putExtra("SusLostID", susLostID);
                    startActivity(item);
                    finish();
                }
            }
        });

        JSONObject obj = new JSONObject();
        try {
            obj.put("SusLostID", susLostID);
            obj.put("TelNum", ed_lxfs.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        net.startConnection(obj, url, "POST");
    }


}
