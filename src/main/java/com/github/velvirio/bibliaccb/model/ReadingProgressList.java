/*
 * Holds one book's reading progress, keyed by a zero-based ordination that indexes a fixed
 * 66-entry table of maximum chapter counts. Both value constructors look up that maximum once and
 * precompute percentageCompleted and the "done/max" total string from it. Later calls to
 * setQtyChaptersCompleted therefore do not refresh those two derived fields. sortList orders a
 * list of these items by ordination.
 */
package com.github.velvirio.bibliaccb.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadingProgressList {

    private int ordination;
    private String bookName;
    private int qtyChaptersCompleted;
    private int percentageCompleted;
    private String total;

    /**
     * The index is the ordination, so valid ordinations run from 0 to 65; any other value makes
     * get throw IndexOutOfBoundsException here, in maxChapterFromOrdination and in both
     * constructors.
     */
    private List<Integer> chapters = new ArrayList<>(Arrays.asList(
            50, 40, 27, 36, 34, 24, 21, 4,
            31, 24, 22, 25, 29, 36, 10, 13,
            10, 42, 150, 31, 12, 8, 66, 52,
            5, 48, 12, 14, 3, 9, 1, 4, 7, 3,
            3, 3, 2, 14, 4, 28, 16, 24, 21,
            28, 16, 16, 13, 6, 6, 4, 4, 5, 3,
            6, 4, 3, 1, 13, 5, 5, 3, 5, 1,
            1, 1, 22));

    public int maxChapterFromOrdination(int ordination) {
        return chapters.get(ordination);
    }

    public ReadingProgressList(int ordination, int qtyChaptersCompleted) {
        this.ordination = ordination;
        this.qtyChaptersCompleted = qtyChaptersCompleted;
        // Float division followed by truncation toward zero: 1 of 3 gives 33.33 and stores 33,
        // while 25 of 50 stores 50. A completed count above the table entry yields more than 100.
        this.percentageCompleted =
                (int) ((Float.valueOf(qtyChaptersCompleted) / Float.valueOf(this.chapters.get(ordination))) * 100);
        // For ordination 0, whose table entry is 50, with 25 completed this gives "25/50".
        this.total = qtyChaptersCompleted + "/" +
                String.valueOf(this.chapters.get(ordination));
    }

    public ReadingProgressList(int ordination, String bookName, int qtyChaptersCompleted) {
        this.ordination = ordination;
        this.bookName = bookName;
        this.qtyChaptersCompleted = qtyChaptersCompleted;
        this.percentageCompleted =
                (int) ((Float.valueOf(qtyChaptersCompleted) / Float.valueOf(this.chapters.get(ordination))) * 100);
        this.total = qtyChaptersCompleted + "/" +
                String.valueOf(this.chapters.get(ordination));
    }

    public ReadingProgressList() {
    }

    public void sortList(List<ReadingProgressList> list) {
        // Sorts the given list in place, ascending by ordination; the receiver's own fields play
        // no part.
        Collections.sort(list, new Comparator<ReadingProgressList>() {
            @Override
            public int compare(ReadingProgressList item1, ReadingProgressList item2) {
                return item1.getOrdination() - item2.getOrdination();
            }
        });
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getQtyChaptersCompleted() {
        return qtyChaptersCompleted;
    }

    public void setQtyChaptersCompleted(int qtyChaptersCompleted) {
        this.qtyChaptersCompleted = qtyChaptersCompleted;
    }

    public int getPercentageCompleted() {
        return percentageCompleted;
    }

    public void setPercentageCompleted(int percentageCompleted) {
        this.percentageCompleted = percentageCompleted;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
