/*
 * Parses one fashion category: an id and its items, keyed by item id in a SparseArray. Items that
 * fail their own validation are dropped. The category counts as valid when its id is 0 or more and
 * an "items" array was present.
 */
package com.pelnoren.chunk.model.user.fashions;

import android.util.SparseArray;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时装分类的JavaBean
 *
 */
public class FashionsCategoryEntity implements IEntity {
    private int categoryId;
    private SparseArray<FashionsItemEntity> items;

    public FashionsCategoryEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * 是否拥有任何时装条目
     */
    public final boolean hasPossessedItems() {
        // An empty "items" array gives an empty but non-null SparseArray. The category then passes
        // assertSelfNonNull while this returns false.
        return items != null && items.size() > 0;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing id becomes -1, which fails assertSelfNonNull.
            categoryId = jsonObject.optInt("categoryId", -1);
            JSONArray itemsJson = jsonObject.optJSONArray("items");
            if (itemsJson != null) {
                items = new SparseArray<>();
                for (int i = 0; i < itemsJson.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, which gives
                    // the item an itemId of -1, so the check below skips it.
                    FashionsItemEntity item = new FashionsItemEntity(itemsJson.optJSONObject(i));
                    if (item.assertSelfNonNull()) {
                        // If an itemId repeats, append falls back to a normal put, so the later
                        // item replaces the earlier one.
                        items.append(item.getItemId(), item);
                    }
                }
            }
        } else {
            categoryId = -1;
            items = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return categoryId >= 0 && items != null;
    }

    public final int getCategoryId() {
        return categoryId;
    }

    public final SparseArray<FashionsItemEntity> getItems() {
        return items;
    }
}
