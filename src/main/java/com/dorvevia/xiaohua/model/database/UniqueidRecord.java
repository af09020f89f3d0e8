/*
 * Wraps one guid value for the uniqueid table: it is read from a Cursor, written by
 * buildContentValues and matched by buildQuerySelect. The no-arg constructor leaves guid null
 * until setContent stores one.
 */
package com.dorvevia.xiaohua.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvevia.xiaohua.model.database.table.Uniqueid;

import java.io.Serializable;

import org.lichsword.android.core.list.BaseListItem;
import org.lichsword.android.util.log.LogHelper;

public class UniqueidRecord extends BaseListItem implements Serializable {

    private static final long serialVersionUID = 8878278747525249418L;
    public static final String TAG = Uniqueid.class.getSimpleName();

    public class Columns {
        public static final String GUID = "guid";
    }

    private String guid;

    public UniqueidRecord() {
    }

    /**
     * A null cursor is logged and leaves guid null.
     */
    public UniqueidRecord(Cursor cursor) {
        if (null != cursor) {
            guid = cursor.getString(cursor.getColumnIndex(Columns.GUID));
        } else {
            LogHelper.e(TAG, "param cursor is null");
        }
    }
    
    //for db
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.GUID, getGuid());
        return values;
    }
    
    /**
     * Produces guid='value' with single quotes doubled, so a guid a'b gives guid='a''b'; a null
     * guid becomes the text null.
     */
    public String buildQuerySelect() {
        // escape quotes so the value stays inside the SQL literal
        return String.format("%s='%s'", Columns.GUID,
                String.valueOf(getGuid()).replace("'", "''"));
    }

    public String getGuid() {
        return guid;
    }

    public void setContent(String content) {
        guid = content;
    }

}
