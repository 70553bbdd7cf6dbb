/*
 * Holds one favourited verse. It is identified by versicleId and/or by its position (book
 * ordination, book name, chapter, verse number), plus a synced flag. Each constructor fills a
 * different subset, so fields it omits stay 0, null or false; for example, a Favorite built from a
 * versicleId alone reports synced false.
 */
package com.github.velvirio.bibliaccb.model;

public class Favorite {

    private int ordination;
    private int versicleId;
    private int versicleNumber;
    private String book;
    private int chapter;
    /**
     * Defaults to false, so only the constructors that take a synced argument or setSynced can
     * make it true.
     */
    private boolean synced;

    public Favorite() {
    }

    public Favorite(int versicleId) {
        this.versicleId = versicleId;
    }

    public Favorite(int versicleId, int versicleNumber, boolean synced) {
        this.versicleId = versicleId;
        this.versicleNumber = versicleNumber;
        this.synced = synced;
    }

    public Favorite(int ordination, int versicleId, int versicleNumber, boolean synced, String book, int chapter) {
        this.ordination = ordination;
        this.versicleId = versicleId;
        this.versicleNumber = versicleNumber;
        this.synced = synced;
        this.book = book;
        this.chapter = chapter;
    }

    /**
     * Arguments come as ordination, chapter, verse number, unlike the field order; versicleId
     * stays 0 and book stays null.
     */
    public Favorite(int ordination, int chapter, int versicleNumber) {
        this.ordination = ordination;
        this.versicleNumber = versicleNumber;
        this.chapter = chapter;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getVersicleId() {
        return versicleId;
    }

    public void setVersicleId(int versicleId) {
        this.versicleId = versicleId;
    }

    public int getVersicleNumber() {
        return versicleNumber;
    }

    public void setVersicleNumber(int versicleNumber) {
        this.versicleNumber = versicleNumber;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }
}
