/*
 * Carries one int, isStrongRecommend, which reads 0 until setIsStrongRecommend assigns a value.
 */
package com.app.entity.response;

public class StrongRecommendGetResponse {

    private int isStrongRecommend;

    public int getIsStrongRecommend() {
        return isStrongRecommend;
    }

    public void setIsStrongRecommend(int isStrongRecommend) {
        this.isStrongRecommend = isStrongRecommend;
    }

}
