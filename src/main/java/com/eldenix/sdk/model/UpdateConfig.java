/*
 * Settings for an update prompt; the fields are only stored here, and UpdateDialog decides what
 * each updateType does.
 */
package com.eldenix.sdk.model;

/**
 * 更新配置，游戏填好后交给 UpdateDialog
 */
public class UpdateConfig {

    // 1 为内置下载，其它为外部更新
    private int updateType;
    private String updateUrl;
    private String updateVersion;
    private String updateMsg;

    /**
     * updateType defaults to 0, which is not 1, so an unset config takes the external update path.
     */
    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }
}
