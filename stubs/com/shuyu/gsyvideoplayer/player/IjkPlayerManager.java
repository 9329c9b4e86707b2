/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.player.IjkPlayerManager: no ijkplayer runs
 * here, so its log level changes nothing.
 */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {

    public static void setLogLevel(int logLevel) {
    }
}
