/*
 * Opens the prepackaged SQLite database that SQLiteAssetHelper copies from the app's assets, and
 * gives access to its Article table. Callers run query to get a cursor over that table, move the
 * cursor to a row, then call convertCursorToArticle to turn the current row into a
 * PregWeekByWeekArticle. The column-name constants are shared with callers so that selections and
 * reads use the same names.
 */
package com.syradex.travoved.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.syradex.travoved.model.PregWeekByWeekArticle;

public class PregWeekByWeekDbOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "filename.db";
    /**
     * SQLiteAssetHelper compares this value with the installed database's version to decide
     * whether upgrade handling runs.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE = "Article";
    public static final String COLUMN_SECTION = "section";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_HTML_ARTICLE = "html";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_LANG = "lang";




    public PregWeekByWeekDbOpenHelper(Context context) {
        super(context,DATABASE_NAME,null, DATABASE_VERSION);
    }

    /**
     * Always queries the Article table; the other arguments go straight to SQLiteDatabase.query,
     * where a null projection returns every column.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        SQLiteDatabase database = getReadableDatabase();
        return database.query(TABLE, projection, selection, selectionArgs,
                groupBy, having, sortOrder);
    }

    /**
     * Reads only the cursor's current row, so the cursor must already be positioned; the argument
     * order (lang, section, title, file name, html, image path) must match the article
     * constructor.
     */
    public static PregWeekByWeekArticle convertCursorToArticle(Cursor cursor) {
        return new PregWeekByWeekArticle(
                cursor.getString(cursor.getColumnIndex(COLUMN_LANG)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SECTION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_HTML_ARTICLE)),
                cursor.getString(cursor.getColumnIndex(COLUMN_IMG_PATH))
                );
    }

}
