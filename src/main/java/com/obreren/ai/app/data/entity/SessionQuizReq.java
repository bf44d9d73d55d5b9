/*
 * Immutable quiz request naming a type, a session id and, on feedback only, the quiz id.
 */
package com.obreren.ai.app.data.entity;

public class SessionQuizReq {
    /**
     * 类型
     */
    public final Integer type;
    /**
     * 会话id
     */
    public final String id;
    /**
     * 随机题目id，生成时不传，反馈时传递
     */
    public final String quiz;

    public SessionQuizReq(Integer type, String id, String quiz) {
        this.type = type;
        this.id = id;
        this.quiz = quiz;
    }
}
