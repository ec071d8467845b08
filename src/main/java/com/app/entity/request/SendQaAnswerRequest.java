/*
 * Carries the asker's id with both the question text and the answer, so the reply names what it
 * answers.
 */
package com.app.entity.request;

/**
 * 回答问答消息
 */
public class SendQaAnswerRequest {
    private String uid; // 提问用户ID
    private String question;
    private String answer;

    public SendQaAnswerRequest(String uid, String question, String answer) {
        this.uid = uid;
        this.question = question;
        this.answer = answer;
    }
}
