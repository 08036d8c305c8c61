/*
 * Holds the instrument, timbre and fingering names and ids plus a speed, all read from one JSON
 * entry. It is Serializable so it can be serialized as part of NotationSingParamEntity.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.model.room.IEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class NotationInstrumentEntity implements IEntity, Serializable {
  private String instrumentName;
  private String timbreName;
  private String fingeringName;
  private int speed;

  private int instrumentId;
  private int timbreId;
  private int fingeringId;

  public NotationInstrumentEntity(JSONObject jsonObject) {
    initSelf(jsonObject);
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      instrumentName = jsonObject.optString("instrumentName");
      timbreName = jsonObject.optString("timbreName");
      fingeringName = jsonObject.optString("fingeringName");
      speed = jsonObject.optInt("speed");
      // Missing ids read as -1 and a missing speed as 0; the null branch sets the same values.
      instrumentId = jsonObject.optInt("instrumentId", -1);
      timbreId = jsonObject.optInt("timbreId", -1);
      fingeringId = jsonObject.optInt("fingeringId", -1);
    } else {
      instrumentName = null;
      timbreName = null;
      fingeringName = null;
      instrumentId = -1;
      timbreId = -1;
      fingeringId = -1;
      speed = 0;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    // Only the names are checked. Because optString gives an empty string for a missing key, this
    // fails only when the JSON was null, and the ids may still be -1.
    return instrumentName != null && timbreName != null && fingeringName != null;
  }

  public String getInstrumentName() {
    return instrumentName;
  }

  public String getTimbreName() {
    return timbreName;
  }

  public String getFingeringName() {
    return fingeringName;
  }

  public int getSpeed() {
    return speed;
  }

  public int getInstrumentId() {
    return instrumentId;
  }

  public int getTimbreId() {
    return timbreId;
  }

  public int getFingeringId() {
    return fingeringId;
  }
}
