/*
 * Wraps a list of notations, either parsed from a JSON response or supplied directly, keeping only
 * entries that pass NotationEntity's check.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotationResponseEntity implements IEntity {
  private List<NotationEntity> notations;

  public NotationResponseEntity(List<NotationEntity> notationEntities) {
    this.notations = notationEntities;
  }

  public NotationResponseEntity(JSONObject json) {
    initSelf(json);
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      JSONArray jsonArray = jsonObject.optJSONArray("notations");
      // A present but empty array gives an empty list, which still passes assertSelfNonNull; only
      // a missing array or null JSON leaves notations null.
      if (jsonArray != null) {
        notations = new ArrayList<>();
        int len = jsonArray.length();
        JSONObject itemJson;
        NotationEntity entity;
        for (int i = 0; i < len; i++) {
          itemJson = jsonArray.optJSONObject(i);
          // A non-object entry yields null here, and the check below rejects it.
          entity = new NotationEntity(itemJson);
          if (entity.assertSelfNonNull()) {
            notations.add(entity);
          }
        }
      }
    } else {
      notations = null;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    return notations != null;
  }

  public List<NotationEntity> getNotations() {
    return notations;
  }
}
