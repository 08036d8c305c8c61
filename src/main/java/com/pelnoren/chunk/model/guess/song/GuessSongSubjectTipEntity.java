/*
 * Holds one tip: a display time and multi-language content parsed from JSON. The tip is valid only
 * with a positive time and content for which hasContent returns true.
 */
package com.pelnoren.chunk.model.guess.song;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class GuessSongSubjectTipEntity implements IEntity {


    private long showTime;
    private MultiLanguageString content;

    GuessSongSubjectTipEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {

            // Defaults to -1 when the key is missing, and that value fails the positive-time
            // check.
            showTime = jsonObject.optLong("showTime", -1);
            // The content object is created even when "content" is missing, so validity depends on
            // hasContent rather than on a null test.
            content = new MultiLanguageString(jsonObject.optJSONObject("content"));
        } else {
            showTime = -1;
            content = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return showTime > 0 && content != null && content.hasContent();
    }

    @Override
    public String toString() {
        // When content is present, it is printed as its JSON form.
        return "showTime:" + showTime + ", content:" + ((content == null) ? "null" : content.toJsonObject().toString());
    }

    public long getShowTime() {
        return showTime;
    }

    public MultiLanguageString getContent() {
        return content;
    }
}
