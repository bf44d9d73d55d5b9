/*
 * Immutable transcript segment that Gson reads from the keys Speaker, name, Text, Bg, sort and
 * maxLength. Edits go through the two copy methods, which return new segments. getSpeaker picks
 * the label to show.
 */
package com.obreren.ai.app.data.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;

/**
 * Desc: 转写句段
 */
public class TranItem implements SlimAdapter.Diffable {
    /** 说话人 */
    @SerializedName(value = "Speaker")
    public final String speaker;
    /** 说话人名称 */
    @SerializedName(value = "name")
    public final String name;
    /** 句段 */
    @SerializedName(value = "Text")
    public final String text;
    /** 开始毫秒 */
    @SerializedName(value = "Bg")
    public final int beginStamp;
    /** 排序字段 */
    @SerializedName(value = "sort")
    public final int sort;
    /** 最大长度 */
    @SerializedName(value = "maxLength")
    public final int maxLength;

    @Override
    public Integer getDiffId() {
        return sort;
    }

    public TranItem(String speaker, String name, String text, int beginStamp, int sort, int maxLength) {
        this.speaker = speaker;
        this.name = name;
        this.text = text;
        this.beginStamp = beginStamp;
        this.sort = sort;
        this.maxLength = maxLength;
    }

    public TranItem copyWithText(String newText) {
        return new TranItem(this.speaker, this.name, newText, this.beginStamp, this.sort, this.maxLength);
    }

    /**
     * The new value goes into name while the raw speaker stays, so getSpeaker returns the new
     * value whenever it is non-empty.
     */
    public TranItem copyWithSpeaker(String newSpeaker) {
        return new TranItem(this.speaker, newSpeaker, this.text, this.beginStamp, this.sort, this.maxLength);
    }

    public String getSpeaker() {
        // Falls back to the raw speaker when name is null or empty; for example, name "" with
        // speaker "A" gives "A".
        return TextUtils.isEmpty(this.name) ? this.speaker : this.name;
    }
}
