package com.android.jsbcmasterapp.listener;

/**
 * Result of an upload to Qiniu: status 200 on success, the message, the file's hash and key, the
 * file name (for a video: the URL of its cover picture) and the file's URL.
 */
public interface OnHttpUpLoadQiNiuListener<T> {
    void onResult(int status, String info, String fileHash, String fileKey, String fileName, T fileUrl);

    void onProgress(double percent);
}
