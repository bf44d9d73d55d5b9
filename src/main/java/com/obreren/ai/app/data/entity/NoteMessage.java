/*
 * Immutable chat note holding an id, a type, content, a like status and a creation time. Changing
 * the like status means calling copyWithLikeStatus, which builds a new message. The diff identity
 * is the id. The two nested subclasses copy an existing message into a separate runtime class.
 */
package com.obreren.ai.app.data.entity;

import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Objects;

/**
 * Desc: 一条会话笔记消息，可以是用户也可以是AI
 */
public class NoteMessage implements SlimAdapter.Diffable {
    public final Long id;
    public final int type;
    public final String content;
    public final int likeStatus;    //点赞状态
    public final String createTime;

    public NoteMessage(Long id, int type, String content, int likeStatus, String createTime) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.likeStatus = likeStatus;
        this.createTime = createTime;
    }

    /**
     * Returns a new message with only the like status replaced; the original is untouched because
     * every field is final.
     */
    public NoteMessage copyWithLikeStatus(int newLikeStatus) {
        return new NoteMessage(this.id, this.type, this.content, newLikeStatus, this.createTime);
    }

    @Override
    public Object getDiffId() {
        // Identity is the id alone, so toggling a like keeps the same identity while equals
        // reports the two versions as different.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class check means a UserNoteMessage, an AiNoteMessage and a plain NoteMessage
        // with identical fields are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NoteMessage that = (NoteMessage) obj;
        // type and createTime are left out, so messages that differ only in those two fields
        // compare equal.
        return likeStatus == that.likeStatus
            && Objects.equals(id, that.id)
            && Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, content, likeStatus);
    }

    public static class UserNoteMessage extends NoteMessage {
        /**
         * Copies all five fields from the given message; a null argument throws
         * NullPointerException.
         */
        public UserNoteMessage(NoteMessage messata) {
            super(messata.id, messata.type, messata.content, messata.likeStatus, messata.createTime);
        }
    }

    public static class AiNoteMessage extends NoteMessage {
        public AiNoteMessage(NoteMessage messata) {
            super(messata.id, messata.type, messata.content, messata.likeStatus, messata.createTime);
        }
    }
}
