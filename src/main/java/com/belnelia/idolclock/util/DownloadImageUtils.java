/*
 * Downloads an image from a URL into the banner folder of the app's files and hands the local path
 * to one listener through a main-looper Handler, so listener code may touch views. download names
 * the target after the URL's last path segment. It reuses an existing file unless isReplace is
 * set, and otherwise passes the transfer to NetUtils, whose background callbacks are reposted
 * here.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;

import java.io.File;
import java.io.IOException;


/**
 * 下载图片到 (外部)文件目录/banner/, 回调在主线程
 */

public class DownloadImageUtils {

    private Context mContext;
    private OnImageDownloadListener mListener;
    /**
     * Bound to the main looper whatever thread builds this object, because NetUtils calls back on
     * OkHttp threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadImageUtils(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier listener; results that arrive while none is set are dropped when the
     * posted runnable runs.
     */
    public void OnImageDownloadListener(OnImageDownloadListener listener) {
        mListener = listener;
    }

    /**
     * @param isReplace true 总是重新下载; false 本地已有同名文件时直接用它
     */
    public void download(boolean isReplace, String url) {
        File file = new File(FileUtils.getAppDir(mContext, "banner"), Uri.parse(url).getLastPathSegment());
        if (!isReplace && file.exists()) {
            onComplete(file.getAbsolutePath());
            return;
        }
        NetUtils.getInstance().downloadFile(url, file, new NetUtils.DownloadCall() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onDone(File file) {
                onComplete(file.getAbsolutePath());
            }

            @Override
            public void onFailed(IOException e) {
                // The IOException is wrapped in ANError, the type the listener interface declares.
                onError(new ANError(e));
            }
        });
    }

    private void onComplete(final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onComplete(path);
            }
        });
    }

    private void onError(final ANError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onError(error);
            }
        });
    }

    public interface OnImageDownloadListener {
        void onComplete(String path);

        void onError(ANError error);
    }
}
