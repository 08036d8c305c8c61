package com.pelnoren.chunk.model.notice;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An official (system) notice: its text, picture and page, when it was published, and for a
 * reward notice the task and detail it is claimed with. Cached per user in the local cache
 * database (one row per userId and noticeId), and Serializable to pass in a Bundle.
 */
@DatabaseTable(tableName = "NoticeDetailsInfo")
public class NoticeDetailsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "userId")
    private String userId;
    @DatabaseField(columnName = "noticeId")
    private String noticeId;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "pictureUrl")
    private String pictureUrl;
    @DatabaseField(columnName = "publishTime")
    private long publishTime;
    @DatabaseField(columnName = "micTaskType")
    private String micTaskType;
    @DatabaseField(columnName = "detailId")
    private String detailId;
    @DatabaseField(columnName = "isVipExpire")
    private boolean isVipExpire;
    @DatabaseField(columnName = "isReceived")
    private boolean isReceived;

    /**
     * For the database.
     */
    NoticeDetailsInfo() {
    }

    /**
     * A null object leaves every field at its default.
     */
    public NoticeDetailsInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            noticeId = jsonObject.optString("noticeId");
            title = jsonObject.optString("title");
            intro = jsonObject.optString("intro");
            url = jsonObject.optString("url");
            pictureUrl = jsonObject.optString("pictureUrl");
            publishTime = jsonObject.optLong("publishTime");
            micTaskType = jsonObject.optString("micTaskType");
            detailId = jsonObject.optString("detailId");
            isVipExpire = jsonObject.optInt("isVipExpire") == 1;
            isReceived = jsonObject.optInt("isReceived") == 1;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    /**
     * The title, in Traditional Chinese when that language is active.
     */
    public String convertTitle() {
        return convert(title);
    }

    /**
     * The introduction, in Traditional Chinese when that language is active.
     */
    public String convertIntro() {
        return convert(intro);
    }

    private static String convert(String text) {
        if (!TextUtils.isEmpty(text) && LangManager.instance().isTraditionalCh()) {
            return SimplifiedConvertUtils.instance().s2t(text);
        }
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getPublishTimeLong() {
        return publishTime;
    }

    public String getMicTaskType() {
        return micTaskType;
    }

    public String getDetailId() {
        return detailId;
    }

    /**
     * A notice that names the task of its reward carries a reward to claim.
     */
    public boolean isRewardType() {
        return !TextUtils.isEmpty(micTaskType);
    }

    /**
     * A notice that the user's VIP runs out.
     */
    public boolean isVipExpireType() {
        return isVipExpire;
    }

    public void setIsReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    /**
     * Whether the reward can still be claimed.
     */
    public boolean canReceive() {
        return isRewardType() && !isReceived;
    }
}
