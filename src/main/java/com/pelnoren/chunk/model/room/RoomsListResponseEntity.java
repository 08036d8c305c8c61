/*
 * Parses a server response holding a list of rooms into SketchyRoomEntity objects and carries them
 * as a Parcelable. Each constructor funnels into initSelf, which always leaves a non-null list,
 * empty when the input is null or lacks "list". The Parcel path writes and reads the list as a
 * typed list using SketchyRoomEntity.CREATOR.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：房间列表响应类
 */
public class RoomsListResponseEntity implements IEntity, Parcelable {


    /**
     * list : [{"roomId":"883100","name":"PK房"}]
     */
    private List<SketchyRoomEntity> list;



    /**
     * Builds an empty list through the null branch of initSelf.
     */
    public RoomsListResponseEntity() {
        initSelf(null);
    }

    public RoomsListResponseEntity(JSONObject json){
        initSelf(json);
    }

    /**
     * Throws JSONException when the string is not a JSON object, before any list is created.
     */
    public RoomsListResponseEntity(String jsonString) throws JSONException {
        initSelf(new JSONObject(jsonString));
    }

    @Override
    public void initSelf(JSONObject json) {
        // Both branches create a fresh list, so calling initSelf again replaces earlier entries
        // instead of appending to them.
        if(null != json){
            list = new ArrayList<>();
            JSONArray array = json.optJSONArray("list");
            if(null != array){
                for(int i = 0 ; i < array.length() ; ++ i){
                    JSONObject object = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped. For example, [{"roomId":"1"},
                    // 7, {"roomId":"2"}] yields two rooms.
                    if(null != object){
                        list.add(new SketchyRoomEntity(object));
                    }
                }
            }
        }else {
            list = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // After any JSON constructor this holds true, since initSelf always assigns a list.
        return list != null;
    }

    public List<SketchyRoomEntity> getList() {
        return list;
    }

    protected RoomsListResponseEntity(Parcel in) {
        list = in.createTypedArrayList(SketchyRoomEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoomsListResponseEntity> CREATOR = new Creator<RoomsListResponseEntity>() {
        @Override
        public RoomsListResponseEntity createFromParcel(Parcel in) {
            return new RoomsListResponseEntity(in);
        }

        @Override
        public RoomsListResponseEntity[] newArray(int size) {
            return new RoomsListResponseEntity[size];
        }
    };
}
