/*
 * Static helpers that read a whole stream into a String or a byte array, write a String to a
 * stream, and close streams while swallowing errors. Each read or write closes the stream it is
 * given in a finally block, so callers cannot reuse that stream afterwards.
 */
package com.example.community.io;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtils {
    private static final String TAG = "IOUtils";


    /**
     * Decodes with the platform default charset. On an IOException it returns the text "ERROR",
     * which callers cannot tell apart from a stream whose content is that word.
     */
    public static String read(InputStream is) {
        String msg = "";
        try {

            // Decoded by a reader, so a character split across two reads stays whole.
            InputStreamReader reader = new InputStreamReader(is);
            char[] buffer = new char[1024];
            int len = -1;
            StringBuilder builder = new StringBuilder("");
            while ((len = reader.read(buffer)) != -1) {

                builder.append(buffer, 0, len);

            }
            msg = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            msg = "ERROR";
        } finally {
            IOUtils.close(is);
        }
        return msg;
    }

    /**
     * The whole content is buffered in memory. A failed read returns the bytes of "ERROR" instead
     * of null.
     */
    public static byte[] read2bytes(InputStream is) {
        //內容长度未知注意
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {

                bos.write(buffer, 0, len);
            }
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR".getBytes();
        } finally {
            IOUtils.close(is);
            IOUtils.close(bos);
        }

        return result;
    }


    /**
     * Closes os after writing, also when the write fails. A null msg writes nothing but still
     * closes.
     */
    public static void write(OutputStream os, String msg) {
        try {
            if (msg != null) {
                // Encodes with the platform default charset.
                os.write(msg.getBytes());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(os);
        }
    }

    /**
     * Returns true in every case, including a null argument and a failed close; a failure is only
     * logged.
     */
    public static boolean close(Closeable io) {

        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                Log.e(TAG, "" + e);
            }
        }
        return true;
    }
}
