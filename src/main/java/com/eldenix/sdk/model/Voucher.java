/*
 * A plain holder for one voucher; money is a whole int amount, unlike PayInfo's double.
 */
package com.eldenix.sdk.model;

/**
 * 代金券（优惠券）
 */
public class Voucher {

    private String id;
    private String name;
    private int money;
    private String remark;
    /**
     * endTime is kept as the text it was given; nothing here parses it as a date.
     */
    private String endTime;
    private String gameId;
    // 是否可用
    private boolean status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * status defaults to false, so a voucher counts as unusable until it is set.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
