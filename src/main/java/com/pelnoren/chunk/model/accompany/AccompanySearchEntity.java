/*
 * Search history entry pairing a keyword with a time, built directly or from JSON.
 */
package com.pelnoren.chunk.model.accompany;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class AccompanySearchEntity implements IEntity {
    private String key;

    private long time;


    public AccompanySearchEntity(final String key, final long time) {
        this.key = key;
        this.time = time;
    }

    public AccompanySearchEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // Null json gives key "" and time 0, which assertSelfNonNull rejects.
        if (json != null) {
            time = json.optLong("time");
            key = json.optString("key");
        } else {
            time = 0;
            key = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a non-empty key; JSON missing "key" yields "" from optString and is
        // rejected.
        return !TextUtils.isEmpty(key);
    }

    public String getKey() {
        return key;
    }

    public long getTime() {
        return time;
    }
}
