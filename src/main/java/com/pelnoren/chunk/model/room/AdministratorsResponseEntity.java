/*
 * Parses a room-administrators response: the acting user, the administrator list, a sort tag
 * looked up from a string, and whether adding is allowed. JSON parsing fills all four fields, but
 * only the user and the list travel through the Parcelable form.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe :设置管理员
 */
public class AdministratorsResponseEntity implements IEntity, Parcelable {
    private BaseUserEntity user;
    private ArrayList<BaseUserEntity> administrators;
    private SortTag sortTag;
    private int isAdd;

    public AdministratorsResponseEntity() {
        initSelf(null);
    }

    public AdministratorsResponseEntity(JSONObject obj) {
        initSelf(obj);
    }

    public AdministratorsResponseEntity(String json) throws JSONException {
        initSelf(new JSONObject(json));
    }

    /**
     * Reads user, then administrators, matching the order writeToParcel writes them.
     */
    protected AdministratorsResponseEntity(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        administrators = in.createTypedArrayList(BaseUserEntity.CREATOR);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            // A BaseUserEntity is built even when "user" is absent; it then receives null.
            user = new BaseUserEntity(obj.optJSONObject("user"));
            // The list is recreated on every parse and is never left null, which is what
            // assertSelfNonNull checks. Entries that are not JSON objects are skipped.
            administrators = new ArrayList<>();
            JSONArray array = obj.optJSONArray("administrators");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jobj = array.optJSONObject(i);
                    if (jobj != null) {
                        administrators.add(new BaseUserEntity(jobj));
                    }
                }
            }
            String scope = obj.optString("sortTag", "");
            // A missing sortTag key passes an empty string to SortTag.look.
            sortTag = SortTag.look(scope);
            isAdd = obj.optInt("isAdd", 0);
        }else {
            administrators = new ArrayList<>();
            isAdd = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return administrators != null;
    }

    public ArrayList<BaseUserEntity> getAdministrators() {
        return administrators;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public SortTag getSortTag() {
        return sortTag;
    }

    /**
     * True only for the value 1; any other number, including a missing key, means adding is not
     * allowed.
     */
    public boolean canAdd() {
        return isAdd == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeTypedList(administrators);
    }

    public static final Creator<AdministratorsResponseEntity> CREATOR = new Creator<AdministratorsResponseEntity>() {
        @Override
        public AdministratorsResponseEntity createFromParcel(Parcel in) {
            return new AdministratorsResponseEntity(in);
        }

        @Override
        public AdministratorsResponseEntity[] newArray(int size) {
            return new AdministratorsResponseEntity[size];
        }
    };
}
