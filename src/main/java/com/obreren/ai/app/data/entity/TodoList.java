package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TodoList {
    /** id */
    public String id;
    /** 待办状态 */
    @SerializedName(value = "todoStatus")
    public int status;
    /**
     * 待办事项清单
     */
    @SerializedName(value = "todo")
    public Map<String, Object> todoMap;
    public List<TodoItem> todoItems;
}
