package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 官方伴奏歌手 (a singer of the accompaniment database)
 */
@DatabaseTable(tableName = "beats_singers")
public class OfficialAccompanySingers {

	@DatabaseField(columnName = SINGER_ID, id = true)
	private int singer_id;

	@DatabaseField(columnName = NAME)
	private String name;

	@DatabaseField(columnName = IMAGE)
	private String image;

	public int getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(int singer_id) {
		this.singer_id = singer_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public static final String SINGER_ID = "singer_id";
	public static final String NAME = "name";
	public static final String IMAGE = "image";
}
