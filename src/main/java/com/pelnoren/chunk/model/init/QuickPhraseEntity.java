/*
 * Holds one quick phrase as an id and text, built directly or from JSON, and writes itself back to
 * JSON under the same two keys. convertContent returns the text converted to traditional script
 * when the language manager reports traditional Chinese, and the stored text otherwise.
 */
package com.pelnoren.chunk.model.init;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuickPhraseEntity implements IEntity {

    private int phraseId;
    private String content;

    public QuickPhraseEntity(int phraseId, String content) {
        this.phraseId = phraseId;
        this.content = content;
    }

    public QuickPhraseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            phraseId = jsonObject.optInt("phraseId");
            // optString returns an empty string, not null, for a missing key, so any non-null
            // object passes assertSelfNonNull; only null JSON fails.
            content = jsonObject.optString("content");
        } else {
            content = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return content != null;
    }

    public String getContent() {
        return content;
    }

    public String convertContent() {
        return LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(content) : content;
    }

    public int getPhraseId() {
        return phraseId;
    }

    /**
     * Returns null if put throws JSONException; the output uses the keys initSelf reads, so it can
     * be parsed back.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phraseId", phraseId);
            jsonObject.put("content", content);
            return jsonObject;
        } catch (JSONException e) {
        }
        return null;
    }
}
