/*
 * Wraps ContentResolver calls for four data sets: like ids, one stored unique id, item data rows
 * and an app config row, each reached through its table class's CONTENT_URI. Every method fetches
 * the resolver from CoreApplication.sInstance, so that instance must exist before any call.
 * Records turn themselves into content values for writes and into a WHERE clause through
 * buildQuerySelect, and are rebuilt from cursor rows; every cursor is closed in the method that
 * opened it. The upsert methods query first and then choose between insert and update, and the
 * has* methods are null checks over the single-row queries.
 */
package com.dorvevia.xiaohua.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dorvevia.xiaohua.CoreApplication;
import com.dorvevia.xiaohua.model.database.AppConfigRecord;
import com.dorvevia.xiaohua.model.database.ClicklikeRecord;
import com.dorvevia.xiaohua.model.database.ItemDataRecord;
import com.dorvevia.xiaohua.model.database.UniqueidRecord;
import com.dorvevia.xiaohua.model.database.table.AppConfigTable;
import com.dorvevia.xiaohua.model.database.table.Clicklike;
import com.dorvevia.xiaohua.model.database.table.ItemDataTable;
import com.dorvevia.xiaohua.model.database.table.Uniqueid;

import java.util.ArrayList;

public class DBManager {

	public static final String TAG = DBManager.class.getSimpleName();

	/**
	 * Created lazily on the first getInstance call; the class holds no other state, so each method
	 * works only through the resolver.
	 */
	private static DBManager sInstance = null;

	private DBManager() {
	}
	
	/**
	 * 单例
	 */
	public static DBManager getInstance() {
		if (sInstance == null) {
			sInstance = new DBManager();
		}
		return sInstance;
	}
	
	/**
	 * 插入点赞数数据
	 */
	public boolean addLikeid(ClicklikeRecord record) {
		// True only when the resolver returns a row URI for the insert; a null record skips the
		// write and yields false.
		boolean bResult = false;
		if (record != null) {
			ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
			Uri uri = resolver.insert(Clicklike.CONTENT_URI, record.buildContentValues());
			if (uri != null) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否已经存在
	 */
	public boolean hasLikeid(ClicklikeRecord record) {
		// Relies on queryLikeid, which also returns null when its query throws, so a failed lookup
		// reads as not present.
		ClicklikeRecord lastRecord = queryLikeid(record);
		return (lastRecord != null);
	}
	
	/**
	 * 所有点赞
	 */
	public ArrayList<ClicklikeRecord> queryAllLikeid() {
		ArrayList<ClicklikeRecord> resultList = null;
		ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
		// Returns null when the resolver gives no cursor and an empty list when no rows exist;
		// rows come sorted by likeid descending.
		Cursor cursor = resolver.query(Clicklike.CONTENT_URI, null, null, null,
				"likeid DESC");
		if (cursor != null) {
			resultList = new ArrayList<ClicklikeRecord>();
			while (cursor.moveToNext()) {
				ClicklikeRecord record = new ClicklikeRecord(cursor);
				resultList.add(record);
			}
			cursor.close();
		}
		return resultList;
	}
			
	/**
	 * 查询点赞数数据
	 */
	public ClicklikeRecord queryLikeid(ClicklikeRecord record) {
		ClicklikeRecord thisRecord = null;
		if (record != null) {
			// The selection comes from the record itself, so the fields it sets decide the match;
			// only the first matching row is returned, marked selected.
			String where = record.buildQuerySelect();
			ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
			try {
				Cursor cursor = resolver.query(Clicklike.CONTENT_URI, null, where, null,
						null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						thisRecord = new ClicklikeRecord(cursor);
						thisRecord.setSelect(true);
					}
					cursor.close();
				}
			} catch (Exception e) {
				// The exception is printed and swallowed, so the caller just sees null.
				e.printStackTrace();
			}
		}
		return thisRecord;
	}
	
	
	
	/**
	 * 获取第一个点赞
	 */
	public ClicklikeRecord queryFirstLikeid() {
		ClicklikeRecord thisRecord = null;
		// The sort string carries a LIMIT clause, which only takes effect if the provider places
		// it after ORDER BY in its SQL.
		ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
		// oldest row first, only one row
		Cursor cursor = resolver.query(Clicklike.CONTENT_URI, null, null, null,
				"rowid limit 1");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				thisRecord = new ClicklikeRecord(cursor);
				thisRecord.setSelect(true);
			}
			cursor.close();
		}
		return thisRecord;
	}
	
	/**
	 * 删除第一个点赞
	 */
	public boolean deleteLikeid(){
		boolean bResult = false;
		// Only the oldest like is targeted: its likeid becomes the bound argument, so each row
		// sharing that value is deleted. False when no row exists or nothing was deleted.
		ClicklikeRecord record = queryFirstLikeid();
		if(record!=null){
			ContentResolver resolver = CoreApplication.sInstance.getContentResolver();   
			int result = resolver.delete(Clicklike.CONTENT_URI, "likeid=?",
					new String[] { String.valueOf(record.getLikeid()) });
			if(result > 0) {
				bResult = true;
			}
		}     
		return bResult;
	}
	
	/**
	 * 获取点赞数量
	 */
	public int getCountLikeid(){
		ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
		Cursor cursor = resolver.query(Clicklike.CONTENT_URI, null, null, null,
				null);
		int iCount = cursor.getCount();
		cursor.close();
		return iCount;
	}
	
	/**
	 * 插入Guid
	 */
	public boolean addUniqueid(UniqueidRecord record) {
		boolean bResult = false;
		if (record != null) {
			ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
			Uri uri = resolver.insert(Uniqueid.CONTENT_URI, record.buildContentValues());
			if (uri != null) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 判断是否已经存在
	 */
	public boolean hasUniqueid() {
		// Any row counts; no field of the stored id is checked.
		UniqueidRecord lastRecord = queryUniqueid();
		return (lastRecord != null);
	}

	
	/**
	 * 所有Guid
	 */
	public ArrayList<UniqueidRecord> queryAllUniqueid() {
		ArrayList<UniqueidRecord> resultList = null;
		ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
		Cursor cursor = resolver.query(Uniqueid.CONTENT_URI, null, null, null,
				"guid DESC");
		if (cursor != null) {
			resultList = new ArrayList<UniqueidRecord>();
			while (cursor.moveToNext()) {
				UniqueidRecord record = new UniqueidRecord(cursor);
				resultList.add(record);
			}
			cursor.close();
		}
		return resultList;
	}
	
	/**
	 * 查询用户唯一标识
	 */
	public UniqueidRecord queryUniqueid() {
		UniqueidRecord thisRecord = null;
		ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
		// No selection or sort order, so the result is whichever row the provider returns first,
		// marked selected; null when none exists.
		Cursor cursor = resolver.query(Uniqueid.CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				thisRecord = new UniqueidRecord(cursor);
				thisRecord.setSelect(true);
			}
			cursor.close();
		}
		return thisRecord;
	}

	/**
	 * 添加数据
	 */
	public boolean addItemData(ItemDataRecord record) {
		// Every path below reassigns this: true only for a non-null record whose insert returns a
		// URI, and a thrown exception yields false.
		boolean bResult = true;
		if (record != null) {
			try {
				ContentResolver resolver = CoreApplication.sInstance.getContentResolver();
				Uri uri = resolver.insert(ItemDataTable.CONTENT_URI, record.buildContentValues());
				if (uri != null) {
					bResult = true;
				} else {
					bResult = false;
				}
			} catch (Exception e) {
				bResult = false;
			}
		} else {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * 所有项目数据
	 */
	public ArrayList<ItemDataRecord> queryAllItemdata() {
		ArrayList<ItemDataRecord> resultList = null;
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		Cursor cursor = resolver.query(ItemDataTable.CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			resultList = new ArrayList<ItemDataRecord>();
			while (cursor.moveToNext()) {
				ItemDataRecord record = new ItemDataRecord(cursor);
				resultList.add(record);
			}
			cursor.close();
		}
		return resultList;
	}

	/**
	 * 查看项目数据
	 */
	public ItemDataRecord queryItemData(ItemDataRecord record) {
		ItemDataRecord thisRecord = null;

		// The record must be non-null, since its selection is built without a check; the first
		// matching row is returned, or null.
		String where = record.buildQuerySelect();
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		Cursor cursor = resolver.query(ItemDataTable.CONTENT_URI, null, where, null,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				thisRecord = new ItemDataRecord(cursor);
			}
			cursor.close();
		}
		return thisRecord;
	}

	/**
	 * 清空项目数据
	 */
	public boolean clearItemData() {
		boolean bResult = false;
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		// A null selection removes every row; an already empty table deletes zero rows and so
		// reports false.
		int result = resolver.delete(ItemDataTable.CONTENT_URI, null, null);
		if (result > 0) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 更新记录，没有则新建
	 */
	public boolean updateItemData(ItemDataRecord record) {
		boolean bResult = false;
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		// The record's own selection decides whether a row exists: if it matches one stored row,
		// that row is updated with all its content values and true is returned; with no match the
		// record is inserted instead. The lookup and the write are separate resolver calls.
		ItemDataRecord lastRecord = queryItemData(record);
		if (lastRecord == null) {
			Uri uri = resolver.insert(ItemDataTable.CONTENT_URI, record.buildContentValues());
			if (uri != null) {
				bResult = true;
			}
		} else {
			int result = resolver.update(ItemDataTable.CONTENT_URI,
					record.buildContentValues(), record.buildQuerySelect(), null);
			if (result > 0) {
				bResult = true;
			}
		}

		return bResult;
	}

	/**
	 * 查看app配置信息
	 */
	public AppConfigRecord queryAppConfig() {
		AppConfigRecord configRecord = null;
		// A probe record named DEFAULT_CFG is built only for its selection, so just the default
		// config row is read; null when it is absent.
		AppConfigRecord record = new AppConfigRecord();
		record.setCfgName(AppConfigRecord.DEFAULT_CFG);
		String where = record.buildQuerySelect();
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		Cursor cursor = resolver.query(AppConfigTable.CONTENT_URI, null, where, null,
				null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				configRecord = new AppConfigRecord(cursor);
			}
			cursor.close();
		}
		return configRecord;
	}

	/**
	 * 更新app配置信息,没有则新建
	 */
	public boolean updateAppCfgIfNoInsert(AppConfigRecord cfg) {
		boolean bResult = false;
		ContentResolver resolver = CoreApplication.sInstance
				.getContentResolver();
		// Existence is checked against the default config, but the update uses cfg's own
		// selection; if that matches no stored row, nothing changes and the method returns false.
		AppConfigRecord tmp = queryAppConfig();
		if (tmp == null) {
			Uri uri = resolver.insert(AppConfigTable.CONTENT_URI, cfg.buildContentValues());
			if (uri != null) {
				bResult = true;
			}
		} else {
			int result = resolver.update(AppConfigTable.CONTENT_URI,
					cfg.buildContentValues(), cfg.buildQuerySelect(), null);
			if (result > 0) {
				bResult = true;
			}
		}
		return bResult;
	}
}
