package com.belnelia.idolclock.util;

import android.content.Context;
import android.net.Uri;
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
 * 下载图片到 (外部)文件目录/banner/, 回调在主线程
 */

public class DownloadImageUtils {

    private Context mContext;
    private OnImageDownloadListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DownloadImageUtils(Context context) {
        mContext = context;
    }

    public void OnImageDownloadListener(OnImageDownloadListener listener) {
        mListener = listener;
    }

    /**
     * @param isReplace true 总是重新下载; false 本地已有同名文件时直接用它
     */
    public void download(boolean isReplace, String url) {
        File root = mContext.getExternalFilesDir(null);
        if (root == null) root = mContext.getFilesDir();
        final File dir = new File(root, "banner");
        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
        if (!isReplace && file.exists()) {
            onComplete(file.getAbsolutePath());
            return;
        }
        NetUtils.getInstance().getDataAsynFromNet(url, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    onError(new ANError("HTTP " + response.code()));
                    return;
                }
                // 先写临时文件, 写完再改名, 本地同名文件总是完整的
                File tmp = new File(dir, file.getName() + ".tmp");
                try {
                    dir.mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    response.close();
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                    onComplete(file.getAbsolutePath());
                } catch (IOException e) {
                    response.close();
                    tmp.delete();
                    onError(new ANError(e));
                }
            }

            @Override
            public void failed(Call call, IOException e) {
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
