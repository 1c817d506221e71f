/*
 * Order details from the game; sdkGamePay puts the whole object in the intent that opens the pay
 * screen.
 */
package com.eldenix.sdk.model;

import java.io.Serializable;

/**
 * 游戏下单信息，通过 Intent 的 "payInfo" 传给支付界面
 */
public class PayInfo implements Serializable {

    /**
     * Held fixed so serialized forms stay compatible when compatible changes such as added fields
     * are made.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Role and server fields describe who is paying; nothing here checks them against the reported
     * role.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String cpOrderId;
    private String goodsName;
    private String goodsDesc;
    /**
     * count is an int and money a double, so an amount arrives as floating point, for example 6.0,
     * and is not rounded here.
     */
    private int count;
    private double money;
    private String extParams;
    // 钻石支付的交易密码（secondcode）
    private String payPwd;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public String getPayPwd() {
        return payPwd;
    }

    /**
     * The password travels with the rest of the object in the intent extra.
     */
    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }
}
