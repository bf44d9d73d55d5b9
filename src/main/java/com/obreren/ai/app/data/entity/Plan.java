/*
 * Immutable description of one subscription plan: its price, speech, translation and cloud
 * allowances, listing flag, sort order, and product codes for each store. All fields are set once
 * through the constructor. The numeric fields are wrapper types, so any of them can be null, and
 * unboxing one without a check throws.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 套餐
 */
public class Plan {
    /** 套餐id */
    public final String id;
    /** 套餐名称 */
    public final String name;
    /** 套餐描述 */
    public final String description;
    /** 订阅类型 */
    public final Integer subscriptionType;
    /** 会员类型 */
    public final Integer memberType;
    /** 价格 */
    public final Double price;
    /** 语音时长 */
    public final Integer speechDuration;
    /** 翻译时长 */
    public final Integer translationDuration;
    /** 云空间 */
    public final Integer cloudSpace;
    /** 是否上架 */
    public final Integer isPutaway;
    /** 备注 */
    public final String memo;
    /** 苹果代码 */
    public final String appleId;
    /** 谷歌代码 */
    public final String googleId;
    /** Stripe代码 */
    public final String stripeId;
    /** 排序 */
    public final Integer sort;
    /** 米时长 */
    public final Integer speechDurationMi;
    /** 语音时长备注 */
    public final String memoTr;

    /**
     * Arguments are positional, and many neighbouring ones share the type Integer or String. A
     * swapped pair therefore compiles without error and lands in the wrong field, so keep the
     * declared order exactly.
     */
    public Plan(String id, String name, String description, Integer subscriptionType, Integer memberType, Double price,
                Integer speechDuration, Integer translationDuration, Integer cloudSpace, Integer isPutaway, String memo,
                String appleId, String googleId, String stripeId, String currencyCode, Integer sort, Integer speechDurationMi,
                String memoTr) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.subscriptionType = subscriptionType;
        this.memberType = memberType;
        this.price = price;
        this.speechDuration = speechDuration;
        this.translationDuration = translationDuration;
        this.cloudSpace = cloudSpace;
        this.isPutaway = isPutaway;
        this.memo = memo;
        this.appleId = appleId;
        this.googleId = googleId;
        this.stripeId = stripeId;
        this.sort = sort;
        this.speechDurationMi = speechDurationMi;
        this.memoTr = memoTr;
    }
}
