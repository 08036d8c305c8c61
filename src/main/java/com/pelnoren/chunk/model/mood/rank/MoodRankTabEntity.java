/*
 * Describes one tab of the mood ranking screen. The index, rank type, text resource and sub-menu
 * flag are copied from a MoodConfig.MoodRankTabEnum constant at construction. The name, rankCode
 * and the selection and open flags are set later through setters. The IEntity methods do no JSON
 * work, so a tab's contents come only from the enum and the setters.
 */
package com.pelnoren.chunk.model.mood.rank;

import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class MoodRankTabEntity implements IEntity {

	private int index;
	private MultiLanguageString name;
	private String rankType;
	private String rankCode;
	private int nameRes;
	private boolean hasSubMenu;
	private boolean isSelect;
	private boolean open;

	/**
	 * name and rankCode start as null, and isSelect and open start as false, until their setters
	 * are called.
	 */
	public MoodRankTabEntity(MoodConfig.MoodRankTabEnum rankTabEnum) {
		this.index = rankTabEnum.index;
		this.rankType = rankTabEnum.rankType;
		this.nameRes = rankTabEnum.txtRes;
		this.hasSubMenu = rankTabEnum.hasSubMenu;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNameRes() {
		return nameRes;
	}

	public void setNameRes(int nameRes) {
		this.nameRes = nameRes;
	}

	public MultiLanguageString getName() {
		return name;
	}

	public void setName(MultiLanguageString name) {
		this.name = name;
	}

	public String getRankType() {
		return rankType;
	}

	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	public String getRankCode() {
		return rankCode;
	}

	public void setRankCode(String rankCode) {
		this.rankCode = rankCode;
	}

	public boolean isHasSubMenu() {
		return hasSubMenu;
	}

	public void setHasSubMenu(boolean hasSubMenu) {
		this.hasSubMenu = hasSubMenu;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * Reads nothing from the JSON, so calling it leaves every field as it was.
	 */
	@Override
	public void initSelf(JSONObject jsonObject) {

	}

	/**
	 * Returns true whatever the fields hold, so an entity validity check never rejects a tab.
	 */
	@Override
	public boolean assertSelfNonNull() {
		return true;
	}

}
