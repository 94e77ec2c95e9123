/*
 * Downloads ringtones into the ring folder and reports progress, completion and errors on the main
 * thread to two separate listeners. getRingFile maps a URL to a stable local file, and both
 * setDownloadUrl and RingHelper use it to decide whether a download is needed. An existing file is
 * reported as complete with no network call. Progress from NetUtils arrives on an OkHttp thread
 * once per read chunk and is thinned to changed values before it is posted.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;

import java.io.File;
import java.io.IOException;


/**
 * 下载铃声到 ring/ 目录；已下载过的直接返回本地路径。回调都在主线程
 */
public class DownloadRingUtils {

    private Context mContext;
    private OnRingDownloadListen mListen;
    private OnProgressListen mProgressListen;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadRingUtils(Context context) {
        mContext = context;
    }

    public void setOnRingDownloadListen(OnRingDownloadListen listen) {
        mListen = listen;
    }

    // 下载进度(0-100)，RingHelper 用
    void setOnProgressListen(OnProgressListen listen) {
        mProgressListen = listen;
    }

    public void setDownloadUrl(String url) {
        final File file = getRingFile(mContext, url);
        if (file.exists()) {
            postComplete(file.getAbsolutePath());
            return;
        }
        NetUtils.getInstance().downloadFile(url, file, new NetUtils.DownloadCall() {
            // Starts below any real percent, so the first report, even 0, is posted; later repeats
            // of the same value are dropped.
            private int lastPercent = -1;

            @Override
            public void onProgress(int percent) {
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(percent);
                }
            }

            @Override
            public void onDone(File file) {
                postComplete(file.getAbsolutePath());
            }

            @Override
            public void onFailed(IOException e) {
                postError(new ANError(e));
            }
        });
    }

    /**
     * 铃声的本地文件：外部 files 目录(没有则内部 files 目录)下 ring/，文件名取自 url
     */
    static File getRingFile(Context context, String url) {
        File dir = FileUtils.getAppDir(context, "ring");
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        // 加上 url 的哈希，不同明星的同名铃声不会互相覆盖
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    private void postProgress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListen != null) {
                    mProgressListen.onProgress(percent);
                }
            }
        });
    }

    private void postComplete(final String ringPath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListen != null) {
                    mListen.onComplete(ringPath);
                }
            }
        });
    }

    private void postError(final ANError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListen != null) {
                    mListen.onError(error);
                }
            }
        });
    }

    public interface OnRingDownloadListen {
        void onComplete(String ringPath);

        void onError(ANError error);
    }

    interface OnProgressListen {
        void onProgress(int percent);
    }
}
