package com.github.velvirio.bibliaccb.model;

/**
 * A church the user marked as visited, as the server lists it. Kept in Paper under
 * "visited_churches" and offered by neighbourhood in the Palavra editor.
 */
public class VisitedChurch {

    private int churchId;
    private String neighbor;
    private String city;
    private String state;

    public VisitedChurch() {
    }

    public int getChurchId() {
        return churchId;
    }

    public void setChurchId(int churchId) {
        this.churchId = churchId;
    }

    public String getNeighbor() {
        return neighbor;
    }

    public void setNeighbor(String neighbor) {
        this.neighbor = neighbor;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }
}
