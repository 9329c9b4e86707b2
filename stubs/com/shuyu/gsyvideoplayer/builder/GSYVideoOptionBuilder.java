/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder: build()
 * hands the options to the player; the stand-in player has no animation, controls or automatic
 * full screen, so only the seek-bar text option reaches it.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {

    private boolean showDragProgressTextOnSeekBar;

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setDismissControlTime(int dismissControlTime) {
        return this;
    }

    public GSYVideoOptionBuilder setShowDragProgressTextOnSeekBar(boolean showDragProgressTextOnSeekBar) {
        this.showDragProgressTextOnSeekBar = showDragProgressTextOnSeekBar;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        player.setShowDragProgressTextOnSeekBar(showDragProgressTextOnSeekBar);
    }
}
