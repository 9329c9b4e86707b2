/*
 * Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.model.VideoOptionModel: one player option
 * (the stand-in decodes nothing, so options are only kept).
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    private final int category;
    private final String name;
    private final int valueInt;

    public VideoOptionModel(int category, String name, int valueInt) {
        this.category = category;
        this.name = name;
        this.valueInt = valueInt;
    }
}
