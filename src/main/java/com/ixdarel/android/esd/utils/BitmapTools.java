/*
 * Returns the bitmap rescaled, with filtering, to the requested width and height.
 */
package com.ixdarel.android.esd.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales pictures for the photo grids.
 */
public class BitmapTools {

    public static Bitmap matrixBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so going from 200 by 100 to 100 by 100 uses factors 0.5 and
        // 1.0 and changes the picture's shape.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
