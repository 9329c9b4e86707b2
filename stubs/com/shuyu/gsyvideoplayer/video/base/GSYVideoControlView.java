/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView: the
 * player state and its events. It decodes no media: the duration comes from
 * MediaMetadataRetriever (0 when unknown), and the position runs with the clock at the set speed
 * while playing. setUp -> startPlayLogic -> (next looper turn) playing; pause, resume, seek and
 * speed follow the calls; at the duration, or when onAutoCompletion is called, the play completes;
 * a source that cannot be read, or a remote one without a network, is a play error. The layout
 * (getLayoutId) may hold the back and full-screen buttons with the ids "back" and "fullscreen".
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.IOException;
import java.util.HashMap;

public abstract class GSYVideoControlView extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final long PROGRESS_INTERVAL = 1000;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    /** "NONE" when the last start found no network. */
    protected String mNetSate = "NORMAL";
    protected String mUrl;
    protected String mTitle;
    protected VideoAllCallBack mVideoAllCallBack;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected float mSpeed = 1f;
    protected long mSeekOnStart = -1;
    protected long mDuration;
    protected boolean mShowDragProgressTextOnSeekBar;
    protected boolean mReleaseWhenLossAudio;
    protected boolean mThumbPlay;

    /** Position at mPlayStart (uptime); the position moves on from there while playing. */
    private long mPosition;
    private long mPlayStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = this::onProgressTick;

    public GSYVideoControlView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mBackButton = findViewById(context.getResources().getIdentifier("back", "id", context.getPackageName()));
        mFullscreenButton = findViewById(context.getResources().getIdentifier("fullscreen", "id", context.getPackageName()));
    }

    /** The player's layout; 0 for none. */
    public abstract int getLayoutId();

    /**
     * cacheWithPlay is ignored and true always comes back; GSYVideoPlayer can cache the video
     * while playing it.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        handler.removeCallbacks(progressTick);
        mUrl = url;
        mTitle = title;
        mPosition = 0;
        mDuration = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() != null && manager.listener() != this) {
            manager.listener().onCompletion();
        }
        manager.setListener(this);
        ConnectivityManager connectivity = getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        mNetSate = network != null && network.isConnected() ? "NORMAL" : "NONE";
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        // Prepared is reported to whichever player holds the media by then (full screen may take it meanwhile).
        handler.post(() -> {
            if (manager.listener() != null) {
                manager.listener().onPrepared();
            }
        });
    }

    /** The media is ready: reads its duration and starts playing at the seek-on-start position. */
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("NONE".equals(mNetSate) && mUrl.startsWith("http")) {
                throw new IllegalStateException("no network");
            }
            if (mUrl.startsWith("http")) {
                retriever.setDataSource(mUrl, new HashMap<>());
            } else {
                retriever.setDataSource(mUrl);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mDuration = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // Every failure is reported with what and extra both 0 here; in GSYVideoPlayer they
            // carry the player's error codes.
            onError(0, 0);
            return;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        mPosition = Math.max(mSeekOnStart, 0);
        mSeekOnStart = -1;
        mPlayStart = SystemClock.uptimeMillis();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        startProgressTick();
    }

    public void onAutoCompletion() {
        handler.removeCallbacks(progressTick);
        mPosition = mDuration;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        handler.removeCallbacks(progressTick);
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    /** The media slot is taken by another player, or released: back to the normal state. */
    public void onCompletion() {
        handler.removeCallbacks(progressTick);
        mPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
    }

    public void release() {
        onCompletion();
    }

    public void onVideoReset() {
        onCompletion();
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            handler.removeCallbacks(progressTick);
            mPosition = getCurrentPositionWhenPlaying();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        // seek is ignored here, so the position saved at pause always carries on; in
        // GSYVideoPlayer, seek decides whether playback seeks back to that position.
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            mPlayStart = SystemClock.uptimeMillis();
            setStateAndUi(CURRENT_STATE_PLAYING);
            startProgressTick();
        }
    }

    public void seekTo(long position) {
        if (isInPlayingState()) {
            mPosition = Math.max(0, mDuration > 0 ? Math.min(position, mDuration) : position);
            mPlayStart = SystemClock.uptimeMillis();
        }
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public long getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            long position = mPosition + (long) ((SystemClock.uptimeMillis() - mPlayStart) * mSpeed);
            return mDuration > 0 ? Math.min(position, mDuration) : position;
        }
        return mCurrentState == CURRENT_STATE_PAUSE ? mPosition : 0;
    }

    public long getDuration() {
        return mDuration;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * soundTouch is ignored, as nothing sounds here; GSYVideoPlayer uses it to keep the pitch when
     * the speed changes.
     */
    public void setSpeed(float speed, boolean soundTouch) {
        mPosition = getCurrentPositionWhenPlaying();
        mPlayStart = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
    }

    /** Nothing is downloaded here, so the rate is 0. */
    public String getNetSpeedText() {
        return "0 KB/s";
    }

    /**
     * Empty in this stub, so no buffer progress is shown; GSYVideoPlayer puts it on the seek bar
     * as secondary progress.
     */
    public void onBufferingUpdate(int percent) {
    }

    protected void setStateAndUi(int state) {
        // Only the state is kept here; GSYVideoPlayer also changes the controls and views to match
        // it.
        mCurrentState = state;
    }

    /** Called every second while playing, with the progress in percent of the duration (0 if unknown). */
    protected void setProgressAndTime(long progress, long secProgress, long currentTime, long totalTime,
                                      boolean forceChange) {
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /**
     * Only stored: this stub takes no audio focus, so losing it never releases the player as
     * GSYVideoPlayer can.
     */
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setShowDragProgressTextOnSeekBar(boolean showDragProgressTextOnSeekBar) {
        mShowDragProgressTextOnSeekBar = showDragProgressTextOnSeekBar;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Hands this player's media, position and callback to another one (entering or leaving full screen). */
    void moveMediaTo(GSYVideoControlView to) {
        handler.removeCallbacks(progressTick);
        to.mPosition = getCurrentPositionWhenPlaying();
        to.mPlayStart = SystemClock.uptimeMillis();
        to.mUrl = mUrl;
        to.mTitle = mTitle;
        to.mDuration = mDuration;
        to.mSpeed = mSpeed;
        to.mSeekOnStart = mSeekOnStart;
        to.mNetSate = mNetSate;
        to.mVideoAllCallBack = mVideoAllCallBack;
        to.mShowDragProgressTextOnSeekBar = mShowDragProgressTextOnSeekBar;
        to.mReleaseWhenLossAudio = mReleaseWhenLossAudio;
        to.setStateAndUi(mCurrentState);
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(to);
        }
        if (to.mCurrentState == CURRENT_STATE_PLAYING) {
            to.startProgressTick();
        }
    }

    private void startProgressTick() {
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL);
    }

    private void onProgressTick() {
        if (mCurrentState != CURRENT_STATE_PLAYING) {
            return;
        }
        long position = getCurrentPositionWhenPlaying();
        if (mDuration > 0 && position >= mDuration) {
            onAutoCompletion();
            return;
        }
        // The secondary progress is always 0 here; GSYVideoPlayer passes the buffered percent.
        setProgressAndTime(mDuration > 0 ? position * 100 / mDuration : 0, 0, position, mDuration, false);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL);
    }
}
