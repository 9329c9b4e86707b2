/*
 * Holds two consecutive int constants that the compiler inlines into callers.
 */
package app.resources;

public final class SoundIds {
    public static final int beep = 2131820544;
    public static final int picture_music = 2131820545;
}
