/*
 * A plain bean the game fills and passes to sdkReportRoleInfo, which copies the server id into
 * UserInformation and, when logged in, hands the whole object to DataReportManager.
 */
package com.eldenix.sdk.model;

/**
 * 游戏角色信息，用于角色数据上报
 */
public class GameRoleInfo {

    /**
     * Every field starts null, and nothing here is required or checked.
     */
    private String roleId;
    private String roleName;
    /**
     * Level, balance and power are kept as strings, so no number format is checked here.
     */
    private String roleLevel;
    private String roleBalance;
    private String rolePower;
    /**
     * serverId is the one field the SDK reads even when the user is not logged in.
     */
    private String serverId;
    private String serverName;
    private String extParams;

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    /**
     * Lists every field for logging; unset fields print as null.
     */
    @Override
    public String toString() {
        return "GameRoleInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleBalance='" + roleBalance + '\'' +
                ", rolePower='" + rolePower + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", extParams='" + extParams + '\'' +
                '}';
    }
}
