/*
 * Mutable holder for a service id string and an int payment-source code, stored unchecked by the
 * constructor and setters.
 */
package com.app.entity.request;

public class PayOrderRequest {
    private String serviceId;
    private int paySrc;//支付来源

    /**
     * No check on paySrc, so zero or negative codes are stored as given.
     */
    public PayOrderRequest(String serviceId, int paySrc) {
        this.serviceId = serviceId;
        this.paySrc = paySrc;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getPaySrc() {
        return paySrc;
    }

    public void setPaySrc(int paySrc) {
        this.paySrc = paySrc;
    }
}
