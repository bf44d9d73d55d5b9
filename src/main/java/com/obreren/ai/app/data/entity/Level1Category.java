/*
 * Immutable first-level node of the IndustryConfig category tree, mapped by Gson from keys that
 * match the field names. Besides its own id, English key, aliases and display name, it carries
 * level2TitleEn and level2Title for the level below and a level2 list of Level2Category children,
 * which may be null or empty.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Level1Category {

    @SerializedName(value = "id")
    public final String id;

    @SerializedName(value = "keyEn")
    public final String keyEn;

    @SerializedName(value = "aliases")
    public final List<String> aliases;

    @SerializedName(value = "displayName")
    public final String displayName;

    @SerializedName(value = "level2TitleEn")
    public final String level2TitleEn;

    @SerializedName(value = "level2Title")
    public final String level2Title;

    @SerializedName(value = "level2")
    public final List<Level2Category> level2;

    public Level1Category(String id,
                          String keyEn,
                          List<String> aliases,
                          String displayName,
                          String level2TitleEn,
                          String level2Title,
                          List<Level2Category> level2) {
        this.id = id;
        this.keyEn = keyEn;
        this.aliases = aliases;
        this.displayName = displayName;
        this.level2TitleEn = level2TitleEn;
        this.level2Title = level2Title;
        this.level2 = level2;
    }
}
