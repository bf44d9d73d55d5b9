/*
 * Plain holder for one file entry: a session id, a size and a scene code, compared by value.
 */
package com.rallero.business;

import java.util.Objects;

public class FileItem {

    public int sessionId;
    public int size;
    public short scene;

    /**
     * Two items are equal when all three fields match; hashCode uses the same fields, so items
     * work as hash keys.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FileItem fileItem = (FileItem) o;
        return sessionId == fileItem.sessionId && size == fileItem.size && scene == fileItem.scene;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, size, scene);
    }

    @Override
    public String toString() {
        return "FileItem{" +
                "sessionId=" + sessionId +
                ", size=" + size +
                ", scene=" + scene +
                '}';
    }
}
