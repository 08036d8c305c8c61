/*
 * Parses a mic queue snapshot: a reported length, the queued users, and three timestamps for when
 * the queue, the singer and the duet last changed. initSelf guarantees a non-null list, so
 * instances built from JSON always pass assertSelfNonNull. The Parcel constructor and
 * writeToParcel share one field order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicQueueResponseEntity implements IEntity, Parcelable {
    /**
     * Taken from JSON as given and not recomputed from micQueue, so it can differ from the list
     * size.
     */
    private int micQueueLen;
    private ArrayList<MicQueueUserEntity> micQueue;
    private long micQueueUpdateTime;
    private long latestSingerChangeTime;
    private long latestDuetChangeTime;

    public MicQueueResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject!=null) {
            // Missing numeric keys default to 0.
            micQueueLen = jsonObject.optInt("micQueueLen", 0);
            micQueueUpdateTime = jsonObject.optLong("micQueueUpdateTime", 0);
            latestSingerChangeTime = jsonObject.optLong("latestSingerChangeTime", 0);
            latestDuetChangeTime = jsonObject.optLong("latestDuetChangeTime", 0);
            micQueue = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("micQueue");
            if(jsonArray!=null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject userObject = jsonArray.optJSONObject(i);
                    // Non-object entries are skipped, and a missing "micQueue" array leaves the
                    // list empty.
                    if(userObject!=null) {
                        micQueue.add(new MicQueueUserEntity(userObject));
                    }
                }
            }
        } else {
            // Null input gives an empty queue with all numbers at 0.
            this.micQueue = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return micQueue!=null;
    }

    /**
     * Returns the list held by this object itself, so changes made by the caller alter this
     * entity's queue.
     */
    public ArrayList<MicQueueUserEntity> getMicQueue() {
        return micQueue;
    }

    public int getMicQueueLen() {
        return micQueueLen;
    }

    public long getMicQueueUpdateTime() {
        return micQueueUpdateTime;
    }

    public long getLatestSingerChangeTime() {
        return latestSingerChangeTime;
    }

    public long getLatestDuetChangeTime() {
        return latestDuetChangeTime;
    }

    protected MicQueueResponseEntity(Parcel in) {
        // Reads the length, the list, then the three times, exactly as writeToParcel writes them;
        // changing one side requires changing the other.
        micQueueLen = in.readInt();
        micQueue = in.createTypedArrayList(MicQueueUserEntity.CREATOR);
        micQueueUpdateTime = in.readLong();
        latestSingerChangeTime = in.readLong();
        latestDuetChangeTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(micQueueLen);
        dest.writeTypedList(micQueue);
        dest.writeLong(micQueueUpdateTime);
        dest.writeLong(latestSingerChangeTime);
        dest.writeLong(latestDuetChangeTime);
    }

    public static final Creator<MicQueueResponseEntity> CREATOR = new Creator<MicQueueResponseEntity>() {
        @Override
        public MicQueueResponseEntity createFromParcel(Parcel in) {
            return new MicQueueResponseEntity(in);
        }

        @Override
        public MicQueueResponseEntity[] newArray(int size) {
            return new MicQueueResponseEntity[size];
        }
    };
}
