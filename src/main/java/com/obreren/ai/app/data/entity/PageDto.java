/*
 * Paging request whose two fields Gson writes under the keys current and size.
 */
package com.obreren.ai.app.data.entity;

import com.google.gson.annotations.SerializedName;

public class PageDto {
    /** 当前页 */
    @SerializedName(value = "current")
    public int pageNumber;
    /** 每页显示条数 */
    @SerializedName(value = "size")
    public int pageSize;
}
