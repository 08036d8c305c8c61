/*
 * Maps a song category row of the beats_category table through ORMLite, with the category id as
 * primary key. Name, image, recommend flag and rank are plain columns, and the recommend flag and
 * rank are kept as strings. The public constants at the end name the id, title, recommend and rank
 * columns and can be reused in queries.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 歌曲分类
 */
@DatabaseTable(tableName = "beats_category")
public class AccompanyCategory {

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	/**
	 * 分类编号
	 */
	@DatabaseField(columnName = ID, id = true)
	private int id;

	/**
	 * 分类名称
	 */
	@DatabaseField(columnName = NAME)
	private String name;

	/**
	 * 分类图片
	 */
	@DatabaseField(columnName = "category_image")
	private String image;

	/**
	 * 是否为推荐分类
	 */
	@DatabaseField(columnName = RECOMMEND)
	private String is_recommend;

	/**
	 * As a string column, rank sorts as text in SQL, so "10" orders before "9".
	 */
	@DatabaseField(columnName = RANK)
	private String rank;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public static final String ID = "category_id";
	public static final String NAME = "category_title";
	public static final String RECOMMEND = "is_recommend";
	public static final String IS_SHOW_DIALOG = "category_IS_SHOW_DIALOG";
	public static final String RANK = "rank";

}
