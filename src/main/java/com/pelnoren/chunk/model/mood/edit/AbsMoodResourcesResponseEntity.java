/*
 * Parses a server response holding a resources array into a list of entities of type T. Each
 * element becomes a T through the subclass's generateResourceEntity, using the generator and
 * convertor stored before initSelf runs. Null results and those that fail their own
 * assertSelfNonNull are dropped.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsMoodResourcesResponseEntity<T extends IEntity> implements IEntity {
    private List<T> resources;

    private final MoodResourcesFileGenerator mGenerator;
    private final SimplifiedConvertUtils mConvertor;

    public AbsMoodResourcesResponseEntity(JSONObject json, MoodResourcesFileGenerator generator, SimplifiedConvertUtils convertor) {
        mGenerator = generator;
        mConvertor = convertor;
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            final JSONArray resources = json.optJSONArray("resources");
            // Without a resources array the list stays null and the response is invalid; an array
            // that is present but empty gives an empty, valid list.
            if (resources != null) {
                this.resources = new ArrayList<>();
                final int length = resources.length();
                for (int i = 0; i < length; ++i) {
                    T resource = generateResourceEntity(resources.optJSONObject(i), mGenerator, mConvertor);
                    // Only non-null entities that pass their own check are kept, so indexes in the
                    // list need not match indexes in the JSON array.
                    if (resource != null && resource.assertSelfNonNull()) {
                        this.resources.add(resource);
                    }
                }
            }
        } else {
            resources = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid whenever the resources array was present, even if no resource survived filtering.
        return resources != null;
    }

    public List<T> getResources() {
        return resources;
    }

    protected abstract T generateResourceEntity(JSONObject json, MoodResourcesFileGenerator generator, SimplifiedConvertUtils convertor);
}
