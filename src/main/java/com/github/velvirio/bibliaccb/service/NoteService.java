/*
 * Merges notes received as JSON into local storage through NoteOperations. Entries already in the
 * given list are skipped, the rest are inserted in one batch, and then the _synced update runs.
 * Any exception makes it return false.
 */
package com.github.velvirio.bibliaccb.service;

import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.operation.NoteOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteService {

    public boolean updateNotes(NoteOperations noteOperations, List<Note> notes, JSONArray array)
    {
        List<Note> newNotes = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);
                // book_id is one-based and ordination zero-based, so book_id 1 compares with
                // ordination 0.
                int ordination = json.getInt("book_id") - 1;

                boolean exist = false;

                // A match needs book, chapter and verse all equal. New entries are not checked
                // against each other, so two for the same verse are both added.
                for(Note n : notes) {
                    if (n.getOrdination() == ordination &&
                            n.getChapterNumber() == json.getInt("chapter") &&
                            n.getVersicleNumber() == json.getInt("versicle")) {
                        exist = true;
                        break;
                    }
                }

                if(!exist) {
                    newNotes.add(new Note(json.getString("note"), ordination, json.getInt("chapter"), json.getInt("versicle")));
                }
            }

            // Parsing ends before any insert, so a malformed entry means nothing is inserted and
            // the _synced update is skipped.
            if(newNotes.size() > 0) {
                noteOperations.insertAllNotes(newNotes, false);
            }

            noteOperations.genericUpdate("_synced = 1");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println(e.getMessage());
            return false;
        }
        return true;
    }
}
