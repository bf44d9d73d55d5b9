package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;
import com.obreren.ai.app.ui.widget.SlimAdapter;

/**
 * Desc: 待办
 */
public class TodoItem implements SlimAdapter.Diffable {
    /** id */
    public String id;
    /** 负责人 */
    public String assignee;
    /** 内容 */
    public String content;
    /** 排序号 */
    public int sort;
    /** 截止日期 */
    @SerializedName(value = "dueDate")
    public String date;
    /** 是否有具体时间 */
    @SerializedName(value = "dueDateHasTime")
    public boolean includeTime;
    /** 是否已完成 */
    @SerializedName(value = "isChoose")
    public boolean completed;

    /**
     * Rows match by id. equals is inherited from Object, so two instances with equal fields are
     * still unequal.
     */
    @Override
    public Object getDiffId() {
        return id;
    }
}
