/*
 * Shows a two-option dialog that writes the chosen label into the EditText it was given. The
 * constructor builds the whole view and window, so the dialog is ready to show once constructed.
 */
package com.telvorio.rjxz.fb;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telvorio.rjxz.R;

public class SexDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    EditText sex;

    public SexDialog(Context context, EditText sex) {
        super(context, R.style.shareDialog);
        this.context = context;
        this.sex = sex;
        setContentView(R.layout.sex_dialog);

        TextView boy_tv = (TextView) findViewById(R.id.boy);
        boy_tv.setOnClickListener(this);

        TextView girl_tv = (TextView) findViewById(R.id.girl);
        girl_tv.setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.shareDialogAnimation);
        // The dialog spans the full screen width and is only as tall as its content.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog first; ids other than the two options leave the field
        // unchanged.
        dismiss();
        switch (v.getId()) {
            case R.id.girl:
                sex.setText(context.getString(R.string.girl));
                break;
            case R.id.boy:
                sex.setText(context.getString(R.string.boy));
                break;
        }
    }


}
