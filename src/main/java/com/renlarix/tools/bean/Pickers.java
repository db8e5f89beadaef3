/*
 * Describes one picker entry by display text, an id string and an int id; it is serializable, and
 * values come only from the three-argument constructor.
 */
package com.renlarix.tools.bean;

import java.io.Serializable;

public class Pickers implements Serializable {
    private static final long serialVersionUID = 1;
    private String showContent;
    private String showId;
    private int pickerId;

    public int getPickerId() {
        return this.pickerId;
    }

    public String getShowContent() {
        return this.showContent;
    }

    public String getShowId() {
        return this.showId;
    }

    public Pickers(String showContent, String showId, int pickerId) {
        this.showContent = showContent;
        this.showId = showId;
        this.pickerId = pickerId;
    }

    /**
     * Leaves both strings null and pickerId 0, and with no setters they stay that way.
     */
    public Pickers() {
    }
}
