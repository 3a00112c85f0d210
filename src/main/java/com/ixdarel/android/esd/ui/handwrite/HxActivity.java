/*
 * Shows a signing agreement with the user's handwritten glyphs stamped onto it, then hands the
 * stamped image back to the screens that started the signing flow. onCreate reads the glyph
 * bitmaps, id and address from the intent, shows a progress dialog and starts Task. Task loads the
 * agreement from saveFileUrl, draws the glyphs and text near its lower right, and writes the
 * result to saveNewFileUrl. onPostExecute shows the result or closes the screen. Complete then
 * deletes the source images, sets the result on HvActivity.Hv and finishes Hv, Hw and this
 * activity.
 */
package com.ixdarel.android.esd.ui.handwrite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class HxActivity extends Activity {
    private ImageView img;
    /**
     * Deleted in Complete together with saveFileUrl.
     */
    private String saveFileUrla = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esd/etagmt_a.jpg";
    /**
     * Source agreement image that Task decodes and stamps.
     */
    private String saveFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esd/etagmt.jpg";
    /**
     * Destination of the stamped image; this path is what Complete returns as "signurl".
     */
    private String saveNewFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esd/imgsign.jpg";
    /**
     * Glyph images from the "bitmaps" extra, drawn left to right in list order.
     */
    private List<Bitmap> dataBitmaps;
    private String mSignid;
    private String mSignadress;
    /**
     * Shown in onCreate and dismissed in onPostExecute or when decoding throws.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx);
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.esd_hx_title);
        assert title != null;
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setTitle("确认手写签名");
        img = (ImageView) findViewById(R.id.img_sign);
        dataBitmaps = (List<Bitmap>) getIntent().getSerializableExtra("bitmaps");
        mSignid = getIntent().getStringExtra("signid");
        mSignadress = getIntent().getStringExtra("signadress");
        dialog = new ProgressDialog(HxActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.sign_app_agreement));
        dialog.show();
        Task task = new Task();
        // Only urls[0] is read by doInBackground.
        task.execute(saveFileUrl, null, null);

    }

    public void Complete(View view) {
        DeleteServiceImage.deleFile(saveFileUrl);
        DeleteServiceImage.deleFile(saveFileUrla);
        Intent intent = new Intent();
        intent.putExtra("signurl", saveNewFileUrl);
        // The result goes to the static HvActivity.Hv, not to this activity, so Hv and Hw must
        // still be alive when this is clicked.
        HvActivity.Hv.setResult(Constant.KEY.RESULT_HANDWRITE, intent);
        HvActivity.Hv.finish();
        HwActivity.Hw.finish();
        finish();
    }

    /**
     * Returns null when the file is missing, when decodeFile cannot decode it, or when an
     * exception is caught.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {

                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            dialog.dismiss();
        }

        return bitmap;
    }

    private class Task extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String path = urls[0];
            Bitmap agreement = getDiskBitmap(path);
            if (agreement == null) {
                return null;
            }
            // A fresh ARGB_8888 copy is drawn onto, because bitmaps from decodeFile are immutable
            // and a Canvas needs a mutable one.
            Bitmap newBitmap = Bitmap.createBitmap(agreement.getWidth(),agreement.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(agreement, new Matrix(), null);
            // Each glyph is shifted by i times the current glyph's width. For example, a 1000×1400
            // agreement with 40 px wide glyphs places them at x = 650, 690, 730, all at y = 910.
            for (int i = 0; i < dataBitmaps.size(); i++) {
                Bitmap glyph = BitmapUtils.zoom(dataBitmaps.get(i), 0.4f, 0.4f);//缩小
                canvas.drawBitmap(glyph, (int) (agreement.getWidth() * 0.65 + glyph.getWidth() * i),
                        (int) (agreement.getHeight() * 0.65), null);
            }
            // Integer arithmetic puts the id at 1000*65/100 = 650, 1400*70/100 = 980 and the
            // address at y = 1022, so the text sits below the glyphs.
            if (StringUtils.isNotEmpty(mSignid)) {
                BitmapUtils.drawString2Bitmap(canvas, mSignid, agreement.getWidth() * 65 / 100, agreement.getHeight() * 70 / 100, 10f);
            }
            if (StringUtils.isNotEmpty(mSignadress)) {
                BitmapUtils.drawString2Bitmap(canvas, mSignadress, agreement.getWidth() * 65 / 100, agreement.getHeight() * 73 / 100, 10f);
            }
            try {
                FileOutputStream out = new FileOutputStream(saveNewFileUrl);
                // PNG is lossless, so the quality of 50 has no effect, and the file gets PNG data
                // despite its .jpg name.
                newBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the composite is still returned and shown, but
                // nothing is written to saveNewFileUrl.
                e.printStackTrace();
            }
            return newBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            img.setImageBitmap(bitmap);
            dialog.dismiss();
            // A null result comes from a missing or undecodable agreement; the image is cleared
            // and the screen closes.
            if (bitmap == null) {
                Toast.makeText(HxActivity.this, "协议加载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }
}
