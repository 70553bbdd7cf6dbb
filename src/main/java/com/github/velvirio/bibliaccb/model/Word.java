/*
 * Represents a message that points at a verse range by book ordination, chapter and verse bounds,
 * together with message text, preacher, church id and server id. It is created either locally from
 * a reference, which stamps the current date, or from a JSON object. updateReferences can later
 * retarget the verse range in place. The JSON constructor resets localId to 0 and never touches
 * synced, so both change only through their setters.
 */
package com.github.velvirio.bibliaccb.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Word {
    /**
     * Starts false, and publicType starts at 1; the JSON constructor can overwrite publicType but
     * not synced.
     */
    private boolean synced = false;
    private int publicType = 1;
    private int bookOrdination;
    private int chapter;
    private int versicleFrom;
    private int versicleTo;
    private String sentDate;
    private int localId;
    private int id;
    private int churchId;
    private String message;
    private String preacher;

    public Word() {

    }

    public Word(int bookOrdination, int chapter, int versicleFrom, int versicleTo) {
        this.bookOrdination = bookOrdination;
        this.chapter = chapter;
        this.versicleFrom = versicleFrom;
        this.versicleTo = versicleTo;
        // Formats the current date as two-digit day, month and year in the default locale and time
        // zone. id, churchId, message and preacher stay at 0 or null.
        this.sentDate = new SimpleDateFormat("dd/MM/yy").format(new Date());
    }

    /**
     * A null argument leaves every field at its default. Fields are read in order, so if a key
     * such as "preacher" is missing, reading stops there and publicType and sentDate keep their
     * defaults of 1 and null.
     */
    public Word(JSONObject wordJson) {
        if (wordJson != null) {
            try {
                // The JSON carries no local id, so it is reset to 0 here.
                localId = 0;
                id = wordJson.getInt("id");
                churchId = wordJson.getInt("church_id");
                bookOrdination = wordJson.getInt("book_ordination");
                chapter = wordJson.getInt("chapter");
                versicleFrom = wordJson.getInt("versicle_from");
                versicleTo = wordJson.getInt("versicle_to");
                message = wordJson.getString("message");
                preacher = wordJson.getString("preacher");
                publicType = wordJson.getInt("public_type");
                sentDate = wordJson.getString("sent_date");

                // A preacher stored as the literal text "null" becomes an empty string so it shows
                // blank; an empty string passes through unchanged.
                if (!preacher.isEmpty()) {
                    if (preacher.equals("null")) {
                        preacher = "";
                    }
                }
            } catch (Exception e) {
                // Malformed JSON leaves the remaining fields unset
            }
        }
    }

    /**
     * Only the four reference fields change; sentDate, id, localId and synced keep their values.
     */
    public void updateReferences(int bookOrdination, int chapter, int versicleFrom, int versicleTo) {
        this.bookOrdination = bookOrdination;
        this.chapter = chapter;
        this.versicleFrom = versicleFrom;
        this.versicleTo = versicleTo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getVersicleFrom() {
        return versicleFrom;
    }

    public void setVersicleFrom(int versicleFrom) {
        this.versicleFrom = versicleFrom;
    }

    public int getVersicleTo() {
        return versicleTo;
    }

    public void setVersicleTo(int versicleTo) {
        this.versicleTo = versicleTo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPreacher() {
        return preacher;
    }

    public void setPreacher(String preacher) {
        this.preacher = preacher;
    }

    public int getChurchId() {
        return churchId;
    }

    public void setChurchId(int churchId) {
        this.churchId = churchId;
    }

    public int getPublicType() {
        return publicType;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getBookOrdination() {
        return bookOrdination;
    }

    public void setBookOrdination(int bookOrdination) {
        this.bookOrdination = bookOrdination;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

}
