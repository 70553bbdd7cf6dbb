package com.github.velvirio.bibliaccb.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A chapter that was read: the zero-based book ordination, the chapter and the day it was read.
 * Stored by Paper under "histories".
 */
public class History {

    private int ordination;
    private int chapter;
    private String date;

    /**
     * Used by Paper when it reads a stored entry back.
     */
    private History() {
    }

    /**
     * Stamps the current day as day/month/two-digit year, in the device's default time zone.
     */
    public History(int ordination, int chapter) {
        this.ordination = ordination;
        this.chapter = chapter;
        this.date = new SimpleDateFormat("dd/MM/yy").format(new Date());
    }

    public int getOrdination() {
        return ordination;
    }

    public int getChapter() {
        return chapter;
    }

    public String getDate() {
        return date;
    }
}
