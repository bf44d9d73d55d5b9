/*
 * Serializable, immutable description of one add-on pack; CommodityList carries a list of these
 * beside its plans. Every value is boxed or a String, so any of them may be null and readers must
 * check before unboxing.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

public class AddonPack implements Serializable {

    /**
     * Fixed version id keeps previously serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public final String id;
    public final String name;
    public final String description;
    public final Integer subscriptionType;
    public final Integer memberType;
    public final Double price;
    public final Integer speechDuration;
    public final Integer cloudSpace;
    public final Integer isPutaway;
    /**
     * Three independent id strings; the constructor takes them in this same order, so swapped
     * arguments still compile but mix them up.
     */
    public final String appleId;
    public final String googleId;
    public final String stripeId;
    public final String currencyCode;
    public final Integer sort;

    public AddonPack(String id,
                     String name,
                     String description,
                     Integer subscriptionType,
                     Integer memberType,
                     Double price,
                     Integer speechDuration,
                     Integer cloudSpace,
                     Integer isPutaway,
                     String appleId,
                     String googleId,
                     String stripeId,
                     String currencyCode,
                     Integer sort) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.subscriptionType = subscriptionType;
        this.memberType = memberType;
        this.price = price;
        this.speechDuration = speechDuration;
        this.cloudSpace = cloudSpace;
        this.isPutaway = isPutaway;
        this.appleId = appleId;
        this.googleId = googleId;
        this.stripeId = stripeId;
        this.currencyCode = currencyCode;
        this.sort = sort;
    }
}
