/*
 * Holds a user's check result as three plain strings, filled through the three-argument
 * constructor or the setters, with no validation or parsing.
 */
package com.renlarix.tools.bean;

public class AnchorState {
    private String checkremark;
    private String checkstatus;
    private String userid;

    public AnchorState() {
    }

    /**
     * Arguments run userid, checkstatus, checkremark, not the field declaration order; swapping
     * two still compiles, since all are strings.
     */
    public AnchorState(String userid, String checkstatus, String checkremark) {
        this.userid = userid;
        this.checkstatus = checkstatus;
        this.checkremark = checkremark;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCheckstatus() {
        return this.checkstatus;
    }

    public void setCheckstatus(String checkstatus) {
        this.checkstatus = checkstatus;
    }

    public String getCheckremark() {
        return this.checkremark;
    }

    public void setCheckremark(String checkremark) {
        this.checkremark = checkremark;
    }
}
