package com.github.velvirio.bibliaccb.utils;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.api.CcbAppsApiErrors;
import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.model.Note;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;
import com.github.velvirio.bibliaccb.operation.NoteOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Helper whose data comes from a database file bundled in the assets, copied into the app's
 * database location. onCreate and onUpgrade do nothing, so the schema is whatever that file holds.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "";
    /**
     * DB_PATH and DB_NAME are static, so the most recently constructed instance sets the path for
     * every instance.
     */
    private static String DB_NAME = "bibliaCCB.db";
    /**
     * Static handle shared by all instances. close() on any instance, or either static helper
     * below, closes it.
     */
    private static SQLiteDatabase myDataBase;
    private final Context myContext;

    private static DataBaseHelper sInstance;

    public static synchronized DataBaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public DataBaseHelper(Context context) {

        // Version 1 with empty onCreate and onUpgrade means the helper never changes the schema
        // itself.
        super(context, DB_NAME, null, 1);
        this.myContext = context;

        // From API 28 DB_PATH holds the full file path, name included. Below that it holds only
        // the directory with a trailing slash. checkDataBase and copyDataBase append DB_NAME only
        // in the second case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DB_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    /**
     * If the file exists and the stored version code is below 78, favorites and notes are read
     * out, the file is replaced by the asset copy, and the saved rows are inserted again. If there
     * is no file, the asset is copied and 78 is recorded. Any exception in the upgrade path falls
     * back to recreateBaseAndSettings.
     */
    public void createDataBase(DataBaseHelper myDbHelper, SessionApplication sessionApp, Activity classActivity) throws IOException {

        boolean dbExist = checkDataBase();
        SettingOperations settingOperations = new SettingOperations();
        if (dbExist) {
            // What is read before the file is replaced; the recovery below re-inserts these.
            List<Favorite> favoriteList = null;
            List<Note> noteList = null;
            try {
                if (sessionApp.getVersionCode() < 78) {
                    //update db to new version
                    sessionApp.setVersionUpdated(true);
                    settingOperations.genericUpdateInt(classActivity.getApplicationContext(), "messageId", 0);
                    sessionApp.setMessageId(0);
                    myDbHelper.openDataBase();
                    sessionApp.setDatabase(myDbHelper.getWritableDatabase());

                    //get favorites
                    FavoriteOperations favoriteOperations = new FavoriteOperations(sessionApp, classActivity);
                    // Favorites and notes must be read before generateNewDatabase overwrites the
                    // file with the asset copy.
                    favoriteList = favoriteOperations.getAllFavorites();

                    //get notes
                    NoteOperations noteOperations = new NoteOperations(sessionApp, classActivity);
                    noteList = noteOperations.getAllNotes();

                    //remove old db
                    sessionApp.getDatabase().close();
                    // The helper is closed so no open handle still refers to the file being
                    // replaced.
                    this.close();
                    generateNewDatabase();

                    //generate a new new db
                    myDbHelper.openDataBase();
                    sessionApp.setDatabase(myDbHelper.getWritableDatabase());
                    settingOperations.updateVersionCode(classActivity.getApplicationContext(), sessionApp, 78);

                    // Empty lists skip the insert calls.
                    if (favoriteList.size() > 0) {
                        favoriteOperations = new FavoriteOperations(sessionApp, classActivity);
                        favoriteOperations.updateDatabase(favoriteOperations.getVersiclesIds(favoriteList));
                    }
                    if (noteList.size() > 0) {
                        noteOperations = new NoteOperations(sessionApp, classActivity);
                        noteOperations.insertAllNotes(noteList, false);
                    }
                    sessionApp.getDatabase().close();
                    myDbHelper.close();
                }
            } catch (Exception e) {
                myDbHelper.close();
                recreateBaseAndSettings(myDbHelper, sessionApp, classActivity, favoriteList, noteList);
            }
        } else {
            generateNewDatabase();
            //Init versionCode 78
            settingOperations.updateVersionCode(classActivity, sessionApp, 78);
        }
    }

    /**
     * Same backup, copy and restore as the upgrade path, but unconditional. Favorites and notes
     * that the upgrade path already read are used as given, since the file may already be
     * replaced; only a null list is read from the file. If any step throws, the asset is copied
     * and 78 recorded without restoring rows, so saved favorites and notes are not carried over
     * on that path.
     */
    private void recreateBaseAndSettings(DataBaseHelper myDbHelper, SessionApplication sessionApp, Activity classActivity,
                                         List<Favorite> savedFavorites, List<Note> savedNotes) {
        try {
            myDbHelper.openDataBase();
            sessionApp.setDatabase(myDbHelper.getWritableDatabase());
            FavoriteOperations favoriteOperations = new FavoriteOperations(sessionApp, classActivity);
            List<Favorite> favoriteList = savedFavorites != null ? savedFavorites : favoriteOperations.getAllFavorites();

            //get notes
            NoteOperations noteOperations = new NoteOperations(sessionApp, classActivity);
            List<Note> noteList = savedNotes != null ? savedNotes : noteOperations.getAllNotes();

            sessionApp.getDatabase().close();

            generateNewDatabase();

            SettingOperations settingOperations = new SettingOperations();
            settingOperations.updateVersionCode(classActivity.getApplicationContext(), sessionApp, 78);

            myDbHelper.openDataBase();
            sessionApp.setDatabase(myDbHelper.getWritableDatabase());

            if (favoriteList.size() > 0) {
                favoriteOperations = new FavoriteOperations(sessionApp, classActivity);
                favoriteOperations.updateDatabase(favoriteOperations.getVersiclesIds(favoriteList));
            }
            if (noteList.size() > 0) {
                noteOperations = new NoteOperations(sessionApp, classActivity);
                noteOperations.insertAllNotes(noteList, false);
            }
            sessionApp.getDatabase().close();
            myDbHelper.close();
        } catch (Exception e) {
            generateNewDatabase();
            SettingOperations settingOperations = new SettingOperations();
            settingOperations.updateVersionCode(classActivity.getApplicationContext(), sessionApp, 78);
        }
    }

    /**
     * getWritableDatabase runs first so the database directory and file exist before the copy. A
     * failure there is only reported, and the copy is still attempted. From API 28 the helper is
     * closed before the file is overwritten.
     */
    private void generateNewDatabase() {
        try {
            this.getWritableDatabase();
        } catch (Exception e) {
            CcbAppsApiErrors errors = new CcbAppsApiErrors();
            errors.sendErrorSimple(myContext, "DatabaseHelper generateNewDatabase - this.getWritableDatabase()", e.getMessage(), "versionCode: " + 78);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.close();
            }
            copyDataBase();
        } catch (IOException e) {

            // One retry after resetting DB_PATH. Below API 28 the retry builds the directory from
            // the package name instead of dataDir.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DB_PATH = myContext.getDatabasePath(DB_NAME).getAbsolutePath();
                } else {
                    DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
                }
                copyDataBase();
            } catch (IOException copyException) {
                // This throws an Error, which is not an Exception, so the catch blocks in
                // createDataBase and recreateBaseAndSettings do not intercept it.
                throw new Error("Error copying database: " + copyException.getMessage());
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        // Only existence matters: any SQLiteException counts as absent, and a successful open is
        // closed at once.
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? DB_PATH : myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database does't exist yet.
            Log.d("No database yet: ", "------------------------");
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     **/
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // On API 28 and later DB_PATH is already the full file path.
        String outFileName = DB_PATH + DB_NAME;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outFileName = DB_PATH;
        }

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * The path is the files directory with every occurrence of "files" replaced by "databases",
     * plus DB_NAME. The handle is kept in the static field so that close() and the static helpers
     * can close it later.
     */
    public void openDataBase() throws SQLException {
        // By calling this method and passing the name of your database, the system searches for the database at the default location.
        String myPath =  myContext.getFilesDir().getAbsolutePath().replace("files", "databases")  + File.separator + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

    }

    /**
     * Closes the static handle as well as the helper's own database.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    //This is where you can change the schema of your database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Closes any previous static handle and uses a fresh helper rather than the singleton. Create
     * or upgrade runs only when the activity class name contains "Home" or isToCloseDatabase is
     * true. An IOException from it becomes an Error.
     */
    public static SQLiteDatabase prepareDatabaseAndSession(Activity classActivity, SessionApplication sessionApp, boolean isToCloseDatabase) throws Error {

        if (myDataBase != null) {
            //close opened connection in order to reset data
            myDataBase.close();
        }

        DataBaseHelper myDbHelper = new DataBaseHelper(classActivity.getApplicationContext());
        //create or update the database only from the home screen or when forced
        if (classActivity.getClass().getName().contains("Home") || isToCloseDatabase) {
            try {
                myDbHelper.createDataBase(myDbHelper, sessionApp, classActivity);
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
        }

        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            //cant open database
            throw sqle;
        }

        return myDbHelper.getWritableDatabase();
    }

    /**
     * Same as prepareDatabaseAndSession but never creates or upgrades the file. The file must
     * already exist.
     */
    public static SQLiteDatabase configDatabaseForReadingSimple(Context context) throws Error {

        if (myDataBase != null) {
            //close opened connection in order to reset data
            myDataBase.close();
        }

        DataBaseHelper myDbHelper = new DataBaseHelper(context);

        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            //cant open database
            throw sqle;
        }

        return myDbHelper.getWritableDatabase();
    }
}
