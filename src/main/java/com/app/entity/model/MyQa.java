/*
 * Pairs a question id with its answer, both set once by the constructor and read through getters
 * only; a changed answer needs a new object.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 个人问答的回答
 */
public class MyQa implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id; // 问题ID
    private String answer;

    public MyQa(String id, String answer) {
        this.id = id;
        this.answer = answer;
    }

    public String getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }
}
