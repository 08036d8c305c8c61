/*
 * Holds a room's stream addresses: the main push and play addresses, two interactive push
 * addresses, and the anchor plus two interactive pull addresses from a nested "pullStreams"
 * object. initSelf fills them from JSON, or sets them all to null when given no object.
 * assertSelfNonNull then decides whether the set is usable. The parcel order is fixed by
 * writeToParcel.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class StreamConfigEntity implements IEntity, Parcelable {
    public static final Creator<StreamConfigEntity> CREATOR = new Creator<StreamConfigEntity>() {
        @Override
        public StreamConfigEntity createFromParcel(Parcel in) {
            return new StreamConfigEntity(in);
        }

        @Override
        public StreamConfigEntity[] newArray(int size) {
            return new StreamConfigEntity[size];
        }
    };
    private String pushStream; //推流地址

    private String pushInteract1; //互动推流地址1
    private String pushInteract2; //互动推流地址2

    private String playStream; //主播拉流地址

    private String anchor;//主播地址
    private String interact1;//互动拉流地址1
    private String interact2;//互动拉流地址2

    public StreamConfigEntity(JSONObject jobj) {
        initSelf(jobj);
    }

    public String getPushStream() {
        return pushStream;
    }

    public String getPushInteract1() {
        return pushInteract1;
    }

    public String getPushInteract2() {
        return pushInteract2;
    }

    public String getPlayStream() {
        return playStream;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getInteract1() {
        return interact1;
    }

    public String getInteract2() {
        return interact2;
    }

    @Override
    public void initSelf(JSONObject jobj) {
        if (jobj != null) {
            this.pushStream = jobj.optString("pushStream");
            this.pushInteract1 = jobj.optString("pushInteract1");
            this.pushInteract2 = jobj.optString("pushInteract2");

            this.playStream = jobj.optString("playStream");

            JSONObject pullStreams = jobj.optJSONObject("pullStreams");
            // Without "pullStreams", the three pull addresses keep their current values, which are
            // null on a new object.
            if (pullStreams != null) {
                this.anchor = pullStreams.optString("anchor");
                this.interact1 = pullStreams.optString("interact1");
                this.interact2 = pullStreams.optString("interact2");
            }

        } else {
            this.pushStream = null;
            this.pushInteract1 = null;
            this.pushInteract2 = null;

            this.playStream = null;

            this.anchor = null;
            this.interact1 = null;
            this.interact2 = null;
        }
    }


    @Override
    public boolean assertSelfNonNull() {
        // The push and play addresses must both be non-empty. Then either no interactive push
        // address is set, or all three pull addresses are set. Example: with push and play set,
        // pushInteract1 "a", anchor and interact1 set but interact2 empty, the result is false.
        // With both interactive push addresses empty, it is true whatever the pull addresses are.
        return !(TextUtils.isEmpty(pushStream) || TextUtils.isEmpty(playStream)) && ((TextUtils.isEmpty(pushInteract1) && TextUtils.isEmpty(pushInteract2)) || !(TextUtils.isEmpty(anchor) || TextUtils.isEmpty(interact1) || TextUtils.isEmpty(interact2)));

    }

    /**
     * pushInteract1 and pushInteract2 are parcelled along with the other addresses.
     */
    protected StreamConfigEntity(Parcel in) {
        pushStream = in.readString();
        pushInteract1 = in.readString();
        pushInteract2 = in.readString();
        playStream = in.readString();

        anchor = in.readString();
        interact1 = in.readString();
        interact2 = in.readString();
    }

    /**
     * Writes seven strings in a fixed order that the Parcel constructor reads back one to one;
     * reordering one side swaps addresses.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushStream);
        dest.writeString(pushInteract1);
        dest.writeString(pushInteract2);
        dest.writeString(playStream);

        dest.writeString(anchor);
        dest.writeString(interact1);
        dest.writeString(interact2);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
