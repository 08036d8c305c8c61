package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 歌手分类 (a singer category of the accompaniment database, listed by rank)
 */
@DatabaseTable(tableName = "beats_singers_category")
public class AccompanySingersCategory {

	@DatabaseField(columnName = ID, id = true)
	private int id;

	@DatabaseField(columnName = NAME)
	private String name;

	@DatabaseField(columnName = RANK)
	private String rank;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static final String ID = "singer_category_id";
	public static final String NAME = "name";
	public static final String RANK = "rank";
}
