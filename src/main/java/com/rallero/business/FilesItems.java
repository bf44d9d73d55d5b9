/*
 * One page of a file listing: the total count, the current page index and the entries on that
 * page.
 */
package com.rallero.business;

import java.util.List;
import java.util.Objects;

public class FilesItems {

    public int count; // 文件总数
    public int curr; // 当前页索引
    public List<FileItem> items;

    /**
     * Equality and hashCode look only at count and curr, so two pages with different items lists
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FilesItems filesItems = (FilesItems) o;
        return count == filesItems.count && curr == filesItems.curr;
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, curr);
    }

    @Override
    public String toString() {
        return "FilesItems{" +
                "count=" + count +
                ", curr=" + curr +
                ", items=" + items +
                '}';
    }
}
