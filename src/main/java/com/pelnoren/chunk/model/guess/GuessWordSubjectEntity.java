/*
 * Parses a guess-word subject from JSON into an id, a multi-language name and two values derived
 * from that name: pinyin for its cn, hk and tw text, and its simplified-Chinese text split into
 * characters. initSelf sets the name and both derived values together, or sets all three to null
 * together, so the derived values exist only when the name has content. assertSelfNonNull accepts
 * the subject only with a non-empty id and a name.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class GuessWordSubjectEntity implements IEntity {

    private String subjectId;
    private MultiLanguageString name;
    /**
     * Three entries in cn, hk, tw order, each produced by LangManager.formatPinyinWithoutMulti
     * from the matching name text; null whenever name is null.
     */
    private String[] multiLanguagePinyin;

    public GuessWordSubjectEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // A missing id becomes the empty string, not null, and assertSelfNonNull rejects it
            // through the length check.
            subjectId = json.optString("subjectId", "");
            MultiLanguageString multiLanguageString = new MultiLanguageString(json.optJSONObject("name"));
            if (multiLanguageString.hasContent()) {
                this.name = multiLanguageString;
                multiLanguagePinyin = new String[]{
                        LangManager.instance().formatPinyinWithoutMulti(multiLanguageString.cn),
                        LangManager.instance().formatPinyinWithoutMulti(multiLanguageString.hk),
                        LangManager.instance().formatPinyinWithoutMulti(multiLanguageString.tw),
                };
                // Only the cn text is split into characters, while the pinyin array covers all
                // three variants.
                this.nameCNCharacters = this.name.cn.toCharArray();
            } else {
                this.name = null;
                multiLanguagePinyin = null;
                nameCNCharacters = null;
            }
        } else {
            subjectId = null;
            name = null;
            multiLanguagePinyin = null;
            nameCNCharacters = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return subjectId != null && subjectId.length() > 0 && name != null;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public String[] getMultiLanguagePinyin() {
        return multiLanguagePinyin;
    }

    /**
     * 名称简中文本拆成的字符数组
     */
    private char[] nameCNCharacters;

    public char[] getNameCNCharacters() {
        return nameCNCharacters;
    }

}
