package com.syradex.travoved;

import android.content.CursorLoader;
import android.content.Context;
import android.database.Cursor;

import com.syradex.travoved.db.PregWeekByWeekDbOpenHelper;

/**
 * Runs PregWeekByWeekDbOpenHelper.query on a background thread. CursorLoader keeps the result and
 * closes the cursors it replaces.
 */
public class MyCursorLoader extends CursorLoader {

    private PregWeekByWeekDbOpenHelper dbOpenHelper;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    public MyCursorLoader(Context context, PregWeekByWeekDbOpenHelper dbOpenHelper, String[] projection,
                          String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.dbOpenHelper = dbOpenHelper;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = dbOpenHelper.query(projection, selection, selectionArgs, null, null, sortOrder);
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }
}
