/*
 * Immutable pairing of a member type with its plans; the list reference is stored as given.
 */
package com.obreren.ai.app.data.entity;

import java.util.List;

public class PlanGroup {
    /** 套餐类型 */
    public final int memberType;
    /** 月年季套餐 */
    public final List<Plan> plans;

    public PlanGroup(int memberType, List<Plan> plans) {
        this.memberType = memberType;
        this.plans = plans;
    }
}
