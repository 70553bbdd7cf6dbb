/*
 * Records which chapters of one book, identified by ordination, have been read, plus a synced
 * flag. The JSON constructor reads "book_ordination" and a comma-separated "chapters" string, for
 * example "1, 2,5" becoming [1, 2, 5]. sortList orders a caller's list of these records by
 * ordination.
 */
package com.github.velvirio.bibliaccb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ReadingProgress {

    private int ordination;
    /**
     * Starts empty so the JSON constructor can append to it; the three-argument constructor and
     * setChapters replace it with the caller's list, which is then shared.
     */
    private ArrayList<Integer> chapters = new ArrayList<>();
    private boolean synced;

    public ReadingProgress(int ordination, ArrayList<Integer> chapters, boolean synced) {
        this.ordination = ordination;
        this.chapters = chapters;
        this.synced = synced;
    }

    public ReadingProgress(JSONObject jsonObject) {
        try {
            // Set before parsing, so the record counts as synced even if parsing stops early.
            this.synced = true;
            this.ordination = jsonObject.getInt("book_ordination");
            // A missing key or a JSON null both leave chapters empty.
            if (!jsonObject.isNull("chapters")) {
                String localChapters = jsonObject.getString("chapters");
                // Needed because "".split(",") yields one empty string, and Integer.valueOf("")
                // would throw.
                if (!localChapters.isEmpty()) {
                    List<String> parts = new ArrayList<>(Arrays.asList(localChapters.split(",")));
                    for (String item : parts) {
                        int newItem = Integer.valueOf(item.trim());
                        this.chapters.add(newItem);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public ReadingProgress() {
    }

    /**
     * Sorts the given list in place in ascending ordination order; it does not use this instance's
     * fields.
     */
    public void sortList(List<ReadingProgress> items) {
        Collections.sort(items, new Comparator<ReadingProgress>() {
            @Override
            public int compare(ReadingProgress lhs, ReadingProgress rhs) {
                return lhs.getOrdination() - rhs.getOrdination();
            }
        });
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }

    public ArrayList<Integer> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<Integer> chapters) {
        this.chapters = chapters;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
