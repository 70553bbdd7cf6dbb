package com.github.velvirio.bibliaccb.model;

public class VersicleItem {

    private int versicleNumber;
    private String versicleText;
    private String chapter;

    /**
     * chapter stays null until setChapter is called.
     */
    public VersicleItem(int versicleNumber, String versicleText) {
        this.versicleNumber = versicleNumber;
        this.versicleText = versicleText;
    }

    public VersicleItem() {
    }

    public int getVersicleNumber() {
        return versicleNumber;
    }

    public void setVersicleNumber(int versicleNumber) {
        this.versicleNumber = versicleNumber;
    }

    public String getVersicleText() {
        return versicleText;
    }

    public void setVersicleText(String versicleText) {
        this.versicleText = versicleText;
    }

    /**
     * Versicle 3 with text "abc" gives "3 abc\n". The trailing newline lets results be concatenated
     * into one block, one verse per line. Null text prints as "null".
     */
    public String getVersicleWithNumber() {
        return this.versicleNumber + " " + this.getVersicleText() + "\n";
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
}
