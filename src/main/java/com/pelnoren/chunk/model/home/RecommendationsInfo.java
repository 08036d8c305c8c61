/*
 * Holds one recommended room read from a JSON object: its code, name, id, password flag, member
 * count, owner and type, all fixed once the object is built. The JSON constructor fills these from
 * keys of the same names. The Parcel constructor and writeToParcel let Android pass the object
 * between components, so both must handle the fields in the same order. hasPassword turns the
 * stored int into a flag, and getTypeEnum maps the type string through RoomConfig.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class RecommendationsInfo implements Parcelable {

	/**
	 * 包房code
	 */
	private final String roomCode;
	/**
	 * 包房名称
	 */
	private final String name;
	/**
	 * 包房id
	 */
	private final int roomId;
	private final int hasPassword;//是否设置密码
	private final int memberNum;
	private final BaseUserEntity owner;
	private final String type;

	/**
	 * Values go into locals first so that each final field is assigned exactly once on both paths.
	 * The opt calls mean a missing int key gives 0 instead of throwing. A null object leaves the
	 * strings and the owner null and the ints at 0.
	 */
	public RecommendationsInfo(JSONObject jsonObject) {
		String code = null, name = null;
		int id = 0, password = 0, num = 0;
		String type = null;
		BaseUserEntity owner = null;
		if (null != jsonObject) {
			code = jsonObject.optString("roomCode");
			id = jsonObject.optInt("roomId");
			name = jsonObject.optString("name");
			password = jsonObject.optInt("hasPassword");
			num = jsonObject.optInt("memberNum");
			// The owner is built whenever the outer object is non-null, even if the nested owner
			// object is absent.
			owner = new BaseUserEntity(jsonObject.optJSONObject("owner"));
			type = jsonObject.optString("type");
		}
		this.roomCode = code;
		this.roomId = id;
		this.name = name;
		this.hasPassword = password;
		this.memberNum = num;
		this.owner = owner;
		this.type = type;


	}


	/**
	 * Reads in the order roomCode, name, roomId, hasPassword, memberNum, owner, type, matching
	 * writeToParcel. A mismatch would shift every later value.
	 */
	protected RecommendationsInfo(Parcel in) {
		roomCode = in.readString();
		name = in.readString();
		roomId = in.readInt();
		hasPassword = in.readInt();
		memberNum = in.readInt();
		// The BaseUserEntity class loader is passed so the nested parcelable can be rebuilt.
		owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
		type = in.readString();
	}

	public static final Creator<RecommendationsInfo> CREATOR = new Creator<RecommendationsInfo>() {
		@Override
		public RecommendationsInfo createFromParcel(Parcel in) {
			return new RecommendationsInfo(in);
		}

		@Override
		public RecommendationsInfo[] newArray(int size) {
			return new RecommendationsInfo[size];
		}
	};

	public String getRoomCode() {
		return roomCode;
	}

	public String getName() {
		return name;
	}

	public int getRoomId() {
		return roomId;
	}

	public int getHasPassword() {
		return hasPassword;
	}


	/**
	 * Only the value 1 counts as set, so 0 and 2 both give false.
	 */
	public boolean hasPassword() {
		return hasPassword == 1;
	}

	public int getMemberNum() {
		return memberNum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roomCode);
		dest.writeString(name);
		dest.writeInt(roomId);
		dest.writeInt(hasPassword);
		dest.writeInt(memberNum);
		dest.writeParcelable(owner, flags);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public BaseUserEntity getOwner() {
		return owner;
	}

	public String getType() {
		return type;
	}

	/**
	 * Resolves the raw type string through RoomConfig.RoomTypeEnum.look on every call; the result
	 * is not cached.
	 */
	public RoomConfig.RoomTypeEnum getTypeEnum() {
		return RoomConfig.RoomTypeEnum.look(this.type);
	}
}
