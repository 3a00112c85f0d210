/*
 * Screen that shows a QR code for sharing the current user's detail page, built from the global
 * role and id. The title bar's left area closes it.
 */
package com.ixdarel.android.esd.zxing.ericssonlabs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;

public class BarCodeTestActivity extends Activity {

	private String mShareUrl;
	private ImageView qrImgImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcodetest);
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_scan);
		title.setTitle("招生详情");

		title.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BarCodeTestActivity.this.finish();
			}
		});

		String roleId = Globalvariate.getId();
		String  role = Globalvariate.getRole();
		// Role "1" builds the coach share link and role "2" the driving school link. Any other
		// role leaves mShareUrl null, which leads to the empty-text toast below.
		if (role.equals("1")){//教练

			mShareUrl = "http://portal.example/share/coachdetails/role_id/"+roleId;
		}else if (role.equals("2")){//驾校
			mShareUrl = "http://portal.example/share/schooldetails/role_id/"+roleId;
		}

		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

		try {
			if (mShareUrl != null && mShareUrl.trim().length() > 0) {
				// Encodes the link as a QR bitmap with a size argument of 350. An encoding failure
				// is only printed, so the image view stays empty.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mShareUrl,
						350);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			} else {
				Toast.makeText(this, "Text can not be empty",
						Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
