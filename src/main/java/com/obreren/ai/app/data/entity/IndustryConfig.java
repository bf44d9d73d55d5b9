/*
 * Immutable root of a two-level category tree: version, language, level-one titles and a list of
 * Level1Category, each of which holds its own Level2Category list.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class IndustryConfig {

    @SerializedName(value = "version")
    public final int version;

    @SerializedName(value = "language")
    public final String language;

    @SerializedName(value = "level1TitleEn")
    public final String level1TitleEn;

    @SerializedName(value = "level1Title")
    public final String level1Title;

    @SerializedName(value = "categories")
    public final List<Level1Category> categories;

    /**
     * Empty default: version 0, empty strings and an empty list. Gson uses a no-arg constructor
     * when one exists, so JSON keys that are absent keep these values instead of becoming null;
     * the list comes from Collections.emptyList(), which throws if anything is added.
     */
    public IndustryConfig() {
        this.version = 0;
        this.language = "";
        this.level1TitleEn = "";
        this.level1Title = "";
        this.categories = Collections.emptyList();
    }

    public IndustryConfig(int version,
                          String language,
                          String level1TitleEn,
                          String level1Title,
                          List<Level1Category> categories) {
        this.version = version;
        this.language = language;
        this.level1TitleEn = level1TitleEn;
        this.level1Title = level1Title;
        this.categories = categories;
    }
}
