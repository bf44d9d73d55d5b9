/*
 * Mutable, Java-serializable membership snapshot: level, transcription duration allowed and used,
 * cloud space allowed and used, expiry, AI request limit and count, add-on packs, and subscription
 * details. Gson maps times, useTimes, subscribeType, subscribeStatus and belongs onto the renamed
 * fields.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Desc: 会员
 */
public class UserMember implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 套餐等级 */
    public int memberLevel;
    /** 会员转写时长 */
    public int memberDuration;
    /** 累计时长 */
    public int durationCount;
    /** 已经使用转写时长 */
    public int durationUse;
    /** 会员云空间大小 */
    public int memberCloud;
    /** 已经使用的云空间大小 */
    public int cloudSpaceUse;
    /** 会员到期时间 */
    public String memberEndTime;
    /** ai对话次数上限 */
    @SerializedName(value = "times")
    public int aiRequestLimit;
    /** ai对话已用次数 */
    @SerializedName(value = "useTimes")
    public int aiRequestCount;
    /**
     * Read from the JSON key mealList; Java serialization of the whole object works only if each
     * element is Serializable.
     */
    public List<AddonPackBought> mealList;
    /** 订阅类型 */
    @SerializedName(value = "subscribeType")
    public int subscriptionType;
    /** 使用次数 */
    public int useCount;
    /** 失效日期 */
    public String expirationDate;
    /** 订阅状态 */
    @SerializedName(value = "subscribeStatus")
    public int subscriptionStatus;
    /** 订阅来源 */
    @SerializedName(value = "belongs")
    public String subscriptionSource;
}
