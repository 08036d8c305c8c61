/*
 * Holds one sung work: its song, its participant, any gifts and a discount amount. It can be built
 * three ways: from ids, from a server JSON object, or from a local WorkInfo. It also crosses
 * Android component boundaries as a Parcelable. The fluent setters return this so values can be
 * chained after construction. Parcel reads and writes must keep the same field order.
 */
package com.pelnoren.chunk.model.user.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.gift.GiftSimpleInfo;
import com.pelnoren.chunk.model.user.gift.SongPlayerGiftInfo;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSingSongBean implements Parcelable {
    private String songId;//作品id（作品详情的songId）
    private String songName;
    private String taskId;
    private String url;
    private BaseUserEntity user;//参与者
    private ArrayList<SongPlayerGiftInfo> giftList;//礼物列表
    /**
     * Read from the JSON key "discountKdNum", not from a key named after the field.
     */
    private int kNum;//K豆抵扣券兑换K豆数量

    /**
     * Only songId and songName are set, and the user comes from BaseUserConfig's newUserEntity.
     * taskId, url and giftList stay null and kNum stays 0.
     */
    public UserSingSongBean(String songId, String songName) {
        this.songId = songId;
        this.songName = songName;
        user = BaseUserConfig.ins().newUserEntity();
    }

    /**
     * songId comes from the caller, not from the JSON. optString and optInt give "" and 0 for
     * missing keys, so those fields are never null here.
     */
    public UserSingSongBean(JSONObject jsonObject, String songId) {
        this.songId = songId;
        songName = jsonObject.optString("songName");
        url = jsonObject.optString("url");
        kNum = jsonObject.optInt("discountKdNum");
        user = new BaseUserEntity(jsonObject.optJSONObject("user"));
        JSONArray jsonArray = jsonObject.optJSONArray("giftList");
        // giftList stays null when the array is missing or empty. For example, "giftList":[]
        // leaves it null rather than an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            int size = jsonArray.length();
            giftList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                giftList.add(new SongPlayerGiftInfo(jsonArray.optJSONObject(i)));
            }
        }
    }


    /**
     * Built from a local work. songId is left null, and the file path becomes url. The user is a
     * fresh entity from BaseUserConfig, as in the id constructor.
     */
    public UserSingSongBean(WorkInfo workInfo) {
        this.songName = workInfo.getSongName();
        this.taskId = workInfo.getTaskId();
        this.url = workInfo.getFilePath();
        this.user = BaseUserConfig.ins().newUserEntity();
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public UserSingSongBean setSongName(String songName) {
        this.songName = songName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public UserSingSongBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public UserSingSongBean setUser(BaseUserEntity user) {
        this.user = user;
        return this;
    }

    public ArrayList<SongPlayerGiftInfo> getGiftList() {
        return giftList;
    }

    public UserSingSongBean setGiftList(ArrayList<SongPlayerGiftInfo> giftList) {
        this.giftList = giftList;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getkNum() {
        return kNum;
    }

    public UserSingSongBean setkNum(int kNum) {
        this.kNum = kNum;
        return this;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. giftList is always non-null
     * after unparcelling, because a fresh list is created before readList fills it.
     */
    protected UserSingSongBean(Parcel in) {
        songId = in.readString();
        songName = in.readString();
        taskId = in.readString();
        url = in.readString();
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        giftList = new ArrayList<>();
        in.readList(giftList, GiftSimpleInfo.class.getClassLoader());
        kNum = in.readInt();
    }

    public static final Creator<UserSingSongBean> CREATOR = new Creator<UserSingSongBean>() {
        @Override
        public UserSingSongBean createFromParcel(Parcel in) {
            return new UserSingSongBean(in);
        }

        @Override
        public UserSingSongBean[] newArray(int size) {
            return new UserSingSongBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is songId, songName, taskId, url, user, giftList, kNum. The Parcel
        // constructor depends on this sequence.
        dest.writeString(songId);
        dest.writeString(songName);
        dest.writeString(taskId);
        dest.writeString(url);
        dest.writeParcelable(user, flags);
        dest.writeList(giftList);
        dest.writeInt(kNum);
    }
}
