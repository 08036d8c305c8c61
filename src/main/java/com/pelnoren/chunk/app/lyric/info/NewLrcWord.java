/*
 * A timed lyric word holding start time, duration and text, convertible to a three-key JSON object
 * and carried through Parcel. Words built through the public constructor never hold empty text.
 */
package com.pelnoren.chunk.app.lyric.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public final class NewLrcWord implements Parcelable {

	public static final Creator<NewLrcWord> CREATOR = new Creator<NewLrcWord>() {
		@Override public NewLrcWord createFromParcel( Parcel parcel ) {
			return new NewLrcWord( parcel );
		}

		@Override public NewLrcWord[] newArray( int i ) {
			return new NewLrcWord[ i ];
		}
	};
	private final static String jsonKeyOfStartTime = "s";
	private final static String jsonKeyOfTotalTime = "t";
	private final static String jsonKeyOfContent = "c";

	/**
	 * Returns null for null input, or when any of the three keys is missing or has the wrong type.
	 */
	public static NewLrcWord fromJson( JSONObject jsonObject ) {
		NewLrcWord lrcWord = null;
		if ( jsonObject != null ) {
			try {
				lrcWord = new NewLrcWord(
						jsonObject.getInt( jsonKeyOfStartTime ),
						jsonObject.getInt( jsonKeyOfTotalTime ),
						jsonObject.getString( jsonKeyOfContent ) );
			} catch ( Exception e ) {
			}
		}
		return lrcWord;
	}

	/**
	 * Returns null for a null word. Errors from put are swallowed, leaving a partly filled object.
	 */
	public static JSONObject toJson( NewLrcWord lrcWord ) {
		JSONObject jsonObject = null;
		if ( lrcWord != null ) {
			try {
				jsonObject = new JSONObject();
			} catch ( Exception e ) {
				return jsonObject;
			}

			try {
				jsonObject.put( jsonKeyOfStartTime, lrcWord.startTime );
				jsonObject.put( jsonKeyOfTotalTime, lrcWord.totalTime );
				jsonObject.put( jsonKeyOfContent, lrcWord.content );
			} catch ( Exception e ) {
			}
		}
		return jsonObject;
	}

	private final int startTime;

    private final int totalTime;

	private final String content;

	/**
	 * Null or empty text becomes a single space, so joined sentence text keeps one character for
	 * this word.
	 */
	public NewLrcWord( int startTime, int totalTime, String content ) {
		this.startTime = startTime;
		this.totalTime = totalTime;
		this.content = TextUtils.isEmpty( content ) ? " " : content;
	}

	/**
	 * Unlike the public constructor, text read from a Parcel is taken as-is, without the space
	 * substitution.
	 */
	NewLrcWord( Parcel in ) {
		startTime = in.readInt();
		totalTime = in.readInt();
		content = in.readString();
	}

	public int getStartTime() {
		return this.startTime;
	}

	/**
	 * Start 200 with total 300 ends at 500.
	 */
	public int getEndTime() {
		return this.startTime+ this.totalTime;
	}

	public int getTotalTime() {
		return this.totalTime;
	}

	@Deprecated
	public String getWordContent() {
		return this.content;
	}

	public String getContent() {
		return this.content;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel( Parcel dest, int flags ) {
		dest.writeInt( startTime );
		dest.writeInt( totalTime );
		dest.writeString( content );
	}
}
