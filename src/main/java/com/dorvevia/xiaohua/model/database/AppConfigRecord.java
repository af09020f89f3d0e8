/*
 * Maps one appconfig row to fields and back, using the nested Columns names both in the Cursor
 * constructor and in buildContentValues. The normal-exit flag is a boolean in memory but is
 * written to extcfg1 as the text true or false. It is read back by comparing with true, so any
 * other stored text, or none, means false. buildQuerySelect gives the WHERE clause that picks this
 * record by cfgname.
 */
package com.dorvevia.xiaohua.model.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * One row of the appconfig table, selected by cfgname. DEFAULT_CFG names the row a new record
 * uses.
 */
public class AppConfigRecord implements Serializable {

    private static final long serialVersionUID = 4107686633839152378L;
    public static String DEFAULT_CFG = "defualt";
    
    public class Columns {
        public static final String CFGNAME = "cfgname";
        public static final String LASTID = "lastid";
        public static final String EXT_CFG1 = "extcfg1";
        public static final String EXT_CFG2 = "extcfg2";
        public static final String HAS_SHOW_GUID = "hasShowGuid";
    }

    private String lastId;
    private String cfgName;
    private String extcfg2;
    private boolean isNormalExit;
    private String hasShowGuid; // 是否显示过新手指引，true false就是了

    /**
     * Defaults are guide not shown and no normal exit, with lastId set to the four-letter text
     * null rather than a Java null.
     */
    public AppConfigRecord() {
        setCfgName(DEFAULT_CFG);
        setHasShowGuid("false");
        setNormalExit(false);
        lastId = "null";
    }

    /**
     * A null cursor leaves every field at its Java default.
     */
    public AppConfigRecord(Cursor cursor) {
        if (null != cursor) {
            cfgName = cursor.getString(cursor.getColumnIndex(Columns.CFGNAME));
            lastId = cursor.getString(cursor.getColumnIndex(Columns.LASTID));
            hasShowGuid = cursor.getString(cursor.getColumnIndex(Columns.HAS_SHOW_GUID));
            String ext1 = cursor.getString(cursor.getColumnIndex(Columns.EXT_CFG1));
            isNormalExit = false;
            if (ext1 != null) {
                isNormalExit = ext1.equals("true");
            }
        }
    }

    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.CFGNAME, cfgName);
        values.put(Columns.LASTID, lastId);
        values.put(Columns.HAS_SHOW_GUID, hasShowGuid);
        values.put(Columns.EXT_CFG1, isNormalExit ? "true" : "false");
        values.put(Columns.EXT_CFG2, extcfg2);
        return values;
    }

    /**
     * Builds cfgname='value' with each single quote doubled, so a name O'x gives cfgname='O''x'; a
     * null name becomes the text null.
     */
    public String buildQuerySelect() {
        // escape quotes so the value stays inside the SQL literal
        return String.format("%s='%s'", Columns.CFGNAME,
                String.valueOf(getCfgName()).replace("'", "''"));
    }

    public void setLastId(String id) {
        lastId = id;
    }

    public String getLastId() {
        return lastId;
    }

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public void setHasShowGuid(String s) {
        hasShowGuid = s;
    }

    public String getHasShowGuid() {
        return hasShowGuid;
    }

    public boolean isNormalExit() {
        return isNormalExit;
    }

    public void setNormalExit(boolean isnormal) {
        isNormalExit = isnormal;
    }
}
