/*
 * Keeps per-book reading progress in the Paper store under the key "reading_progress", and matches
 * each entry to a book by its ordination. When the store is empty, selectAll and selectChapters
 * seed it with one unread entry per name from Book, each with no chapters. selectOne and
 * selectTotal instead fall back to a fresh default or to zero without writing anything.
 * buildJsonList merges a JSON array of entries into a local list, and percentageTotal sums the
 * read chapters across all entries.
 */
package com.github.velvirio.bibliaccb.service;

import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.ReadingProgress;
import com.github.velvirio.bibliaccb.model.ReadingProgressList;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadingProgressService {

    public ReadingProgressService() {
    }

    //Replaces each local reading progress with the matching entry (by book ordination) from the JSON array;
    //books without a matching entry keep their local progress
    public List<ReadingProgress> buildJsonList(List<ReadingProgress> readingProgressList, JSONArray booksProgress){
        boolean isMissing;
        List<ReadingProgress> newReadingProgressList = new ArrayList<>();
        // The result keeps the order of the local list. JSON entries whose ordination matches no
        // local entry are dropped, and if ordinations repeat, the first JSON match wins because of
        // the break.
        for(ReadingProgress current : readingProgressList) {
            isMissing = true;
            for(int i = 0; i < booksProgress.length(); i++) {
                try {
                    if (booksProgress.getJSONObject(i).getInt("book_ordination") == current.getOrdination()) {
                        newReadingProgressList.add(new ReadingProgress(booksProgress.getJSONObject(i)));
                        isMissing = false;
                        break;
                    }
                } catch (JSONException e) {
                    // A malformed element is only logged, and the scan moves on to the next
                    // element, so that element never replaces the local entry.
                    e.printStackTrace();
                }

            }
            if(isMissing) {
                newReadingProgressList.add(current);
            }
        }
        return newReadingProgressList;
    }

    public ReadingProgress selectOne(int pos){
        List<ReadingProgress> readingProgress = Paper.book().read("reading_progress", new ArrayList<ReadingProgress>());

        for(ReadingProgress current : readingProgress)
            if(current.getOrdination() == pos)
                return current;

        // The default is built for the caller only and is never written back to the store.
        return new ReadingProgress(pos, new ArrayList<Integer>(), false);

    }

    public List<ReadingProgress> selectAll(){
        List<ReadingProgress> readingProgressList = Paper.book().read("reading_progress", new ArrayList<ReadingProgress>());

        // Seeding gives ordinations 0 to names.size()-1, matching the index of each book name, and
        // persists them so later reads see the same list.
        if(readingProgressList.size() == 0) {
            Book book = new Book();
            List<String> names = book.getNames();
            for(int i = 0; i < names.size(); i++)
                readingProgressList.add(new ReadingProgress(i, new ArrayList<Integer>(), false));
            Paper.book().write("reading_progress", readingProgressList);
        }
        return readingProgressList;
    }

    public List<Integer> selectChapters(int pos){

        List<ReadingProgress> readingProgress = Paper.book().read("reading_progress", new ArrayList<ReadingProgress>());

        if(readingProgress.size() == 0) {
            Book book = new Book();
            List<String> names = book.getNames();
            for(int i = 0; i < names.size(); i++)
                readingProgress.add(new ReadingProgress(i, new ArrayList<Integer>(), false));
            Paper.book().write("reading_progress", readingProgress);
        }
        else{
            for(ReadingProgress current : readingProgress)
                if(current.getOrdination() == pos)
                    return current.getChapters();
        }
        // Reached both right after seeding and when no stored entry has this ordination.
        return new ArrayList<>();
    }


    public int percentageTotal(){
        List<ReadingProgress> readingProgress = selectAll();
        float total = 0F;

        for(int i = 0; i < readingProgress.size(); i++)
            total += readingProgress.get(i).getChapters().size();

        // Chapters read over all books as a share of 1189, truncated: 119 read chapters gives 119
        // / 1189 * 100 = 10.008, returned as 10.
        return (int) (((total / 1189F) * 100F));
    }

    public ReadingProgressList selectTotal(int pos){
        List<ReadingProgress> readingProgress = Paper.book().read("reading_progress", new ArrayList<ReadingProgress>());

        for(ReadingProgress current : readingProgress)
            if(current.getOrdination() == pos)
                return new ReadingProgressList(pos, current.getChapters().size());

        return new ReadingProgressList(pos, 0);
    }
}
