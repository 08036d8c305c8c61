/*
 * Holds the goods attached to a goods-type video ad, parsed from a nested JSON object. A missing
 * key becomes null, or -1 for descDuration, so assertSelfNonNull rejects incomplete goods.
 * VideoAdEntity drops goods that fail that check.
 */
package com.pelnoren.chunk.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class VideoAdGoodsEntity implements IEntity, Parcelable {
	public static final Creator<VideoAdGoodsEntity> CREATOR = new Creator<VideoAdGoodsEntity>() {
		@Override
		public VideoAdGoodsEntity createFromParcel(Parcel source) {
			return new VideoAdGoodsEntity(source);
		}

		@Override
		public VideoAdGoodsEntity[] newArray(int size) {
			return new VideoAdGoodsEntity[size];
		}
	};
	private String id;
	private String name;
	private String desc;
	private String link;
	private int descDuration;
	private String pic;

	public VideoAdGoodsEntity(JSONObject json) {
		super();
		initSelf(json);
	}

	protected VideoAdGoodsEntity(Parcel in) {
		// The read order differs from initSelf's but must match writeToParcel: id, name, desc,
		// link, pic, descDuration.
		this.id = in.readString();
		this.name = in.readString();
		this.desc = in.readString();
		this.link = in.readString();
		this.pic = in.readString();
		this.descDuration = in.readInt();
	}

	@Override
	public void initSelf(JSONObject json) {
		// Each key falls back to null rather than failing, so a partial object parses and is
		// rejected later by assertSelfNonNull.
		if (json != null) {
			id = json.optString("id", null);
			name = json.optString("name", null);
			desc = json.optString("desc", null);
			pic = json.optString("pic", null);
			link = json.optString("link", null);
			descDuration = json.optInt("descDuration", -1);
		} else {
			id = null;
			name = null;
			desc = null;
			link = null;
			pic = null;
			// -1 marks a missing duration; 0 still passes validation.
			descDuration = -1;
		}
	}

	@Override
	public boolean assertSelfNonNull() {
		// Every string must be present and descDuration must be at least 0.
		return (id != null //
				&& name != null //
				&& desc != null //
				&& pic != null //
				&& link != null //
				&& descDuration >= 0);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLink() {
		return link;
	}

	/**
	 * 商品描述展开的时长
	 */
	public int getDescDuration() {
		return descDuration;
	}

	public String getPic() {
		return pic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.desc);
		dest.writeString(this.link);
		dest.writeString(this.pic);
		dest.writeInt(this.descDuration);
	}
}
