/*
 * Represents one dialogue colour option: fill and text colours, display flags, and a mutable
 * selected flag. Draft JSON stores every field except selection, and the Parcel form stores all
 * seven. equals compares every field including selection, while equalsIgnoreSelectStatus compares
 * the rest.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDialogueColorEntity implements Parcelable {

	public final int color;
	public final int textColor;
	public final boolean isNoneColor;
	public final boolean canSelected;
	public final boolean hasStroke;
	public final boolean hasEndPadding;
	public boolean isSelected;

	/**
	 * Options built this way start unselected.
	 */
	MoodDialogueColorEntity(int color, int textColor, boolean isNoneColor, boolean canSelected, boolean hasStroke, boolean hasEndPadding) {
		this(color, textColor, isNoneColor, canSelected, hasStroke, hasEndPadding, false);
	}

	MoodDialogueColorEntity(int color, int textColor, boolean isNoneColor, boolean canSelected, boolean hasStroke, boolean hasEndPadding, boolean isSelected) {
		this.color = color;
		this.textColor = textColor;
		this.isNoneColor = isNoneColor;
		this.canSelected = canSelected;
		this.hasStroke = hasStroke;
		this.hasEndPadding = hasEndPadding;
		this.isSelected = isSelected;
	}

	/**
	 * Missing keys become false or 0 through the opt getters; isSelected is not read and stays
	 * false.
	 */
	MoodDialogueColorEntity(JSONObject json, boolean isDraft) {
		this.isNoneColor = json.optBoolean("isNoneColor");
		this.canSelected = json.optBoolean("canSelected");
		this.hasStroke = json.optBoolean("hasStroke");
		this.hasEndPadding = json.optBoolean("hasEndPadding");
		this.color = json.optInt("color");
		this.textColor = json.optInt("textColor");
	}

	JSONObject toDraftJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("isNoneColor", isNoneColor);
			json.put("canSelected", canSelected);
			json.put("hasStroke", hasStroke);
			json.put("hasEndPadding", hasEndPadding);
			json.put("color", color);
			json.put("textColor", textColor);
		} catch (JSONException e) {
		}
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof MoodDialogueColorEntity)) {
			return false;
		} else {
			return valuesEqual((MoodDialogueColorEntity) obj);
		}
	}

	/**
	 * Drafts always come back unselected, so matching a restored entity against a list entry that
	 * may be selected needs this instead of equals.
	 */
	public boolean equalsIgnoreSelectStatus(MoodDialogueColorEntity entity) {
		if (entity == this) {
			return true;
		} else if (entity == null) {
			return false;
		} else {
			if (entity.color != this.color
			    || entity.textColor != this.textColor
			    || entity.isNoneColor != this.isNoneColor
			    || entity.canSelected != this.canSelected
			    || entity.hasStroke != this.hasStroke
			    || entity.hasEndPadding != this.hasEndPadding) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Includes isSelected, so a selected and an unselected copy of the same colour are unequal
	 * under equals.
	 */
	private boolean valuesEqual(MoodDialogueColorEntity entity) {
		if (entity.color != this.color
		    || entity.textColor != this.textColor
		    || entity.isNoneColor != this.isNoneColor
		    || entity.canSelected != this.canSelected
		    || entity.hasStroke != this.hasStroke
		    || entity.hasEndPadding != this.hasEndPadding
		    || entity.isSelected != this.isSelected) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Must read in exactly the order writeToParcel writes: four flag bytes, two ints, then the
	 * selection byte.
	 */
	protected MoodDialogueColorEntity(Parcel in) {
		isNoneColor = in.readByte() != 0;
		canSelected = in.readByte() != 0;
		hasStroke = in.readByte() != 0;
		hasEndPadding = in.readByte() != 0;
		color = in.readInt();
		textColor = in.readInt();
		isSelected = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isNoneColor ? 1 : 0));
		dest.writeByte((byte) (canSelected ? 1 : 0));
		dest.writeByte((byte) (hasStroke ? 1 : 0));
		dest.writeByte((byte) (hasEndPadding ? 1 : 0));
		dest.writeInt(color);
		dest.writeInt(textColor);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}

	public static final Parcelable.Creator<MoodDialogueColorEntity> CREATOR = new Parcelable.Creator<MoodDialogueColorEntity>() {
		@Override
		public MoodDialogueColorEntity createFromParcel(Parcel in) {
			return new MoodDialogueColorEntity(in);
		}

		@Override
		public MoodDialogueColorEntity[] newArray(int size) {
			return new MoodDialogueColorEntity[size];
		}
	};
}
