/*
 * Parses a template from JSON: the relation and user, the audio url, md5 and duration, the sing
 * parameters, and the playback pitch records (p) and chord press records (h). It is Parcelable,
 * and the Parcel constructor and writeToParcel mirror each other field by field. assertSelfNonNull
 * treats the template as usable only when the sing parameters, audio url, user and both non-empty
 * playback arrays are present.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotationTemplateEntity implements IEntity, Parcelable {
  private NotationSingParamEntity singParam;
  private String audioUrl;
  private String audioMd5;
  private int audioDuration;
  private PitchRecordEntity[] playbackPitchRecordEntities;
  private ChordPressRecordEntity[] playbackChordPressRecordEntities;

  private int relationShip;
  private BaseUserEntity user;

  /**
   * Rebuilds instances from a Parcel by delegating to the Parcel constructor.
   */
  public static final Parcelable.Creator<NotationTemplateEntity> CREATOR =
      new Parcelable.Creator<NotationTemplateEntity>() {
        @Override
        public NotationTemplateEntity createFromParcel(Parcel source) {
          return new NotationTemplateEntity(source);
        }

        @Override
        public NotationTemplateEntity[] newArray(int size) {
          return new NotationTemplateEntity[size];
        }
      };

  public NotationTemplateEntity(JSONObject jsonObject) {
    initSelf(jsonObject);
  }

  /**
   * The read order must match writeToParcel exactly. singParam is parcelled last.
   */
  protected NotationTemplateEntity(Parcel in) {
    relationShip = in.readInt();
    // BaseUserEntity's class loader is passed so the user can be unparcelled; a null user written
    // by writeParcelable comes back as null.
    user = in.readParcelable(BaseUserEntity.class.getClassLoader());
    audioUrl = in.readString();
    audioMd5 = in.readString();
    audioDuration = in.readInt();
    // createTypedArray returns null when a null array was written, so missing playback arrays
    // survive the round trip as null.
    this.playbackPitchRecordEntities = in.createTypedArray(PitchRecordEntity.CREATOR);
    this.playbackChordPressRecordEntities = in.createTypedArray(ChordPressRecordEntity.CREATOR);
    singParam = (NotationSingParamEntity) in.readSerializable();
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      // -2 is the fallback for a missing relationShip, and the null branch uses the same value.
      relationShip = jsonObject.optInt("relationShip", -2);
      JSONObject userJsonObject = jsonObject.optJSONObject("user");
      if (userJsonObject != null) {
        BaseUserEntity userEntity = new BaseUserEntity(userJsonObject);
        if (userEntity.assertSelfNonNull()) {
          user = userEntity;
        }
      }
      JSONObject audioJsonObject = jsonObject.optJSONObject("audio");
      if (audioJsonObject != null) {
        audioUrl = audioJsonObject.optString("url");
        audioMd5 = audioJsonObject.optString("md5");
        // Duration defaults to -1. Without an audio object the url stays null, which fails
        // assertSelfNonNull.
        audioDuration = audioJsonObject.optInt("duration", -1);
      }
      JSONObject singParamJsonObject = jsonObject.optJSONObject("singParam");
      if (singParamJsonObject != null) {
        NotationSingParamEntity singParamEntity = new NotationSingParamEntity(singParamJsonObject);
        if (singParamEntity.assertSelfNonNull()) {
          singParam = singParamEntity;
        }
      }

      JSONObject playbackJsonObject = jsonObject.optJSONObject("playback");
      if (playbackJsonObject != null) {
        JSONArray pitchArray = playbackJsonObject.optJSONArray("p");
        // Null entries are skipped without validating each record. A missing or empty array leaves
        // the field null, which makes the template invalid.
        if (pitchArray != null && pitchArray.length() > 0) {
          List<PitchRecordEntity> list = new ArrayList<>();
          for (int i = 0; i < pitchArray.length(); i++) {
            JSONObject itemJsonObject = pitchArray.optJSONObject(i);
            if (itemJsonObject != null) {
              list.add(new PitchRecordEntity(itemJsonObject));
            }
          }
          playbackPitchRecordEntities = list.toArray(new PitchRecordEntity[] {});
        }
        JSONArray hArray = playbackJsonObject.optJSONArray("h");
        // Chord press records follow the same rules as the pitch array: only object entries are
        // kept.
        if (hArray != null && hArray.length() > 0) {
          List<ChordPressRecordEntity> list = new ArrayList<ChordPressRecordEntity>();
          for (int i = 0; i < hArray.length(); i++) {
            JSONObject itemJsonObject = hArray.optJSONObject(i);
            if (itemJsonObject != null) {
              list.add(new ChordPressRecordEntity(itemJsonObject));
            }
          }
          playbackChordPressRecordEntities = list.toArray(new ChordPressRecordEntity[] {});
        }
      }
    } else {
      audioUrl = null;
      audioMd5 = null;
      audioDuration = -1;
      relationShip = -2;
      user = null;
      singParam = null;
      playbackChordPressRecordEntities = null;
      playbackPitchRecordEntities = null;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    return singParam != null
        && audioUrl != null
        && audioUrl.length() > 0
        && user != null
        && playbackPitchRecordEntities != null
        && playbackPitchRecordEntities.length > 0
        && playbackChordPressRecordEntities != null
        && playbackChordPressRecordEntities.length > 0;
  }

  public int getRelationShip() {
    return relationShip;
  }

  public void setRelationShip(int relationShip) {
    this.relationShip = relationShip;
  }

  public BaseUserEntity getUser() {
    return user;
  }

  public String getAudioUrl() {
    return audioUrl;
  }

  public String getAudioMd5() {
    return audioMd5;
  }

  public int getAudioDuration() {
    return audioDuration;
  }

  public NotationSingParamEntity getSingParam() {
    return singParam;
  }

  public PitchRecordEntity[] getPlaybackPitches() {
    return playbackPitchRecordEntities;
  }

  public ChordPressRecordEntity[] getPlaybackChords() {
    return playbackChordPressRecordEntities;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A new field must go at the same position here and in the Parcel constructor; a mismatch
    // shifts every later read.
    dest.writeInt(relationShip);
    dest.writeParcelable(user, flags);
    dest.writeString(audioUrl);
    dest.writeString(audioMd5);
    dest.writeInt(audioDuration);
    dest.writeTypedArray(playbackPitchRecordEntities, flags);
    dest.writeTypedArray(playbackChordPressRecordEntities, flags);
    // singParam goes through Java serialization rather than Parcelable, so NotationSingParamEntity
    // and its fields must stay Serializable.
    dest.writeSerializable(singParam);
  }
}
