/*
 * Names the uniqueid table and its content URI, the provider base URI with the table name
 * appended.
 */
package com.dorvevia.xiaohua.model.database.table;

import android.net.Uri;

import com.dorvevia.xiaohua.database.DBProvider;

public class Uniqueid {

    public static final String TABLE_NAME = "uniqueid";
    public static final String TAG = Uniqueid.class.getSimpleName();

    public static Uri CONTENT_URI = Uri.withAppendedPath(DBProvider.CONTENT_HEAD_URI,
            TABLE_NAME);
    
    
}
