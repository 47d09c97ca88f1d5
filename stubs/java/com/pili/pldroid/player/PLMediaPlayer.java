// Stand-in for the PLDroid video player, which no registry here serves; a player is a renderer, so this
// one plays nothing: it keeps its stream and listeners, reports prepared on the main looper after
// prepareAsync, and writes a log line naming the stream when it starts.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Keeps the stream path and listeners but decodes and draws nothing, unlike the PLDroid player,
 * which renders video to its display; only the prepared listener is ever called, after
 * prepareAsync, on the main looper.
 */
public class PLMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    private static final String TAG = "PLMediaPlayer";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setLooping(boolean looping) {
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            public void run() {
                if (dataSource != null) onPreparedListener.onPrepared(PLMediaPlayer.this);
            }
        });
    }

    public void start() {
        // Only logs the path here, where the real player would begin playback.
        Log.i(TAG, "start " + dataSource);
    }

    public void stop() {
    }

    public void reset() {
        dataSource = null;
    }

    public void release() {
        dataSource = null;
        handler.removeCallbacksAndMessages(null);
    }
}
