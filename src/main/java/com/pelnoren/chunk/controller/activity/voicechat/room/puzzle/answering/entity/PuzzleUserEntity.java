/*
 * Holds one answer record from the records array: who answered, what they wrote, its rank, its
 * winner flags and when it was answered. PuzzleRecordsEntity builds a list of these through
 * initSelf and parcels that list with writeTypedList, which relies on this class's writeToParcel
 * and CREATOR.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class PuzzleUserEntity implements Parcelable, IEntity {
	private int recordId;
	private BaseUserEntity user;
	private String content;
	private int rank;
	private int isWinner;
	private int isContain;
	private long answerTime;

	public PuzzleUserEntity() {
	}

	protected PuzzleUserEntity(Parcel in) {
		this.recordId = in.readInt();
		// Uses BaseUserEntity's class loader to resolve the class named in the parcel. A null user
		// written by writeParcelable reads back as null.
		this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
		this.content = in.readString();
		this.rank = in.readInt();
		this.isWinner = in.readInt();
		this.isContain = in.readInt();
		this.answerTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the constructor's order: int, parcelable, string, three ints, then the long.
		dest.writeInt(this.recordId);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.content);
		dest.writeInt(this.rank);
		dest.writeInt(this.isWinner);
		dest.writeInt(this.isContain);
		dest.writeLong(this.answerTime);
	}

	@Override
	public void initSelf(JSONObject json) {
		if (json != null) {
			recordId = json.optInt("recordId");
			content = json.optString("content");

			JSONObject userJson = json.optJSONObject("user");
			// A missing user object leaves the earlier user in place rather than clearing it.
			if (userJson != null) {
				user = new BaseUserEntity(userJson);
			}

			rank = json.optInt("rank");
			isWinner = json.optInt("isWinner");
			isContain = json.optInt("isContain");
			answerTime = json.optLong("answerTime");
		}
	}

	public int getRecordId() {
		return recordId;
	}

	public BaseUserEntity getUser() {
		return user;
	}

	public String getContent() {
		return content;
	}

	public int getRank() {
		return rank;
	}

	public int getIsWinner() {
		return isWinner;
	}

	/**
	 * True when either flag is exactly 1; for example, isWinner 0 with isContain 1 gives true,
	 * while both 0 gives false.
	 */
	public boolean hasShowWinner(){
		return isWinner == 1 || isContain == 1;
	}

	public long getAnswerTime() {
		return answerTime;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public void setUser(BaseUserEntity user) {
		this.user = user;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsContain() {
		return isContain;
	}

	public void setIsContain(int isContain) {
		this.isContain = isContain;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setIsWinner(int isWinner) {
		this.isWinner = isWinner;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	@Override
	public boolean assertSelfNonNull() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PuzzleUserEntity> CREATOR = new Creator<PuzzleUserEntity>() {

		@Override
		public PuzzleUserEntity[] newArray(int size) {
			return new PuzzleUserEntity[size];
		}

		@Override
		public PuzzleUserEntity createFromParcel(Parcel source) {
			return new PuzzleUserEntity(source);
		}
	};
}
