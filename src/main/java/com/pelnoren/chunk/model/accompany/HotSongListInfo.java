/*
 * Cache row for a hot accompaniment list entry, stored by ORMLite in table cache_hotbeat_list and
 * also Serializable. Only beatId, isHQ, name and singerToStr are columns. singer and singerInfos
 * have no DatabaseField, so the table does not keep them, though Java serialization still includes
 * them.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "cache_hotbeat_list")
public class HotSongListInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 702803268857286141L;

	@DatabaseField(columnName = "beat_id", canBeNull = true)
	private String beatId;
	/**
	 * isHQ is stored as text here, unlike the int flag in OfficialAccompany.
	 */
	@DatabaseField(columnName = "is_hq", canBeNull = true)
	private String isHQ;
	@DatabaseField(columnName = "name", canBeNull = true)
	private String name;
	@DatabaseField(columnName = "singer_to_str", canBeNull = true)
	private String singerToStr;
	private HotSongSingerInfo singer;
	private List<HotSongSingerInfo> singerInfos;

	public String getSingerToStr() {
		return singerToStr;
	}

	public void setSingerToStr(String singerToStr) {
		this.singerToStr = singerToStr;
	}

	public String getIsHQ() {
		return isHQ;
	}

	public void setIsHQ(String isHQ) {
		this.isHQ = isHQ;
	}

	public String getBeatId() {
		return beatId;
	}

	public void setBeatId(String beatId) {
		this.beatId = beatId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HotSongSingerInfo getSinger() {
		return singer;
	}

	public void setSinger(HotSongSingerInfo singer) {
		this.singer = singer;
	}

	public List<HotSongSingerInfo> getSingerInfos() {
		return singerInfos;
	}

	public void setSingerInfos(List<HotSongSingerInfo> singerInfos) {
		this.singerInfos = singerInfos;
	}
}
