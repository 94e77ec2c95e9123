/*
 * Plays one ringtone preview at a time for a list. playOrDownload is the single entry point: it
 * stops whatever is current and records the new URL and its button as current. It then plays the
 * cached file, or downloads it through DownloadRingUtils, whose main-thread callbacks play it only
 * if that URL is still current. stop clears the player, the button state and the current URL
 * together, and release exposes stop to the owner.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.belnelia.idolclock.view.CircleProgressBar;

import java.io.File;

/**
 * 铃声试听：没下载过的先下载(进度显示在 CircleProgressBar 上)，再用 MediaPlayer 播放。
 * 再点一次正在播放的铃声停止；点另一首先停掉当前的。播放状态用 actionView.setSelected 表示
 */
public class RingHelper {

    private Context mContext;
    private MediaPlayer mPlayer;
    /** 正在播放(或下载完就播放)的铃声 url 及其按钮 */
    private String mCurrentUrl;
    private View mCurrentActionView;

    public RingHelper(Context context) {
        mContext = context;
    }

    public void playOrDownload(final String url, View actionView, View itemView, final CircleProgressBar progressBar) {
        // A second tap on the same URL, whether it is playing or still downloading, stops it and
        // starts nothing.
        if (url.equals(mCurrentUrl)) {
            stop();
            return;
        }
        stop();
        // Set before the download starts, so a later tap can cancel playback by changing or
        // clearing mCurrentUrl.
        mCurrentUrl = url;
        mCurrentActionView = actionView;
        actionView.setSelected(true);

        File file = DownloadRingUtils.getRingFile(mContext, url);
        if (file.exists()) {
            play(file.getAbsolutePath());
            return;
        }
        // The bar runs from 0 to 100 to match the percent scale that DownloadRingUtils reports.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        DownloadRingUtils downloadRingUtils = new DownloadRingUtils(mContext);
        downloadRingUtils.setOnProgressListen(new DownloadRingUtils.OnProgressListen() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
            }
        });
        downloadRingUtils.setOnRingDownloadListen(new DownloadRingUtils.OnRingDownloadListen() {
            @Override
            public void onComplete(String ringPath) {
                progressBar.setVisibility(View.INVISIBLE);
                // 下载期间用户停止或换了别的铃声，就不播放
                if (url.equals(mCurrentUrl)) {
                    play(ringPath);
                }
            }

            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.INVISIBLE);
                // The button is reset only if this download is still current; otherwise another
                // ringtone's state would be cleared.
                if (url.equals(mCurrentUrl)) {
                    stop();
                }
                ToastUtils.show("铃声下载失败");
            }
        });
        downloadRingUtils.setDownloadUrl(url);
    }

    private void play(String path) {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Resets the button when playback ends on its own.
                    stop();
                }
            });
            // prepare runs synchronously; any failure, such as an unreadable file, goes to the
            // catch, where stop resets the button.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mCurrentActionView != null) {
            mCurrentActionView.setSelected(false);
        }
        mCurrentActionView = null;
        mCurrentUrl = null;
    }

    public void release() {
        stop();
    }
}
