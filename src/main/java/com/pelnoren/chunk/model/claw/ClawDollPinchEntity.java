/*
 * Holds one pinch option, with its id, name, flags, notice text and three nested lists (details,
 * prizes and instructions), filled from JSON by initSelf. The object can travel between Android
 * components as a Parcelable. The Parcel constructor and readFromParcel read fields back in
 * exactly the order writeToParcel writes them, so these three methods must change together.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClawDollPinchEntity implements IEntity, Parcelable {
    private int pinchId;//抓取id
    private String name;//道具名称
    /**
     * Raw server value; isPresentable() treats only 1 as true, so 0, 2 or a missing key all read
     * as false.
     */
    private int isPresentable;
    private int type;//抓取方式
    private ArrayList<ClawDollRoomDetailEntity> detail;//详情表
    private ArrayList<ClawDollPrizesEntity> prizes;//礼物池
    private String cleanNotice;//提示文案
    private ArrayList<ClawDollRoomInstructionEntity> instruction;//房间说明

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field at its default, so pinchId is 0 and all three lists
        // stay null.
        if (jsonObject == null) {
            return;
        }
        // The JSON key "id" fills pinchId; a missing key gives 0.
        pinchId = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        isPresentable = jsonObject.optInt("isPresentable");
        type = jsonObject.optInt("type");
        JSONArray detailArray = jsonObject.optJSONArray("details");
        // After any non-null parse, all three lists are non-null, and a missing array becomes an
        // empty list.
        if (detailArray != null) {
            int size = detailArray.length();
            detail = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                detail.add(new ClawDollRoomDetailEntity(detailArray.optJSONObject(i)));
            }
        } else {
            detail = new ArrayList<>(0);
        }
        JSONArray prizesArray = jsonObject.optJSONArray("prizes");
        if (prizesArray != null) {
            int size = prizesArray.length();
            prizes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                prizes.add(new ClawDollPrizesEntity(prizesArray.optJSONObject(i)));
            }
        } else {
            prizes = new ArrayList<>(0);
        }
        cleanNotice = jsonObject.optString("cleanNotice");
        JSONArray instructionArray = jsonObject.optJSONArray("instruction");
        // The extra length check only changes how an empty array is handled: it becomes an empty
        // list of capacity 0, the same result as a missing array.
        if (instructionArray != null && instructionArray.length() > 0) {
            int size = instructionArray.length();
            instruction = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                instruction.add(new ClawDollRoomInstructionEntity(instructionArray.optJSONObject(i)));
            }
        } else {
            instruction = new ArrayList<>(0);
        }

    }

    public ClawDollPinchEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Must read in the order writeToParcel writes: id, name, isPresentable, type, details, prizes,
     * cleanNotice, instructions.
     */
    protected ClawDollPinchEntity(Parcel in) {
        pinchId = in.readInt();
        name = in.readString();
        isPresentable = in.readInt();
        type = in.readInt();
        detail = in.createTypedArrayList(ClawDollRoomDetailEntity.CREATOR);
        prizes = in.createTypedArrayList(ClawDollPrizesEntity.CREATOR);
        cleanNotice = in.readString();
        instruction = in.createTypedArrayList(ClawDollRoomInstructionEntity.CREATOR);
    }

    public static final Creator<ClawDollPinchEntity> CREATOR = new Creator<ClawDollPinchEntity>() {
        @Override
        public ClawDollPinchEntity createFromParcel(Parcel in) {
            return new ClawDollPinchEntity(in);
        }

        @Override
        public ClawDollPinchEntity[] newArray(int size) {
            return new ClawDollPinchEntity[size];
        }
    };

    public int getPinchId() {
        return pinchId;
    }

    public String getName() {
        return name;
    }

    public int getIsPresentable() {
        return isPresentable;
    }

    public boolean isPresentable() {
        return isPresentable == 1;
    }

    public int getType() {
        return type;
    }

    /**
     * Valid only when the id is positive, so an object built from null or missing "id" JSON fails
     * this check.
     */
    @Override
    public boolean assertSelfNonNull() {
        return pinchId > 0;
    }

    public ArrayList<ClawDollRoomDetailEntity> getDetail() {
        return detail;
    }

    public ArrayList<ClawDollPrizesEntity> getPrizes() {
        return prizes;
    }

    public String getCleanNotice() {
        return cleanNotice;
    }

    public ArrayList<ClawDollRoomInstructionEntity> getInstruction() {
        return instruction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pinchId);
        dest.writeString(name);
        dest.writeInt(isPresentable);
        dest.writeInt(type);
        dest.writeTypedList(detail);
        dest.writeTypedList(prizes);
        dest.writeString(cleanNotice);
        dest.writeTypedList(instruction);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor, overwriting all
     * eight fields.
     */
    public void readFromParcel(Parcel dest) {
        pinchId = dest.readInt();
        name = dest.readString();
        isPresentable = dest.readInt();
        type = dest.readInt();
        detail = dest.createTypedArrayList(ClawDollRoomDetailEntity.CREATOR);
        prizes = dest.createTypedArrayList(ClawDollPrizesEntity.CREATOR);
        cleanNotice = dest.readString();
        instruction = dest.createTypedArrayList(ClawDollRoomInstructionEntity.CREATOR);
    }
}
