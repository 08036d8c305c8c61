/*
 * Holds one video ad parsed from either of two JSON shapes: a goods ad keyed by "id" with a nested
 * goods object, or an app ad keyed by "videoId". initSelf picks the shape and sets type. For goods
 * ads it also copies icon and link from the goods object. assertSelfNonNull decides whether the
 * parsed ad is usable. Identity is id plus type, shared by equals, hashCode and update.
 */
package com.pelnoren.chunk.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class VideoAdEntity implements IEntity, Parcelable {
	public static final Creator<VideoAdEntity> CREATOR = new Creator<VideoAdEntity>() {
		@Override
		public VideoAdEntity createFromParcel(Parcel source) {
			return new VideoAdEntity(source);
		}

		@Override
		public VideoAdEntity[] newArray(int size) {
			return new VideoAdEntity[size];
		}
	};
	private int               id;
	private String            title;
	private String            desc;
	private String            url;
	private int               shareTimes;
	private int               playTimes;
	private VideoAdGoodsEntity goods;
	@VideoAdType
	private int               type;
	private String appIcon;
	private String link;

	/**
	 * Source object; it is not parceled, so it is null after unparceling.
	 */
	JSONObject mJson;

	public VideoAdEntity(JSONObject json) {
		super();
		initSelf(json);
	}

	/**
	 * Type is read before goods here; this must mirror writeToParcel exactly.
	 */
	protected VideoAdEntity(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.desc = in.readString();
		this.url = in.readString();
		this.shareTimes = in.readInt();
		this.playTimes = in.readInt();
		this.type = in.readInt();
		this.goods = in.readParcelable(VideoAdGoodsEntity.class.getClassLoader());
		this.link = in.readString();
		this.appIcon = in.readString();
	}

	@Override
	public void initSelf(JSONObject json) {
		// Stored even when neither key is present; the other fields then keep their prior values,
		// and after construction that means a null title, which fails assertSelfNonNull.
		mJson = json;
		if (json != null) {
			if (json.has("id")) {
				// The -1 defaults make missing counts fail assertSelfNonNull.
				id = json.optInt("id", -1);
				title = json.optString("title", "");
				desc = json.optString("desc", "");
				url = json.optString("url", "");
				shareTimes = json.optInt("shareTimes", -1);
				playTimes = json.optInt("playTimes", -1);

				// 广告数据返回
				VideoAdGoodsEntity tempGoods = new VideoAdGoodsEntity(json.optJSONObject("goods"));
				// Goods are kept only if they pass their own check. If "goods" is missing,
				// VideoAdGoodsEntity(null) has a null id, so goods and link become null and the
				// whole ad fails validation.
				if (!tempGoods.assertSelfNonNull()) {
					tempGoods = null;
				}
				goods = tempGoods;

				if (goods != null) {
					appIcon = goods.getPic();
					link = this.goods.getLink();
				} else {
					appIcon = null;
					link = null;
				}
				type = VideoAdType.TYPE_GOODS;
			} else if (json.has("videoId")) {
				// app跳转返回
				id = json.optInt("videoId", -1);
				title = json.optString("appName", "");
				desc = json.optString("appDesc", "");
				url = json.optString("videoUrl", "");
				appIcon = json.optString("appIcon", "");
				link = json.optString("link", "");

				// App payloads carry no counters; 0 lets the non-negative checks pass.
				shareTimes = 0;
				playTimes = 0;
				goods = null;
				type = VideoAdType.TYPE_APP;
			}
		} else {
			// A null object marks the ad invalid through id -1; appIcon and link keep their
			// previous values.
			id = -1;
			title = null;
			desc = null;
			url = null;
			shareTimes = -1;
			playTimes = -1;
			goods = null;
			type = VideoAdType.TYPE_GOODS;
		}
	}

	@Override
	public boolean assertSelfNonNull() {
		// An app ad with an empty link fails here, and a goods ad also needs non-null goods.
		return (id >= 0 //
				&& title != null //
				&& desc != null //
				&& url != null //
				&& shareTimes >= 0 //
				&& playTimes >= 0 //
				&& link != null //
				&& link.length() > 0 //
				&& (
		                type != VideoAdType.TYPE_GOODS //
		                || this.goods != null //
				));
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public int getShareTimes() {
		return shareTimes;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public VideoAdGoodsEntity getGoods() {
		return goods;
	}

	@VideoAdType
	public int getType() {
		return type;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getLink() {
		return link;
	}

	@Override
	public int hashCode() {
		// For example, id 5 with TYPE_APP (2) gives 31*5+2 = 157.
		return 31 * id + type;
	}

	/**
	 * hashCode uses the same fields, so hash-based collections treat equal ads as the same
	 * key.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (anObject == null) {
			return false;
		} else if (anObject == this) {
			return true;
		} else if (!(anObject instanceof VideoAdEntity)) {
			return false;
		} else {
			VideoAdEntity videoAdEntity = (VideoAdEntity) anObject;
			return (videoAdEntity.id == id && videoAdEntity.type == type);
		}

	}

	public void update(VideoAdEntity videoAd) {
		if (videoAd == null) {
			return;
		}
		// A different ad is ignored, so id and type never change. The goods and mJson objects
		// become shared with videoAd.
		if (videoAd.id != id || videoAd.type != type) {
			return;
		}
		desc = videoAd.desc;
		title = videoAd.title;
		url = videoAd.url;
		mJson = videoAd.mJson;
		playTimes = videoAd.playTimes;
		shareTimes = videoAd.shareTimes;
		goods = videoAd.goods;
		appIcon = videoAd.appIcon;
		link = videoAd.link;
	}

	public void insPlayTime() {
		// No upper limit is checked here.
		playTimes += 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor.
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.url);
		dest.writeInt(this.shareTimes);
		dest.writeInt(this.playTimes);
		dest.writeInt(this.type);
		dest.writeParcelable(this.goods, flags);
		dest.writeString(this.link);
		dest.writeString(this.appIcon);
	}
}
