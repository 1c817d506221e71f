package com.eldenix.sdk.model;

/**
 * 本地保存的登录账号（账号名 + 服务端 token）
 */
public class Account {

    // AccountListAdapter reads the field directly; getName() returns the same value.
    public String name;
    /**
     * Set only in the constructor. There is no setter.
     */
    private String token;

    public Account(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
