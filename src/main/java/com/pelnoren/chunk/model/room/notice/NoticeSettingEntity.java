/*
 * Builds the whole notice settings tree from a JSON object with "inApp", "push" and "other"
 * sections, handing each section to its own setting class, and sends the tree across Android
 * parcels. Nested settings are written with writeParcelable and read back with the matching class
 * loader, so null children survive the trip. The order appSetting, pushSetting, visitRemind,
 * assistantNoticeSetting, notReceiveWantplay must be the same in writeToParcel, the parcel
 * constructor and readFromParcel.
 */
package com.pelnoren.chunk.model.room.notice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NoticeSettingEntity implements Parcelable {

    /**
     * inApp 应用内通知设置
     */
    private AppNoticeSetting appSetting;
    /**
     * push push通知设置。。。
     */
    private PushNoticeSetting pushSetting;
    private int visitRemind;
    /**
     * 服务号通知。
     */
    private AssistantNoticeSetting assistantNoticeSetting;

    /**
     * 是否接收约唱消息
     */
    private int notReceiveWantplay;

    /**
     * With a non-null argument, appSetting and pushSetting are always created, even when their
     * section is missing; in that case they hold only zero values. With a null argument every
     * field stays null or zero.
     */
    public NoticeSettingEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject inApp = jsonObject.optJSONObject("inApp");
            this.appSetting = new AppNoticeSetting(inApp);
            JSONObject push = jsonObject.optJSONObject("push");
            this.pushSetting = new PushNoticeSetting(push);

            JSONObject other = jsonObject.optJSONObject("other");
            // The other three fields are set only when "other" is present. Then notReceiveWantplay
            // defaults to 1 if its key is absent. Without "other" it stays 0 and
            // assistantNoticeSetting stays null.
            if (other != null) {
                visitRemind = other.optInt("visitRemind");
                // A missing "assistantUser" still gives an AssistantNoticeSetting, with all of its
                // flags zero.
                assistantNoticeSetting = new AssistantNoticeSetting(other.optJSONObject("assistantUser"));
                this.notReceiveWantplay = other.optInt("notReceiveWantplay",1);
            }
        }
    }

    public AppNoticeSetting getAppSetting() {
        return appSetting;
    }

    public PushNoticeSetting getPushSetting() {
        return pushSetting;
    }

    public AssistantNoticeSetting getAssistantNoticeSetting() {
        return assistantNoticeSetting;
    }

    public int getVisitRemind() {
        return visitRemind;
    }

    public int getNotReceiveWantplay() {
        return notReceiveWantplay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.appSetting, flags);
        dest.writeParcelable(this.pushSetting, flags);
        dest.writeInt(this.visitRemind);
        dest.writeParcelable(this.assistantNoticeSetting, flags);
        dest.writeInt(this.notReceiveWantplay);
    }

    public void readFromParcel(Parcel source) {
        this.appSetting = source.readParcelable(AppNoticeSetting.class.getClassLoader());
        this.pushSetting = source.readParcelable(PushNoticeSetting.class.getClassLoader());
        this.visitRemind = source.readInt();
        this.assistantNoticeSetting = source.readParcelable(AssistantNoticeSetting.class.getClassLoader());
        this.notReceiveWantplay = source.readInt();
    }

    protected NoticeSettingEntity(Parcel in) {
        this.appSetting = in.readParcelable(AppNoticeSetting.class.getClassLoader());
        this.pushSetting = in.readParcelable(PushNoticeSetting.class.getClassLoader());
        this.visitRemind = in.readInt();
        this.assistantNoticeSetting = in.readParcelable(AssistantNoticeSetting.class.getClassLoader());
        this.notReceiveWantplay = in.readInt();
    }

    public static final Parcelable.Creator<NoticeSettingEntity> CREATOR = new Parcelable.Creator<NoticeSettingEntity>() {
        @Override
        public NoticeSettingEntity createFromParcel(Parcel source) {
            return new NoticeSettingEntity(source);
        }

        @Override
        public NoticeSettingEntity[] newArray(int size) {
            return new NoticeSettingEntity[size];
        }
    };
}
