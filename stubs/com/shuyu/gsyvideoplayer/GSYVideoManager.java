/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager: the one media slot that
 * players share (a player that starts stops the one before it), and the player options.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;

import java.util.List;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private List<VideoOptionModel> optionModelList;
    private GSYVideoControlView listener;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /** The player that holds the media now, or null. */
    public GSYVideoControlView listener() {
        return listener;
    }

    public void setListener(GSYVideoControlView listener) {
        this.listener = listener;
    }

    public static void releaseAllVideos() {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.onCompletion();
        }
    }

    /** Leaves full screen when the playing player is the full-window one; false otherwise. */
    public static boolean backFromWindowFull(Context context) {
        if (INSTANCE.listener instanceof GSYBaseVideoPlayer
                && ((GSYBaseVideoPlayer) INSTANCE.listener).isIfCurrentIsFullscreen()) {
            ((GSYBaseVideoPlayer) INSTANCE.listener).onBackFullscreen();
            return true;
        }
        return false;
    }
}
