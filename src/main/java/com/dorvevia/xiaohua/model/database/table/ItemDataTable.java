/*
 * Names the itemdata table and its URI, the provider base URI plus itemdata.
 */
package com.dorvevia.xiaohua.model.database.table;

import android.net.Uri;

import com.dorvevia.xiaohua.database.DBProvider;

public class ItemDataTable {

    public final static String TABLE_NAME = "itemdata";

    public static Uri CONTENT_URI = Uri.withAppendedPath(DBProvider.CONTENT_HEAD_URI, TABLE_NAME);
    
}
