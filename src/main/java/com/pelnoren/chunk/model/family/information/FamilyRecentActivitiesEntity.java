/*
 * Describes a family's recent activity as a count plus one nested activity record, each filled
 * from JSON or restored from a Parcel. The outer initSelf reads "recentActivityNum" and the
 * "recentActivity" sub-object from the object it is given. It passes that sub-object to the nested
 * FamilyRecentActivityEntity, which reads the room, title, time and anchor-name fields. Each class
 * writes and reads its Parcel fields in one fixed order that both sides must keep.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyRecentActivitiesEntity implements IEntity, Parcelable {

    private int recentActivityNum;
    private FamilyRecentActivityEntity recentActivity;


    public FamilyRecentActivitiesEntity() {
    }

    public FamilyRecentActivitiesEntity(JSONObject json) {
        this();
        initSelf(json);
    }

    protected FamilyRecentActivitiesEntity(Parcel in) {
        recentActivityNum = in.readInt();
        recentActivity = in.readParcelable(FamilyRecentActivityEntity.class.getClassLoader());
    }

    public static final Creator<FamilyRecentActivitiesEntity> CREATOR = new Creator<FamilyRecentActivitiesEntity>() {
        @Override
        public FamilyRecentActivitiesEntity createFromParcel(Parcel in) {
            return new FamilyRecentActivitiesEntity(in);
        }

        @Override
        public FamilyRecentActivitiesEntity[] newArray(int size) {
            return new FamilyRecentActivitiesEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recentActivityNum);
        dest.writeParcelable(recentActivity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves both fields as they were; unlike the nested class, nothing is reset.
        if (json != null) {
            recentActivityNum = json.optInt("recentActivityNum", 0);
            // The nested record is always created, even when the key is absent; its initSelf then
            // receives null and sets its fields to null or 0.
            recentActivity = new FamilyRecentActivityEntity(json.optJSONObject("recentActivity"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Passes for any count of 0 or more; the nested record is not checked.
        return recentActivityNum >= 0;
    }

    public int getRecentActivityNum() {
        return recentActivityNum;
    }

    public FamilyRecentActivityEntity getRecentActivity() {
        return recentActivity;
    }


    /**
     * One activity: room id and type, a title, start and end times held as int, and anchor names
     * as a string array.
     */
    public static class FamilyRecentActivityEntity implements IEntity, Parcelable {

        private String roomId;
        private String roomType;
        private String title;
        private int startTime;
        private int endTime;
        private String[] anchors;


        public FamilyRecentActivityEntity() {
        }

        public FamilyRecentActivityEntity(JSONObject json) {
            this();
            initSelf(json);
        }

        protected FamilyRecentActivityEntity(Parcel in) {
            roomId = in.readString();
            roomType = in.readString();
            title = in.readString();
            startTime = in.readInt();
            endTime = in.readInt();
            // createStringArray gives back null for a null array written by writeStringArray,
            // which keeps a null anchors field null.
            anchors = in.createStringArray();
        }

        public static final Creator<FamilyRecentActivityEntity> CREATOR = new Creator<FamilyRecentActivityEntity>() {
            @Override
            public FamilyRecentActivityEntity createFromParcel(Parcel in) {
                return new FamilyRecentActivityEntity(in);
            }

            @Override
            public FamilyRecentActivityEntity[] newArray(int size) {
                return new FamilyRecentActivityEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roomId);
            dest.writeString(roomType);
            dest.writeString(title);
            dest.writeInt(startTime);
            dest.writeInt(endTime);
            dest.writeStringArray(anchors);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void initSelf(JSONObject json) {
            if (json != null) {
                roomId = json.optString("roomId", "");
                roomType = json.optString("roomType", "");
                title = json.optString("title", "");
                startTime = json.optInt("startTime", 0);
                endTime = json.optInt("endTime", 0);
                JSONArray array = json.optJSONArray("anchors");
                if (array != null) {
                    int length = array.length();
                    // An empty array and a missing one both leave anchors null, so the Parcel
                    // carries a null array rather than an empty one.
                    if (length > 0) {
                        anchors = new String[length];
                        for (int i = 0; i < length; i++) {
                            // optString turns a non-string entry into text rather than skipping
                            // it; for example, the number 5 becomes "5".
                            anchors[i] = array.optString(i, "");
                        }
                    } else {
                        anchors = null;
                    }
                } else {
                    anchors = null;
                }

            } else {
                // A null json sets the strings to null, while a missing key in a present object
                // gives "".
                roomId = null;
                roomType = null;
                title = null;
                startTime = 0;
                endTime = 0;
                anchors = null;
            }
        }

        @Override
        public boolean assertSelfNonNull() {
            // Needs both room fields non-empty and both times above 0; title and anchors are not
            // checked. For example, roomId "12" with roomType "" fails.
            return !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomType)
                    && startTime > 0 && endTime > 0;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getRoomType() {
            return roomType;
        }

        public String getTitle() {
            return title;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        /**
         * Returns the array itself, so a caller who changes its elements changes this entity.
         */
        public String[] getAnchors() {
            return anchors;
        }
    }

}
