/*
 * Parses a JSON object holding a currency symbol and a "lessons" array into a list of
 * LessonsBaseInfo; the constructor simply delegates to initSelf.
 */
package com.pelnoren.chunk.model.vocal;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonListInfo implements IEntity {
    private String currencySymbol;
    private List<LessonsBaseInfo> lessons;

    public LessonListInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // On null input lessons stays null rather than empty, so getLessons callers must handle
        // null.
        if (jsonObject == null) return;

        // A fresh list on each call makes a repeated initSelf replace the lessons instead of
        // appending.
        lessons = new ArrayList<>();
        currencySymbol = jsonObject.optString("currencySymbol");
        JSONArray array = jsonObject.optJSONArray("lessons");
        if(array != null && array.length() >0){
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Non-object elements are skipped: [{...}, 5, {...}] yields two lessons.
                if(object != null){
                    lessons.add(new LessonsBaseInfo(object));
                }
            }
        }
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public List<LessonsBaseInfo> getLessons() {
        return lessons;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, whatever was parsed.
        return true;
    }
}
