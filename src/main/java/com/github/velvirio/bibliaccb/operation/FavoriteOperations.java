/*
 * Reads and writes the favorites table, whose rows hold a _versicle_id and a _synced flag. It
 * joins that table to books, chapters, titles and versicles to convert between versicle ids and
 * triples of book ordination, chapter and versicle number. Every query goes through the private
 * rawQuery pair, which reaches the database held by the shared SessionApplication. On an
 * exception, rawQuery asks DataBaseHelper to prepare the database again, stores the result back in
 * the session and runs the statement once more; some writes retry this way only when the session's
 * database is null. Syncing works in two steps: getAllVersiclesNotSynced or getVersiclesNotSynced
 * find rows whose _synced is null or 0, then updateAll sets _synced to 1.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteOperations {
	
	/**
	 * Shared holder of the open SQLiteDatabase; it is read again on every call and replaced with
	 * setDatabase after a reopen.
	 */
	private SessionApplication sessionApp;
	/**
	 * Passed to DataBaseHelper whenever the database has to be prepared again.
	 */
	private Activity classActivity;
	
	public FavoriteOperations(SessionApplication sessionApp, Activity classActivity) {
		this.sessionApp = sessionApp;
		this.classActivity = classActivity;
	}
	
	/**
	 * Finds ids for the given versicle numbers in one chapter of the named book. toNumberList
	 * reduces the text to an IN list, so "3, 5-7" becomes "(3, 5, 7)". The book name is bound as a
	 * parameter and the chapter number is concatenated. Each row becomes a Favorite made from the
	 * versicle id, the versicle number and false.
	 */
	public ArrayList<Favorite> getVersiclesByVersicleNumbers(String favoriteVersiclesNumbers, Book book) {
		
		String strRawQuery = "books._name = ? and chapters._number = " +book.getChapter()+" and versicles._number in "+toNumberList(favoriteVersiclesNumbers);
		strRawQuery = "select versicles._id, versicles._number from books join versicles on titles._id = versicles._title_id join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id where " +
                strRawQuery+" order by books._ordination, chapters._number, versicles._number";
		
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		
		Cursor cursor= rawQuery(strRawQuery, new String[] { book.getName() });
		 
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop adds
		// nothing; every read loop here relies on this.
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Favorite favorite = new Favorite(cursor.getInt(0), cursor.getInt(1),
    				false);
    		favorites.add(favorite);
    		cursor.moveToNext();
    	}
    	cursor.close();
		
		return favorites;
	}
	
	/**
	 * Builds a single INSERT OR IGNORE for all favorites. One favorite uses VALUES (id); two or
	 * more chain selects, so ids 4 and 9 give " select (4) union select (9)". UNION drops repeated
	 * ids, and OR IGNORE skips rows that break a table constraint. The list must not be empty,
	 * because get(0) throws. Returns true whenever no exception escapes.
	 */
	public boolean insertFavoriteVersicles(List<Favorite> favorites) {
		int size = favorites.size();
		String strAux = "";
		if(size == 1) {
			strAux =" VALUES (" +favorites.get(0).getVersicleId() + ")";
		} else {
			strAux =" select (" +favorites.get(0).getVersicleId() + ")";
			for (int i = 1; i < size; i++) {
				strAux = strAux + " union select (" +favorites.get(i).getVersicleId() + ")";
			}
		}

        String sql = "INSERT OR IGNORE INTO favorites (_versicle_id) "+strAux;

        // Any exception here reopens the database and runs the insert once more, with no null
        // check; a second failure is not caught.
        try {
            this.sessionApp.getDatabase().execSQL(sql);
        } catch(Exception e) {
            SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
            this.sessionApp.setDatabase(db);
            this.sessionApp.getDatabase().execSQL(sql);
        }

		return true;
	}
	
	/**
	 * Returns the numbers of the favorited versicles in one chapter of the book at the given
	 * ordination. The query sets no ORDER BY.
	 */
	public List<Integer> getNumbers(int ordination, int chapterNumber) {
		List<Integer> numbers = new ArrayList<Integer>();
		
		String strRawQuery = "books._ordination = '"+ordination+"' and chapters._number = " +chapterNumber;
		strRawQuery = "select versicles._number from books "+
        " join versicles on titles._id = versicles._title_id "+
        " join chapters on books._id = chapters._book_id "+
        " join titles on chapters._id = titles._chapter_id "+
        " join favorites on versicles._id = favorites._versicle_id "+
        " where " +
		strRawQuery;
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		numbers.add(cursor.getInt(0));
    		cursor.moveToNext();
    	}
    	cursor.close();
		
		return numbers;
	}
    /**
     * Turns ordination, chapter and versicle-number triples into versicle ids by OR-ing one
     * parenthesised condition per favorite and sorting by book, chapter and versicle. The list
     * must not be empty, since the last item is read first. The result holds one id per matching
     * row, not one per input, so triples with no versicle add nothing.
     */
    public ArrayList<Integer> getVersiclesIds(List<Favorite> favorites) {
        ArrayList<Integer> versiclesIds = new ArrayList<Integer>();

        String strRawQuery = "";
        Favorite lastItem = favorites.get(favorites.size() - 1);

        strRawQuery = "select versicles._id from books "+
                " join versicles on titles._id = versicles._title_id "+
                " join chapters on books._id = chapters._book_id "+
                " join titles on chapters._id = titles._chapter_id "+
                " where ";

        for(Favorite favorite : favorites) {
            // For ordination 1, chapter 2, versicle 3 this appends "(books._ordination = '1' and
            // chapters._number = 2 and versicles._number = 3)".
            strRawQuery +="(books._ordination = '"+favorite.getOrdination()+"' and chapters._number = " +favorite.getChapter()+" and versicles._number = "+favorite.getVersicleNumber()+")";

            // no " or " after the last item
            if(favorite.getOrdination() == lastItem.getOrdination() &&  favorite.getChapter() == lastItem.getChapter() &&
                    favorite.getVersicleNumber() == lastItem.getVersicleNumber()) {

                continue;
            } else {
                strRawQuery += " or ";
            }
        }

        strRawQuery += " order by books._ordination, chapters._number, versicles._number";

        Cursor cursor= rawQuery(strRawQuery);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            versiclesIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        return versiclesIds;
    }

    /**
     * Wraps each id in a Favorite and hands them all to insertFavoriteVersicles as one statement,
     * so the same non-empty rule and retry apply.
     */
    public void updateDatabase(ArrayList<Integer> versiclesIds) {
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();

        for(int i = 0; i < versiclesIds.size(); i++) {
            Favorite favorite = new Favorite(versiclesIds.get(i));
            favorites.add(favorite);
        }
        insertFavoriteVersicles(favorites);
    }

    /**
     * Marks the given favorites as synced by passing "_synced = 1 where _versicle_id in (...)" to
     * genericUpdate, which puts "update favorites set " in front. The id list is formatted by
     * Util.joinElements.
     */
    public void updateAll(List<Favorite> versicles) {
        ArrayList<Integer> versicleIds = new ArrayList<Integer>();

        for(Favorite versicle: versicles) {
            versicleIds.add(versicle.getVersicleId());
        }

        String sql = "_synced = 1 where _versicle_id in (";
        Util util = new Util(classActivity);
        sql += util.joinElements(versicleIds);
        sql += ")";

        genericUpdate(sql);
    }

	/**
	 * Returns every favorite as a Book made from ordination, book name, chapter, versicle number,
	 * versicle text and versicle id, sorted by ordination, chapter and versicle number.
	 */
	public List<Book> getAll() {
		List<Book> favorites = new ArrayList<Book>();
		String strRawQuery = "select books._ordination, books._name, " +
                "chapters._number, versicles._number, versicles._description, versicles._id "+
                "from books "+
                "join versicles on titles._id = versicles._title_id "+
                "join chapters on books._id = chapters._book_id " +
                "join titles on chapters._id = titles._chapter_id " +
                "join favorites on versicles._id = favorites._versicle_id " +
                "order by books._ordination, chapters._number, versicles._number";
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Book book = new Book(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
    				cursor.getInt(3), cursor.getString(4), cursor.getInt(5));
    		favorites.add(book);
    		cursor.moveToNext();
    	}
    	cursor.close();
		
		return favorites;
	}

    /**
     * Uses the same join as getAll but returns only the ordination, chapter and versicle-number
     * triples, which is the form getVersiclesIds takes. Any exception, including one from
     * reopening, is swallowed after a console print, so the caller gets the rows collected before
     * it.
     */
    public List<Favorite> getAllFavorites() {
        List<Favorite> favorites = new ArrayList<Favorite>();
        try {
            String strRawQuery = "select books._ordination, " +
                    "chapters._number, versicles._number "+
                    "from books "+
                    "join versicles on titles._id = versicles._title_id "+
                    "join chapters on books._id = chapters._book_id " +
                    "join titles on chapters._id = titles._chapter_id " +
                    "join favorites on versicles._id = favorites._versicle_id " +
                    "order by books._ordination, chapters._number, versicles._number";

            Cursor cursor= rawQuery(strRawQuery);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Favorite favorite = new Favorite(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2));

                favorites.add(favorite);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println("=-0=-0=-0=-0");
        }
        return favorites;
    }
	
	/**
	 * Deletes the favorite row for one versicle id. On an exception it reopens and retries only
	 * when the session holds no database; otherwise it returns false. Deleting an id that has no
	 * row still returns true.
	 */
	public boolean deleteFavoriteVersicle(int versicleId) {
		String sql = "delete from favorites where _versicle_id = " + versicleId;
		try {
			sessionApp.getDatabase().execSQL(sql);
		} catch(Exception e) {
            if(this.sessionApp.getDatabase() == null) {
                SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
                sessionApp.setDatabase(db);
                sessionApp.getDatabase().execSQL(sql);
            } else {
                return false;
            }
		}
		return true;
	}
    /**
     * Empties the favorites table. A failure with a live database is ignored; only a null database
     * leads to a reopen and a retry.
     */
    public void removeAllFavorites() {
        String sql = "delete from favorites";

        try {
            sessionApp.getDatabase().execSQL(sql);
        } catch(Exception e) {
            if(sessionApp.getDatabase() == null) {
                SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
                sessionApp.setDatabase(db);
                sessionApp.getDatabase().execSQL(sql);
            }
        }
    }
	
	/**
	 * COUNT(*) always yields exactly one row, so reading column 0 straight after moveToFirst works
	 * even when the table is empty, giving 0.
	 */
	public int getTotalCount() {
		String strRawQuery = "select COUNT(*) from favorites";
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	int totalFavorites = cursor.getInt(0);
    	cursor.close();
		
		return totalFavorites;
	}

    /**
     * The caller supplies everything after "update favorites set", for example "_synced = 1 where
     * ...", and that text goes into the SQL unchanged. The retry runs only when the database is
     * null.
     */
    public void genericUpdate(String sql) {
        sql = "update favorites set "+sql;
        try {
            sessionApp.getDatabase().execSQL(sql);
        } catch(Exception e) {
            if(sessionApp.getDatabase() == null) {
                SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
                sessionApp.setDatabase(db);
                sessionApp.getDatabase().execSQL(sql);
            }
        }
    }

    /**
     * Narrows the given versicle ids to those that have a favorite row with _synced null or 0. The
     * IN list comma-joins the ids and leaves out the comma for a value equal to the last one, so
     * [4, 9] gives "in (4, 9)". The list must not be empty.
     */
    public ArrayList<Integer> getVersiclesNotSynced(ArrayList<Integer> allVersicles) {



        int lastVersicleId = allVersicles.get(allVersicles.size() - 1);
        String sql = "Select _versicle_id from favorites where _versicle_id in (";
        for(int i = 0; i < allVersicles.size(); i++) {

            if(lastVersicleId == allVersicles.get(i)) {
                sql += String.valueOf(allVersicles.get(i));
            } else {
                sql += String.valueOf(allVersicles.get(i)) + ", ";
            }
        }

        sql += ") and (_synced is null or _synced = 0)";
        ArrayList<Integer> allFavoritesNotSynced = new ArrayList<Integer>();

        Cursor cursor= rawQuery(sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            allFavoritesNotSynced.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        return allFavoritesNotSynced;
    }


    /**
     * Returns every unsynced favorite as a Favorite built from ordination, versicle id, versicle
     * number, false, book name and chapter number. The query sets no ordering.
     */
    public List<Favorite> getAllVersiclesNotSynced() {
        List<Favorite> favorites = new ArrayList<Favorite>();

        String versiclesIdsQuery = "select books._ordination, versicles._id, versicles._number, books._name, chapters._number "+
                "from books "+
                "join versicles on titles._id = versicles._title_id "+
                "join chapters on books._id = chapters._book_id " +
                "join titles on chapters._id = titles._chapter_id " +
                "join favorites on versicles._id = favorites._versicle_id " +
                "where _synced is null or _synced = 0";

        Cursor cursor= rawQuery(versiclesIdsQuery);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Favorite favorite = new Favorite(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), false, cursor.getString(3), cursor.getInt(4));
            favorites.add(favorite);
            cursor.moveToNext();
        }
        cursor.close();

        return favorites;
    }

    /**
     * Runs a query that has no bound arguments.
     */
    private Cursor rawQuery(String query) {
        return rawQuery(query, null);
    }

    /**
     * Runs the query on the session's database. On any exception it prepares the database again,
     * stores it in the session and runs the query once more; a second failure propagates. Each
     * caller closes the cursor it gets back.
     */
    private Cursor rawQuery(String query, String[] args) {
        Cursor cursor;
        try {
            cursor = sessionApp.getDatabase().rawQuery(query, args);
        } catch(Exception e) {
            // reopen the database and retry once
            SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
            sessionApp.setDatabase(db);
            cursor = sessionApp.getDatabase().rawQuery(query, args);
        }

        return cursor;
    }

    // builds "(n1, n2, ...)" from the numbers found in the given text
    private String toNumberList(String numbers) {
        StringBuilder list = new StringBuilder("(");
        Matcher matcher = Pattern.compile("\\d+").matcher(numbers);
        while (matcher.find()) {
            // A length above 1 means a number already follows "(", so a separator is needed first;
            // for example "a3b45" gives "(3, 45)".
            if (list.length() > 1) {
                list.append(", ");
            }
            list.append(matcher.group());
        }
        return list.append(")").toString();
    }
}
