/*
 * Holds one per-user switch that is read from a JSON object, carried between components as a
 * Parcelable and written back to JSON under the same "disturb" key. The flag is kept as an int, so
 * JSON, parcel and toJson all move the raw number unchanged, while isOpenNotDisturb and
 * setOpenNotDisturb convert it to and from a boolean.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserSetting implements IEntity,Parcelable{
    private int disturb;

    public CurrentUserSetting(JSONObject object) {
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        // A null object resets the flag to 0, so re-initialising an existing instance with null
        // clears its earlier value.
        if (object != null){
            disturb = object.optInt("disturb",0);
        }else {
            disturb = 0;
        }
    }

    public boolean isOpenNotDisturb(){
        // Only the exact value 1 counts as on, so a server value such as 2 reads as off.
        return disturb == 1;
    }

    public void setOpenNotDisturb(boolean open){
        disturb = open?1:0;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.disturb);
    }

    /**
     * Reads the single int that writeToParcel wrote, so an existing instance can be refilled in
     * place instead of being built through CREATOR.
     */
    public void readFromParcel(Parcel source) {
        this.disturb = source.readInt();
    }

    protected CurrentUserSetting(Parcel in) {
        this.disturb = in.readInt();
    }

    public static final Creator<CurrentUserSetting> CREATOR = new Creator<CurrentUserSetting>() {
        @Override
        public CurrentUserSetting createFromParcel(Parcel source) {
            return new CurrentUserSetting(source);
        }

        @Override
        public CurrentUserSetting[] newArray(int size) {
            return new CurrentUserSetting[size];
        }
    };

    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("disturb",disturb);
        }catch (JSONException e){
        }
        return object;
    }
}
