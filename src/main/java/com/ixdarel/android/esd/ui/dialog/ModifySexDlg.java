/*
 * Shows a two-choice sex picker in the dlg_modify_sex layout, preselected from an int code. Both
 * the OK and the cancel button dismiss the dialog and report through OnDlgFinishListener. The
 * report always includes the radio choice at the moment of the click, even on cancel. The listener
 * is optional and can be set after construction.
 */
package com.ixdarel.android.esd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;

/**
 * 男/女 choice. The listener gets (true, Boolean) on 确定 and (false, Boolean) on 取消, the Boolean
 * being true for 男 and false for 女.
 */
public class ModifySexDlg extends Dialog {

    private final RadioGroup mGroup;
    private OnDlgFinishListener mListener;

    /**
     * @param current 0 = 男, 1 = 女 (ApplyUtils.sexStr2int)
     */
    public ModifySexDlg(Context context, int titleRes, int current) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_modify_sex);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.w_sex_title)).setText(titleRes);
        mGroup = (RadioGroup) findViewById(R.id.w_sex_group);
        // Only 1 selects female. Any other value, such as 0 or an unexpected -1, preselects male.
        mGroup.check(current == 1 ? R.id.w_sex_female : R.id.w_sex_male);
        findViewById(R.id.w_sex_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        findViewById(R.id.w_sex_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
    }

    public void setOnDlgFinishListener(OnDlgFinishListener listener) {
        mListener = listener;
    }

    /**
     * Shared by both buttons, so the only difference between confirming and cancelling is the
     * first argument.
     */
    private void finish(boolean confirmed) {
        // Dismissing first leaves the RadioGroup readable. The checked id is still the one shown
        // when the button was tapped, so the second argument is true exactly when male was
        // selected.
        dismiss();
        if (mListener != null) {
            mListener.OnDlgFinish(confirmed, mGroup.getCheckedRadioButtonId() == R.id.w_sex_male);
        }
    }
}
