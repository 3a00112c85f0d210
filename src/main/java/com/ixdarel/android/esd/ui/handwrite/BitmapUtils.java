/*
 * Static helpers for building the signed-agreement image: scaling a bitmap and drawing black text
 * onto a canvas.
 */
package com.ixdarel.android.esd.ui.handwrite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 手写签名合成协议图片用的图片工具
 */
public class BitmapUtils {

    /**
     * 按比例缩放图片
     */
    public static Bitmap zoom(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // The result has the source's size multiplied by sx and sy. For example, 200×100 with sx
        // 0.5 and sy 2 gives 100×200. The final true turns on filtering to smooth the resampled
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 在画布的(x, y)处写一行黑色文字，y为文字基线
     */
    public static void drawString2Bitmap(Canvas canvas, String text, int x, int y, float textSize) {
        // A new anti-aliased paint is created on each call, so callers can change textSize between
        // calls without sharing state.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        canvas.drawText(text, x, y, paint);
    }
}
