package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One award of a family call reward stage: who gets it (target), its title and its image.
 */
public class CallAwardsConfigTypeEntity implements IEntity, Parcelable {

    private String target;//领奖对象
    private String title;//标题
    private String url;//资源地址

    public CallAwardsConfigTypeEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CallAwardsConfigTypeEntity(Parcel in) {
        this.target = in.readString();
        this.title = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.target);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    public static final Creator<CallAwardsConfigTypeEntity> CREATOR = new Creator<CallAwardsConfigTypeEntity>() {
        @Override
        public CallAwardsConfigTypeEntity createFromParcel(Parcel in) {
            return new CallAwardsConfigTypeEntity(in);
        }

        @Override
        public CallAwardsConfigTypeEntity[] newArray(int size) {
            return new CallAwardsConfigTypeEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            target = jsonObject.optString("target");
            title = jsonObject.optString("title");
            url = jsonObject.optString("url");
        } else {
            target = null;
            title = null;
            url = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return target != null && title != null && url != null;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The same keys initSelf reads, as a JSON string.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("target", target);
            json.putOpt("title", title);
            json.putOpt("url", url);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
