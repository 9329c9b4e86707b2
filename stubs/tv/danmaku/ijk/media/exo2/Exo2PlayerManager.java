/*
 * Stand-in for GSYVideoPlayer's tv.danmaku.ijk.media.exo2.Exo2PlayerManager (the ExoPlayer kernel,
 * named to PlayerFactory).
 */
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
