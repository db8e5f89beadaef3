/*
 * Holds one user's values as eight strings that are set once through the constructor and read
 * through getters. With no setters, a changed value needs a new instance.
 */
package com.renlarix.tools.bean;

/**
 * One user as the server returns it. Every value stays the raw JSON string.
 */
public class UserInfoBean {
    private String userid;
    private String usertoken;
    private String username;
    private String userphone;
    private String userheadimg;
    private String addtime;
    private String usersex;
    private String usersign;

    /**
     * Arguments go in field order: userid, usertoken, username, userphone, userheadimg, addtime,
     * usersex, usersign. Every parameter is a String, so a swapped pair still compiles and
     * silently lands in the wrong field.
     */
    public UserInfoBean(String userid, String usertoken, String username, String userphone, String userheadimg, String addtime, String usersex, String usersign) {
        this.userid = userid;
        this.usertoken = usertoken;
        this.username = username;
        this.userphone = userphone;
        this.userheadimg = userheadimg;
        this.addtime = addtime;
        this.usersex = usersex;
        this.usersign = usersign;
    }

    public String getUserid() {
        return this.userid;
    }

    public String getUsertoken() {
        return this.usertoken;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUserphone() {
        return this.userphone;
    }

    public String getUserheadimg() {
        return this.userheadimg;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public String getUsersex() {
        return this.usersex;
    }

    public String getUsersign() {
        return this.usersign;
    }
}
