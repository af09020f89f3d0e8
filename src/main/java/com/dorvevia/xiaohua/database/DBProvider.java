/*
 * Serves four SQLite tables through a ContentProvider: a static UriMatcher turns each path under
 * the authority into a code, and insert, delete, query and update map that code to a table name
 * before calling the matching SQLiteDatabase method. An unmatched URI throws
 * IllegalArgumentException before any table operation runs. onCreate must have built the
 * DatabaseHelper first, since every operation gets its database through it. Only insert sends
 * change notifications. The schema is built by applying versioned SQL patches in order.
 */
package com.dorvevia.xiaohua.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class DBProvider extends ContentProvider {

	public static final String TAG = DBProvider.class.getSimpleName();

	private static final String AUTHORITY = "com.dorvevia.xiaohua";
	public static final Uri CONTENT_HEAD_URI = Uri.parse("content://"
			+ AUTHORITY);

	private static final String DATABASE_NAME = "xiaohua.db";// 数据库名
	/**
	 * Must equal the number of entries in DATABASE_PATCHES, because upgrades index that array by
	 * version; raising it without adding a patch would throw ArrayIndexOutOfBoundsException.
	 */
	private static final int DATABASE_VERSION = 2;// 数据库版本

	/**
	 * Match codes from sUriMatcher; each maps to the table of the same path in every CRUD method.
	 */
	private static final int TABLE_CODE_UNIQUEID = 0;
	private static final int TABLE_CODE_LIKEID = 1;
	private static final int TABLE_CODE_ITEMDATA = 2;
	private static final int TABLE_CODE_APPCFG = 3;

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		//默认guid
		sUriMatcher.addURI(AUTHORITY, "uniqueid",
				TABLE_CODE_UNIQUEID);
		//点赞
		sUriMatcher.addURI(AUTHORITY, "clicklike",
				TABLE_CODE_LIKEID);
		
		sUriMatcher.addURI(AUTHORITY, "itemdata",
				TABLE_CODE_ITEMDATA);
		sUriMatcher.addURI(AUTHORITY, "appconfig",
				TABLE_CODE_APPCFG);
	}

	private DatabaseHelper mDatabaseHelper;

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resuUri = null;
		int code = sUriMatcher.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String tableName = "";
		switch (code) {
		case TABLE_CODE_UNIQUEID:
			tableName = "uniqueid";
			break;
		case TABLE_CODE_LIKEID:
			tableName = "clicklike";
			break;
		case TABLE_CODE_ITEMDATA:
			tableName = "itemdata";
			break;
		case TABLE_CODE_APPCFG:
			tableName = "appconfig";
			break;
		default:
			throwUnknownUriException(uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id builds a result URI;
		// the id is appended to the authority root rather than the table path, so row 5 yields the
		// root URI plus /5.
		long id = db.insert(tableName, null, values);
		if (id > 0) {
			resuUri = ContentUris.withAppendedId(CONTENT_HEAD_URI, id);
			notifyChange(resuUri);
		}
		return resuUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int code;
		String tableName = null;
		code = sUriMatcher.match(uri);
		switch (code) {
		case TABLE_CODE_UNIQUEID:
			tableName = "uniqueid";
			break;
		case TABLE_CODE_LIKEID:
			tableName = "clicklike";
			break;
		case TABLE_CODE_ITEMDATA:
			tableName = "itemdata";
			break;
		case TABLE_CODE_APPCFG:
			tableName = "appconfig";
			break;
		default:
			throwUnknownUriException(uri);
		}
		// Selection and arguments go straight to SQLite, so a null selection empties the table; no
		// change is notified.
		return db.delete(tableName, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code;
		code = sUriMatcher.match(uri);
		// Reads also use the writable database; the cursor is returned open for the caller to
		// close, and sortOrder lands after ORDER BY, so it can carry a trailing LIMIT.
		SQLiteDatabase db = getWritableDatabase();
		String tableName = null;
		switch (code) {
		case TABLE_CODE_UNIQUEID:
			tableName = "uniqueid";
			break;
		case TABLE_CODE_LIKEID:
			tableName = "clicklike";
			break;
		case TABLE_CODE_ITEMDATA:
			tableName = "itemdata";
			break;
		case TABLE_CODE_APPCFG:
			tableName = "appconfig";
			break;
		default:
			throwUnknownUriException(uri);
		}
		Cursor cursor = db.query(tableName, projection, selection,
				selectionArgs, null, null, sortOrder);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = sUriMatcher.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String tableName = null;
		switch (code) {
		case TABLE_CODE_UNIQUEID:
			tableName = "uniqueid";
			break;
		case TABLE_CODE_LIKEID:
			tableName = "clicklike";
			break;
		case TABLE_CODE_ITEMDATA:
			tableName = "itemdata";
			break;
		case TABLE_CODE_APPCFG:
			tableName = "appconfig";
			break;
		default:
			throwUnknownUriException(uri);
		}
		// Returns the number of rows changed, with no notification.
		int count = db.update(tableName, values, selection, selectionArgs);
		return count;
	}

	/**
	 * Notify the change
	 */
	protected void notifyChange(Uri uri) {
		ContentResolver contentResolver = getContext().getContentResolver();
		// The root URI is always notified, and the specific URI only when it differs, so the root
		// never gets two notices.
		contentResolver.notifyChange(CONTENT_HEAD_URI, null);
		if (!uri.equals(CONTENT_HEAD_URI)) {
			contentResolver.notifyChange(uri, null);
		}
	}

	/**
	 * Throw the UnknownUriException
	 */
	protected void throwUnknownUriException(Uri uri)
			throws IllegalArgumentException {
		// Always throws, so the switch default branches never reach a database call.
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	/**
	 * Get writable DB
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (mDatabaseHelper == null) {
			// Thrown when a call arrives before onCreate has set the helper.
			throw new IllegalStateException("Database is not created yet.");
		}
		return mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Get readable DB
	 */
	@SuppressWarnings("unused")
	private SQLiteDatabase getReadableDatabase() {
		if (mDatabaseHelper == null) {
			throw new IllegalStateException("Database is not created yet.");
		}
		return mDatabaseHelper.getReadableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Entry v holds the statements that move the schema from version v to v+1: version 1
		 * creates uniqueid and clicklike, and version 2 adds itemdata and appconfig.
		 */
		private static final String[][] DATABASE_PATCHES = {
			{//创建表[版本为1的创建表]
				"CREATE TABLE uniqueid (guid TEXT);",
				"CREATE TABLE clicklike (likeid TEXT not null unique);",
			},
			{//增加表[版本为2的创建表]
				"CREATE TABLE itemdata (id TEXT not null unique,title TEXT,pic_detail_url TEXT,pic_thumb_url TEXT,state INT,isnewitem TEXT,extcolumn1 TEXT,extcolumn2 TEXT);",
				"CREATE TABLE appconfig (cfgname TEXT,lastid TEXT,hasShowGuid TEXT,extcfg1 TEXT,extcfg2 TEXT);",
			},
		};
		
		private SQLiteDatabase db;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.e(TAG, "DatabaseHelper");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e(TAG, "onCreate");
			// upgradeDatabase works on this stored handle, so it is set before each patch run.
			this.db = db;
			upgradeDatabase(0, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e(TAG, "onUpgrade");
			this.db = db;
			// The target is DATABASE_VERSION rather than the passed newVersion; from version 1 the
			// loop runs only entry 1, adding the two version 2 tables.
			upgradeDatabase(oldVersion, DATABASE_VERSION);
		}
		
		@Override
		public synchronized void close() {
			if (db != null) {
				db.close();
			}
			super.close();
		}
		
		private void upgradeDatabase(int versionNow, int versionNew) {
			try {
				// A failing statement is printed and ends the whole loop, leaving later statements
				// and patches unrun.
				for(int v = versionNow; v < versionNew; v++) {
					String[] patchs = DATABASE_PATCHES[v];
					for(String sql : patchs) {
						db.execSQL(sql);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}

}
