/*
 * Maps each table path under one authority to an SQLite table through a UriMatcher, then runs
 * query, insert, update and delete on that table. Every change that alters rows notifies observers
 * of the same URI, and queries register for those notices. getType is built from the table name,
 * and a single helper creates all eight tables when the database file is first made.
 */
package com.evmenia.vssq.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's store at content://evmenia.vssq: one path per table (user_info, apps, ads_icon,
 * groups, statistics, white_list, umeng_info, features). CONTENT_URI is the ads icon rows.
 */
public class SettingProvider extends ContentProvider {
    public static final String AUTHORITY = "evmenia.vssq";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "ads_icon");

    private static final String[] TABLES = {"user_info", "apps", "ads_icon", "groups",
            "statistics", "white_list", "umeng_info", "features"};
    /**
     * NO_MATCH makes any URI that was not added, including the bare authority, match -1.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Only exact table paths are added. A URI with an id appended, such as the one insert
            // returns, matches nothing, and table() throws for it.
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private DbHelper helper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; the file is opened and, if needed,
        // created on the first getReadableDatabase or getWritableDatabase call.
        helper = new DbHelper(getContext());
        return true;
    }

    private String table(Uri uri) {
        int code = MATCHER.match(uri);
        // match returns -1 for an unknown path, and that is turned into an exception before any
        // database access.
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[code];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and sort order pass through unchanged; no group by or having is used.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI, so a notifyChange from insert, update or delete on that URI
        // tells holders of this cursor that the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, the groups URI gives "vnd.android.cursor.dir/vnd.evmenia.vssq.groups".
        // Every table is typed as a directory.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    /**
     * A row that repeats a unique key (a user's godin_id, an app's package, an ads icon, a
     * feature) replaces the stored one.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On a conflict SQLite deletes the old row and inserts the new one, so the replaced row
        // gets a fresh _id rather than keeping its old one.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            // insertWithOnConflict returns -1 on failure; null is returned then, and no observer
            // is notified.
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers are notified only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // The database file is vssq.db at schema version 1; onCreate runs only when that file
            // does not exist yet.
            super(context, "vssq.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows inserted without remain_days or activate get -1 for them. godin_id is unique,
            // so a repeated id replaces the row through insert.
            db.execSQL("CREATE TABLE user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, godin_id TEXT UNIQUE, number TEXT, password TEXT, token TEXT, expiration INTEGER, current_time INTEGER, remain_days INTEGER DEFAULT -1, valid_time TEXT, activate INTEGER DEFAULT -1, update_code INTEGER, update_time INTEGER)");
            db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, pck TEXT UNIQUE, name TEXT, status TEXT, number TEXT, app_link TEXT, verson TEXT, local_path TEXT, hidden_message TEXT)");
            // The pair icon_link and position is unique, so the same icon may sit at two
            // positions, but a repeated pair replaces the stored row.
            db.execSQL("CREATE TABLE ads_icon (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon_link TEXT, jump_link TEXT, position INTEGER, UNIQUE (icon_link, position))");
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_key TEXT, group_number TEXT, type INTEGER, UNIQUE (group_number, type))");
            // statistics uses serial_number as its key instead of _id.
            db.execSQL("CREATE TABLE statistics (serial_number INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, pagename TEXT, starttime TEXT, endtime TEXT)");
            db.execSQL("CREATE TABLE white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE)");
            // umeng_info has no unique column, so every insert adds a new row.
            db.execSQL("CREATE TABLE umeng_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER, downloadUrl TEXT)");
            // function is unique, so inserting the same function again replaces its enabled value.
            db.execSQL("CREATE TABLE features (_id INTEGER PRIMARY KEY AUTOINCREMENT, function TEXT UNIQUE, enabled INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
