/*
 * Names the reported user and the report type, both strings set in the constructor and never
 * changed here.
 */
package com.app.entity.request;

/**
 * 举报用户
 */
public class ReportRequest {
    private String userId; // 被举报用户ID
    private String reportTypeId; // 举报类型

    public ReportRequest(String userId, String reportTypeId) {
        this.userId = userId;
        this.reportTypeId = reportTypeId;
    }
}
