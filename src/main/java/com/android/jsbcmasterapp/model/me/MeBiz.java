/*
 * Uploads a local picture, video or audio file to Qiniu in two steps: a GET to the app server for
 * an upload token, then a blocking Qiniu upload on a two-thread pool. For a video, a first-frame
 * JPEG cover is uploaded first with the same token, and its URL is passed on as the file name.
 * Progress and the final result are posted to the main thread through one Handler, while token
 * failures reach the listener straight from the request callback. The upload host and public
 * domain come from preferences, falling back to string resources of the same name.
 */
package com.android.jsbcmasterapp.model.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.listener.OnHttpUpLoadQiNiuListener;
import com.android.jsbcmasterapp.utils.retrofit.ApiRequest;
import com.example.community.Urls;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The "My" side of the app server: uploads to Qiniu with a token from the app server.
 */
public class MeBiz {
    public static final int KIND_IMAGE = 1;
    public static final int KIND_VIDEO = 2;
    public static final int KIND_AUDIO = 3;

    private static MeBiz instance;
    /**
     * Two workers, so at most two uploads run at once; any others wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps keys distinct when two files are keyed in the same millisecond.
     */
    private final AtomicInteger counter = new AtomicInteger();

    /**
     * Synchronized so threads racing on first use share one instance.
     */
    public static synchronized MeBiz getInstance() {
        if (instance == null) {
            instance = new MeBiz();
        }
        return instance;
    }

    /**
     * Uploads a local file (kind 1 picture, 2 video, 3 audio). The listener gets status 200, the
     * file's hash, key, name and URL; for a video the name is the URL of a cover picture taken
     * from its first frame ("" when none can be taken). Otherwise a failure status and message.
     */
    public void upLoadImageQiNiu(final Context context, final int kind, final String path, String a, String b, String c,
                                 final OnHttpUpLoadQiNiuListener<String> listener) {
        final Context app = context.getApplicationContext();
        ApiRequest.getInstace().getCall(context, Urls.baseUrl(app) + "qiniu/uptoken", new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int what, String body) {
                final String token;
                try {
                    JSONObject resp = new JSONObject(body);
                    // A code other than 200, or an empty data field, is passed on as the server's
                    // code (-1 when absent) and message, with every file field null.
                    if (resp.optInt("code") != 200 || TextUtils.isEmpty(resp.optString("data"))) {
                        listener.onResult(resp.optInt("code", -1), resp.optString("message"), null, null, null, null);
                        return;
                    }
                    token = resp.getString("data");
                } catch (Exception e) {
                    // A body that is not JSON is reported like a network failure: code -1 and the
                    // no_net message.
                    onFailure(-1, body);
                    return;
                }
                // syncPut blocks, so the upload runs on the pool rather than on the callback's
                // thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        upload(app, kind, path, token, listener);
                    }
                });
            }

            @Override
            public void onFailure(int code, String body) {
                listener.onResult(code, app.getString(Res.getStringID("no_net")), null, null, null, null);
            }
        });
    }

    private void upload(Context app, int kind, String path, String token, final OnHttpUpLoadQiNiuListener<String> listener) {
        UploadManager manager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{setting(app, "qiniu_upload_host").replaceFirst("^https?://", "")}))
                .useHttps(setting(app, "qiniu_upload_host").startsWith("https"))
                .putThreshhold(512 * 1024 * 1024)
                .build());
        File file = new File(path);
        String name = file.getName();
        if (kind == KIND_VIDEO) {
            // The cover goes up before the video on this same worker thread; name becomes its URL
            // or "".
            name = uploadCover(app, manager, path, token);
        }
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, final double percent) {
                // Qiniu reports progress on its own thread, so each update is posted to the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(percent);
                    }
                });
            }
        }, null);
        // The key keeps only the original extension, e.g. clip.mp4 as a video gives
        // video_<millis>_3.mp4.
        ResponseInfo info = manager.syncPut(file, key(kind, file.getName()), token, options);
        final int status;
        final String message, hash, key, url;
        if (info.isOK() && info.response != null) {
            status = 200;
            message = "上传成功";
            hash = info.response.optString("hash");
            key = info.response.optString("key");
            // The domain is joined directly to the key, so the domain setting needs its own
            // trailing slash.
            url = setting(app, "qiniu_domain") + key;
        } else {
            // An OK reply with no body would still carry status 200; turning it into -1 keeps 200
            // meaning success only.
            status = info.statusCode == 200 ? -1 : info.statusCode;
            message = TextUtils.isEmpty(info.error) ? app.getString(Res.getStringID("upload_failed")) : info.error;
            hash = key = url = null;
        }
        // Copied into a final local so that the posted Runnable can capture it.
        final String fileName = name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(status, message, hash, key, fileName, url);
            }
        });
    }

    /**
     * Uploads the video's first frame as a JPEG; returns its URL, or "" when none was taken.
     */
    private String uploadCover(Context app, UploadManager manager, String videoPath, String token) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            // With no frame there is no cover; the video still uploads, with name "".
            if (frame == null) {
                return "";
            }
            File cover = new File(app.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(cover);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ResponseInfo info = manager.syncPut(cover, key(KIND_IMAGE, cover.getName()), token, null);
            // The temporary JPEG is deleted once it has been sent, whether or not the upload
            // succeeded.
            cover.delete();
            return info.isOK() && info.response != null ? setting(app, "qiniu_domain") + info.response.optString("key") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                // An error from release() is ignored, so it cannot replace the value already being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String key(int kind, String fileName) {
        String prefix = kind == KIND_VIDEO ? "video" : kind == KIND_AUDIO ? "audio" : "image";
        int dot = fileName.lastIndexOf('.');
        // A name without a dot gets no extension; "a.b.jpg" gives ".jpg".
        String suffix = dot >= 0 ? fileName.substring(dot) : "";
        return prefix + "_" + System.currentTimeMillis() + "_" + counter.incrementAndGet() + suffix;
    }

    /**
     * A setting of the app's preferences, with the string resource of the same name as default.
     */
    private static String setting(Context app, String name) {
        // Read on every call, so a changed preference applies to the next upload.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(name, app.getString(Res.getStringID(name)));
    }
}
