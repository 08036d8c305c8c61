/*
 * Parses a decoration-collection summary: two counts plus a list of user entries built from the
 * "users" array. JSON parsing goes through initSelf from IEntity. Parcel support writes the list
 * with writeList and rebuilds it into a new ArrayList, so one Parcel round trip changes a null
 * list into an empty one.
 */
package com.pelnoren.chunk.model.user.dress;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressCollectionListInfo implements Parcelable, IEntity {

    private int decorationNum;
    private int myDecorationNum;
    private List<DressCollectionListUserEntity> listUserEntities;

    /**
     * A null object skips initSelf, leaving both counts at 0 and the list null.
     */
    public DressCollectionListInfo(JSONObject jsonObject) {
        if (null != jsonObject) {
            initSelf(jsonObject);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Reports the object as complete whatever was parsed, even with no counts and no users.
        return true;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        decorationNum = jsonObject.optInt("decorationNum");
        myDecorationNum = jsonObject.optInt("myDecorationNum");
        // The list stays null when "users" is missing or empty, so callers of getListUserEntities
        // must handle null.
        JSONArray users = jsonObject.optJSONArray("users");
        if (null != users) {
            int length = users.length();
            if (length > 0) {
                listUserEntities = new ArrayList<>(length);
                for (int i = 0; i < users.length(); i++) {
                    // An entry that is not a JSON object makes getJSONObject throw; it is logged
                    // and skipped, so the list can be shorter than the array.
                    try {
                        DressCollectionListUserEntity userEntitiy = new DressCollectionListUserEntity(users.getJSONObject(i));
                        listUserEntities.add(userEntitiy);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }
    }

    public int getDecorationNum() {
        return decorationNum;
    }

    public int getMyDecorationNum() {
        return myDecorationNum;
    }

    public List<DressCollectionListUserEntity> getListUserEntities() {
        return listUserEntities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.decorationNum);
        dest.writeInt(this.myDecorationNum);
        dest.writeList(this.listUserEntities);
    }

    private DressCollectionListInfo(Parcel in) {
        this.decorationNum = in.readInt();
        this.myDecorationNum = in.readInt();
        this.listUserEntities = new ArrayList<>();
        // The element class's loader is passed so that readList can rebuild the entries as their
        // own type.
        in.readList(this.listUserEntities, DressCollectionListUserEntity.class.getClassLoader());
    }

    public static final Creator<DressCollectionListInfo> CREATOR = new Creator<DressCollectionListInfo>() {
        @Override
        public DressCollectionListInfo createFromParcel(Parcel source) {
            return new DressCollectionListInfo(source);
        }

        @Override
        public DressCollectionListInfo[] newArray(int size) {
            return new DressCollectionListInfo[size];
        }
    };
}
