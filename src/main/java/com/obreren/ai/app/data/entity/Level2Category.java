/*
 * Immutable leaf of the category tree, found in a Level1Category's level2 list; it has the same
 * id, keyEn, aliases and displayName fields as its parent type but no titles and no children.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Level2Category {

    @SerializedName(value = "id")
    public final String id;

    @SerializedName(value = "keyEn")
    public final String keyEn;

    @SerializedName(value = "aliases")
    public final List<String> aliases;

    @SerializedName(value = "displayName")
    public final String displayName;

    public Level2Category(String id,
                          String keyEn,
                          List<String> aliases,
                          String displayName) {
        this.id = id;
        this.keyEn = keyEn;
        this.aliases = aliases;
        this.displayName = displayName;
    }
}
