/*
 * Immutable purchase record: name, amount, status code, pay type and description, with both times
 * as preformatted strings.
 */
package com.obreren.ai.app.data.entity;

public class TransactionRecord {
    /** 名称 */
    public final String name;
    /** 订单金额 */
    public final double orderMoney;
    /** 订单的状态 */
    public final int orderStatus;
    /** 订单的更新时间 */
    public final String orderTime;
    /** 购买时间 */
    public final String showCreateTime;
    /** 支付类型 */
    public final String payType;
    /** 描述 */
    public final String description;

    /**
     * orderTime precedes showCreateTime and both are Strings, so swapping them compiles but
     * mislabels the times.
     */
    public TransactionRecord(String name, double orderMoney, int orderStatus, String orderTime, String showCreateTime,
                             String payType, String description) {
        this.name = name;
        this.orderMoney = orderMoney;
        this.orderStatus = orderStatus;
        this.orderTime = orderTime;
        this.showCreateTime = showCreateTime;
        this.payType = payType;
        this.description = description;
    }
}
