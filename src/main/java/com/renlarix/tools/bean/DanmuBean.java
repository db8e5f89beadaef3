/*
 * Holds counts and a status as strings, plus a list of text items, built by one of three
 * constructors or by setters.
 */
package com.renlarix.tools.bean;

import java.util.List;

public class DanmuBean {
    /**
     * The list is stored and returned by reference, so changes made through the caller's list or
     * through the result of getList are seen by this object.
     */
    private List<String> list;
    private String online;
    private String textnum;
    private String userstatus;
    private String zan;

    public DanmuBean() {
    }

    public DanmuBean(String zan, String textnum, String online, String userstatus, List<String> list) {
        this.zan = zan;
        this.textnum = textnum;
        this.online = online;
        this.userstatus = userstatus;
        this.list = list;
    }

    /**
     * Sets the four string fields only, leaving list null; for example, getList() on such an
     * object returns null until setList is called.
     */
    public DanmuBean(String zan, String textnum, String online, String userstatus) {
        this.zan = zan;
        this.textnum = textnum;
        this.online = online;
        this.userstatus = userstatus;
    }

    public String getZan() {
        return this.zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getTextnum() {
        return this.textnum;
    }

    public void setTextnum(String textnum) {
        this.textnum = textnum;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getUserstatus() {
        return this.userstatus;
    }

    public void setUserstatus(String userstatus) {
        this.userstatus = userstatus;
    }

    public List<String> getList() {
        return this.list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
