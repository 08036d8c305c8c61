/*
 * Models a named group of quick phrases. A group built from JSON is always marked non-custom; the
 * four-argument constructor lets the caller choose the flag and supply the list. initSelf reads
 * the id, the name and "phraseList", keeping only the phrases that pass their own check, and
 * setPhrases can replace the list later. assertSelfNonNull requires both a name and a phrase list.
 */
package com.pelnoren.chunk.model.init;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickPhrasesGroupEntity implements IEntity {

    private int groupId;
    private String name;
    private List<QuickPhraseEntity> phrases;
    /**
     * Final, so each constructor assigns it before anything else; the JSON constructor does so
     * before calling initSelf.
     */
    private final boolean isCustomGroup;

    public QuickPhrasesGroupEntity(boolean isCustomGroup, int groupId, String name, List<QuickPhraseEntity> phrases) {
        this.isCustomGroup = isCustomGroup;
        this.groupId = groupId;
        this.name = name;
        this.phrases = phrases;
    }

    public QuickPhrasesGroupEntity(JSONObject jsonObject) {
        this.isCustomGroup = false;
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            groupId = jsonObject.optInt("groupId");
            name = jsonObject.optString("name");
            JSONArray jsonArray = jsonObject.optJSONArray("phraseList");
            // An empty "phraseList" leaves phrases unassigned, so a parsed group with zero phrases
            // fails assertSelfNonNull and its parent drops it.
            if (jsonArray != null && jsonArray.length() > 0) {
                phrases = new ArrayList<>();
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    QuickPhraseEntity phraseEntity = new QuickPhraseEntity(jsonArray.optJSONObject(i));
                    if (phraseEntity.assertSelfNonNull()) {
                        phrases.add(phraseEntity);
                    }
                }
            }
        } else {
            name = null;
            phrases = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // For parsed groups the name comes from optString and is never null, so in practice this
        // checks whether a phrase list was built.
        return name != null && phrases != null;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public List<QuickPhraseEntity> getQuickPhrases() {
        return phrases;
    }

    public void setPhrases(List<QuickPhraseEntity> phrases) {
        this.phrases = phrases;
    }

    public boolean isCustomGroup() {
        return isCustomGroup;
    }
}
