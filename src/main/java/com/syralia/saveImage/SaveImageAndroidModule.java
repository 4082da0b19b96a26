package com.syralia.saveImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Image helpers for the snapshot module: writes a bitmap as JPEG and reads an image back from a uri.
 */
public class SaveImageAndroidModule {

    /**
     * Writes the bitmap as JPEG into the app's temporary folder (Android points java.io.tmpdir at
     * the app's cache dir) and returns the file.
     */
    public static File bitmapToFile(Bitmap bitmap, String fileName) {
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("SaveImageAndroidModule", "bitmapToFile: " + e.getMessage());
        }
        return file;
    }

    /**
     * Reads file:// and content:// images; null when the uri can't be read or decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("SaveImageAndroidModule", "getBitmapFromUri: " + e.getMessage());
            return null;
        }
    }
}
