/*
 * A lyric sentence: type, start time, total time, color, optional title and an ordered list of
 * NewLrcWord. It is built through Builder, copied with a new type, and carried through Parcel and
 * a compact JSON form. Builder and copy construction both copy the non-null words into a fresh
 * ArrayList, so later changes to the builder or source list do not reach the new sentence. The
 * content string is built lazily from the words and travels only through Parcel, not JSON.
 */
package com.pelnoren.chunk.app.lyric.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLrcSentence implements Parcelable {

	/**
	 * Collects fields and words. Color takes either an ARGB int or a name mapped by parseColor,
	 * and type defaults to 0.
	 */
	public final static class Builder {

		private int type = 0;
		private int startTime;
        private int totalTime;
		private int color;
		private String title;

		private final List<NewLrcWord> lrcWords = new LinkedList<NewLrcWord>();

		public Builder() {
		}

		public Builder type( int type ) {
			this.type = type;
			return this;
		}

		public Builder startTime( int startTime ) {
			this.startTime = startTime;
			return this;
		}

		public int getStartTime() {
			return startTime;
		}

		public Builder totalTime( int totalTime ) {
			this.totalTime = totalTime;
			return this;
		}

		public Builder color( String color_name ) {
			this.color = parseColor( color_name );
			return this;
		}

		public Builder color( int color ) {
			this.color = color;
			return this;
		}

		public Builder title( String title ) {
			this.title = title;
			return this;
		}

		public Builder addWord( NewLrcWord word ) {
			this.lrcWords.add( word );
			return this;
		}

		public Builder addWord( int startTime, int totalTime, String word ) {
			this.lrcWords.add( new NewLrcWord( startTime, totalTime, word ) );
			return this;
		}

		/**
		 * Inserts at the given position, shifting later words. The index must be between 0 and the
		 * current word count, or the list throws IndexOutOfBoundsException.
		 */
		public Builder addWord( int startTime, int totalTime, String word, int index ) {
			this.lrcWords.add( index, new NewLrcWord( startTime, totalTime, word ) );
			return this;
		}

		/**
		 * Returns null when no word has been added yet; lastWord behaves the same way.
		 */
		public NewLrcWord firstWord() {
			return lrcWords.size() > 0 ? lrcWords.get( 0 ) : null;
		}

		public NewLrcWord lastWord() {
			return lrcWords.size() > 0 ? lrcWords.get( lrcWords.size() - 1 ) : null;
		}

		public boolean hasWord() {
			return this.lrcWords.size() > 0;
		}

		public boolean hasMultiWords() {
			return this.lrcWords.size() > 1;
		}

		public NewLrcSentence build() {
			return new NewLrcSentence( this );
		}

		/**
		 * Maps three color names to fixed ARGB values; any other name, including null, falls back
		 * to 0xffff0000.
		 */
		private int parseColor( String colorName ) {
			if ( "red".equals( colorName ) ) return 0xffff5a58;
			if ( "blue".equals( colorName ) ) return 0xff01b3fd;
			if ( "green".equals( colorName ) ) return 0xff27c8b4;
			return 0xffff0000;
		}
	}

	public final static Creator<NewLrcSentence> CREATOR = new Creator<NewLrcSentence>() {
		@Override public NewLrcSentence createFromParcel( Parcel parcel ) {
			return new NewLrcSentence( parcel );
		}

		@Override public NewLrcSentence[] newArray( int i ) {
			return new NewLrcSentence[ i ];
		}
	};

	/**
	 * Returns null for null input, or when a required key is missing or has the wrong type, since
	 * every exception is swallowed; the title key is optional. Words that NewLrcWord.fromJson
	 * cannot read come back null and are dropped by build.
	 */
	public static NewLrcSentence fromJson(JSONObject jsonObject){
		NewLrcSentence newLrcSentence = null;
		if(jsonObject != null) {
			try {
				NewLrcSentence.Builder builder = new NewLrcSentence.Builder()
						.type(jsonObject.getInt(jsonKeyOfType))
						.startTime(jsonObject.getInt(jsonKeyOfStartTime))
						.totalTime(jsonObject.getInt(jsonKeyOfTotalTime))
						.color(jsonObject.getInt(jsonKeyOfColor));

				if (jsonObject.has(jsonKeyOfTitle)) {
					builder.title(jsonObject.getString(jsonKeyOfTitle));
				}
				JSONArray jsonArray = jsonObject.getJSONArray(jsonKeyOfWords);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						builder.addWord(NewLrcWord.fromJson(jsonArray.getJSONObject(i)));
					}
				}
				newLrcSentence = builder.build();
			} catch (Exception e) {
			}
		}
		return newLrcSentence;
	}

	/**
	 * Writes the short keys below; content is omitted, and title is written only when non-null.
	 * Errors are swallowed and the partly filled object is returned, so a null sentence yields an
	 * empty object.
	 */
	public static JSONObject toJson(NewLrcSentence sentence){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(jsonKeyOfType,sentence.type);
			jsonObject.put(jsonKeyOfStartTime,sentence.startTime);
			jsonObject.put(jsonKeyOfTotalTime,sentence.totalTime);
			jsonObject.put(jsonKeyOfColor,sentence.color);
			if(sentence.title!=null) {
				jsonObject.put(jsonKeyOfTitle,sentence.title);
			}
			JSONArray jsonArray = new JSONArray();
			for(NewLrcWord word:sentence.lrcWords){
				jsonArray.put(NewLrcWord.toJson(word));

			}
			jsonObject.put(jsonKeyOfWords,jsonArray);
		} catch (Exception e) {
		}

		return jsonObject;
	}

	/**
	 * Short keys shared by toJson and fromJson; both sides must keep the same key.
	 */
	private static final String jsonKeyOfType = "t0";
	private static final String jsonKeyOfStartTime = "s";
	private static final String jsonKeyOfTotalTime = "t";
	private static final String jsonKeyOfColor = "c";
	private static final String jsonKeyOfTitle = "t2";
	private static final String jsonKeyOfWords = "w";

	private final int type; // 0 word 1 line
	private final int startTime;
    private final int totalTime;
	/**
	 * Not final: filled lazily by getContent, or read as-is from a Parcel.
	 */
	private String content; // this value can be null
	private final int color;
	private final String title;

	private final List<NewLrcWord> lrcWords;

	/** copy new sentence **/
	private NewLrcSentence( NewLrcSentence sentence, int type ) {
		this.type = type;
		this.startTime = sentence.startTime;
		this.totalTime = sentence.totalTime;
		this.title = sentence.title;
		this.color = sentence.color;
		this.lrcWords = new ArrayList<NewLrcWord>( sentence.lrcWords.size() );

		for ( NewLrcWord word : sentence.lrcWords ) {
			if ( word != null ) this.lrcWords.add( word );
		}
	}

	public NewLrcSentence copy() {
		return copy( this.type );
	}

	/**
	 * The new sentence shares the same NewLrcWord objects rather than duplicating them.
	 */
	public NewLrcSentence copy( int type ) {
		return new NewLrcSentence( this, type );
	}

	private NewLrcSentence( Builder builder ) {

		this.type = builder.type;
		this.startTime = builder.startTime;
		this.totalTime = builder.totalTime;
		this.title = builder.title;
		this.color = builder.color;
		this.lrcWords = new ArrayList<NewLrcWord>( builder.lrcWords.size() );

		for ( NewLrcWord word : builder.lrcWords ) {
			if ( word != null ) this.lrcWords.add( word );
		}
	}

	/**
	 * Reads fields in exactly the order that writeToParcel writes them, so any reordering must be
	 * made on both sides.
	 */
	protected NewLrcSentence( Parcel in ) {
		type = in.readInt();
		startTime = in.readInt();
		totalTime = in.readInt();
		content = in.readString();
		color = in.readInt();
		title = in.readString();
		lrcWords = in.createTypedArrayList( NewLrcWord.CREATOR );
	}

	public int getType() {
		return type;
	}

	public int getStartTime() {
		return startTime;
	}

	/**
	 * Returns the same value as getTotalTime.
	 */
	public int getTime() {
		return totalTime;
	}

	/**
	 * Returns the internal list itself, so edits made through it change this sentence.
	 */
	public List<NewLrcWord> getLrcWords() {
		return lrcWords;
	}

	/**
	 * Joins the word contents once and caches the result; later edits to the word list are not
	 * reflected. For example, words "he" and "llo" give "hello".
	 */
	public String getContent() {

		if ( this.content == null ) {

			StringBuilder builder = new StringBuilder();
			for ( int i = 0, len = lrcWords.size(); i < len; i++ ) {
				builder.append( lrcWords.get( i ).getContent() );
			}
			content = builder.toString();
		}

		return this.content;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getColor() {
		return color;
	}

	/**
	 * End is start plus duration: start 1000 with total 500 gives 1500.
	 */
	public int getEndTime() {
		return this.startTime + this.totalTime;
	}

	public String getTitle() {
		return this.title;
	}

	public int getWordsCount() {
		return lrcWords.size();
	}

	/**
	 * Returns null for any index outside the list instead of throwing.
	 */
	public NewLrcWord getWord( int index ) {
		if ( index < 0 ) return null;
		return index < lrcWords.size() ? lrcWords.get( index ) : null;
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Writes content even while it is still null; the reader then rebuilds it through getContent.
	 */
	@Override public void writeToParcel( Parcel dest, int flags ) {
		dest.writeInt( type );
		dest.writeInt( startTime );
		dest.writeInt( totalTime );
		dest.writeString( content );
		dest.writeInt( color );
		dest.writeString( title );
		dest.writeTypedList( lrcWords );
	}

}
