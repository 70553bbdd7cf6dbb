package com.github.velvirio.bibliaccb.model;

/**
 * One chapter of a book: its number and the description shown beside it in the chapter list.
 */
public class Chapter {

    private int number;
    private String description;

    public Chapter(int number, String description) {
        this.number = number;
        this.description = description;
    }

    public int getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }
}
