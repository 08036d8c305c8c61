/*
 * Holds the singing parameters of a template: an elevator value, a toning entity and the
 * instruments, keeping only the parts that pass their own checks. It is Serializable because
 * NotationTemplateEntity writes it to a Parcel with writeSerializable, so every field type must
 * stay serializable.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.model.room.IEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotationSingParamEntity implements IEntity, Serializable {
  private NotationInstrumentEntity[] instruments;
  private NotationToningEntity toning;
  private int elevator;

  public NotationSingParamEntity(JSONObject jsonObject) {
    initSelf(jsonObject);
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      elevator = jsonObject.optInt("elevator");
      JSONObject toningJsonObject = jsonObject.optJSONObject("toning");
      if (toningJsonObject != null) {
        NotationToningEntity toningEntity = new NotationToningEntity(toningJsonObject);
        if (toningEntity.assertSelfNonNull()) {
          toning = toningEntity;
        }
      }
      JSONArray instrumentsJsonArray = jsonObject.optJSONArray("instruments");
      if (instrumentsJsonArray != null && instrumentsJsonArray.length() > 0) {
        NotationInstrumentEntity instrument;
        List<NotationInstrumentEntity> list = new ArrayList<>();
        for (int i = 0; i < instrumentsJsonArray.length(); i++) {
          instrument = new NotationInstrumentEntity(instrumentsJsonArray.optJSONObject(i));
          if (instrument.assertSelfNonNull()) {
            list.add(instrument);
          }
        }
        // If every entry fails its check, the array is empty rather than null, and
        // assertSelfNonNull still returns false; for example, two non-object entries give length
        // 0.
        instruments = list.toArray(new NotationInstrumentEntity[] {});
      }
    } else {
      instruments = null;
      toning = null;
      elevator = 0;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    // An invalid toning is never stored, so a null toning covers both the missing and the invalid
    // case.
    return instruments != null && instruments.length > 0 && toning != null;
  }

  public NotationInstrumentEntity[] getInstruments() {
    return instruments;
  }

  public NotationToningEntity getToning() {
    return toning;
  }

  public int getElevator() {
    return elevator;
  }
}
