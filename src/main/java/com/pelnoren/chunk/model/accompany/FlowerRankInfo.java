/*
 * Holds one user's flower entry in a song's ranking. It is built either from a JSON object, with
 * the song id passed in by the caller, or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (songId, userId, flower, avatar, nickname, then the
 * honor list), or values land in the wrong fields.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlowerRankInfo implements Parcelable {
	private String							songId;
	private String							userId;
	private int								flower;
	private String							avatar;
	private String							nickname;
	private List<Honor>						honorList;

	/**
	 * Reads without a null check, unlike the Creator. The list is created first because readList
	 * appends into an existing list, and it uses Honor's class loader to rebuild each Honor.
	 */
	public FlowerRankInfo(Parcel source) {
		this.songId = source.readString();
		this.userId = source.readString();
		this.flower = source.readInt();
		this.avatar = source.readString();
		this.nickname = source.readString();
		this.honorList = new ArrayList<Honor>();
		source.readList(this.honorList, Honor.class.getClassLoader());
	}

	/**
	 * songId is set even when object is null; in that case every other field, honorList included,
	 * stays null.
	 */
	public FlowerRankInfo(JSONObject object, String songId) {
		this.songId = songId;
		if (object != null) {
			this.userId = JsonUtils.getString(object, "userId");
			this.nickname = JsonUtils.getString(object, "nickname");
			this.flower = JsonUtils.getInt(object, "flower");

			// avatar is not a plain string here: the URL comes from the "small" key of a nested
			// "avatar" object.
			this.avatar = JsonUtils.getString(JsonUtils.getJSONObject(object, "avatar"), "small");

			this.honorList = JsonUtils.getObjectList(JsonUtils.getJSONArray(object, "honor"), Honor.class);
		}
	}

	public FlowerRankInfo() {
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public List<Honor> getHonorList() {
		return honorList;
	}

	public void setHonorList(List<Honor> honorList) {
		this.honorList = honorList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null dest writes nothing.
		if (dest != null) {
			dest.writeString(this.songId);
			dest.writeString(this.userId);
			dest.writeInt(this.flower);
			dest.writeString(this.avatar);
			dest.writeString(this.nickname);
			dest.writeList(this.honorList);
		}
	}

	/**
	 * Returns null for a null Parcel instead of throwing.
	 */
	public static final Creator<FlowerRankInfo>	CREATOR	= new Creator<FlowerRankInfo>() {

																	@Override
																	public FlowerRankInfo[] newArray(int size) {
																		return new FlowerRankInfo[size];
																	}

																	@Override
																	public FlowerRankInfo createFromParcel(Parcel source) {
																		FlowerRankInfo returnValue = null;
																		if (source != null) {
																			returnValue = new FlowerRankInfo(source);
																		}
																		return returnValue;
																	}
																};

}
