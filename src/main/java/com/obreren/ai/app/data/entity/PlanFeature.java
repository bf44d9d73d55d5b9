/*
 * Immutable row of a plan comparison table: a feature title plus one string value for each of
 * starter, pro and unlimited.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc: 套餐功能点
 */
public class PlanFeature {
    /** 标题 */
    public final String name;
    /** 文星版状态 */
    public final String starter;
    /** 同在版状态 */
    public final String pro;
    /** 无禁版状态 */
    public final String unlimited;

    public PlanFeature(String name, String starter, String pro, String unlimited) {
        this.name = name;
        this.starter = starter;
        this.pro = pro;
        this.unlimited = unlimited;
    }
}
