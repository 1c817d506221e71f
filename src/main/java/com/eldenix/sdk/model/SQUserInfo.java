/*
 * Plain holder for the logged-in account: the login and trumpet account names, the login token, an
 * adult flag and an age. UserInformation keeps one of these as mUser.
 */
package com.eldenix.sdk.model;

public class SQUserInfo {
    private String login_account;
    private String trumpet_account;
    private String login_token;
    /**
     * These default to not adult and age 0 until the setters run. Nothing here ties isAdult to
     * age.
     */
    private boolean isAdult = false;
    private int age = 0;

    public String getLogin_account() {
        return login_account;
    }

    public void setLogin_account(String login_account) {
        this.login_account = login_account;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public String getTrumpet_account() {
        return trumpet_account;
    }

    public void setTrumpet_account(String trumpet_account) {
        this.trumpet_account = trumpet_account;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

}
