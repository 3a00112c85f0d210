/*
 * Shows the agreement to be signed. It downloads the agreement image from the intent's
 * "signimgurl", or from Constant.URL.SIGNIMG when that is empty, to a fixed file on external
 * storage. The download runs on a background thread behind a progress dialog. The result is posted
 * back to the UI thread, which then decodes the saved file into the ImageView and enables the
 * handwrite button. That button opens HwActivity and forwards the "signid" and "signadress" extras
 * it received. The static Hv field holds the most recently created instance.
 */
package com.ixdarel.android.esd.ui.handwrite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.activity.BaseActivity;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 签署协议：下载协议模板并显示，进入手写签名；签名结果(16, signurl)由HxActivity经Hv返回
 */
public class HvActivity extends BaseActivity {
    /**
     * Assigned in onCreate to the newest instance and not cleared here, so it refers to the last
     * HvActivity created.
     */
    public static HvActivity Hv;
    private String TAG = "HvActivity";
    /**
     * Every download writes to this same path, replacing the previous agreement file.
     */
    private String saveFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esd/etagmt.jpg";
    private ImageView mImgAgreement;
    private Button mBtnHandwrite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hv);
        Hv = this;
        initView();
        String url = getIntent().getStringExtra("signimgurl");
        downloadAgreement(StringUtils.isEmpty(url) ? Constant.URL.SIGNIMG : url);
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_hv);
        title.setTitle("签署协议");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgAgreement = (ImageView) findViewById(R.id.img_agreement);
        mBtnHandwrite = (Button) findViewById(R.id.btn_handwrite);
        mBtnHandwrite.setOnClickListener(this);
        // 协议模板保存好后才能签名
        mBtnHandwrite.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_handwrite) {
            Intent intent = new Intent(this, HwActivity.class);
            // Both extras are forwarded unchanged; if absent they arrive as null in HwActivity.
            intent.putExtra("signid", getIntent().getStringExtra("signid"));
            intent.putExtra("signadress", getIntent().getStringExtra("signadress"));
            startActivity(intent);
        }
    }

    private void downloadAgreement(final String url) {
        final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog cannot be closed by touching outside it. It stays up until the worker's
        // result is posted back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在加载协议...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network and file I/O run on a plain thread, because Android forbids network
                // access on the main thread.
                final boolean saved = saveAgreement(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (saved) {
                            // The image is decoded from the saved file rather than from the
                            // stream, so the screen shows exactly what was written. If decoding
                            // fails, decodeFile returns null and the image view is cleared.
                            mImgAgreement.setImageBitmap(BitmapFactory.decodeFile(saveFileUrl));
                            mBtnHandwrite.setEnabled(true);
                        } else {
                            Toast.makeText(HvActivity.this, "协议加载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载协议模板到 esd/etagmt.jpg（HxActivity在其上合成签名）
     */
    private boolean saveAgreement(String url) {
        File file = new File(saveFileUrl);
        // Creates the esd directory if it is missing. The result is ignored; if the directory
        // cannot be made, the FileOutputStream below throws an IOException, which is reported as
        // false.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 seconds to connect and 15 seconds for each read. A timeout raises an
            // IOException and the method returns false.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns false before the file is opened, so a failed
            // request leaves the previous file as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "saveAgreement: " + conn.getResponseCode() + " " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "saveAgreement: " + e);
            return false;
        } finally {
            // Runs on every path, including the early non-200 return and the IOException path, so
            // the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
