/*
 * Renders a share URL as a QR bitmap with EncodingHandler.createQRCode under Robolectric, then
 * decodes it with ZXing's QRCodeReader and expects the same text back.
 */
package com.ixdarel.android.esd.zxing.encoding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodingHandlerTest {

    @Test
    public void theShareCodeReadsBackAsTheShareUrl() throws Exception {
        String url = "http://portal.example/share/coachdetails/role_id/7";
        Bitmap qr = EncodingHandler.createQRCode(url, 350);
        assertEquals(350, qr.getWidth());
        // The bitmap's ARGB pixels are copied row by row, with a stride equal to the width, into
        // the luminance source that the binarizer and the reader consume.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
    }
}
