/*
 * ORMLite entity for table beats, keyed by beat_id as the primary id. Only beat_id, is_hq and name
 * are columns. The singer and recommend fields have no DatabaseField, so they are filled only in
 * memory and come back as defaults when a row is read.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "beats")
public class OfficialAccompany {

	/**
	 * Column name constants used by the field annotations below, so queries can name the same
	 * columns.
	 */
	public static final String BEAT_ID		= "beat_id";
	public static final String NAME			= "name";

	@DatabaseField(columnName = BEAT_ID, id = true)
	private int				   beat_id;
	@DatabaseField(columnName = "is_hq")
	private int				   is_hq;
	@DatabaseField(columnName = NAME)
	private String			   name;
	private String			   singer_name;
	private String			   singer_id;
	private String			   singer_avatar;
	private int				   is_recommend;
	private int				   singerIdOne;
	private String			   singerNameOne;

	public int getBeat_id() {
		return beat_id;
	}

	public void setBeat_id(int beat_id) {
		this.beat_id = beat_id;
	}

	/**
	 * True only for exactly 1, so 0, 2 or any other value reads as false.
	 */
	public boolean is_hq() {
		return is_hq == 1;
	}

	public String getName() {
		return name;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public int getSingerIdOne() {
		return singerIdOne;
	}

	public void setSingerIdOne(int singerIdOne) {
		this.singerIdOne = singerIdOne;
	}

	public String getSingerNameOne() {
		return singerNameOne;
	}

	public void setSingerNameOne(String singerNameOne) {
		this.singerNameOne = singerNameOne;
	}

	public void setSinger_name(String singer_name) {
		this.singer_name = singer_name;
	}

	public void setIs_hq(int is_hq) {
		this.is_hq = is_hq;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger_avatar() {
		return singer_avatar;
	}

	public void setSinger_avatar(String singer_avatar) {
		this.singer_avatar = singer_avatar;
	}

	public String getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(String singer_id) {
		this.singer_id = singer_id;
	}

	public int getIs_hq() {
		return is_hq;
	}

	public int getIs_recommend() {
		return is_recommend;
	}

	/**
	 * Same rule as is_hq(): only 1 counts as recommended. getIs_recommend gives the raw value.
	 */
	public boolean is_recommend() {
		return is_recommend == 1;
	}

	public void setIs_recommend(int is_recommend) {
		this.is_recommend = is_recommend;
	}

}
