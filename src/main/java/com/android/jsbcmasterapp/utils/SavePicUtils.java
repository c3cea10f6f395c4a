/*
 * Runs the download on a new background thread and buffers the whole body in memory. It then picks
 * a file name and type from the response's content type and hands the bytes to save. save writes
 * through MediaStore on Android 10 and later, or to the public Pictures directory before that.
 * Either way, a success or failure toast is posted back on the UI thread.
 */
package com.android.jsbcmasterapp.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.jsbcmasterapp.Res;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture and saves it to the device's Pictures folder (through MediaStore from Android
 * 10 on), then tells the user how it went.
 */
public class SavePicUtils {
    /**
     * Set by the constructor and replaced on each downloadAndSave call, so save writes through the
     * activity of the latest call.
     */
    private Activity activity;

    public SavePicUtils(Activity activity) {
        this.activity = activity;
    }

    public void downloadAndSave(final Activity activity, final String url) {
        this.activity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    String mime = conn.getContentType();
                    byte[] data = read(conn.getInputStream());
                    conn.disconnect();
                    // A missing or non-image content type is treated as JPEG, so the name always
                    // gets an image extension.
                    if (mime == null || !mime.startsWith("image/")) {
                        mime = "image/jpeg";
                    }
                    // Parameters after a semicolon are dropped: "image/png; charset=binary"
                    // becomes "image/png".
                    int semicolon = mime.indexOf(';');
                    if (semicolon > 0) {
                        mime = mime.substring(0, semicolon).trim();
                    }
                    // substring(6) drops "image/", so "image/png" gives a name such as
                    // IMG_<millis>.png.
                    String name = "IMG_" + System.currentTimeMillis() + "." + mime.substring(6);
                    // An empty body counts as a failure, and nothing is written.
                    saved = data.length > 0 && save(name, mime, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                }
                // The message text is read on the worker thread; only showing the toast is moved
                // to the UI thread.
                final String msg = activity.getString(Res.getStringID(saved ? "feed_save_pic_success" : "feed_save_pic_failed"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(activity, msg);
                    }
                });
            }
        }).start();
    }

    private boolean save(String name, String mime, byte[] data) throws Exception {
        // From Android 10, the image is inserted through MediaStore under Pictures instead of
        // through a direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri from insert or a null stream from openOutputStream is reported as a
            // failure.
            if (uri == null) {
                return false;
            }
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            out.write(data);
            out.close();
            return true;
        }
        // Before Android 10, the file is written straight into the public Pictures directory,
        // which is created if it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // The scan adds the new file to the media index; the MediaStore branch already registers
        // the file when it inserts it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{mime}, null);
        return true;
    }

    /**
     * Reads the stream to its end in 8 KB chunks, closes it, and returns all the bytes.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toByteArray();
    }
}
