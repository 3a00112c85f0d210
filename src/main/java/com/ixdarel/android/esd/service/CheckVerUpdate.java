/*
 * A static helper that shows a two-button dialog offering a new version, with the given
 * description. Choosing to update closes the dialog and fires an ACTION_VIEW intent for downUrl,
 * so whatever app handles that URI takes over. The other button only closes the dialog.
 */
package com.ixdarel.android.esd.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers a newer version and opens its download address.
 */
public class CheckVerUpdate {

    public static void showUpdataDialog(final Context context, final String downUrl, String description) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // downUrl is parsed as given; startActivity throws
                        // ActivityNotFoundException if no installed app handles the URI.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
