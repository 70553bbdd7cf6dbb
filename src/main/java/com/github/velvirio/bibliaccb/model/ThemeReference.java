/*
 * Holds one verse range inside a theme: a zero-based book ordination, a chapter, a from/to verse
 * pair and a favorite flag. Theme.setupJson creates these with the ordination already shifted down
 * by one from the JSON book_id.
 */
package com.github.velvirio.bibliaccb.model;

public class ThemeReference {

    private int ordination;
    private int chapter;
    private int verseFrom;
    private int verseTo;
    /**
     * The constructor does not set this, so every new reference starts as false until setFavorite
     * is called.
     */
    private boolean favorite;

    public ThemeReference(int ordination, int chapter, int verseFrom, int verseTo) {
        this.ordination = ordination;
        this.chapter = chapter;
        this.verseFrom = verseFrom;
        this.verseTo = verseTo;
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVerseFrom() {
        return verseFrom;
    }

    public void setVerseFrom(int verseFrom) {
        this.verseFrom = verseFrom;
    }

    public int getVerseTo() {
        return verseTo;
    }

    public void setVerseTo(int verseTo) {
        this.verseTo = verseTo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
