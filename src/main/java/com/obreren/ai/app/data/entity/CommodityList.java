/*
 * Immutable pair of lists read from the JSON keys subscribe and addOn, holding plans and add-on
 * packs; either reference may be null.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommodityList {

    @SerializedName(value = "subscribe")
    public final List<Plan> plans;

    @SerializedName(value = "addOn")
    public final List<AddonPack> addonPacks;

    public CommodityList(List<Plan> plans,
                         List<AddonPack> addonPacks) {
        this.plans = plans;
        this.addonPacks = addonPacks;
    }
}
