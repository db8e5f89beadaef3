/*
 * Carries one appointment record as fifteen string fields. They are set through the full
 * constructor, the shorter one, or the no-argument constructor followed by setters. Every value,
 * including money, duration and the times, stays a raw string, so any number or date handling
 * falls to the code that reads it. Getters return exactly what was stored, so a null passed in
 * comes back out.
 */
package com.renlarix.tools.bean;

public class Appoint_bean {
    /**
     * Fields are declared alphabetically, while both constructors take them in a different order;
     * match arguments to the constructor parameters, not to this list.
     */
    private String addtime;
    private String direction;
    private String duration;
    private String livestartime;
    private String money;
    private String romclass;
    private String romid;
    private String romimg;
    private String romname;
    private String startime;
    private String startime_str;
    private String status;
    private String userid;
    private String vurl;
    private String zan;

    public String getRomclass() {
        return this.romclass;
    }

    public void setRomclass(String romclass) {
        this.romclass = romclass;
    }

    /**
     * Fills all fifteen fields. Its first thirteen parameters line up with the shorter
     * constructor, and startime_str then romclass come last, so extending an existing
     * thirteen-argument call means appending two arguments.
     */
    public Appoint_bean(String romid, String userid, String romname, String startime, String duration, String status, String romimg, String addtime, String livestartime, String money, String vurl, String zan, String direction, String startime_str, String romclass) {
        this.romid = romid;
        this.userid = userid;
        this.romname = romname;
        this.startime = startime;
        this.duration = duration;
        this.status = status;
        this.romimg = romimg;
        this.addtime = addtime;
        this.livestartime = livestartime;
        this.money = money;
        this.vurl = vurl;
        this.zan = zan;
        this.direction = direction;
        this.startime_str = startime_str;
        this.romclass = romclass;
    }

    /**
     * Leaves every field null until the setters run; getters called before then return null.
     */
    public Appoint_bean() {
    }

    /**
     * Sets the same thirteen fields as the full constructor but leaves startime_str and romclass
     * null; for example, getStartime_str() on an object built here returns null until
     * setStartime_str is called.
     */
    public Appoint_bean(String romid, String userid, String romname, String startime, String duration, String status, String romimg, String addtime, String livestartime, String money, String vurl, String zan, String direction) {
        this.romid = romid;
        this.userid = userid;
        this.romname = romname;
        this.startime = startime;
        this.duration = duration;
        this.status = status;
        this.romimg = romimg;
        this.addtime = addtime;
        this.livestartime = livestartime;
        this.money = money;
        this.vurl = vurl;
        this.zan = zan;
        this.direction = direction;
    }

    /**
     * Kept separately from startime; nothing here derives one from the other, so setting startime
     * does not change this value.
     */
    public String getStartime_str() {
        return this.startime_str;
    }

    public void setStartime_str(String startime_str) {
        this.startime_str = startime_str;
    }

    public String getRomid() {
        return this.romid;
    }

    public void setRomid(String romid) {
        this.romid = romid;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRomname() {
        return this.romname;
    }

    public void setRomname(String romname) {
        this.romname = romname;
    }

    public String getStartime() {
        return this.startime;
    }

    public void setStartime(String startime) {
        this.startime = startime;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRomimg() {
        return this.romimg;
    }

    public void setRomimg(String romimg) {
        this.romimg = romimg;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getLivestartime() {
        return this.livestartime;
    }

    public void setLivestartime(String livestartime) {
        this.livestartime = livestartime;
    }

    /**
     * Stored as text with no numeric check, so a value like "12.50" and a malformed one are held
     * alike.
     */
    public String getMoney() {
        return this.money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getVurl() {
        return this.vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getZan() {
        return this.zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
