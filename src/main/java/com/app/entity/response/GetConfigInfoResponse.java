/*
 * Bundles a result flag, a message, a PayConfig, a list of ReportContent and an OtherCfg into one
 * Serializable object. Each field is set and read on its own through its accessors, and nothing
 * here ties the fields together or checks their values.
 */
package com.app.entity.response;

import com.app.entity.model.OtherCfg;
import com.app.entity.model.PayConfig;
import com.app.entity.model.ReportContent;

import java.io.Serializable;
import java.util.List;

public class GetConfigInfoResponse implements Serializable {
    /**
     * A fixed serial version lets Java serialization read back instances written before compatible
     * edits to this class; every non-null field object must itself be Serializable, or writing
     * throws NotSerializableException.
     */
    private static final long serialVersionUID = -1651888948885560367L;
    /**
     * An int rather than a boolean, so it reads 0 until setIsSucceed assigns another value.
     */
    private int isSucceed;
    private String msg;
    private PayConfig payConfigView;
    private List<ReportContent> reportTypeViewList;
    private OtherCfg otherConfig;

    public int getIsSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(int isSucceed) {
        this.isSucceed = isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PayConfig getPayConfigView() {
        return payConfigView;
    }

    public void setPayConfigView(PayConfig payConfigView) {
        this.payConfigView = payConfigView;
    }

    public List<ReportContent> getReportTypeViewList() {
        return reportTypeViewList;
    }

    public void setReportTypeViewList(List<ReportContent> reportTypeViewList) {
        this.reportTypeViewList = reportTypeViewList;
    }

    public OtherCfg getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(OtherCfg otherConfig) {
        this.otherConfig = otherConfig;
    }
}
