/*
 * Parses one page of followed users from JSON into a total count and a filtered list, and carries
 * both through a parcel. Each array element becomes a FollowUserEntity. It is dropped if it fails
 * its own check, and otherwise kept only if the optional callback accepts it. The list is never
 * null after JSON parsing, so assertSelfNonNull holds for any instance built that way.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListResponseEntity implements IEntity, Parcelable {

    private int count;
    private List<FollowUserEntity> list;

    /**
     * The callback is used only while this constructor runs and is not stored.
     */
    public FollowListResponseEntity(JSONObject json, DataParseCallback dataParseCallback) {
        initSelf(json, dataParseCallback);
    }

    /**
     * Order matches writeToParcel: count first, then the typed list.
     */
    protected FollowListResponseEntity(Parcel in) {
        count = in.readInt();
        list = in.createTypedArrayList(FollowUserEntity.CREATOR);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The interface entry point runs with no callback, so every valid user is kept.
        initSelf(jsonObject, null);
    }

    private void initSelf(JSONObject jsonObject, DataParseCallback dataParseCallback) {
        if (jsonObject != null) {
            // count is taken from the response as given and can differ from the list size after
            // filtering. For example, count 10 with 2 rejected elements leaves 8 entries.
            count = jsonObject.optInt("count");
            list = new ArrayList<>();
            // A missing "list" key gives an empty list, and elements that are not objects are
            // skipped.
            JSONArray userArray = jsonObject.optJSONArray("list");
            if (userArray != null)
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userJson = userArray.optJSONObject(i);
                    if (userJson != null) {
                        FollowUserEntity entity = new FollowUserEntity(userJson);
                        if (entity.assertSelfNonNull()) {
                            // The callback sees each valid entity in array order and decides by
                            // its return value; false drops the entity.
                            if (dataParseCallback == null || dataParseCallback.onParseFollowUser(entity))
                                list.add(entity);
                        }
                    }
                }
        } else {
            this.list = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return list != null;
    }

    public int getCount() {
        return count;
    }

    public List<FollowUserEntity> getList() {
        return list;
    }

    public static final Creator<FollowListResponseEntity> CREATOR = new Creator<FollowListResponseEntity>() {
        @Override
        public FollowListResponseEntity createFromParcel(Parcel in) {
            return new FollowListResponseEntity(in);
        }

        @Override
        public FollowListResponseEntity[] newArray(int size) {
            return new FollowListResponseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeTypedList(list);
    }

    /**
     * Lets callers inspect or filter users during parsing; returning true keeps the user.
     */
    public interface DataParseCallback {
        boolean onParseFollowUser(FollowUserEntity entity);
    }
}
