/*
 * Holds one list item's id, title, image links, like and share counts and read flag, built either
 * from a JSON object or from a stored ItemDataRecord. The JSON path always starts the item as
 * unread, while the record path takes the read flag from the stored state. Counts stay as strings,
 * and addLikeCount and addShareCount raise them in place only when they parse as integers.
 */
package com.dorvevia.xiaohua.model;

import com.dorvevia.xiaohua.model.database.ItemDataRecord;

import org.json.JSONObject;

public class XiaohuaItemData {
    // json key
    protected final static String JSON_KEY_ID = "id";
    protected final static String JSON_KEY_TITLE = "title";
    protected final static String JSON_KEY_CONTENT_IMG = "pic_detail_url";
    protected final static String JSON_KEY_THUM_IMG = "pic_thumb_url";
    protected final static String JSON_KEY_LIKE_COUNT = "like_count";
    protected final static String JSON_KEY_SHARE_COUNT = "share_count";

    private String id;
    private String title;
    private String imgUrl; // image url
    private String thumImgUrl; //thumbnail img url
    private String likeCount;
    private String shareCount;
    private boolean isRead;

    public XiaohuaItemData(JSONObject json) {
        fillData(json);
    }

    public XiaohuaItemData(ItemDataRecord itemdata) {
        setId(itemdata.getId());
        setTitle(itemdata.getTitle());
        setLikeCount(itemdata.getLikeCount());
        setShareCount(itemdata.getShareCount());
        setImgUrl(itemdata.getImgUrl());
        setThumImgUrl(itemdata.getThumImgUrl());
        // Only state_read counts as read, so state_null and state_new both give an unread item.
        setRead(itemdata.getState() == ItemDataRecord.EM_STATE.state_read);
    }

    /**
     * Returns false and sets nothing when json is null; otherwise it copies every key, marks the
     * item unread and returns true.
     */
    private boolean fillData(JSONObject json) {
        boolean isSuccess = false;
        if (json == null) {
            return isSuccess;
        } else {
            isSuccess = true;
        }
        // optString gives an empty string for a missing key, so absent fields become empty rather
        // than null.
        setId(json.optString(JSON_KEY_ID));
        setTitle(json.optString(JSON_KEY_TITLE));
        setImgUrl(json.optString(JSON_KEY_CONTENT_IMG));
        setThumImgUrl(json.optString(JSON_KEY_THUM_IMG));
        setLikeCount(json.optString(JSON_KEY_LIKE_COUNT));
        setShareCount(json.optString(JSON_KEY_SHARE_COUNT));
        setRead(false);
        return isSuccess;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getThumImgUrl() {
        return thumImgUrl;
    }

    public void setThumImgUrl(String thumImgUrl) {
        this.thumImgUrl = thumImgUrl;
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

    /**
     * Parses the count, adds one and stores it back, so "7" becomes "8". A null, empty or
     * non-numeric count throws inside the try and is left as it was. At Integer.MAX_VALUE the sum
     * wraps to a negative number.
     */
    public void addLikeCount() {
        try {
            likeCount = String.valueOf(Integer.valueOf(likeCount) + 1);
        } catch (Exception e) {
        }
    }

    /**
     * Works like addLikeCount, on the share count.
     */
    public void addShareCount() {
        try {
            shareCount = String.valueOf(Integer.valueOf(shareCount) + 1);
        } catch (Exception e) {
        }
    }
}
