/*
 * Reads the Bible database held by the SessionApplication (books, chapters, chapter titles and
 * versicles) and returns model objects, string lists or single numbers. Every query except
 * getRandomVersicleWithBook goes through the private rawQuery. It uses the session's current
 * database and, if the call throws, prepares the database again via DataBaseHelper with the stored
 * Activity and retries once. Single-row lookups move to the first row and read it at once, so they
 * rely on a match existing. List readers loop until isAfterLast and close their cursor, and book
 * lists follow the session's date-order flag.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Chapter;
import com.github.velvirio.bibliaccb.model.ObjectListView;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class BookOperations {

    /**
     * Supplies the open database, the selected book ordination and the date-order flag; rawQuery
     * also replaces its database when a query fails.
     */
    private SessionApplication sessionApp;

    /**
     * Only read when rawQuery has to prepare the database again.
     */
    private Activity classActivity;

    /**
     * Leaves both fields null, so an instance built this way can only run
     * getRandomVersicleWithBook, which takes its own database.
     */
    public BookOperations() {}

    public BookOperations(SessionApplication sessionApp, Activity classActivity) {
        this.sessionApp  = sessionApp;
        this.classActivity = classActivity;
    }

    /**
     * Uses the book ordination currently stored in the session, so a book must already be selected
     * there; the rows are shaped by getChaptersOfBookByCriteria.
     */
    public List<Chapter> getChaptersOfBookByOrdination() {
        return getChaptersOfBookByCriteria("books._ordination = " + sessionApp.getBookOrdination());
    }

    /**
     * The sessionApp parameter is not read, since the query goes through the field. Each Book gets
     * 0 as its first constructor argument, with name and ordination from the row, in ordination
     * order.
     */
    public List<Book> getNameAndOrdination(SessionApplication sessionApp) {

        Cursor res = rawQuery("select _name, _ordination from books order by _ordination");
        res.moveToFirst();

        Book item;
        List<Book> list = new ArrayList<>();

        while(res.isAfterLast() == false){
            String name = res.getString(0);
            int ordination = res.getInt(1);

            item = new Book(0, name, ordination);
            list.add(item);
            res.moveToNext();
        }

        res.close();
        return list;
    }

    /**
     * The book name is bound as a parameter while the chapter number comes from book.getChapter().
     * Each row gives title description, versicle text and versicle number, ordered by versicle
     * number, so versicles under several titles of one chapter form one sequence.
     */
    public List<ObjectListView> getVersiclesOfChaptersOfBook(Book book) {

        String title = "titles._description as title_description";
        String versicle = "versicles._description as versicle_description";
        String number = "versicles._number";
        String orderBy = "versicles._number";

        String query = "select "+ title +", "+ versicle + ", "+ number + " from books join versicles on titles._id = versicles._title_id "
                + "join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id "
                + "where books._name = ?"
                + " and chapters._number = " + book.getChapter() + " order by " + orderBy;

        ObjectListView item;
        List<ObjectListView> list = new ArrayList<>();

        Cursor res = rawQuery(query, String.valueOf(book.getName()));
        res.moveToFirst();

        while(res.isAfterLast() == false) {
            item = new ObjectListView(res.getString(0), res.getString(1), res.getInt(2));
            list.add(item);
            res.moveToNext();
        }

        res.close();

        return list;
    }

    public List<String> getAll() {

        // Each entry is "name - abbreviation" as built by getListOfData, e.g. a row (Genesis, Gn)
        // gives "Genesis - Gn".
        String query = "SELECT _name, _abbreviation FROM books order by "+ (sessionApp.isDateOrder() ? "_ordination_date" : "_ordination");
        return getListOfData(query, true);
    }

    public List<String> getAllNames() {

        String query = "SELECT _name FROM books order by "+ (sessionApp.isDateOrder() ? "_ordination_date" : "_ordination");
        return getListOfData(query, false);
    }

    /**
     * Unlike getNameAndOrdination, also fills description, abbreviation, author and date, in the
     * same order as getAll.
     */
    public List<Book> getAllDetails() {

        String query = "select _name, _description, _abbreviation, _author, _date, _ordination from books "
                + "order by " + (sessionApp.isDateOrder() ? "_ordination_date" : "_ordination");

        List<Book> list = new ArrayList<>();

        Cursor res = rawQuery(query);
        res.moveToFirst();

        while(res.isAfterLast() == false) {
            Book item = new Book();
            item.setName(res.getString(0));
            item.setDescription(res.getString(1));
            item.setAbbreviation(res.getString(2));
            item.setAuthor(res.getString(3));
            item.setDate(res.getString(4));
            item.setOrdination(res.getInt(5));
            list.add(item);
            res.moveToNext();
        }

        res.close();

        return list;
    }

    /**
     * Fills the passed Book in place and returns that same object, with max(chapters._number)
     * stored as its last chapter. The aggregate without GROUP BY yields one row even when no book
     * has this ordination.
     */
    public Book getBookByOrdination(Book book) {

        Cursor res = rawQuery("select max(chapters._number), books._name, books._description, books._testament_id, books._abbreviation, books._author, books._date from books "
                + "join chapters on books._id = chapters._book_id where books._ordination = " + book.getOrdination());

        res.moveToFirst();

        book.setLastChapter(res.getInt(0));
        book.setName(res.getString(1));
        book.setDescription(res.getString(2));
        book.setTestamentId(res.getInt(3));
        book.setAbbreviation(res.getString(4));
        book.setAuthor(res.getString(5));
        book.setDate(res.getString(6));
        res.close();

        return book;
    }

    /**
     * Queries the session database directly, so unlike the other lookups a failure here is not
     * followed by a rebuild and retry. The Book receives last chapter, name and ordination in that
     * constructor order.
     */
    public Book getBookByAbbreviation(String abbreviation) {

        String query = "SELECT max(chapters._number), books._name, books._ordination from books join chapters on books._id = chapters._book_id "
                + " where books._abbreviation = ?";

        Cursor res = sessionApp.getDatabase().rawQuery(query, new String[] { String.valueOf(abbreviation) });
        res.moveToFirst();

        Book book = new Book(res.getInt(0), res.getString(1), res.getInt(2));
        res.close();

        return book;
    }

    /**
     * Matches any book whose name contains the text, so several books can match and max() takes
     * the largest chapter across them. The ordination comes from the row holding that maximum, per
     * SQLite's rule for bare columns beside max(). The list has two entries: last chapter at index
     * 0, ordination at index 1.
     */
    public List<Integer> getLastChapterAndOrdinationByBookName(String name){

        Cursor res = rawQuery("select max(chapters._number), books._ordination from books "
                + "join chapters on books._id = chapters._book_id where books._name like '%' || ? || '%'", String.valueOf(name));
        res.moveToFirst();

        List<Integer> list = new ArrayList<>();

        list.add(res.getInt(0));
        list.add(res.getInt(1));

        res.close();

        return list;
    }

    public int getLastChapterByOrdination(int ordination) {

        Cursor res = rawQuery("select max(chapters._number) from books join chapters on books._id = chapters._book_id where books._ordination = " + ordination);
        res.moveToFirst();
        int lastChapter = res.getInt(0);
        res.close();

        return lastChapter;
    }

    /**
     * Takes the highest versicle number across all titles of the chapter. For example, titles
     * holding versicles 1–5 and 6–12 give 12.
     */
    public Integer getLastVersicleFromChapter(String bookName, int chapter) {

        Cursor res = rawQuery("select max(versicles._number) from books join versicles on titles._id = versicles._title_id "
                + "join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id where books._name = ? "
                + "and chapters._number = " + chapter, String.valueOf(bookName));
        res.moveToFirst();
        int lastVersicle = res.getInt(0);
        res.close();

        return lastVersicle;
    }

    public int getVersicleId(String book, int chapter, int versicle) {

        // The book name must match exactly here, as in getLastVersicleFromChapter.
        String data = "books._name = ? and chapters._number = " + chapter + " and versicles._number = " + versicle;

        Cursor res = rawQuery("select versicles._id from books join versicles on titles._id = versicles._title_id "
                + "join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id where " + data, String.valueOf(book));

        res.moveToFirst();
        int versicleId = res.getInt(0);
        res.close();

        return versicleId;
    }

    /**
     * Builds one Chapter per chapter number from its title rows with sequence 1 and 2, with
     * criteria inserted as-is into the where clause. Rows arrive sorted by chapter, then sequence,
     * and ints records chapters already emitted so their later rows are skipped.
     */
    private List<Chapter> getChaptersOfBookByCriteria(String criteria) {

        List<Chapter> list = new ArrayList<>();
        List<Integer> ints = new ArrayList<>();

        String query = "select chapters._number, titles._description, titles._sequence "
                + "from books join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id where "
                + criteria + " and titles._sequence in (1, 2) " +" order by chapters._number, titles._sequence";

        // Prints the full query to standard output on each call.
        System.out.println("query: "+ query);

        Cursor res = rawQuery(query);

        res.moveToFirst();
        while(res.isAfterLast() == false) {

            // Chapter numbers are read as strings and parsed, so a non-numeric value throws
            // NumberFormatException.
            int number = Integer.parseInt(res.getString(0));

            // one entry per chapter
            if(ints.contains(number)) {
                res.moveToNext();
                continue;
            }

            String description = res.getString(1);
            String sequence = res.getString(2);

            if(sequence.equals("1")) {

                if(description.equals("")) {
                    // peek at the next row: if it belongs to the same chapter, its title is used instead
                    int currentPosition = res.getPosition();
                    // Both branches restore the position, so the loop's own moveToNext stays in
                    // step.
                    if(res.moveToNext()) {
                        int nextChapter = Integer.parseInt(res.getString(0));
                        res.moveToPosition(currentPosition);

                        // Reached when the chapter has no sequence-2 row. The cursor is back on
                        // the current row, so nextText is its own empty description and becomes
                        // "(...)". When the next row is the same chapter nothing is added here,
                        // and the loop moves on to that sequence-2 row, which supplies the title.
                        if(number != nextChapter) {
                            String nextText = res.getString(1);
                            if(nextText.isEmpty()) {
                                nextText = "(...)";
                            }

                            list.add(new Chapter(number, nextText));
                            ints.add(number);
                        }

                    } else {
                        // No next row means this was the last row, so the chapter gets the
                        // placeholder.
                        res.moveToPosition(currentPosition);
                        list.add(new Chapter(number, "(...)"));
                        ints.add(number);
                    }
                } else {
                    list.add(new Chapter(number, description));
                    ints.add(number);
                }

            } else if(sequence.equals("2")) {
                String descr = description;
                if(description.equals("")) {
                  descr = "(...)";
                }
                list.add(new Chapter(number, descr));
                ints.add(number);
            }

            res.moveToNext();
        }
        res.close();

        return list;
    }

    /**
     * With withAbbreviation the query must return two columns, joined by " - "; otherwise only the
     * first column is read.
     */
    private List<String> getListOfData(String query, boolean withAbbreviation) {

        List<String> list = new ArrayList<>();

        Cursor res = rawQuery(query);
        res.moveToFirst();

        if(withAbbreviation) {
            while(res.isAfterLast() == false){
                list.add(res.getString(0) +" - "+ res.getString(1));
                res.moveToNext();
            }
        } else {
            while(res.isAfterLast() == false){
                list.add(res.getString(0));
                res.moveToNext();
            }
        }

        res.close();

        return list;
    }

    /**
     * Uses the given database instead of rawQuery, so it works on an instance from the no-argument
     * constructor. bookOrdinations is placed into an IN list (e.g. "1, 2, 3"), and RANDOM() with
     * LIMIT 1 picks one versicle among those books. All five values come back as strings: name,
     * chapter, versicle number, text, ordination.
     */
    public String[] getRandomVersicleWithBook(SQLiteDatabase db, String bookOrdinations) {

        String query = "select books._name, chapters._number, versicles._number, versicles._description,  books._ordination from books join versicles on titles._id = versicles._title_id "
                + "join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id where books._ordination in ( "
                + bookOrdinations
                + ") order by RANDOM() LIMIT 1";

        String[] res = new String[5];

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            res[0] = cursor.getString(0);
            res[1] = String.valueOf(cursor.getInt(1));
            res[2] = String.valueOf(cursor.getInt(2));
            res[3] = cursor.getString(3);
            res[4] = String.valueOf(cursor.getInt(4));

            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            // fallback versicle
            res[0] = "Salmos";
            res[1] = "23";
            res[2] = "1";
            res[3] = "O SENHOR é o meu pastor; nada me faltará.";
            res[4] = "18";
        }
        return res;
    }

    /**
     * Matches the name exactly and returns the ordination of the first matching row.
     */
    public int getBookOrdinationByName(String bookName) {

        String query = "SELECT _ordination from books where _name = ?";
        Cursor cursor = rawQuery(query, String.valueOf(bookName));
        cursor.moveToFirst();
        int ordination = cursor.getInt(0);

        cursor.close();

        return ordination;
    }

    /**
     * mark is a chapters._id. The subquery adds that book's highest chapter number, and the Book
     * is built from name, chapter number, last chapter and ordination.
     */
    public Book getChapterByMark(int mark) {

        Cursor cursor = rawQuery("select books._name, chapters._number, "
                + "(select max(book_chapters._number) from chapters book_chapters where book_chapters._book_id = books._id), books._ordination from books "
                + "join chapters on books._id = chapters._book_id where chapters._id = " + mark);
        cursor.moveToFirst();
        Book book = new Book(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
        cursor.close();

        return book;
    }

    /**
     * The reverse of getChapterByMark: maps a book ordination and chapter number to chapters._id.
     */
    public int getChapterIdByBook(int ordination, int chapter) {

        Cursor cursor = rawQuery("select chapters._id from books join chapters on books._id = chapters._book_id "
                + "where books._ordination = " + ordination + " and chapters._number = " + chapter);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();

        return id;
    }

    // on failure the database is prepared again and the query retried once
    private Cursor rawQuery(String query, String... args) {

        Cursor cursor;

        try {
            // On an exception, true is passed to prepareDatabaseAndSession and the result is
            // stored in the session so later calls use it. If the retry also throws, the exception
            // reaches the caller.
            cursor = this.sessionApp.getDatabase().rawQuery(query, args);

        } catch (Exception e) {
            this.sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(classActivity, this.sessionApp, true));
            cursor = this.sessionApp.getDatabase().rawQuery(query, args);
        }

        return cursor;
    }
}
