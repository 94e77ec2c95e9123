package com.belnelia.idolclock.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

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
        NetUtils.getInstance().getDataAsynFromNet(url, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) {
                File tmp = null;
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        postError(new ANError("下载失败：" + response.code()));
                        return;
                    }
                    long total = response.body().contentLength();
                    // 先写临时文件，写完再改名，半截文件不会被当成已下载
                    tmp = File.createTempFile("ring", ".tmp", file.getParentFile());
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len, lastPercent = -1;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(percent);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("无法保存铃声：" + file);
                    }
                    postComplete(file.getAbsolutePath());
                } catch (Exception e) {
                    response.close();
                    if (tmp != null) {
                        tmp.delete();
                    }
                    postError(new ANError(e));
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                postError(new ANError(e));
            }
        });
    }

    /**
     * 铃声的本地文件：外部 files 目录(没有则内部 files 目录)下 ring/，文件名取自 url
     */
    static File getRingFile(Context context, String url) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "ring");
        dir.mkdirs();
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
