/*
 * Holds a room's singing restrictions: limits on the number of singers and beats, whether singing
 * is allowed, a restriction type, an update time, and the lists of permitted singers and songs.
 * initSelf rebuilds all of it from JSON, creating a LimitSingerEntity for each "singers" element
 * and a LimitSongsEntity for each "beats" element. The Parcel pair carries only the six scalar
 * fields.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomRestrictEntity implements IEntity, Parcelable {

    private int roomId;
    private int maxSingerNum;
    private int maxBeatNum;
    private int singAllowed;
    private int restrictType;
    private long restrictUpdated;
    /**
     * These final lists are owned by this object; the getters hand out the same instances, so a
     * caller's edits change the entity directly.
     */
    private final ArrayList<LimitSingerEntity> singers = new ArrayList<>();
    private final ArrayList<LimitSongsEntity> songs = new ArrayList<>();

    public RoomRestrictEntity() {
    }


    /**
     * Reads the six scalars in writeToParcel's order; both lists start empty here because nothing
     * fills them.
     */
    protected RoomRestrictEntity(Parcel in) {
        roomId = in.readInt();
        maxSingerNum = in.readInt();
        maxBeatNum = in.readInt();
        singAllowed = in.readInt();
        restrictType = in.readInt();
        restrictUpdated = in.readLong();
    }

    public static final Creator<RoomRestrictEntity> CREATOR = new Creator<RoomRestrictEntity>() {
        @Override
        public RoomRestrictEntity createFromParcel(Parcel in) {
            return new RoomRestrictEntity(in);
        }

        @Override
        public RoomRestrictEntity[] newArray(int size) {
            return new RoomRestrictEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            roomId = jsonObject.optInt("roomId");
            maxSingerNum = jsonObject.optInt("maxSingerNum");
            maxBeatNum = jsonObject.optInt("maxBeatNum");
            singAllowed = jsonObject.optInt("singAllowed");
            restrictUpdated = jsonObject.optLong("restrictUpdated");
            restrictType = jsonObject.optInt("restrictType");
            // Clearing before refilling makes repeated initSelf calls replace the lists instead of
            // appending to them, and a missing array leaves the list empty. For example, a second
            // payload with two beats gives exactly two songs, not the old count plus two.
            singers.clear();
            JSONArray singersArray = jsonObject.optJSONArray("singers");
            if (singersArray != null) {

                for (int i = 0; i < singersArray.length(); i++) {
                    LimitSingerEntity singer = new LimitSingerEntity();
                    singer.initSelf(singersArray.optJSONObject(i));
                    singers.add(singer);
                }
            }
            songs.clear();
            // Songs come from the "beats" key, not "songs".
            JSONArray songsArray = jsonObject.optJSONArray("beats");
            if (songsArray != null) {
                for (int i = 0; i < songsArray.length(); i++) {
                    LimitSongsEntity song = new LimitSongsEntity();
                    song.initSelf(songsArray.optJSONObject(i));
                    songs.add(song);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An entity whose JSON lacked roomId, or held 0 for it, counts as invalid.
        return roomId != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeInt(maxSingerNum);
        dest.writeInt(maxBeatNum);
        dest.writeInt(singAllowed);
        dest.writeInt(restrictType);
        dest.writeLong(restrictUpdated);
    }

    public int getRoomId() {
        return roomId;
    }

    public int getMaxSingerNum() {
        return maxSingerNum;
    }

    public int getMaxBeatNum() {
        return maxBeatNum;
    }

    public int getSingAllowed() {
        return singAllowed;
    }

    /**
     * Only 1 means allowed; openSingAllowed sets exactly that value, so isSingAllowed returns true
     * afterwards.
     */
    public boolean isSingAllowed() {
        return singAllowed == 1;
    }

    public void openSingAllowed() {
        singAllowed = 1;
    }

    public int getRestrictType() {
        return restrictType;
    }

    public long getRestrictUpdated() {
        return restrictUpdated;
    }

    public ArrayList<LimitSingerEntity> getSingers() {
        return singers;
    }

    public ArrayList<LimitSongsEntity> getSongs() {
        return songs;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
