/*
 * An immutable pair of a secondary account's login name and its display remark, both set only in
 * the constructor.
 */
package com.eldenix.sdk.model;

/**
 * 小号：账号名（joy_name）及昵称（remark）
 */
public class Trumpet {

    private String username;
    private String remark;

    public Trumpet(String username, String remark) {
        this.username = username;
        this.remark = remark;
    }

    public String getUsername() {
        return username;
    }

    public String getRemark() {
        return remark;
    }
}
