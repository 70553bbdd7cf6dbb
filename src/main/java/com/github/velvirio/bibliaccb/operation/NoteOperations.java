/*
 * Reads and writes the notes table, which ties a _versicle_id to a _description text and a _synced
 * flag. It joins that table to books, chapters, titles and versicles. Reads go through the private
 * rawQuery pair, which reopens the database through DataBaseHelper and retries once on any
 * exception. Most writes call execSQL on the session's database and retry only when that database
 * is null. Notes arrive either with versicle ids or as triples of ordination, chapter and versicle
 * number; getNotesVersiclesIds turns the triples into ids before insertAllNotes writes them.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteOperations  {
	
	/**
	 * Shared holder of the open SQLiteDatabase; it is read again on every call and replaced after
	 * a reopen.
	 */
	private SessionApplication sessionApp;
	private Activity classActivity;
	
	public NoteOperations(SessionApplication sessionApp, Activity classActivity) {
		this.sessionApp = sessionApp;
		this.classActivity = classActivity;
	}

	/**
	 * Returns one Book per note, built from ordination, name, chapter, versicle number, versicle
	 * text and versicle id. The note text is then set on it separately through setDescription.
	 * Results are sorted by ordination, chapter and versicle number.
	 */
	public List<Book> getAll() {
		List<Book> notes = new ArrayList<Book>();
		
		String strRawQuery = "select books._ordination, books._name, " +
                "chapters._number, versicles._number, notes._description, versicles._description, versicles._id "+
                "from books "+
                "join versicles on titles._id = versicles._title_id "+
                "join chapters on books._id = chapters._book_id " +
                "join titles on chapters._id = titles._chapter_id " +
                "join notes on versicles._id = notes._versicle_id " +
                "order by books._ordination, chapters._number, versicles._number";
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		Book book = new Book(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
    				cursor.getInt(3), cursor.getString(5), cursor.getInt(6));
    		book.setDescription(cursor.getString(4));
    		notes.add(book);
    		cursor.moveToNext();
    	}
    	cursor.close();
		
		return notes;
	}
	
	/**
	 * Formats each note as one line: book name, chapter.versicle, note text and versicle text,
	 * joined by " - " and ending with " - ". For example: "Name 3.16 - note - text - ".
	 */
	public List<String> getNoteVersicles() {
		List<String> jotting = new ArrayList<String>();

		String strRawQuery = "select books._name, " +
                "chapters._number, versicles._number, notes._description, versicles._description "+
                "from books "+
                "join versicles on titles._id = versicles._title_id "+
                "join chapters on books._id = chapters._book_id " +
                "join titles on chapters._id = titles._chapter_id " +
                "join notes on versicles._id = notes._versicle_id " +
                "order by books._ordination, chapters._number, versicles._number";
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		String versicle = cursor.getString(0) + " "+cursor.getInt(1)+"."+cursor.getInt(2)+" - "+cursor.getString(3)+" - "+cursor.getString(4)+" - ";
    		jotting.add(versicle);
    		cursor.moveToNext();
    	}
    	cursor.close();
		
		return jotting;
	}
	
	/**
	 * Deletes the note for one versicle id. On an exception it reopens and retries only when the
	 * database is null; otherwise it returns false. An id that has no note still returns true.
	 */
	public boolean deleteById(int versicleId) {
        String sql = "delete from notes where _versicle_id = " + versicleId;
		try {
			sessionApp.getDatabase().execSQL(sql);
		} catch (Exception e) {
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
     * Returns the note text together with ordination, chapter and versicle number, and no versicle
     * id; this is the shape insertAllNotes takes when hasVersiclesIds is false. Any exception is
     * discarded, and the rows read before it are returned.
     */
    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<Note>();
        try {
            String strRawQuery = "select books._ordination, " +
                    "chapters._number, versicles._number, notes._description "+
                    "from books "+
                    "join versicles on titles._id = versicles._title_id "+
                    "join chapters on books._id = chapters._book_id " +
                    "join titles on chapters._id = titles._chapter_id " +
                    "join notes on versicles._id = notes._versicle_id " +
                    "order by books._ordination, chapters._number, versicles._number";

            Cursor cursor= rawQuery(strRawQuery);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Note note = new Note(cursor.getString(3), cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2));

                notes.add(note);
                cursor.moveToNext();
            }
            cursor.close();
        } catch(Exception e) {

        }
        return notes;
    }
	
	/**
	 * Looks up the note on one versicle. The book name and chapter number are bound parameters,
	 * and the versicle number is concatenated. Returns an empty list when there is no note;
	 * otherwise it returns two strings taken from the first row, the versicle id and the note
	 * text.
	 */
	public List<String> getDescriptionAndVersicle(String bookName, String chapterNumber, int versicleNumber) {
		
		String strRawQuery = "books._name = ? and chapters._number = ? and versicles._number = "+versicleNumber;
		strRawQuery = "select notes._versicle_id, notes._description from books "+
		" join notes on versicles._id = notes._versicle_id "+
        " join versicles on titles._id = versicles._title_id "+
        " join chapters on books._id = chapters._book_id "+
        " join titles on chapters._id = titles._chapter_id "+
        " where " +
		strRawQuery+" order by books._ordination, chapters._number, versicles._number";
		
		Cursor cursor= rawQuery(strRawQuery, new String[] { bookName, chapterNumber });
		
		List<String> description = new ArrayList<String>();
		
		cursor.moveToFirst();
		// moveToFirst fails on an empty cursor, so this count check stops getInt from reading a
		// row that does not exist.
		if(cursor.getCount() > 0) {
            description.add(String.valueOf(cursor.getInt(0)));
            description.add(cursor.getString(1));
        }
    	cursor.close();
		
		return description;
	}
	
	/**
	 * Checks whether the versicle already has a note, then updates that note's text or inserts a
	 * new row. The description is bound as an argument and the id is concatenated. Returns false
	 * when the write fails with a live database, or when anything else throws, including the
	 * reopen and retry.
	 */
	public boolean insertOrUpdate(Integer versicleId, String description) {
		boolean success = true;
		String sql;
		
		try {
			String selectQuery = "select * from notes where _versicle_id = "+versicleId;
			Cursor cursor = rawQuery(selectQuery);

			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				sql = "update notes set _description = ? where _versicle_id = "+versicleId;
				
			} else {
				String strAux = " VALUES (" +versicleId + ", ?)";
				sql = "INSERT OR IGNORE INTO notes (_versicle_id, _description) "+strAux;
			}

			cursor.close();
			try {
				sessionApp.getDatabase().execSQL(sql, new Object[] { description });
			} catch(Exception e) {
				if(this.sessionApp.getDatabase() == null) {
					SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
					sessionApp.setDatabase(db);
					sessionApp.getDatabase().execSQL(sql, new Object[] { description });
				} else {
					success = false;
				}
            }
			
		} catch (Exception e) {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Inserts all notes in one INSERT OR IGNORE: VALUES for a single note, or chained selects for
	 * more. For example, notes (4,'a') and (9,'b') give " select 4, 'a' union select 9, 'b'".
	 * Texts pass through escapeQuotes. When hasVersiclesIds is false, getNotesVersiclesIds fills
	 * in the ids first. Any exception, including an empty list at get(0), returns false.
	 */
	public boolean insertAllNotes(List<Note> notes, boolean hasVersiclesIds) {
		try {
			
			if(!hasVersiclesIds) {
				notes = getNotesVersiclesIds(notes);
			}
			
			int size = notes.size();
			String strAux = "";
			if(size == 1) {
				strAux =" VALUES (" +notes.get(0).getVersicleId() + ", '" +escapeQuotes(notes.get(0).getDescription()) +"')";
			} else {
				strAux =" select " +notes.get(0).getVersicleId() + ", '" +escapeQuotes(notes.get(0).getDescription()) +"'";
				for(int i = 1; i < size; i++) {
					strAux = strAux + " union select " +notes.get(i).getVersicleId() + ", '" +escapeQuotes(notes.get(i).getDescription()) +"'";
				}
			}
			
	        String sql = "INSERT OR IGNORE INTO notes (_versicle_id, _description) "+strAux;
	        // Unlike the other writes in this class, any exception here reopens the database and
	        // retries, even when the database is not null.
	        try {
	            sessionApp.getDatabase().execSQL(sql);
	        } catch(Exception e) {
	        	SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
	            sessionApp.setDatabase(db);
	            sessionApp.getDatabase().execSQL(sql);
	        }
	        
		} catch(Exception e) {
			return false;
		}

		return true;
	}

	// doubles single quotes so the text fits inside an SQL string literal
	private String escapeQuotes(String text) {
		// For example, it's becomes it''s; null is returned as null.
		return text == null ? null : text.replace("'", "''");
	}
	
	/**
	 * Sets versicle ids on the given notes in place and returns the same list. Each result row is
	 * matched to every note with the same ordination, chapter and versicle number. A note with no
	 * matching versicle keeps the id it already had. An empty list returns at once, before a where
	 * clause with no conditions could be built.
	 */
	public List<Note> getNotesVersiclesIds(List<Note> allNotes) {
		List<Note> notes = allNotes;
		if(allNotes.isEmpty()) {
			return notes;
		}

		String strRawQuery = "select books._ordination, chapters._number, versicles._number, versicles._id from books "+
		" join versicles on titles._id = versicles._title_id "+
		" join chapters on books._id = chapters._book_id "+
		" join titles on chapters._id = titles._chapter_id "+
		" where ";
		
		// The counter puts " or " between the conditions and none after the last one.
		int i = 0;
		for(Note note: allNotes) {
			i++;
			strRawQuery +="(books._ordination = '"+note.getOrdination()+"' and chapters._number = " +note.getChapterNumber()+" and versicles._number = "+note.getVersicleNumber()+")";
			
			if(i < allNotes.size()) {
				strRawQuery += " or ";
			}
		}

		strRawQuery += " order by books._ordination, chapters._number, versicles._number";
		
		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {

    		// Each row is compared with every note, so all notes that share a triple get the same
    		// id.
    		for(Note note: notes) {
    			
    			if(note.getOrdination() == cursor.getInt(0) && note.getChapterNumber() == cursor.getInt(1) && note.getVersicleNumber() == cursor.getInt(2)) {
    				note.setVersicleId(cursor.getInt(3));
    			}
    		}
    		cursor.moveToNext();
    	}
    	cursor.close();
		return notes;
	}
	
	/**
	 * COUNT(*) always returns one row, so column 0 is valid after moveToFirst and is 0 for an
	 * empty table.
	 */
	public int getTotalCount() {
		String strRawQuery = "select COUNT(*) from notes";

		Cursor cursor= rawQuery(strRawQuery);
		 
		cursor.moveToFirst();
    	int totalNotes = cursor.getInt(0);
    	cursor.close();
		
		return totalNotes;
	}
	
	/**
	 * Empties the notes table. On any exception it retries only when the database is null, then
	 * logs the message of the first exception.
	 */
	public void removeAll() {
        String sql = "delete from notes";
		try {
			sessionApp.getDatabase().execSQL(sql);
		} catch(Exception e) {
            if(this.sessionApp.getDatabase() == null) {
                SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
                sessionApp.setDatabase(db);
                sessionApp.getDatabase().execSQL(sql);
            }
            Log.d("Error updating: ", e.getMessage());
		}
	}

    /**
     * The caller supplies the text after "update notes set", which is used unchanged. The retry
     * runs only when the database is null.
     */
    public void genericUpdate(String sql) {
        sql = "update notes set "+sql;

        try {
            sessionApp.getDatabase().execSQL(sql);
        } catch(Exception e) {
            if(this.sessionApp.getDatabase() == null) {
                SQLiteDatabase db = DataBaseHelper.prepareDatabaseAndSession(classActivity, sessionApp, true);
                sessionApp.setDatabase(db);
                sessionApp.getDatabase().execSQL(sql);
            }
        }
    }

    /**
     * Returns the notes whose _synced is null or 0, each built from ordination, versicle id,
     * versicle number, false, book name, chapter number and note text. The query sets no ordering.
     */
    public ArrayList<Note> getAllVersiclesNotSynced() {
        ArrayList<Note> notes = new ArrayList<Note>();

        String versiclesIdsQuery = "select books._ordination, versicles._id, versicles._number, books._name, chapters._number, notes._description "+
                "from books "+
                "join versicles on titles._id = versicles._title_id "+
                "join chapters on books._id = chapters._book_id " +
                "join titles on chapters._id = titles._chapter_id " +
                "join notes on versicles._id = notes._versicle_id " +
                "where _synced is null or _synced = 0";

        Cursor cursor= rawQuery(versiclesIdsQuery);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Note note = new Note(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), false, cursor.getString(3), cursor.getInt(4), cursor.getString(5));
            notes.add(note);
            cursor.moveToNext();
        }
        cursor.close();

        return notes;
    }

    /**
     * Runs a query that has no bound arguments.
     */
    private Cursor rawQuery(String query) {
        return rawQuery(query, null);
    }

    /**
     * Runs the query on the session's database. On any exception it prepares the database again,
     * stores it in the session and runs the query once more; a second failure propagates. The
     * caller must close the returned cursor.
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
}
