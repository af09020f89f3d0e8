package com.dorvevia.xiaohua.model;

import org.json.JSONObject;

/**
 * One topic of the filter menu: the name shown in the list and the type sent to getlist.php.
 */
public class XiaohuaFilterMenuData {
    // json key
    protected final static String JSON_KEY_NAME = "name";
    protected final static String JSON_KEY_TYPE = "type";

    private String name;
    private String type;

    public XiaohuaFilterMenuData() {
    }

    public XiaohuaFilterMenuData(JSONObject json) {
        fillData(json);
    }

    /**
     * Returns false and leaves both fields null when json is null. The constructor ignores the
     * result.
     */
    private boolean fillData(JSONObject json) {
        boolean isSuccess = false;
        if (json == null) {
            return isSuccess;
        } else {
            isSuccess = true;
        }
        // optString gives "" for a missing key.
        setName(json.optString(JSON_KEY_NAME));
        setType(json.optString(JSON_KEY_TYPE));
        return isSuccess;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
