/*
 * Represents one entry of a room's mic queue, meaning a singer's turn, built on the base user
 * fields. initSelf fills it from server JSON. Each nested section becomes a child entity that is
 * kept only when that entity's assertSelfNonNull passes. appendSelfKeyValue writes part of the
 * state back to JSON with the base user fields nested under "user". The Parcel constructor and
 * writeToParcel move the fields in one fixed order, so the two must change together. buildFancied
 * hands out one lazily created shared instance.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAccompanyEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.room.micqueue.RtcConfigEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 麦序队列
 */

public class MicQueueUserEntity extends BaseUserEntity implements Parcelable {

    /**
     * Rebuilds entries from a Parcel through the Parcel constructor, which reads fields in the
     * same order writeToParcel wrote them.
     */
    public static final Creator<MicQueueUserEntity> CREATOR = new Creator<MicQueueUserEntity>() {
        @Override
        public MicQueueUserEntity createFromParcel(Parcel source) {
            return new MicQueueUserEntity(source);
        }

        @Override
        public MicQueueUserEntity[] newArray(int size) {
            return new MicQueueUserEntity[size];
        }
    };

    /**
     * Uses double-checked locking, so the lock is taken only while the instance is still null.
     * Every caller gets the same object, so a change made through one caller is seen by all of
     * them.
     */
    public static MicQueueUserEntity buildFancied() {
        if (mFanciedInstance == null) {
            synchronized (MicQueueUserEntity.class) {
                if (mFanciedInstance == null) {
                    mFanciedInstance = new MicQueueUserEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    private String taskId;//(string): 任务id
    private String title;//(string): 歌曲名
    /**
     * Volatile, so a queue number set by setMicQueueNum on one thread is visible to readers on
     * other threads.
     */
    private volatile int no;//(int): 排麦的序号
    private AccompanyEntity accompany;//伴奏信息
    private int isCompere;//(int): 是否是主持人，1-是，0-否
    private int yesDuet;//(int): 是否开启伴颂，1-是，0-否
    private int isAutoDuet;//(int): 是否是伴奏自动开启，1-是，0-否
    private CurrentDuetDeputyUserEntity currentDuetDeputyUser;//当前副唱个体
    private int duetMode;//(int): 伴唱类型，0-完整歌曲，1-半合唱
    /**
     * Set to -1 when the key is absent, so callers can tell "not sent" apart from a real duration
     * of 0.
     */
    private int duetHalfDuration;//(int): 半合唱时长，duetMode为1时需要结合此字段
    /**
     * Filled from the "isDuet" key and also serves as the fallback for yesDuet.
     */
    private int isDuetSupportLowVersion;//(int): 是否开启伴颂（旧字段isDuet），1-是，0-否
    private RtcConfigEntity rtcConfig;//rtc配置
    private GiftConfigEntity giftConfig;//演唱者礼物配置
    private String beatImportSource;//(string): 伴唱导入方式

    protected MicQueueUserEntity() {
    }

    public MicQueueUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public MicQueueUserEntity(String string) throws JSONException {
        super(string);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The base user fields are parsed first, so calls such as getUserId already work when this
        // method returns.
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            taskId = jsonObject.optString("taskId", "");
            title = jsonObject.optString("title", "");
            isCompere = jsonObject.optInt("isCompere",0);
            no = jsonObject.optInt("no", 0);

            AccompanyEntity accompanyEntity = new AccompanyEntity(jsonObject.optJSONObject("accompany"));
            if (accompanyEntity.assertSelfNonNull()) {
                accompany = accompanyEntity;
            } else {
                accompany = null;
            }

            isDuetSupportLowVersion = jsonObject.optInt("isDuet", 0);
            // An explicit "yesDuet" key wins; otherwise the "isDuet" value is copied. For example,
            // {"isDuet":1} with no "yesDuet" gives yesDuet 1, so isDuet() returns true.
            if(jsonObject.has("yesDuet")){
                yesDuet = jsonObject.optInt("yesDuet", 0);
            }else {
                yesDuet = isDuetSupportLowVersion;
            }

            isAutoDuet = jsonObject.optInt("isAutoDuet", 0);

            // Relies on taskId having been parsed above. The deputy singer is tied to this entry's
            // task and accompany and is kept only if it validates.
            CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity = new CurrentDuetDeputyUserEntity(taskId, new DuetAccompanyEntity(accompanyEntity.getAccompanyId(), accompanyEntity.getAccompanyName()), jsonObject.optJSONObject("duet"));
            if (currentDuetDeputyUserEntity.assertSelfNonNull()) {
                currentDuetDeputyUser = currentDuetDeputyUserEntity;
            } else {
                currentDuetDeputyUser = null;
            }

            // The server sends the mode as a string. appendSelfKeyValue converts it back with
            // RoomConfig.Duet.serverValue, so the two mappings must stay in step.
            duetMode = RoomConfig.Duet.parseFromServerValue(jsonObject.optString("duetMode"));
            duetHalfDuration = jsonObject.optInt("duetHalfDuration", -1);

            RtcConfigEntity rtcConfigEntity = new RtcConfigEntity(jsonObject.optJSONObject("rtcConf"));
            if (rtcConfigEntity.assertSelfNonNull()) {
                rtcConfig = rtcConfigEntity;
            } else {
                rtcConfig = null;
            }

            GiftConfigEntity giftConfigEntity = new GiftConfigEntity(jsonObject.optJSONObject("giftConf"));
            if (giftConfigEntity.assertSelfNonNull()) {
                giftConfig = giftConfigEntity;
            } else {
                giftConfig = null;
            }

            beatImportSource = jsonObject.optString("beatImportSource");
        } else {
            taskId = "";
            title = "";
            accompany = null;
            yesDuet = 0;
            isDuetSupportLowVersion = 0;
            isAutoDuet = 0;
            currentDuetDeputyUser = null;
            duetMode = 0;
            rtcConfig = null;
            giftConfig = null;
            beatImportSource = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    /**
     * Returns whatever super.clone produces. If clone throws CloneNotSupportedException or the
     * cast fails, the exception is swallowed and null is returned, so callers must check for null.
     */
    public MicQueueUserEntity copy() {
        MicQueueUserEntity newInstance = null;
        try {
            newInstance = (MicQueueUserEntity) super.clone();
        } catch (CloneNotSupportedException | ClassCastException e) {

        }
        return newInstance;
    }

    /**
     * The base class writes its fields into a separate object, which is then stored under "user"
     * instead of being merged at the top level.
     */
    @Override
    protected void appendSelfKeyValue(JSONObject jsonObject) {
        JSONObject userObj = new JSONObject();
        super.appendSelfKeyValue(userObj);
        try {
            jsonObject.put("user", userObj);
            // A null taskId is written as "" so the key is always present.
            jsonObject.put("taskId", taskId == null ? "" : taskId);
            jsonObject.put("isCompere", isCompere);
            jsonObject.put("isDuet", isDuetSupportLowVersion);
            jsonObject.put("yesDuet", yesDuet);
            jsonObject.put("isAutoDuet", isAutoDuet);
            // With no accompany, the string "{}" is written, not an empty JSON object.
            jsonObject.put("accompany", accompany == null ? "{}" : accompany.toJsonObject());
            jsonObject.put("duetMode", RoomConfig.Duet.serverValue(duetMode));
            jsonObject.put("duetHalfDuration", duetHalfDuration);

            // "duet" is written only when a deputy singer exists. Any JSONException above is
            // swallowed, so keys written before the failure stay in place.
            if (currentDuetDeputyUser != null) {
                jsonObject.put("duet", currentDuetDeputyUser.toJsonObject());
            }
        } catch (JSONException e) {

        }
    }

    public void setIsCompere(int isCompere) {
        this.isCompere = isCompere;
    }

    public int getMicQueueNum() {
        return no;
    }

    public void setMicQueueNum(int micQueueNum) {
        this.no = micQueueNum;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Only the value 1 counts as true; any other value gives false.
     */
    public boolean isCompere() {
        return isCompere == 1;
    }

    public boolean isDuet() {
        return yesDuet == 1;
    }

    public boolean isAutoDuet() {
        return isAutoDuet == 1;
    }

    public void updateCurrentDuetDeputyUser(CurrentDuetDeputyUserEntity currentDuetDeputyUser) {
        this.currentDuetDeputyUser = currentDuetDeputyUser;
    }

    public CurrentDuetDeputyUserEntity getCurrentDuetDeputyUser() {
        return currentDuetDeputyUser;
    }

    /**
     * Checks for accompany id 0. A missing accompany gives false.
     */
    public boolean isDefaultAccompany() {
        return accompany != null && accompany.getAccompanyId() == 0;
    }

    public AccompanyEntity getAccompany() {
        return accompany;
    }

    public String getTitle() {
        return title;
    }

    public int getDuetMode() {
        return duetMode;
    }

    /**
     * Both conditions are needed: duet must be on and the mode must be 1, for example yesDuet 1
     * with duetMode 1. Duet off with mode 1 still gives false.
     */
    public boolean isDuetHalfSongMode() {
        return isDuet() && duetMode == 1;
    }

    public void updateDuetMode(int duetMode) {
        this.duetMode = duetMode;
    }

    public int getDuetHalfDuration() {
        return duetHalfDuration;
    }

    public RtcConfigEntity getRtcConfig() {
        return rtcConfig;
    }

    public GiftConfigEntity getGiftConfig() {
        return giftConfig;
    }

    public String getBeatImportSource() {
        return beatImportSource;
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base fields. Adding a field means
     * changing both methods at the same position.
     */
    protected MicQueueUserEntity(Parcel in) {
        super(in);
        this.taskId = in.readString();
        this.title = in.readString();
        this.no = in.readInt();
        this.accompany = in.readParcelable(AccompanyEntity.class.getClassLoader());
        this.isCompere = in.readInt();
        this.yesDuet = in.readInt();
        this.isAutoDuet = in.readInt();
        this.currentDuetDeputyUser = in.readParcelable(CurrentDuetDeputyUserEntity.class.getClassLoader());
        this.duetMode = in.readInt();
        this.duetHalfDuration = in.readInt();
        this.isDuetSupportLowVersion = in.readInt();
        this.rtcConfig = in.readParcelable(RtcConfigEntity.class.getClassLoader());
        this.giftConfig = in.readParcelable(GiftConfigEntity.class.getClassLoader());
        this.beatImportSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.taskId);
        dest.writeString(this.title);
        dest.writeInt(this.no);
        dest.writeParcelable(this.accompany, flags);
        dest.writeInt(this.isCompere);
        dest.writeInt(this.yesDuet);
        dest.writeInt(this.isAutoDuet);
        dest.writeParcelable(this.currentDuetDeputyUser, flags);
        dest.writeInt(this.duetMode);
        dest.writeInt(this.duetHalfDuration);
        dest.writeInt(this.isDuetSupportLowVersion);
        dest.writeParcelable(this.rtcConfig, flags);
        dest.writeParcelable(this.giftConfig, flags);
        dest.writeString(this.beatImportSource);
    }

    /**
     * Copies only the two duet flags from the given entry and leaves all other fields alone. A
     * null argument throws NullPointerException.
     */
    public void iOSSupportDataSync(MicQueueUserEntity microQueueUserEntity) {
        this.yesDuet = microQueueUserEntity.yesDuet;
        this.isDuetSupportLowVersion = microQueueUserEntity.isDuetSupportLowVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be volatile for the double-checked locking in buildFancied to publish a fully
     * constructed instance.
     */
    private volatile static MicQueueUserEntity mFanciedInstance;
}
