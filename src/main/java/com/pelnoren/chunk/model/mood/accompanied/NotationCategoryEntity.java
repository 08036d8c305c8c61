/*
 * Holds one notation category: its id, its name and a list of notations. The list is parsed from
 * JSON or supplied later by a refresh or by appending. The hasRefreshData flag records that a
 * refresh has been marked or applied.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotationCategoryEntity implements IEntity {
  private int classifyId;
  private String name;
  private List<NotationEntity> notationEntities;
  private boolean hasRefreshData;

  public NotationCategoryEntity(int classifyId, String name) {
    this.classifyId = classifyId;
    this.name = name;
  }

  public NotationCategoryEntity(JSONObject jsonObject) {
    initSelf(jsonObject);
  }

  @Override
  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      classifyId = jsonObject.optInt("classifyId");
      name = jsonObject.optString("name");
      JSONArray notationsJsonArray = jsonObject.optJSONArray("notations");
      // The list stays null when the array is missing or empty. Entries that are not objects
      // become a NotationEntity built from null, which fails its check and is skipped.
      if (notationsJsonArray != null && notationsJsonArray.length() > 0) {
        notationEntities = new ArrayList<>(notationsJsonArray.length());
        JSONObject notationJsonObject;
        NotationEntity notationEntity;
        int len = notationsJsonArray.length();
        for (int i = 0; i < len; i++) {
          notationJsonObject = notationsJsonArray.optJSONObject(i);
          notationEntity = new NotationEntity(notationJsonObject);
          if (notationEntity.assertSelfNonNull()) {
            notationEntities.add(notationEntity);
          }
        }
      }
    } else {
      classifyId = -1;
      name = null;
    }
  }

  @Override
  public boolean assertSelfNonNull() {
    // A missing classifyId reads as 0, and the null-JSON branch sets -1, so both fail this check.
    return classifyId > 0 && name != null;
  }

  public int getClassifyId() {
    return classifyId;
  }

  public String getName() {
    return name;
  }

  public List<NotationEntity> getNotationEntities() {
    return notationEntities;
  }

  public void setHasRefreshData() {
    hasRefreshData = true;
  }

  public void refreshScripts(List<NotationEntity> list) {
    // Keeps the caller's list itself, so later appendItems and appendItem2Top calls add into that
    // same list.
    this.notationEntities = list;
    hasRefreshData = true;
  }

  public void appendItems(List<NotationEntity> list) {
    if (list == null || list.size() == 0) {
      return;
    }
    if (notationEntities == null) {
      // Copies the first batch so the category owns its list; appending never sets hasRefreshData.
      this.notationEntities = new ArrayList<>(list);
    } else {
      notationEntities.addAll(list);
    }
  }

  public void appendItem2Top(NotationEntity notationEntity) {
    if (notationEntity == null) {
      return;
    }
    if (notationEntities == null) {
      notationEntities = new ArrayList<>();
    }
    notationEntities.add(0, notationEntity);
  }

  public boolean hasRefreshData() {
    return hasRefreshData;
  }
}
