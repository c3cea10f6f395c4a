/*
 * Reads a whole text file from the app's assets into a String, decoding its bytes as UTF-8.
 */
package com.example.community.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileUtil {

    /**
     * 读取 assets 里的文本文件 (UTF-8), 失败时返回 ""
     */
    public static String readAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The file is copied in 4096-byte chunks until read returns -1 at the end of the
            // stream, so a zero-byte file gives an empty string.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // An open or read failure also gives an empty string, so a caller cannot tell a
            // missing file from an empty one.
            return "";
        } finally {
            // in is still null if open threw, hence the check; a failure on close is ignored
            // because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
