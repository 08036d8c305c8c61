/*
 * Parcelable singer list entry holding an id, a name, an image and a spelling abbreviation, which
 * reads as "#" when it does not start with a capital letter. Fields are parceled as id, name,
 * abbreviation, image and read back in the same order.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

public class SingersOfList implements Parcelable {

	private int			singer_id;

	private String		name;
	private String		name_spelling_abbr;
	private String		image;

	public int getSingerId() {
		return singer_id;
	}

	public void setSingerId(int id) {
		this.singer_id = id;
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

	/**
	 * Returns "#" unless the first char is A to Z: "ZJL" stays as it is, while "zjl", "1A", "" and
	 * null all give "#".
	 */
	public String getNameSpellingAbbr() {
		if (name_spelling_abbr == null || name_spelling_abbr.length() <= 0 || name_spelling_abbr.charAt(0) < 'A' || name_spelling_abbr.charAt(0) > 'Z') {
			return "#";
		}
		return name_spelling_abbr;
	}

	public void setNameSpellingAbbr(String name_spelling_abbr) {
		this.name_spelling_abbr = name_spelling_abbr;
	}

	public SingersOfList() {
	}

	/**
	 * A null source leaves singer_id at 0 and the strings null.
	 */
	public SingersOfList(Parcel source) {
		if (source != null) {
			this.setSingerId(source.readInt());
			this.setName(source.readString());
			this.setNameSpellingAbbr(source.readString());
			this.setImage(source.readString());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			dest.writeInt(this.getSingerId());
			dest.writeString(this.getName());
			// Writes the getter's value, so after a Parcel round trip a null or lowercase
			// abbreviation comes back as "#".
			dest.writeString(this.getNameSpellingAbbr());
			dest.writeString(this.getImage());
		}
	}

	public static final Creator<SingersOfList>	CREATOR	= new Creator<SingersOfList>() {

															@Override
															public SingersOfList[] newArray(int size) {
																return new SingersOfList[size];
															}

															// Returns null for a null Parcel instead of
															// throwing.
															@Override
															public SingersOfList createFromParcel(Parcel source) {
																SingersOfList returnValue = null;
																if (source != null) {
																	returnValue = new SingersOfList(source);
																}
																return returnValue;
															}
														};
}
