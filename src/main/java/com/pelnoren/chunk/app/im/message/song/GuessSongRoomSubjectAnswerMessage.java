/*
 * Turns the server's answer-phase room message into an immutable snapshot. The constructor reads
 * the nested "content" object key by key. Absent keys become sentinels: mostly -1, sometimes 0 or
 * an empty string. Missing or empty arrays become null. isValid decides whether the snapshot is
 * usable by requiring the base checks, a subject, a play id, and positive show, answer and update
 * times. The nested Builder only parses JSON: it passes its stored JSON and minIMVersion to the
 * constructor and reports any parse failure as a null result rather than an exception.
 */
package com.pelnoren.chunk.app.im.message.song;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSeatEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessSongRoomSubjectAnswerMessage extends AbsRoomMessage
{
	public static final String ACTION = "SONGQUIZ_SUBJECT_ANSWER";

	private static final int VERSION = 31;

	private final String playId;

	private final String[] resources;

	private final int index;

	private final int total;

	private final long subjectAlertTimeMs;

	private final long subjectShowStartTimeMs;

	private final long subjectShowEndTimeMs;

	private final int redScore;

	private final int blueScore;

	private final String stateCombustion;

	private final String overtake;

	private final GuessSongContinuousEntity continuous;

	private final String actor;

	private final int actorSeatNo;

	private final int actorUserId;

	private final long answerStartTimeMs;

	private final long answerEndTimeMs;

	private final GuessSongSubjectDetailEntity subject;

	private final long lastUpdateTime;

	private final long watchUserUpdateTime;

	private final int watchUserNum;

	private final int memberNum;

	private final int seatApplyNum;

	private List<Integer> lockSeats;

	private final long lockSeatUpdateTime;

	private final GuessSongSeatEntity[] randomGrabUsers;

	private final int skipNum;

	private final long lastSkipTime;

	public GuessSongRoomSubjectAnswerMessage(int imVersion, JSONObject jsonObject) throws JSONException
	{
		super(imVersion, jsonObject);

		// getJSONObject throws JSONException when "content" is missing or is not an object;
		// nothing here catches it, so Builder.build returns null in that case.
		final JSONObject content = jsonObject.getJSONObject("content");

		this.playId = content.optString("playId");

		{
			final JSONArray resourcesArray = content.optJSONArray("resources");
			// resources is null both when the key is absent and when the array is empty, so
			// callers see either null or a non-empty array, never a zero-length one.
			if (resourcesArray != null)
			{
				final int size = resourcesArray.length();
				if (size > 0)
				{
					this.resources = new String[size];
					for (int i = 0; i < size; i++)
					{
						this.resources[i] = resourcesArray.optString(i, "");
					}
				}
				else
				{
					this.resources = null;
				}
			}
			else
			{
				this.resources = null;
			}
		}

		// A value of -1 marks an index, total, time or score that was not sent; isValid looks only
		// at the times, never at index, total or the two scores.
		this.index = content.optInt("index", -1);

		this.total = content.optInt("total", -1);

		this.subjectAlertTimeMs = content.optLong("alertTime", -1);

		this.subjectShowStartTimeMs = content.optLong("showStartTime", -1);

		this.subjectShowEndTimeMs = content.optLong("showEndTime", -1);

		this.redScore = content.optInt("redScore", -1);

		this.blueScore = content.optInt("blueScore", -1);

		this.stateCombustion = content.optString("stateCombustion", "");

		this.overtake = content.optString("overtake", "");

		{
			// The entity is built even when "continuous" is absent, from a null argument, and is
			// kept only if its own assertSelfNonNull() accepts it; otherwise continuous is null.
			final GuessSongContinuousEntity continuous = new GuessSongContinuousEntity(content.optJSONObject("continuous"));
			this.continuous = continuous.assertSelfNonNull() ? continuous : null;
		}

		this.actor = content.optString("actor", "");

		this.actorSeatNo = content.optInt("actorSeatNo", -1);

		// Unlike the neighbouring ints, an absent actor user id defaults to 0, not -1.
		this.actorUserId = content.optInt("actorUserId", 0);

		// The answer window is read from the actorStartTime and actorEndTime keys, and both values
		// must be positive for isValid to pass.
		this.answerStartTimeMs = content.optLong("actorStartTime", -1);

		this.answerEndTimeMs = content.optLong("actorEndTime", -1);

		// subject is constructed unconditionally, with a null argument when "subject" is absent or
		// not an object, so this field always holds an entity.
		this.subject = new GuessSongSubjectDetailEntity(content.optJSONObject("subject"));

		// optLong without a default yields 0 for an absent key, and isValid rejects that because
		// it needs lastUpdateTime > 0.
		this.lastUpdateTime = content.optLong("lastUpdateTime");

		this.watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);

		this.watchUserNum = content.optInt("watchUserNum", -1);

		this.memberNum = content.optInt("memberNum", -1);

		this.seatApplyNum = content.optInt("seatApplyNum", -1);

		// lockSeats stays null when the key is absent. It becomes an empty list when the key is
		// present but not a non-empty array. Otherwise it keeps only entries that read as ints
		// other than -1, so [3, "x", 5] gives [3, 5].
		if (content.has("lockSeats"))
		{
			lockSeats = new ArrayList<>();
			JSONArray array = content.optJSONArray("lockSeats");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					int seatNo = array.optInt(i, -1);
					if (seatNo != -1)
					{
						lockSeats.add(seatNo);
					}
				}
			}
		}
		// An absent lockSeatUpdateTime reads as 0, since no default is given.
		this.lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");

		{
			final JSONArray grabUserArray = content.optJSONArray("randomGrabUsers");
			// As with resources, randomGrabUsers is null for a missing or empty array; an element
			// that is not an object reaches GuessSongSeatEntity as null.
			if (grabUserArray != null)
			{
				final int size = grabUserArray.length();
				if (size > 0)
				{
					this.randomGrabUsers = new GuessSongSeatEntity[size];
					for (int i = 0; i < size; i++)
					{
						this.randomGrabUsers[i] = new GuessSongSeatEntity(grabUserArray.optJSONObject(i));
					}
				}
				else
				{
					randomGrabUsers = null;
				}
			}
			else
			{
				randomGrabUsers = null;
			}
		}

		{
			// The skip counters arrive nested under "skip"; without that object, or with either
			// key missing inside it, they fall back to 0.
			final JSONObject skipJson = content.optJSONObject("skip");
			if (skipJson != null)
			{
				this.skipNum = skipJson.optInt("skipNum", 0);
				this.lastSkipTime = skipJson.optLong("lastSkipTime", 0);
			}
			else
			{
				this.skipNum = 0;
				this.lastSkipTime = 0;
			}
		}
	}

	@Override
	public boolean isValid()
	{
		// A message is valid only if the base message is valid, subject and playId are non-null,
		// and the alert, show-start, show-end, answer-start, answer-end and lastUpdateTime values
		// are all positive; an absent actorEndTime (-1) alone makes it invalid.
		return super.isValid() && this.subject != null && this.playId != null && this.subjectAlertTimeMs > 0 && this.subjectShowStartTimeMs > 0
				&& this.subjectShowEndTimeMs > 0 && this.lastUpdateTime > 0 && this.answerStartTimeMs > 0 && this.answerEndTimeMs > 0;
	}

	public String getPlayId()
	{
		return playId;
	}

	public String[] getResources()
	{
		return resources;
	}

	public int getIndex()
	{
		return index;
	}

	public int getTotal()
	{
		return total;
	}

	public long getSubjectAlertTimeMs()
	{
		return subjectAlertTimeMs;
	}

	public long getSubjectShowStartTimeMs()
	{
		return subjectShowStartTimeMs;
	}

	public long getSubjectShowEndTimeMs()
	{
		return subjectShowEndTimeMs;
	}

	public int getRedScore()
	{
		return redScore;
	}

	public int getBlueScore()
	{
		return blueScore;
	}

	public String getStateCombustion()
	{
		return stateCombustion;
	}

	public String getOvertake()
	{
		return overtake;
	}

	public GuessSongContinuousEntity getContinuous()
	{
		return continuous;
	}

	public String getActor()
	{
		return actor;
	}

	public int getActorSeatNo()
	{
		return actorSeatNo;
	}

	public int getActorUserId()
	{
		return actorUserId;
	}

	public long getAnswerStartTimeMs()
	{
		return answerStartTimeMs;
	}

	public long getAnswerEndTimeMs()
	{
		return answerEndTimeMs;
	}

	public GuessSongSubjectDetailEntity getSubject()
	{
		return subject;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public long getWatchUserUpdateTime()
	{
		return watchUserUpdateTime;
	}

	public int getWatchUserNum()
	{
		return watchUserNum;
	}

	public int getMemberNum()
	{
		return memberNum;
	}

	public int getSeatApplyNum()
	{
		return seatApplyNum;
	}

	public List<Integer> getLockSeats()
	{
		return lockSeats;
	}

	public long getLockSeatUpdateTime()
	{
		return lockSeatUpdateTime;
	}

	public GuessSongSeatEntity[] getRandomGrabUsers()
	{
		return randomGrabUsers;
	}

	public int getSkipNum()
	{
		return skipNum;
	}

	public long getLastSkipTime()
	{
		return lastSkipTime;
	}

	@Override
	protected JSONObject getSubContentJson()
	{
		return null;
	}

	public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomSubjectAnswerMessage, GuessSongRoomSubjectAnswerMessage.Builder>
	{

		public Builder(int imVersion, JSONObject jsonObject)
		{
			super(imVersion, jsonObject);
		}


		@Override
		protected GuessSongRoomSubjectAnswerMessage.Builder getSubBuilder()
		{
			return this;
		}

		@Override
		public GuessSongRoomSubjectAnswerMessage build()
		{
			// build returns null when no JSON is held or when the constructor throws, for example
			// because "content" is absent; the base builder's minIMVersion becomes the message's
			// imVersion.
			if (jsonObject != null)
			{
				try
				{
					return new GuessSongRoomSubjectAnswerMessage(minIMVersion, this.jsonObject);
				}
				catch (JSONException ignore)
				{
				}
			}
			return null;
		}
	}
}
