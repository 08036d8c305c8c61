/*
 * Parses a room message carrying the current and previous subject, team scores and per-entry score
 * changes, together with room counts, locked seats, skip counters and seats to reset. The
 * constructor reads the nested "content" object key by key. It fills absent values with sentinels
 * and collapses missing or empty arrays, and reset lists that end up empty, to null. isValid then
 * demands a non-empty play id, a current subject, and positive alert, show, grab-start and update
 * times. The nested Builder only parses JSON and turns any JSONException into a null result.
 */
package com.pelnoren.chunk.app.im.message.song;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessSongRoomSubjectChangedMessage extends AbsRoomMessage
{
	public static final String ACTION = "SONGQUIZ_SUBJECT_CHANGED";

	private static final int VERSION = 31;

	private final String playId;

	private final int subjectChangeReason;

	private final String[] resources;

	private final int index;

	private final int total;

	private final long subjectAlertTimeMs;

	private final long subjectShowStartTimeMs;

	private final long subjectShowEndTimeMs;

	private final long subjectGrabStartTimeMs;

	private final int redScore;

	private final int blueScore;

	private final String stateCombustion;

	private final String overtake;

	private final GuessSongContinuousEntity continuous;

	private final GuessSongScoreChangeEntity[] changeScores;

	private final GuessSongSubjectEntity lastSubject;

	private final GuessSongSubjectDetailEntity subject;

	private final long lastUpdateTime;

	private final long watchUserUpdateTime;

	private final int watchUserNum;

	private final int memberNum;

	private final int seatApplyNum;

	private List<Integer> lockSeats;

	private final long lockSeatUpdateTime;

	private final int skipNum;

	private final long lastSkipTime;

	private final VoiceChatRoomResetSeatsEntity[] resetSeats;
	public GuessSongRoomSubjectChangedMessage(final int imVersion,
											  final JSONObject jsonObject) throws JSONException
	{
		super(imVersion, jsonObject);

		// getJSONObject throws JSONException if "content" is missing or not an object, and
		// Builder.build then returns null.
		final JSONObject content = jsonObject.getJSONObject("content");

		// optString without a default gives an empty string for an absent playId, which isValid
		// rejects through isEmpty().
		this.playId = content.optString("playId");

		// An absent reason reads as -1 and plays no part in isValid.
		this.subjectChangeReason = content.optInt("reason", -1);

		{
			final JSONArray resourcesArray = content.optJSONArray("resources");
			// resources is either null, for a missing or empty array, or a non-empty array with
			// one string per element.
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

		this.index = content.optInt("index", -1);

		this.total = content.optInt("total", -1);

		this.subjectAlertTimeMs = content.optLong("alertTime", -1);

		this.subjectShowStartTimeMs = content.optLong("showStartTime", -1);

		this.subjectShowEndTimeMs = content.optLong("showEndTime", -1);

		// grabStartTime must be positive for isValid; this message reads no actor or answer
		// window.
		this.subjectGrabStartTimeMs = content.optLong("grabStartTime", -1);

		this.redScore = content.optInt("redScore", -1);

		this.blueScore = content.optInt("blueScore", -1);

		this.stateCombustion = content.optString("stateCombustion", "");

		this.overtake = content.optString("overtake", "");

		{
			final GuessSongContinuousEntity continuous = new GuessSongContinuousEntity(content.optJSONObject("continuous"));
			// continuous is kept only when assertSelfNonNull() accepts the entity built from the
			// (possibly null) "continuous" object; otherwise it is null.
			this.continuous = continuous.assertSelfNonNull() ? continuous : null;
		}

		{
			final JSONArray changeScoresArray = content.optJSONArray("changeScores");
			// changeScores is null for a missing or empty array; otherwise it has one entity per
			// element, and an element that is not an object is passed to
			// GuessSongScoreChangeEntity as null.
			if (changeScoresArray != null)
			{
				final int size = changeScoresArray.length();
				if (size > 0)
				{
					this.changeScores = new GuessSongScoreChangeEntity[size];
					for (int i = 0; i < size; i++)
					{
						this.changeScores[i] = new GuessSongScoreChangeEntity(changeScoresArray.optJSONObject(i));
					}
				}
				else
				{
					this.changeScores = null;
				}
			}
			else
			{
				this.changeScores = null;
			}
		}

		// has() is true even when the value is JSON null; optJSONObject then returns null and the
		// entity is built from null, so only an absent key leaves lastSubject null.
		if (content.has("lastSubject"))
		{
			this.lastSubject = new GuessSongSubjectEntity(content.optJSONObject("lastSubject"));
		}
		else
		{
			this.lastSubject = null;
		}

		// Here subject is null when the key is absent, which makes isValid reject the message.
		if (content.has("subject"))
		{
			this.subject = new GuessSongSubjectDetailEntity(content.optJSONObject("subject"));
		}
		else
		{
			this.subject = null;
		}

		// With no default, an absent lastUpdateTime reads as 0 and fails isValid.
		this.lastUpdateTime = content.optLong("lastUpdateTime");

		this.watchUserUpdateTime = content.optLong("watchUserUpdateTime", -1);

		this.watchUserNum = content.optInt("watchUserNum", -1);

		this.memberNum = content.optInt("memberNum", -1);

		this.seatApplyNum = content.optInt("seatApplyNum", -1);

		// lockSeats is null without the key, and an empty list when the value is not a non-empty
		// array. Otherwise it keeps ints other than -1, so [1, "x", 4] gives [1, 4].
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
		this.lockSeatUpdateTime = content.optLong("lockSeatUpdateTime");

		{
			// Skip counters come from the nested "skip" object and default to 0 when it or either
			// key is missing.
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

		{
			final JSONArray teamSeatsArray = content.optJSONArray("resetSeats");
			List<VoiceChatRoomResetSeatsEntity> resetSeatList = null;
			// Only object entries whose userId and seatNo are both non-zero survive. For
			// [{userId:7,seatNo:2},{userId:0,seatNo:3},"x"], only the (7, 2) entity is kept.
			if (teamSeatsArray != null && teamSeatsArray.length() > 0)
			{
				final int length = teamSeatsArray.length();
				resetSeatList = new ArrayList<>();

				for (int i = 0; i < length; i++)
				{
					final JSONObject object = teamSeatsArray.optJSONObject(i);
					if (object != null)
					{
						final int userId = object.optInt("userId", 0);
						final int seatNo = object.optInt("seatNo", 0);
						if (userId != 0 && seatNo != 0)
						{
							resetSeatList.add(new VoiceChatRoomResetSeatsEntity(userId, seatNo));
						}
					}
				}
			}

			// When no entry survives, resetSeats is null rather than an empty array, matching how
			// the other arrays here treat empty input.
			if (resetSeatList != null && resetSeatList.size() > 0)
			{
				this.resetSeats = new VoiceChatRoomResetSeatsEntity[resetSeatList.size()];
				resetSeatList.toArray(this.resetSeats);
			}
			else
			{
				this.resetSeats = null;
			}
		}
	}

	@Override
	public boolean isValid()
	{
		// Valid only with a valid base message, a subject, a non-empty playId, and positive alert,
		// show-start, show-end, update and grab-start times; reason, index, total and the scores
		// are never checked.
		return super.isValid() && this.subject != null && this.playId != null && !this.playId.isEmpty() && this.subjectAlertTimeMs > 0
				&& this.subjectShowStartTimeMs > 0 && this.subjectShowEndTimeMs > 0
				&& this.lastUpdateTime > 0 && this.subjectGrabStartTimeMs > 0;
	}

	public String getPlayId()
	{
		return playId;
	}

	public int getSubjectChangeReason()
	{
		return subjectChangeReason;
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

	public long getSubjectGrabStartTimeMs()
	{
		return subjectGrabStartTimeMs;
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

	public GuessSongScoreChangeEntity[] getChangeScores()
	{
		return changeScores;
	}

	public GuessSongSubjectEntity getLastSubject()
	{
		return lastSubject;
	}

	public GuessSongSubjectDetailEntity getSubject()
	{
		return subject;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public VoiceChatRoomResetSeatsEntity[] getResetSeats()
	{
		return resetSeats;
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

	public static class Builder extends AbsRoomMessage.Builder<GuessSongRoomSubjectChangedMessage, GuessSongRoomSubjectChangedMessage.Builder>
	{
		public Builder(final int imVersion, final JSONObject jsonObject)
		{
			super(imVersion, jsonObject);
		}

		@Override
		protected GuessSongRoomSubjectChangedMessage.Builder getSubBuilder()
		{
			return this;
		}

		@Override
		public GuessSongRoomSubjectChangedMessage build()
		{
			// build returns null when no JSON is held or when parsing throws JSONException, such
			// as for a missing "content".
			if (this.jsonObject != null)
			{
				try
				{
					return new GuessSongRoomSubjectChangedMessage(minIMVersion, this.jsonObject);
				}
				catch (JSONException e)
				{
				}
			}
			return null;
		}

	}

}
