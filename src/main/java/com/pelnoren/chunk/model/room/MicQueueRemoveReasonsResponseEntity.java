/*
 * Parses a list of reasons for removing someone from the mic queue and keeps the raw JSON
 * alongside. assertSelfNonNull needs both the raw JSON and the parsed list.
 */
package com.pelnoren.chunk.model.room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicQueueRemoveReasonsResponseEntity implements IEntity {
    private JSONObject responseJson;
    private List<MicqueueRemoveReasonEntity> micqueueRemoveReasons;

    public MicQueueRemoveReasonsResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.responseJson = jsonObject;
            JSONArray jsonArray = jsonObject.optJSONArray("micqueueRemoveReasons");
            if (jsonArray != null) {
                // The list exists only when the array key is present, so a response without it
                // fails assertSelfNonNull even though responseJson is set.
                micqueueRemoveReasons = new ArrayList<>();
                JSONObject reasonJson;
                MicqueueRemoveReasonEntity reasonEntity;
                for (int i = 0; i < jsonArray.length(); i++) {
                    reasonJson = jsonArray.optJSONObject(i);
                    if (reasonJson != null) {
                        reasonEntity = new MicqueueRemoveReasonEntity(reasonJson);
                        // Entries without content are dropped, so the list may be empty yet still
                        // pass the check.
                        if (reasonEntity.hasContent()) {
                            micqueueRemoveReasons.add(reasonEntity);
                        }
                    }
                }
            }
        } else {
            // Null input leaves both fields null.
            this.micqueueRemoveReasons = null;
        }
    }

    public List<MicqueueRemoveReasonEntity> getMicqueueRemoveReasons() {
        return micqueueRemoveReasons;
    }

    @Override
    public boolean assertSelfNonNull() {
        return micqueueRemoveReasons != null && responseJson != null;
    }
}
