/*
 * Parses a server response holding a classifies array into a list of category entities of type T.
 * Each element becomes a T through the subclass's generateResourceEntity, using the generator and
 * convertor stored before initSelf runs. Null categories and those that fail their own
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

public abstract class AbsMoodResourcesCategoriesResponseEntity<T extends AbsMoodResourceCategoryEntity> implements IEntity {
    private List<T> categories;

    private final MoodResourcesFileGenerator mGenerator;
    private final SimplifiedConvertUtils mConvertor;

    public AbsMoodResourcesCategoriesResponseEntity(final JSONObject json, final MoodResourcesFileGenerator generator, final SimplifiedConvertUtils convertor) {
        mGenerator = generator;
        mConvertor = convertor;
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            final JSONArray categories = json.optJSONArray("classifies");
            // Without a classifies array the list stays null and assertSelfNonNull is false. An
            // array whose entries are all dropped still gives an empty, valid list.
            if (categories != null) {
                this.categories = new ArrayList<>();
                final int length = categories.length();
                for (int i = 0; i < length; ++i) {
                    T category = generateResourceEntity(categories.optJSONObject(i), mGenerator, mConvertor);
                    // A subclass may return null for an element it cannot build; that element is
                    // skipped.
                    if (category != null && category.assertSelfNonNull()) {
                        this.categories.add(category);
                    }
                }
            }
        } else {
            categories = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The response counts as valid whenever the classifies array was present, even if no
        // category survived filtering.
        return categories != null;
    }

    public List<T> getCategories() {
        return categories;
    }

    protected abstract T generateResourceEntity(JSONObject json, MoodResourcesFileGenerator generator, SimplifiedConvertUtils convertor);
}
