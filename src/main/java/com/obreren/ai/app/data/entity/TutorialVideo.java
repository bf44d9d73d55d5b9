/*
 * Immutable tutorial entry pairing a display title with its playback path.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 使用教程
 */
public class TutorialVideo {
    /** 标题 */
    public final String name;
    /** 播放路径 */
    public final String path;

    public TutorialVideo(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
