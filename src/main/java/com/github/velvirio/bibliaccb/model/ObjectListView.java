/*
 * Holds the three values of one displayed verse row: a title, the verse text and the verse number.
 * All three are set together by the only constructor and can be changed through setters.
 */
package com.github.velvirio.bibliaccb.model;

public class ObjectListView {

    private String titleDescription;
    private String versicleDescription;
    private int versicleNumber;

    /**
     * There is no no-argument constructor, so every instance starts with all three values set.
     */
    public ObjectListView(String titleDescription, String versicleDescription, int versicleNumber) {
        this.titleDescription = titleDescription;
        this.versicleDescription = versicleDescription;
        this.versicleNumber = versicleNumber;
    }

    public String getTitleDescription() {
        return titleDescription;
    }

    public void setTitleDescription(String titleDescription) {
        this.titleDescription = titleDescription;
    }

    public String getVersicleDescription() {
        return versicleDescription;
    }

    public void setVersicleDescription(String versicleDescription) {
        this.versicleDescription = versicleDescription;
    }

    public int getVersicleNumber() {
        return versicleNumber;
    }

    public void setVersicleNumber(int versicleNumber) {
        this.versicleNumber = versicleNumber;
    }
}
