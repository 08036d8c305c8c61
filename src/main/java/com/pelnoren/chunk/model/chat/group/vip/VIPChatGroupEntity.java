/*
 * A group chat entity of type 2 that adds a group code string to the base group fields. The code
 * is read from the JSON key "groupCode" and written back under the same key. It is refreshed from
 * basic group attributes and parceled after the base fields.
 */
package com.pelnoren.chunk.model.chat.group.vip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.im.group.GroupBasicAttribute;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class VIPChatGroupEntity extends AbsChatGroupEntity implements Parcelable, IEntity {

    private String groupCode;

    public VIPChatGroupEntity(JSONObject jsonObject) {
        super(jsonObject);
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // optString yields an empty string, not null, when the key is absent. groupCode is
            // null only when the whole JSON object is null.
            this.groupCode = jsonObject.optString("groupCode");
        } else {
            this.groupCode = null;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        try {
            jsonObject.put("groupCode", groupCode);
        } catch (Exception ignore) {}
        return jsonObject;
    }

    @Override
    public boolean assertSelfNonNull() {
        // The group code plays no part in validity; only the base fields are checked.
        return super.assertSelfNonNull();
    }

    @Override
    public final int getGroupType() {
        return 2;
    }

    @Override
    public boolean updateGroupBasic(GroupBasicAttribute attribute) {
        boolean updated = super.updateGroupBasic(attribute);
        // The attribute is dereferenced, so it must be non-null. TextUtils.equals treats two nulls
        // as equal, so the method reports a change only when the code really differs or the base
        // update changed something.
        String groupCode = attribute.getGroupCode();
        if (!TextUtils.equals(this.groupCode, groupCode)) {
            this.groupCode = groupCode;
            updated = true;
        }
        return updated;
    }

    public String getGroupCode() {
        return groupCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, matching the read order in the Parcel constructor.
        dest.writeString(this.groupCode);
    }

    protected VIPChatGroupEntity(Parcel in) {
        super(in);
        this.groupCode = in.readString();
    }

    public static final Parcelable.Creator<VIPChatGroupEntity> CREATOR
            = new Parcelable.Creator<VIPChatGroupEntity>() {
        @Override
        public VIPChatGroupEntity createFromParcel(Parcel source) {
            return new VIPChatGroupEntity(source);
        }

        @Override
        public VIPChatGroupEntity[] newArray(int size) {
            return new VIPChatGroupEntity[size];
        }
    };
}
