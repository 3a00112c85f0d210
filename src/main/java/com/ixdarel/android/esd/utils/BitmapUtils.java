package com.ixdarel.android.esd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers of the upload forms.
 */
public class BitmapUtils {
    /** Longest side of a picture before upload. */
    private static final int UPLOAD_SIZE = 1280;
    /** Longest side of a picture picked from the gallery for an avatar or certificate. */
    private static final int THUMBNAIL_SIZE = 300;

    /**
     * Writes a smaller JPEG of the picture at srcPath to destPath and returns destPath.
     */
    public static String compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // inSampleSize is a power of two, so the longest side ends up between UPLOAD_SIZE and
        // twice UPLOAD_SIZE, unless the source is already smaller.
        options.inSampleSize = sampleSize(options, UPLOAD_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // JPEG at quality 80; the file is written whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtils.e("BitmapUtils", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e("BitmapUtils", e.toString());
                }
            }
            // The source bitmap is released whether or not the write succeeded.
            bitmap.recycle();
        }
        return destPath;
    }

    /**
     * The picture behind uri, decoded at about THUMBNAIL_SIZE pixels on its longest side.
     */
    public static Bitmap getThumbnail(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = sampleSize(options, THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * A new bitmap of width x height pixels; the caller may recycle the source.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect stretches the whole picture over the target, so the aspect ratio may
        // change.
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The centre square of the picture cut to a circle, transparent outside it.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        // Example: 400 x 300 gives size 300, left 50, top 0, so the middle 300 columns are kept.
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // The oval must be drawn first: SRC_IN keeps the picture only where the oval has already
        // made pixels opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return result;
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: side 4000 and maxSide 1280: 4000/2 = 2000 is still at least 1280, so 2; 4000/4
        // = 1000 is not, so it stops at 2. A failed bounds read (-1) gives 1.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }
}
