/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer: the constants the app passes.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private IjkMediaPlayer() {
    }
}
