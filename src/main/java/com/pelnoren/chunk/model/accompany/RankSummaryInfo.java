/*
 * One ranking entry with a name, a rank and a type, read from JSON or a Parcel, plus a sort that
 * reorders a list of entries in place. Parcel writing and reading both follow the order name,
 * rank, type.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class RankSummaryInfo implements Parcelable {
	private String	name;
	private int		rank;
	private int		type;

	public RankSummaryInfo() {
	}

	public RankSummaryInfo(Parcel source) {
		if (source != null) {
			this.name = source.readString();
			this.rank = source.readInt();
			this.type = source.readInt();
		}
	}

	/**
	 * A null object leaves name null and rank and type at 0.
	 */
	public RankSummaryInfo(JSONObject object) {
		if (object != null) {
			this.name = JsonUtils.getString(object, "name");
			this.rank = JsonUtils.getInt(object, "rank");
			this.type = JsonUtils.getInt(object, "type");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			dest.writeString(this.name);
			dest.writeInt(this.rank);
			dest.writeInt(this.type);
		}
	}

	public static final Creator<RankSummaryInfo>	CREATOR	= new Creator<RankSummaryInfo>() {

																@Override
																public RankSummaryInfo[] newArray(int size) {
																	return new RankSummaryInfo[size];
																}

																@Override
																public RankSummaryInfo createFromParcel(Parcel source) {
																	RankSummaryInfo returnValue = null;
																	if (source != null) {
																		returnValue = new RankSummaryInfo(source);
																	}
																	return returnValue;
																}
															};

	/**
	 * Sorts in place and does nothing for an empty list. Collections.sort is stable, so entries
	 * that compare equal keep their order.
	 */
	public static void sort(List<RankSummaryInfo> list) {
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, new Comparator<RankSummaryInfo>() {

				@Override
				public int compare(RankSummaryInfo o1, RankSummaryInfo o2) {
					int returnValue = 0;
					if (o1 != null && o2 != null) {
						if (o1.getRank() > 0 && o2.getRank() > 0) {
							// Only the sign of the difference is used, mapped to 1 or -1.
							int temp = o1.getType() - o2.getType();
							if (temp != 0) {
								if (temp > 0) {
									returnValue = 1;
								} else {
									returnValue = -1;
								}
							}

						} else if (o1.getRank() > 0 && o2.getRank() == 0) {
							returnValue = -1;
						} else if (o1.getRank() == 0 && o2.getRank() > 0) {
							returnValue = 1;
						}
					} else if (o1 != null && o2 == null) {
						returnValue = -1;
					} else if (o1 == null && o2 != null) {
						returnValue = 1;
					}

					return returnValue;
				}
			});
		}
	}
}
