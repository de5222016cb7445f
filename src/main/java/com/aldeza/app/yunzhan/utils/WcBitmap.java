/*
 * Shrinks a bitmap step by step until its JPEG encoding at quality 85 fits within a byte limit.
 */
package com.aldeza.app.yunzhan.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class WcBitmap {

    /**
     * Scales the bitmap down until its JPEG data fits in maxBytes.
     */
    public static Bitmap resetSize(Bitmap bitmap, int maxBytes) {
        // Each pass keeps 4/5 of each side, for example 1000x800, then 800x640, then 640x512, and
        // the loop stops once either side reaches 1.
        while (jpegSize(bitmap) > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
        }
        return bitmap;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.size();
    }
}
