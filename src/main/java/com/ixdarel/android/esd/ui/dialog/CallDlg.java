/*
 * Builds a new CustomDialog confirmation on each show call. When 确定 is pressed, the CALL_PHONE
 * permission decides between a direct call and the dialer.
 */
package com.ixdarel.android.esd.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * Asks whether to call the given (bare) number and, on 确定, calls it; without the CALL_PHONE
 * permission it opens the dialer with the number instead.
 */
public class CallDlg {

    private final Context mContext;
    private final String mPhone;

    public CallDlg(Context context, String phone) {
        mContext = context;
        mPhone = phone;
    }

    public void show() {
        new CustomDialog.Builder(mContext)
                .setTitle("拨打电话")
                .setMessage("拨打 " + mPhone + "？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Permission is checked at tap time rather than at construction, so a
                        // grant made in between is honoured.
                        boolean granted = ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                        Intent intent = new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                                Uri.parse("tel:" + mPhone));
                        // ACTION_DIAL needs no permission and only fills in the dialer, while
                        // ACTION_CALL places the call at once.
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
