/*
 * Models one room tag, which is either a built-in default from getBuildDefaultRoomTagsEntity or a
 * server tag filled from JSON by initSelf, and can be written to and read from a Parcel. The two
 * kinds differ in namesIds and intoNoticeIds: defaults hold a TAG_TYPE constant and JSON tags hold
 * -1. Each tag also carries a page load state and an untyped item list. loadingState and nullState
 * drop the list, while the other state setters keep it, and the list is never parcelled.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomTagsEntity implements IEntity, Parcelable  {

    /**
     * Values stored in namesIds and intoNoticeIds of the built-in tags. hasHotTagsEntity,
     * isDuetTagsEntity and isFamilyTagsEntity compare namesIds against them.
     */
    public static final int TAG_TYPE_HOT = 2;
    public static final int TAG_TYPE_DUET = 3;
    public static final int TAG_TYPE_FAMILY = 4;

    private boolean select;

    private int tagId;
    private String type;
    private MultiLanguageString names;
    private int namesIds;
    private MultiLanguageString intoNotice;
    private int intoNoticeIds;

    /**
     * Starts as an empty list, but loadingState and nullState set it to null, so getInfo can
     * return null.
     */
    private ArrayList<Object> mInfo = new ArrayList<>();

    private int state = STATE_COMPLETE;
    private static final int STATE_COMPLETE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_NULL = 3;

    /**
     * Reads fields in exactly the order writeToParcel writes them. mInfo is not in the parcel, so
     * a restored tag holds the empty list from its initializer.
     */
    protected RoomTagsEntity(Parcel in) {
        select = in.readByte() != 0;
        tagId = in.readInt();
        state = in.readInt();
        type = in.readString();
        names = in.readParcelable(MultiLanguageString.class.getClassLoader());
        namesIds = in.readInt();
        intoNotice = in.readParcelable(MultiLanguageString.class.getClassLoader());
        intoNoticeIds = in.readInt();
    }

    public static final Creator<RoomTagsEntity> CREATOR = new Creator<RoomTagsEntity>() {
        @Override
        public RoomTagsEntity createFromParcel(Parcel in) {
            return new RoomTagsEntity(in);
        }

        @Override
        public RoomTagsEntity[] newArray(int size) {
            return new RoomTagsEntity[size];
        }
    };

    /**
     * Builds the local tags in a fixed order: hot always, duet only if addDuet, family only if
     * hasFamily. Their tagIds are -2, -3 and -4, and only hot starts selected. Example: addDuet
     * false and hasFamily true gives [hot -2, family -4].
     */
    public static ArrayList<RoomTagsEntity> getBuildDefaultRoomTagsEntity(boolean addDuet,boolean hasFamily) {
        ArrayList<RoomTagsEntity> list = new ArrayList<RoomTagsEntity>();
        RoomTagsEntity entityHot = new RoomTagsEntity();
        {
            entityHot.tagId = -2;
            entityHot.type = "";
            entityHot.state = STATE_COMPLETE;
            entityHot.select = true;
            entityHot.namesIds = TAG_TYPE_HOT;
            entityHot.intoNoticeIds = TAG_TYPE_HOT;
            list.add(entityHot);
        }
        if (addDuet){
            RoomTagsEntity duet = new RoomTagsEntity();
            {
                duet.tagId = -3;
                duet.type = "";
                duet.state = STATE_COMPLETE;
                duet.select = false;
                duet.namesIds = TAG_TYPE_DUET;
                duet.intoNoticeIds = TAG_TYPE_DUET;
                list.add(duet);
            }
        }

        if (hasFamily){
            RoomTagsEntity familyEntity=new RoomTagsEntity();
            {
                familyEntity.tagId=-4;
                familyEntity.type="";
                familyEntity.state = STATE_COMPLETE;
                familyEntity.select=false;
                familyEntity.namesIds=TAG_TYPE_FAMILY;
                familyEntity.intoNoticeIds = TAG_TYPE_FAMILY;
                list.add(familyEntity);
            }
        }

        return list;
    }

    public RoomTagsEntity() {

    }


    public boolean hasHotTagsEntity() {
        return namesIds == TAG_TYPE_HOT;
    }

    public boolean  isDuetTagsEntity(){
        return namesIds==TAG_TYPE_DUET;
    }

    public boolean isFamilyTagsEntity(){
        return TAG_TYPE_FAMILY==namesIds;
    }

    /**
     * Fills a server tag, and a null object leaves every field unchanged. Missing keys give 0 for
     * tagId and an empty string for type, through optInt and optString.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            tagId = jsonObject.optInt("tagId");
            type = jsonObject.optString("type");
            names = new MultiLanguageString(jsonObject.optJSONObject("names"));
            intoNotice = new MultiLanguageString(jsonObject.optJSONObject("intoNotice"));

            // -1 matches no TAG_TYPE constant, so the hot, duet and family checks all return false
            // for a JSON tag.
            namesIds = -1;
            intoNoticeIds = -1;

            state = STATE_COMPLETE;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here and the read order in the Parcel constructor must stay identical;
     * otherwise every later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(tagId);
        dest.writeInt(state);
        dest.writeString(type);
        dest.writeParcelable(names, flags);
        dest.writeInt(namesIds);
        dest.writeParcelable(intoNotice, flags);
        dest.writeInt(intoNoticeIds);
    }

    public int getTagId() {
        return tagId;
    }

    public String getType() {
        return type;
    }

    public MultiLanguageString getNames() {
        return names;
    }

    public int getNamesIds() {
        return namesIds;
    }

    public MultiLanguageString getIntoNotice() {
        return intoNotice;
    }

    public int getIntoNoticeIds() {
        return intoNoticeIds;
    }


    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public ArrayList<Object> getInfo() {
        return mInfo;
    }

    public void setInfo(ArrayList<Object> info) {
        this.mInfo = info;
    }

    /**
     * Only resets the state and leaves the list as it is, so the loaded items must be supplied
     * with setInfo.
     */
    public void completeState() {
        this.state = STATE_COMPLETE;
    }

    public void loadingState() {
        this.mInfo = null;
        this.state = STATE_LOADING;
    }

    /**
     * Unlike loadingState and nullState, keeps whatever list mInfo holds.
     */
    public void errorState() {
        this.state = STATE_ERROR;
    }

    public void nullState() {
        this.mInfo = null;
        this.state = STATE_NULL;
    }

    public boolean hasErrorState() {
        return state == STATE_ERROR;
    }

    public boolean hasLoadingState() {
        return state == STATE_LOADING;
    }

    public boolean hasNullState() {
        return state == STATE_NULL;
    }

    /**
     * True only when type is exactly ordinary. Default tags have an empty type and return false,
     * and a null type cannot throw because the literal is the receiver.
     */
    public boolean hasOrdinary() {
        return "ordinary".equals(type);
    }
}
