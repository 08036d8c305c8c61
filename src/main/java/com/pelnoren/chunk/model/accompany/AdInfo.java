/*
 * ORMLite row for a cached advertisement in cache_ads, keyed by a string ad id, which the second
 * constructor can also build from a JSON object. The no-argument constructor lets ORMLite create
 * instances when reading rows. A position read from JSON is lowercased, the same case as every
 * Position value.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import org.json.JSONObject;

@DatabaseTable(tableName = "cache_ads")
public class AdInfo {

	@DatabaseField(columnName = "ad_id", id = true)
	private String adId;

	/** 名字 */
	@DatabaseField(columnName = "name")
	private String name = "";

	/** 图片 */
	@DatabaseField(columnName = "image")
	private String image = "";

	/** link */
	@DatabaseField(columnName = "link")
	private String link = "";

	/** 位置 */
	@DatabaseField(columnName = "position")
	private String position = "";

	/** 版本号 */
	@DatabaseField(columnName = COLUMNNAME_VERSION)
	private int version;
	
	/**位置*/
	public static final String COLUMNNAME_POSITION = "position";
	
	/**版本号*/
	public static final String COLUMNNAME_VERSION = "version";

	public AdInfo() {

	}

	/**
	 * A null object leaves every field at its initial value. Missing keys give the optString and
	 * optInt defaults, so version is 0 when absent.
	 */
	public AdInfo(JSONObject jsonObject) {

		if (jsonObject != null) {
			this.adId = jsonObject.optString("adId");
			this.name = jsonObject.optString("name");
			this.image = jsonObject.optString("image");
			this.position = jsonObject.optString("position").toLowerCase(
					Locale.CHINA);
			this.version = jsonObject.optInt("version");
			// link is taken only when it is a JSON object, and is stored as that object's JSON
			// text; otherwise it keeps its initial value.
			JSONObject o = jsonObject.optJSONObject("link");
			if (o != null) {
				this.link = o.toString();
			}
		}
	}

	/**
	 * The id is stored as a string but returned as an int; Integer.valueOf throws
	 * NumberFormatException when it is null or not a decimal integer.
	 */
	public int getAdId() {
		return Integer.valueOf(adId);
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public int getVersion() {
		return version;
	}

	public String getPosition() {
		return position;
	}

	public enum Position {
		HOME("home"), EVENT("event"), HALL("hall"), BEAT("beat"), CHORUS(
				"chorus"), NEW("new"), DISCOVERY("discovery");

		private String value;

		Position(String position) {
			this.value = position;
		}

		public String getValue() {
			return this.value;
		}

	}

}
