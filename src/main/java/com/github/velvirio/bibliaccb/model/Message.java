/*
 * An inbox message backed by Paper storage. A verse message (book ordination, chapter, verse)
 * starts unread with type 1. A titled text message starts read, with type 2 or the given type.
 * Each of these constructors stamps date with the current day as dd/MM/yy. getQtyInbox ignores
 * this instance's fields and counts the stored list under the key "messages".
 */
package com.github.velvirio.bibliaccb.model;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message {

    private String title;
    private String description;
    /**
     * Kept at 1 by the verse constructor and the no-argument one; the titled constructors
     * overwrite it.
     */
    private int type = 1;
    private int bookOrdination;
    private int chapter;
    private int versicle;
    private String date;
    /**
     * Only verse messages start unread, so only they raise the unread count in getQtyInbox until
     * marked read.
     */
    private boolean read = false;

    public Message(int bookOrdination, int chapter, int versicle) {
        this.bookOrdination = bookOrdination;
        this.chapter = chapter;
        this.versicle = versicle;

        // Uses the device's default time zone and locale; the year has two digits.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        Date now = new Date();
        date = format.format(now);
    }

    public Message(String title, String description) {
        this.title = title;
        this.description = description;
        this.read = true;
        this.type = 2;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        Date now = new Date();
        date = format.format(now);
    }

    /**
     * The type is stored as given; nothing here checks it.
     */
    public Message(String title, String description, int type) {
        this.title = title;
        this.description = description;
        this.read = true;
        this.type = type;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        Date now = new Date();
        date = format.format(now);
    }

    /**
     * Leaves date null, type 1 and read false.
     */
    public Message() {
    }

    public String getQtyInbox() {
        try {

            // If nothing is stored under "messages" the empty default list is used, giving "0/0".
            List<Message> messages = Paper.book().read("messages", new ArrayList<Message>());

            int countUnread = 0;
            for (Message message : messages) {
                if (!message.isRead()) {
                    countUnread++;
                }
            }

            // Example: five stored messages with two unread give "2/5".
            return countUnread + "/" + messages.size();

        } catch (Exception e) {
            // Any failure while reading or counting is reported as an empty inbox.
            return "0/0";
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVersicle() {
        return versicle;
    }

    public void setVersicle(int versicle) {
        this.versicle = versicle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBookOrdination() {
        return bookOrdination;
    }

    public void setBookOrdination(int bookOrdination) {
        this.bookOrdination = bookOrdination;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
