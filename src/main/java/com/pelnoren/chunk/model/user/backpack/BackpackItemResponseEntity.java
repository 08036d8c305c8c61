/*
 * Parses a response's "items" array into BackpackItemDetailEntity objects and keeps only the
 * entries that pass their validity check. A null response or a missing array leaves the list null,
 * while an empty array gives an empty list. assertSelfNonNull always returns true, so callers must
 * null-check getItems.
 */
package com.pelnoren.chunk.model.user.backpack;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 内嵌背包条目和背包条目详细数据的响应数据
 * </p>
 */
public final class BackpackItemResponseEntity implements IEntity {

    private List<BackpackItemDetailEntity> items;

    public BackpackItemResponseEntity(JSONObject backpackItemResponse) {
        initSelf(backpackItemResponse);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            JSONArray itemsJA = json.optJSONArray("items");
            if (itemsJA != null && itemsJA.length() >= 0) {
                items = new ArrayList<>();
                int length = itemsJA.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element gives null JSON, so the resulting entity fails its
                    // check and is dropped. Invalid items are skipped silently, so the list can be
                    // shorter than the array.
                    BackpackItemDetailEntity backpackItemEntity = new BackpackItemDetailEntity(itemsJA.optJSONObject(i));
                    if (backpackItemEntity.assertSelfNonNull()) {
                        items.add(backpackItemEntity);
                    }
                }
            }
        } else {
            items = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public List<BackpackItemDetailEntity> getItems() {
        return items;
    }
}
