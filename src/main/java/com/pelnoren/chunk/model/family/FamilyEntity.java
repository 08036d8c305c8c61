/*
 * Holds a family's identity, display data, nameplate, chat group ids and a mute flag. Server JSON
 * fills every field except mute through initSelf; mute comes from local JSON through
 * setMuteFromLocalJson or from setMute. toJsonObject writes the server fields, and
 * toLocalJsonString adds mute on top. update merges a newer copy of the same family into this
 * instance field by field and reports whether anything changed, while equals and hashCode compare
 * every field including mute. Subclasses extend initSelf, update and the parcel layout.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class FamilyEntity implements Parcelable,IEntity {
    /**
     * Sentinel for a missing family id and, after parsing, for a missing nameplate id.
     */
    public static final int NO_ID = -1;
    private int familyId = NO_ID;
    private int familyCode;
    private String cover;
    private String name;
    private int level;
    private int nameplateID;
    private String nameplateText;
    private String groupId;
    private String imGroupId;
    /**
     * mute starts at -1 and initSelf never assigns it, so an entity built only from server JSON
     * reports isMuteUnusable until a mute value is set.
     */
    private int mute = -1;// 1免打扰,0不免打扰, -1 不可用

    /**
     * Reads in the write order of writeToParcel, which differs from the field declaration order:
     * familyId, familyCode, level, cover, name, then the nameplate, the group ids and mute.
     */
    protected FamilyEntity(Parcel in) {
        this.familyId = in.readInt();
        this.familyCode = in.readInt();
        this.level = in.readInt();
        this.cover = in.readString();
        this.name = in.readString();
        this.nameplateID = in.readInt();
        this.nameplateText = in.readString();
        this.groupId = in.readString();
        this.imGroupId = in.readString();
        this.mute = in.readInt();
    }

    public static final Parcelable.Creator<FamilyEntity> CREATOR = new Parcelable.Creator<FamilyEntity>() {
        @Override
        public FamilyEntity createFromParcel(Parcel source) {
            return new FamilyEntity(source);
        }

        @Override
        public FamilyEntity[] newArray(int size) {
            return new FamilyEntity[size];
        }
    };

    public FamilyEntity(JSONObject json) {
        this.initSelf(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.familyId);
        dest.writeInt(this.familyCode);
        dest.writeInt(this.level);
        dest.writeString(this.cover);
        dest.writeString(this.name);
        dest.writeInt(this.nameplateID);
        dest.writeString(this.nameplateText);
        dest.writeString(this.groupId);
        dest.writeString(this.imGroupId);
        dest.writeInt(this.mute);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null){
            // familyId falls back to NO_ID when absent, so assertSelfNonNull can tell a missing id
            // from a real 0.
            familyId = json.optInt("familyId",NO_ID);
            familyCode = json.optInt("familyCode");
            cover = json.optString("cover");
            name = json.optString("name");
            level = json.optInt("level");
            // Without a nameplate object the id becomes NO_ID and the text null; with one, missing
            // inner keys give 0 and "".
            JSONObject jsonPlate = json.optJSONObject("nameplate");
            if(jsonPlate != null) {
                nameplateID = jsonPlate.optInt("id");
                nameplateText = jsonPlate.optString("text");
            }else {
                nameplateID = NO_ID;
                nameplateText = null;
            }
            groupId = json.optString("groupId");
            imGroupId = json.optString("imGroupId");
        }else {
            familyId = NO_ID;
            familyCode = 0;
            level = 0;
            cover = null;
            name = null;
            nameplateID = NO_ID;
            nameplateText = null;
            groupId = null;
            imGroupId = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An entity is usable only with a family id and a nonempty imGroupId; groupId is not
        // checked here.
        if(familyId == NO_ID || imGroupId == null || imGroupId.length() <= 0){
            return false;
        }
        return true;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null cover, name,
     * nameplateText, groupId or imGroupId is left out, and initSelf would read it back as "". A
     * missing nameplate is written as {"id":-1}, which parses back to id -1 and text "". Any
     * exception ends the try early, and the partial object is returned.
     */
    public JSONObject toJsonObject(){
        JSONObject json = new JSONObject();
        try {
            json.put("familyId", familyId);
            json.put("familyCode", familyCode);
            json.put("cover", cover);
            json.put("name", name);
            json.put("level", level);
            JSONObject jsonPlate = new JSONObject();
            jsonPlate.put("id", nameplateID);
            jsonPlate.put("text", nameplateText);
            json.put("nameplate", jsonPlate);
            json.put("groupId",groupId);
            json.put("imGroupId",imGroupId);
        } catch (Exception e) { }
        return json;
    }

    /**
     * This local form stores mute next to the server fields, and setMuteFromLocalJson reads the
     * same "mute" key.
     */
    public String toLocalJsonString(){
        JSONObject json = toJsonObject();
        try {
            json.put("mute",mute);
        }catch (Exception e){}
        return json.toString();
    }

    public boolean update(FamilyEntity entity){
        boolean result = false;
        // Only copies of the same family are merged: groupId and familyId must match, so those two
        // are never copied. A null or different entity returns false with no change.
        if(entity == null || !TextUtils.equals(groupId,entity.groupId) || familyId != entity.familyId){
            return result;
        }
        if(familyCode != entity.familyCode){
            familyCode = entity.familyCode;
            result = true;
        }
        if(level != entity.level){
            level = entity.level;
            result = true;
        }
        if(!TextUtils.equals(cover,entity.cover)){
            cover = entity.cover;
            result = true;
        }
        if(!TextUtils.equals(name,entity.name)){
            name = entity.name;
            result = true;
        }
        if(nameplateID != entity.nameplateID){
            nameplateID = entity.nameplateID;
            result = true;
        }
        if(!TextUtils.equals(nameplateText,entity.nameplateText)){
            nameplateText = entity.nameplateText;
            result = true;
        }
        if(!TextUtils.equals(imGroupId,entity.imGroupId)){
            imGroupId = entity.imGroupId;
            result = true;
        }
        // An incoming -1 means the other copy has no mute value, so the local one is kept. For
        // example, local 1 with incoming -1 stays 1, while incoming 0 sets 0 and returns true.
        if(entity.mute != -1 && entity.mute != mute){
            mute = entity.mute;
            result = true;
        }
        return result;
    }


    public int getFamilyId() {
        return familyId;
    }

    public int getFamilyCode() {
        return familyCode;
    }

    public int getLevel() {
        return level;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameplateText(String nameplateText) {
        this.nameplateText = nameplateText;
    }

    public int getNameplateID() {
        return nameplateID;
    }

    public String getNameplateText() {
        return nameplateText;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMuted(){
        return mute == 1;
    }

    public boolean isMuteUnusable(){
        return mute == -1;
    }

    public void setMuteFromLocalJson(JSONObject json){
        // A null object or a missing key gives -1, which makes mute unusable again.
        mute = json != null ? json.optInt("mute",-1) : -1;
    }

    /**
     * Overwrites the chat group fields, name and cover without touching familyId or mute. A
     * different groupId passed here makes later update calls reject copies that carry the old one.
     */
    public void setAttrsFromChatGroup(String groupId, String imGroupId, String name, String cover){
        this.groupId = groupId;
        this.imGroupId = imGroupId;
        this.name = name;
        this.cover = cover;
    }

    public void setMute(boolean mute) {
        this.mute = mute ? 1 : 0;
    }
    /**
     * This raw setter accepts any int; only 1 counts as muted and only -1 as unusable.
     */
    public void setMute(int mute){  this.mute = mute;   }
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FamilyEntity that = (FamilyEntity) o;

        if (familyId != that.familyId)
            return false;
        if (familyCode != that.familyCode)
            return false;
        if (level != that.level)
            return false;
        if (nameplateID != that.nameplateID)
            return false;
        if(mute != that.mute)
            return false;
        if(!TextUtils.equals(cover, that.cover))
            return false;
        if (!TextUtils.equals(name, that.name))
            return false;
        if (!TextUtils.equals(nameplateText, that.nameplateText))
            return false;
        if (!TextUtils.equals(groupId, that.groupId) )
            return false;
        return TextUtils.equals(imGroupId,that.imGroupId);

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier of 31, and null strings
        // contribute 0, so equal objects get equal hashes.
        int result = familyId;
        result = 31 * result + familyCode;
        result = 31 * result + level;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + nameplateID;
        result = 31 * result + (nameplateText != null ? nameplateText.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (imGroupId != null ? imGroupId.hashCode() : 0);
        result = 31 * result + mute;
        return result;
    }


}
