/*
 * Saves a bitmap to a content Uri, choosing the format from the path's extension.
 */
package com.callenix.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.OutputStream;

/**
 * 图片
 */
public class BitmapUtils {
    /**
     * Writes the bitmap to dest before returning: PNG when the path ends in ".png", JPEG
     * otherwise. A null bitmap writes nothing.
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Context context, Uri dest, Bitmap bitmap, int quality) {
        if (bitmap == null || dest == null) {
            return false;
        }
        // String.valueOf turns a null path into "null", which gives JPEG; "A.PNG" is lower-cased
        // to "a.png" and gives PNG. The quality value has no effect on PNG.
        Bitmap.CompressFormat format = String.valueOf(dest.getPath()).toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // The stream is closed whether compress returns or throws. Any exception, including a
        // failure to open the Uri, is logged and gives false.
        try (OutputStream out = context.getContentResolver().openOutputStream(dest)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }
}
