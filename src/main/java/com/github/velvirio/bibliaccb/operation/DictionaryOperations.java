/*
 * Looks up words in the dictionaries table of the session database and returns words or formatted
 * entries as strings. Each query runs through the private rawQuery, which on an exception prepares
 * the database again via DataBaseHelper with the stored Activity and retries once. Each method
 * reads its cursor to the end or its single row, then closes it.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DictionaryOperations {

    private SessionApplication sessionApp;

    private Activity activity;

    /**
     * Only used by findByWords to drop the trailing comma of the placeholder list.
     */
    private Util util;

    public DictionaryOperations(SessionApplication sessionApp, Activity activity) {
        this.sessionApp = sessionApp;
        this.activity = activity;
        this.util = new Util(this.activity);
    }

    /**
     * letter is a prefix matched as LIKE letter%, and onlyReferences keeps only words whose
     * reference count is above zero. Each entry is "word ] qty ] description", with " ] " as the
     * separator a caller would split on.
     */
    public List<String> findByLetter(String letter, Boolean onlyReferences) {

        String query = "select _word, _reference_qty, _description from dictionaries where _word like ?";

        if(onlyReferences) {
            query += " and _reference_qty > 0";
        }

        List<String> list = new ArrayList<>();

        Cursor res = rawQuery(query, letter + "%");
        res.moveToFirst();

        while(!res.isAfterLast()){
            list.add(res.getString(0) +" ] "+ res.getInt(1) +" ] "+ res.getString(2));
            res.moveToNext();
        }

        res.close();

        return list;
    }

    public List<String> getAllWords() {

        List<String> items = new ArrayList<>();

        Cursor cursor = rawQuery("select _word from dictionaries ");
        cursor.moveToPosition(0);

        while(!cursor.isAfterLast()) {
            items.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        return items;
    }

    /**
     * Returns an empty list when the word is absent. Otherwise it holds two entries, the reference
     * count as text and then the description, read from the first matching row only.
     */
    public List<String> findByWord(String word) {

        String query = "select _reference_qty, _description from dictionaries where _word = ?";

        List<String> list = new ArrayList<>();

        Cursor res = rawQuery(query, String.valueOf(word));
        res.moveToFirst();

        if(res.getCount() > 0) {
            list.add(String.valueOf(res.getInt(0)));
            list.add(res.getString(1));
        }

        res.close();

        return list;
    }

    /**
     * Builds one ? placeholder per word (two words give "in (?,?)") and binds each word
     * lowercased, so only lowercase entries in the table can match. Found words come back sorted
     * alphabetically.
     */
    public List<String> findByWords(List<String> words) {

        String query = "select _word from dictionaries where _word in (";
        List<String> args = new ArrayList<>();
        for (String word : words) {
            query += "?,";
            args.add(word.toLowerCase());
        }
        query = util.removeLastChar(query);

        query += ") order by _word";

        Cursor cursor = rawQuery(query, args.toArray(new String[0]));

        cursor.moveToPosition(0);

        List<String> items = new ArrayList<>();

        while(!cursor.isAfterLast()) {
            items.add(cursor.getString(0));
            cursor.moveToNext();
        }

        cursor.close();

        return items;
    }

    // on failure the database is prepared again and the query retried once
    private Cursor rawQuery(String query, String... args) {

        Cursor cursor;

        try {
            // If this throws, the newly prepared database is stored in the session, so later
            // queries through the same session use it.
            cursor = this.sessionApp.getDatabase().rawQuery(query, args);

        } catch (Exception e) {

            this.sessionApp.setDatabase(
                    DataBaseHelper.prepareDatabaseAndSession(this.activity, this.sessionApp, true));

            cursor = this.sessionApp.getDatabase().rawQuery(query, args);
        }
        return cursor;
    }
}
