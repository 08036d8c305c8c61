/*
 * Carries a subject-skip notice in either direction. The JSON constructor reads playId, subjectId,
 * skipNum and lastSkipTime from an incoming "content" object. The Builder-based constructor copies
 * locally set values and passes ACTION and VERSION to the base class. getSubContentJson writes the
 * same four keys the JSON constructor reads, so the key names line up both ways. The Builder's
 * build picks the path by whether it holds JSON.
 */
package com.pelnoren.chunk.app.im.message.song;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessSongRoomSubjectSkipMessage extends AbsRoomMessage
{
	public static final String ACTION = "SONGQUIZ_SUBJECT_SKIP";

	private static final int VERSION = 31;
	private final String playId;

	private final int subjectId;

	private final int skipNum;

	private final long lastSkipTime;

	public GuessSongRoomSubjectSkipMessage(int imVersion,
										   JSONObject jsonObject) throws JSONException
	{
		super(imVersion, jsonObject);

		// getJSONObject throws when "content" is missing, and build turns that into a null result.
		final JSONObject content = jsonObject.getJSONObject("content");

		// Absent keys read as "" and 0; isValid rejects both an empty playId and a subjectId of 0.
		this.playId = content.optString("playId", "");

		this.subjectId = content.optInt("subjectId", 0);

		this.skipNum = content.optInt("skipNum", 0);

		this.lastSkipTime = content.optLong("lastSkipTime", 0);
	}

	public GuessSongRoomSubjectSkipMessage(GuessSongRoomSubjectSkipMessage.Builder builder)
	{
		super(builder, ACTION, VERSION);

		this.playId = builder.playId;
		this.subjectId = builder.subjectId;
		this.skipNum = builder.skipNum;
		this.lastSkipTime = builder.lastSkipTime;
	}


	@Override
	protected JSONObject getSubContentJson()
	{
		JSONObject subContent = new JSONObject();
		try
		{
			subContent.put("playId", this.playId);
			subContent.put("subjectId", this.subjectId);
			subContent.put("skipNum", this.skipNum);
			subContent.put("lastSkipTime", this.lastSkipTime);
		}
		catch (JSONException e)
		{
			// Any JSONException from put surfaces as an unchecked RuntimeException, so no partly
			// filled object is returned.
			throw new RuntimeException(e);
		}
		return subContent;
	}

	@Override
	public boolean isValid()
	{
		// TextUtils.isEmpty treats null and "" alike, so a Builder given a null playId also
		// produces an invalid message.
		return super.isValid() && !TextUtils.isEmpty(this.playId) && this.subjectId != 0;
	}

	public String getPlayId()
	{
		return this.playId;
	}

	public int getSubjectId()
	{
		return this.subjectId;
	}

	public int getSkipNum()
	{
		return this.skipNum;
	}

	public long getLastSkipTime()
	{
		return this.lastSkipTime;
	}

	public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomSubjectSkipMessage, Builder>
	{
		private String playId;
		private int subjectId;
		private int skipNum;
		private long lastSkipTime;

		public Builder(final int imVersion,
					   final JSONObject jsonObject)
		{
			super(imVersion, jsonObject);
		}

		/**
		 * Stores the values that build() copies into the message when no JSON is held.
		 */
		public Builder(String playId, int subjectId, int skipNum, long lastSkipTime)
		{
			super(VERSION);
			this.playId = playId;
			this.subjectId = subjectId;
			this.skipNum = skipNum;
			this.lastSkipTime = lastSkipTime;
		}

		@Override
		protected Builder getSubBuilder()
		{
			return this;
		}

		@Override
		public GuessSongRoomSubjectSkipMessage build()
		{
			// Held JSON takes precedence: if it is present, a parse failure yields null; otherwise
			// the message is built from the four stored fields.
			if (this.jsonObject != null)
			{
				try
				{
					return new GuessSongRoomSubjectSkipMessage(this.minIMVersion, this.jsonObject);
				}
				catch (JSONException e)
				{
					return null;
				}
			}
			else
			{
				return new GuessSongRoomSubjectSkipMessage(this);
			}
		}
	}
}
