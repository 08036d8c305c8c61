/*
 * Holds one player's score row for the guess-draw game (pendant image, score, rank and optional
 * medal wall) on top of the base user fields. Instances are built from a server JSON object or
 * restored from a Parcel, and writeToParcel must mirror the Parcel constructor's order.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw.canvas;

import android.os.Parcel;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GuessDrawScoreEntity extends BaseUserEntity {

	private String sliceImage;// 头像挂件
	private int score;
	private int rank;// 排名
	private SimpleMedalWallEntity medalInfo;// 勋章墙

	/**
	 * Reads the fields after the superclass data in exactly the order writeToParcel writes them;
	 * reordering either side misaligns every later value.
	 */
	public GuessDrawScoreEntity(Parcel in) {
		super(in);
		sliceImage = in.readString();
		score = in.readInt();
		rank = in.readInt();
		medalInfo = (SimpleMedalWallEntity) in.readParcelable(SimpleMedalWallEntity.class.getClassLoader());
	}

	public GuessDrawScoreEntity(JSONObject object) {
		super(object);
		initSelf(object);
	}

	@Override
	public void initSelf(JSONObject object) {
		super.initSelf(object);
		if (object != null) {
			// Missing keys fall back to an empty string for the pendant and 0 for score and rank.
			sliceImage = object.optString("pendant");
			score = object.optInt("score");
			rank = object.optInt("rank");
			JSONObject medal = object.optJSONObject("medal");
			// medalInfo stays null when "medal" is absent, so getMedalInfo callers must handle
			// null.
			if (medal != null) {
				medalInfo = new SimpleMedalWallEntity(medal);
			}
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(sliceImage);
		dest.writeInt(score);
		dest.writeInt(rank);
		// A null medalInfo is written as null and read back as null by the Parcel constructor.
		dest.writeParcelable(medalInfo, flags);
	}

	public String getSliceImage() {
		return sliceImage;
	}

	public void setSliceImage(String sliceImage) {
		this.sliceImage = sliceImage;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public SimpleMedalWallEntity getMedalInfo() {
		return medalInfo;
	}

}
