package com.renlarix.tools.bean;

import java.io.Serializable;

public class Pickers implements Serializable {
    /**
     * Keep this fixed version id only while field changes stay compatible with instances already
     * serialized.
     */
    private static final long serialVersionUID = 1;
    private String showConetnt;
    private String showId;
    private int pickerId;

    public int getPickerId() {
        return this.pickerId;
    }

    public String getShowConetnt() {
        return this.showConetnt;
    }

    public String getShowId() {
        return this.showId;
    }

    public Pickers(String showConetnt, String showId, int pickerId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
        this.pickerId = pickerId;
    }

    /**
     * Both strings stay null and pickerId stays 0, and there are no setters to change them later.
     */
    public Pickers() {
    }
}
