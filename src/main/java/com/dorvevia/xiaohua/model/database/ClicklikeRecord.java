/*
 * Wraps a single likeid value for the clicklike table. The Cursor constructor reads it,
 * buildContentValues writes it, and buildQuerySelect builds the WHERE clause that finds the row
 * holding it. On a record made with the no-arg constructor, setContent is the only way to set the
 * id.
 */
package com.dorvevia.xiaohua.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvevia.xiaohua.model.database.table.Clicklike;

import java.io.Serializable;

import org.lichsword.android.core.list.BaseListItem;
import org.lichsword.android.util.log.LogHelper;

public class ClicklikeRecord extends BaseListItem implements Serializable {

    private static final long serialVersionUID = 8332413895950749570L;
    public static final String TAG = Clicklike.class.getSimpleName();

    public class Columns {
        public static final String LIKEID = "likeid";
    }

    private String likeid;

    public ClicklikeRecord() {
    }

    /**
     * A null cursor is logged and leaves likeid null.
     */
    public ClicklikeRecord(Cursor cursor) {
        if (null != cursor) {
            likeid = cursor.getString(cursor.getColumnIndex(Columns.LIKEID));
        } else {
            LogHelper.e(TAG, "param cursor is null");
        }
    }

    // for db
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.LIKEID, getLikeid());
        return values;
    }

    /**
     * Doubles single quotes, so an id a'b gives likeid='a''b'.
     */
    public String buildQuerySelect() {
        // escape quotes so the value stays inside the SQL literal
        return String.format("%s='%s'", Columns.LIKEID,
                String.valueOf(getLikeid()).replace("'", "''"));
    }

    public String getLikeid() {
        return likeid;
    }

    public void setContent(String id) {
        likeid = id;
    }

}
