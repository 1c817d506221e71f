/*
 * A plain holder for one payment option; nothing here restricts type or payTrade to the listed
 * values.
 */
package com.eldenix.sdk.model;

/**
 * 支付方式：type 为 wechat / alipay / diamond，payTrade 为 app / h5
 */
public class PaymentType {

    private String type;
    private String name;
    /**
     * payTrade picks between in-app and web payment for the same type.
     */
    private String payTrade;
    private String referer;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayTrade() {
        return payTrade;
    }

    public void setPayTrade(String payTrade) {
        this.payTrade = payTrade;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
