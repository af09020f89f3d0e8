/*
 * Stores one list item as a database row. The Cursor constructor reads a row, init copies a
 * XiaohuaItemData, and buildContentValues writes the fields back under the nested Columns names.
 * Like and share counts have no columns of their own and travel in extcolumn1 and extcolumn2. The
 * state is saved as the ordinal of EM_STATE, so reading and writing both depend on the order of
 * the enum's constants. buildQuerySelect picks the row by id.
 */
package com.dorvevia.xiaohua.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvevia.xiaohua.model.XiaohuaItemData;

import java.io.Serializable;

import org.lichsword.android.util.log.LogHelper;

public class ItemDataRecord implements Serializable {

    private static final long serialVersionUID = -7578881861057440281L;
    private static final String TAG = ItemDataRecord.class.getName();

    public class Columns {
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String CONTENT_IMG = "pic_detail_url";
        public static final String THUM_IMG = "pic_thumb_url";
        public static final String STATE = "state";
        public static final String ISNEWITEM = "isnewitem";
        public static final String EXT_COLUMN1 = "extcolumn1";
        public static final String EXT_COLUMN2 = "extcolumn2";
    }

    /**
     * Stored by ordinal, with state_null as 0, state_new as 1 and state_read as 2. Reordering or
     * inserting constants changes what existing rows mean.
     */
    public enum EM_STATE {
        state_null, state_new, state_read
    }

    private String id;
    private String title;
    private String imgUrl;
    private String thumImgUrl;
    private EM_STATE state;

    /**
     * Kept as text; init always sets it to the string false.
     */
    private String isNewItem;
    private String likeCount;
    private String shareCount;

    public ItemDataRecord() {
    }

    /**
     * A null cursor is logged and leaves every field null, including state.
     */
    public ItemDataRecord(Cursor cursor) {
        if (null != cursor) {
            id = cursor.getString(cursor.getColumnIndex(Columns.ID));
            title = cursor.getString(cursor.getColumnIndex(Columns.TITLE));
            imgUrl = cursor.getString(cursor.getColumnIndex(Columns.CONTENT_IMG));
            thumImgUrl = cursor.getString(cursor.getColumnIndex(Columns.THUM_IMG));
            // Turns the stored integer back into a state through values(), so a stored 2 gives
            // state_read. A number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            state = EM_STATE.values()[cursor.getInt(cursor.getColumnIndex(Columns.STATE))];
            isNewItem = cursor.getString(cursor.getColumnIndex(Columns.ISNEWITEM));
            setLikeCount(cursor.getString(cursor.getColumnIndex(Columns.EXT_COLUMN1)));
            setShareCount(cursor.getString(cursor.getColumnIndex(Columns.EXT_COLUMN2)));
        } else {
            LogHelper.e(TAG, "param cursor is null");
        }
    }

    // for db
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, id);
        values.put(Columns.TITLE, title);
        values.put(Columns.CONTENT_IMG, imgUrl);
        values.put(Columns.THUM_IMG, thumImgUrl);
        // state has to be set before this call, through the Cursor constructor or init, because
        // ordinal() is called on it.
        values.put(Columns.STATE, state.ordinal());
        values.put(Columns.ISNEWITEM, isNewItem);
        values.put(Columns.EXT_COLUMN1, getLikeCount());
        values.put(Columns.EXT_COLUMN2, getShareCount());
        return values;
    }

    /**
     * Does nothing for a null item. Read items become state_read and all others state_null, never
     * state_new, and isNewItem is reset to false.
     */
    public void init(XiaohuaItemData itemdata) {
        if (null != itemdata) {
            id = itemdata.getId();
            title = itemdata.getTitle();
            imgUrl = itemdata.getImgUrl();
            thumImgUrl = itemdata.getThumImgUrl();

            setLikeCount(itemdata.getLikeCount());
            setShareCount(itemdata.getShareCount());
            isNewItem = "false";

            if (itemdata.isRead()) {
                state = EM_STATE.state_read;
            } else {
                state = EM_STATE.state_null;
            }
        }
    }

    public String getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    public String getThumImgUrl() {
        return thumImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public EM_STATE getState() {
        return state;
    }

    public void setIsNewItem(String isnew) {
        isNewItem = isnew;
    }

    public String getIsNewItem() {
        return isNewItem;
    }

    /**
     * Matches by id with single quotes doubled, so id 12'3 gives id='12''3'.
     */
    public String buildQuerySelect() {
        // escape quotes so the value stays inside the SQL literal
        return String.format("%s='%s'", Columns.ID,
                String.valueOf(getId()).replace("'", "''"));
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

}
