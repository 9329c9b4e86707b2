/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer: full screen.
 * startWindowFullscreen puts a new player of the same class over the activity's content and moves
 * the media to it; leaving full screen (its back or full-screen button, or
 * GSYVideoManager.backFromWindowFull) moves the media back and reports onQuitFullscreen.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {

    protected boolean mIfCurrentIsFullscreen;
    private GSYBaseVideoPlayer fullPlayer;
    private GSYBaseVideoPlayer normalPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(v -> {
                if (mIfCurrentIsFullscreen) {
                    onBackFullscreen();
                }
            });
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(v -> {
                if (mIfCurrentIsFullscreen) {
                    onBackFullscreen();
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            });
        }
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
        GSYBaseVideoPlayer player;
        try {
            player = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        player.mIfCurrentIsFullscreen = true;
        player.normalPlayer = this;
        moveMediaTo(player);
        content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullPlayer = player;
        return player;
    }

    /** The full-window player while full screen is open, else null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        return (GSYVideoPlayer) fullPlayer;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /** On the full-window player: closes it and returns the media to the player it came from. */
    public void onBackFullscreen() {
        GSYBaseVideoPlayer normal = normalPlayer;
        if (!mIfCurrentIsFullscreen || normal == null) {
            return;
        }
        normalPlayer = null;
        normal.fullPlayer = null;
        normal.resolveNormalVideoShow(null, (ViewGroup) getParent(), (GSYVideoPlayer) this);
        if (normal.mVideoAllCallBack != null) {
            normal.mVideoAllCallBack.onQuitFullscreen(normal.mUrl, normal.mTitle, normal);
        }
    }

    /** Takes the media back from the full-window player and removes it from its parent. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.moveMediaTo(this);
            if (vp != null) {
                vp.removeView(gsyVideoPlayer);
            }
        }
    }
}
