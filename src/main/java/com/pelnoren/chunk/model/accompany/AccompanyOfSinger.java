/*
 * Maps one accompaniment row of the beats table through ORMLite, keyed by beat_id. Beside the beat
 * name it carries the singer's id, name, name grouped by initial letter and avatar, plus an
 * integer quality flag. Column names come from the public constants at the end; each equals its
 * field name, except that image is stored in the singer_image column.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 伴奏(包含歌手相关信息)
 */
@DatabaseTable(tableName = "beats")
public class AccompanyOfSinger {

	/**
	 * 伴奏编号
	 */
	@DatabaseField(columnName = BEAT_ID, id = true)
	private int beat_id;

	/**
	 * 伴奏名称
	 */
	@DatabaseField(columnName = NAME)
	private String name;

	/**
	 * 歌手编号
	 */
	@DatabaseField(columnName = SINGER_ID)
	private int singer_id;

	/**
	 * 歌手名
	 */
	@DatabaseField(columnName = SINGER_NAME)
	private String singer_name;

	/**
	 * 歌手名(按拼音首字母分类)
	 */
	@DatabaseField(columnName = SINGER_NAME_ONE)
	private String singer_name_one;

	/**
	 * 歌手头像
	 */
	@DatabaseField(columnName = SINGER_IMAGE)
	private String image;

	/**
	 * 质量
	 */
	@DatabaseField(columnName = IS_HQ)
	private int is_hq;

	/**
	 * The quality flag stays the raw integer from the row; no boolean conversion happens here.
	 */
	public int getIs_hq() {
		return is_hq;
	}

	public void setIs_hq(int is_hq) {
		this.is_hq = is_hq;
	}

	public int getBeat_id() {
		return beat_id;
	}

	public void setBeat_id(int beat_id) {
		this.beat_id = beat_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(int singer_id) {
		this.singer_id = singer_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setSinger_name(String singer_name) {
		this.singer_name = singer_name;
	}

	public String getSinger_name_one() {
		return singer_name_one;
	}

	public void setSinger_name_one(String singer_name_one) {
		this.singer_name_one = singer_name_one;
	}

	/**
	 * The annotations above use these constants, so changing one renames its column.
	 */
	public static final String BEAT_ID = "beat_id";
	public static final String NAME = "name";
	public static final String SINGER_ID = "singer_id";
	public static final String SINGER_NAME = "singer_name";
	public static final String SINGER_NAME_ONE = "singer_name_one";
	public static final String SINGER_IMAGE = "singer_image";
	public static final String IS_HQ = "is_hq";

}
