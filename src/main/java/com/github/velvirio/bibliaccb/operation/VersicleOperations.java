/*
 * Fetches one verse's book name and text for a Message, found by book ordination, chapter and
 * verse number through a parameterized query. Queries go through rawQuery, which rebuilds the
 * session database once via DataBaseHelper after an exception and retries.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

public class VersicleOperations {

    private Activity classActivity;
    private SessionApplication sessionApp;

    public VersicleOperations(SessionApplication sessionApp, Activity activity){
        this.sessionApp = sessionApp;
        this.classActivity = activity;
    }

    public Book getVersicleByMessage(Message message){
        String query = "select books._name, versicles._description from books join versicles on titles._id = versicles._title_id join chapters on books._id = chapters._book_id ";
        query += "join titles on chapters._id = titles._chapter_id ";
        // The three values are bound through the args array below rather than joined into the SQL
        // text.
        query += "where books._ordination = ? and chapters._number = ? and versicles._number = ?";

        String[] args = new String[] {
                String.valueOf(message.getBookOrdination()),
                String.valueOf(message.getChapter()),
                String.valueOf(message.getVersicle())
        };
        Cursor cursor = rawQuery(query, args);
        cursor.moveToFirst();

        // Expects a matching row. If none exists, the cursor has no row to read and reading column
        // 0 throws.
        Book book = new Book(cursor.getString(0), cursor.getString(1));

        cursor.close();
        return book;
    }

    private Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * A second failure after the rebuild propagates to the caller.
     */
    private Cursor rawQuery(String sql, String[] args) {
        Cursor cursor;
        try {
            cursor = sessionApp.getDatabase().rawQuery(sql, args);
        }
        catch(Exception e) {
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true));
            cursor = sessionApp.getDatabase().rawQuery(sql, args);
        }

        return cursor;
    }
}
