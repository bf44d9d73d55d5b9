/*
 * Shared view of title, sort and modified times, and folder.
 */
package com.obreren.ai.app.data.entity;

public interface KnowledgeBaseItem {

    String getTitle();

    long getSortTime();

    long getModifiedTime();

    String getFolderName();

    String getFolderId();
}
