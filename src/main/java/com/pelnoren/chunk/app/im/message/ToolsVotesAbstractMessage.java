/*
 * Shared base for the vote messages. It parses the "content" object into a VoteEntity and can
 * write that entity back out as content JSON. Subclasses add only an action name and a JSON-only
 * builder, so all parsing, validation and serialization live here.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.VoteEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ToolsVotesAbstractMessage extends AbsRoomMessage {
    protected VoteEntity voteEntity;

    ToolsVotesAbstractMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);
        // A missing "content" throws here, so after a successful parse voteEntity is always
        // non-null. The check in isValid matters only if a subclass replaces the field.
        JSONObject contentJsonObject = msgJson.getJSONObject("content");
        voteEntity = new VoteEntity(contentJsonObject);
    }

    @Override
    public boolean isValid() {
        return voteEntity != null && super.isValid();
    }

    public VoteEntity getVoteEntity() {
        return voteEntity;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Numbers are written as strings via String.valueOf, and a null voteUrl becomes "", so
        // every key holds a string. Null comes back only when there is no entity.
        JSONObject jsonObject = null;
        if(voteEntity != null) {
            jsonObject = new JSONObject();
            jsonObject.put("voteId", String.valueOf(voteEntity.getVoteId()));
            jsonObject.put("isFinished", String.valueOf(voteEntity.getIsFinished()));
            jsonObject.put("expireTime", String.valueOf(voteEntity.getExpireTime()));
            jsonObject.put("voteUrl", voteEntity.getVoteUrl() == null ? "" : voteEntity.getVoteUrl());
            MultiLanguageString languageString = voteEntity.getMessage();
            if(languageString != null) {
                // The localized message goes out twice: in full under "messageLang", and as the cn
                // value alone under "message".
                jsonObject.put("messageLang", languageString.toJsonObject());
                jsonObject.put("message", languageString.cn);
            }
        }
        return jsonObject;
    }

}
