package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Desc: 分页接口返回
 */
public class PageResult<T> {
    /** 当前页 */
    @SerializedName(value = "current")
    public Integer page_number;
    /** 总页数 */
    @SerializedName(value = "pages")
    public Integer total_pages;
    /** 每页条数 */
    @SerializedName(value = "size")
    public Integer page_size;
    /** 总记录数 */
    @SerializedName(value = "total")
    public Integer total_elements;
    /** 数据 */
    @SerializedName(value = "records")
    public List<T> elements;
}
