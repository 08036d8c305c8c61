/*
 * Parses a JSON object into a list of instrument entities from its "instruments" array, handing a
 * file generator and notation to each entity while parsing. Entries that fail their own
 * assertSelfNonNull check are dropped, and the response counts as valid only when at least one
 * remains.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicInstrumentResponseEntity implements IEntity {

    private List<MusicInstrumentEntity> instruments;
    private MusicInstrumentResourceFileGenerator mFileGenerator;
    private NotationEntity mNotation;

    public MusicInstrumentResponseEntity(MusicInstrumentResourceFileGenerator generator, NotationEntity notation, JSONObject json) {
        mFileGenerator = generator;
        mNotation = notation;

        initSelf(json);

        // The generator and notation are needed only while initSelf builds the entities, so the
        // references are dropped afterwards.
        mFileGenerator = null;
        mNotation = null;
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // A missing or non-array value leaves instruments null, the same state a null json
            // sets explicitly.
            JSONArray jsonArray = json.optJSONArray("instruments");
            if (jsonArray != null) {
                instruments = new ArrayList<>();
                int size = jsonArray.length();
                MusicInstrumentEntity entity = null;
                for (int i = 0; i < size; i++) {
                    entity = new MusicInstrumentEntity(mFileGenerator, mNotation, jsonArray.optJSONObject(i));
                    if (entity.assertSelfNonNull()) {
                        instruments.add(entity);
                    }
                }
            }
        } else {
            instruments = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An array whose entries were all rejected yields an empty list and fails this check just
        // like a missing array.
        return instruments != null && instruments.size() > 0;
    }

    public List<MusicInstrumentEntity> getInstruments() {
        return instruments;
    }

}
