/*
 * Holds a count of anchors and a list of user entries, filled either from a JSON object or from a
 * Parcel. initSelf reads "anchorNum" and the "anchors" array and wraps each element in a
 * BaseUserEntity. The Parcel constructor must read the fields in the same order that writeToParcel
 * writes them: the int first, then the typed list. An empty or missing array leaves the list null
 * rather than empty, so callers of getAnchors must check for null.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyAnchorEntity implements IEntity, Parcelable {

    private int anchorNum;
    private List<BaseUserEntity> anchors;


    public FamilyAnchorEntity() {
    }

    public FamilyAnchorEntity(JSONObject json) {
        initSelf(json);
    }

    /**
     * Reads fields in the order writeToParcel writes them; swapping either side breaks restoring
     * the object.
     */
    protected FamilyAnchorEntity(Parcel in) {
        anchorNum = in.readInt();
        anchors = in.createTypedArrayList(BaseUserEntity.CREATOR);
    }

    public static final Creator<FamilyAnchorEntity> CREATOR = new Creator<FamilyAnchorEntity>() {
        @Override
        public FamilyAnchorEntity createFromParcel(Parcel in) {
            return new FamilyAnchorEntity(in);
        }

        @Override
        public FamilyAnchorEntity[] newArray(int size) {
            return new FamilyAnchorEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anchorNum);
        dest.writeTypedList(anchors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object resets both fields, so calling initSelf again with null clears earlier
        // data.
        if (json != null) {
            anchorNum = json.optInt("anchorNum", 0);
            if (json.has("anchors"))

            {
                JSONArray array = json.optJSONArray("anchors");
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    anchors = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        // optJSONObject gives null for an element that is not an object, and that
                        // null is passed on to BaseUserEntity as it is.
                        anchors.add(new BaseUserEntity(array.optJSONObject(i)));
                    }
                } else {
                    anchors = null;
                }
            } else {
                anchors = null;
            }
        } else

        {
            anchorNum = 0;
            anchors = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Always reports valid, whatever the count or list hold.
        return true;
    }

    public int getAnchorNum() {
        return anchorNum;
    }

    public List<BaseUserEntity> getAnchors() {
        return anchors;
    }
}
