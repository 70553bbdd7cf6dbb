/*
 * Holds a user's note text attached to one verse. The verse is identified by versicleId and/or by
 * ordination, book name, chapter and verse number, plus a synced flag. Each constructor sets a
 * different subset, leaving the rest 0, null or false.
 */
package com.github.velvirio.bibliaccb.model;

public class Note {

    private int ordination;
    private int versicleId;
    private String description;
    private String bookName;
    private int chapterNumber;
    private int versicleNumber;
    private boolean synced;

    /**
     * Ordination stays 0 and synced false, so a note built here counts as not yet synced.
     */
    public Note(String description, String bookName, int chapterNumber, int versicleNumber, int versicleId) {
        this.description = description;
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
        this.versicleNumber = versicleNumber;
        this.versicleId = versicleId;
    }

    public Note(int ordination, int versicleId, int versicleNumber, boolean synced, String bookName, int chapterNumber, String description) {
        this.ordination = ordination;
        this.versicleId = versicleId;
        this.versicleNumber = versicleNumber;
        this.synced = synced;
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
        this.description = description;
    }

    /**
     * Description stays null; only the verse identity and sync state are set.
     */
    public Note(int versicleId, int versicleNumber, boolean synced, String bookName, int chapterNumber) {
        this.versicleId = versicleId;
        this.versicleNumber = versicleNumber;
        this.synced = synced;
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
    }

    /**
     * Carries only the verse id; every other field is default.
     */
    public Note(int versicleId) {
        this.versicleId = versicleId;
    }

    /**
     * Locates the verse by ordination instead of bookName and versicleId, which stay null and 0;
     * the description comes first in the arguments.
     */
    public Note(String description, int ordination, int chapterNumber, int versicleNumber) {
        this.description = description;
        this.ordination = ordination;
        this.chapterNumber = chapterNumber;
        this.versicleNumber = versicleNumber;
    }

    public int getVersicleId() {
        return versicleId;
    }

    public void setVersicleId(int versicleId) {
        this.versicleId = versicleId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getVersicleNumber() {
        return versicleNumber;
    }

    public void setVersicleNumber(int versicleNumber) {
        this.versicleNumber = versicleNumber;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }
}
