/*
 * Parses the tag-selection response into three views: all category tags as InterestEntity objects,
 * the selected tag ids, and the selected tags themselves ordered like those ids. Parsing happens
 * in initSelf, which the constructor calls and which can run again to replace all three fields.
 * assertSelfNonNull reports false only after a null input, which sets every field to null.
 */
package com.pelnoren.chunk.model.user.me;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalitiesResponseEntity implements IEntity {
    private List<InterestEntity> items;
    private int[] selectedItemIds;
    private ArrayList<TagItemEntity> selectedItems;

    public PersonalitiesResponseEntity(JSONObject data) {
        initSelf(data);
    }


    @Override
    public void initSelf(JSONObject data) {
        if (data != null) {
            // Collects tags matched by the parse callback in parse order; it is reordered into
            // selectedItems afterwards.
            final ArrayList<TagItemEntity> selectedList = new ArrayList<>();
            selectedItems = new ArrayList<>();
            JSONArray selectedTagIds = data.optJSONArray("selectedTagIds");
            // A missing or empty id array becomes an empty int array, not null, so the loops below
            // simply find no matches.
            if (selectedTagIds != null && selectedTagIds.length() > 0) {
                selectedItemIds = new int[selectedTagIds.length()];
                for (int i = 0; i < selectedTagIds.length(); i++) {
                    selectedItemIds[i] = selectedTagIds.optInt(i);
                }
            } else {
                selectedItemIds = new int[]{};
            }
            items = new ArrayList<>();
            // The ids are filled in before the tags are parsed because the callback given to each
            // InterestEntity reads selectedItemIds.
            JSONArray categoryTags = data.optJSONArray("categoryTags");

            if (categoryTags != null && categoryTags.length() > 0) {
                // marks parsed tags whose id is among the selected ids
                InterestEntity.DataParseCallback dataParseCallback = interestEntity -> {
                    // A tag whose id appears twice in selectedItemIds is marked once but added to
                    // selectedList twice, one copy per occurrence.
                    for (int selectedItemId : selectedItemIds) {
                        if (selectedItemId == interestEntity.getItemId()) {
                            interestEntity.setSelect(true);
                            selectedList.add(interestEntity);
                        }
                    }
                };
                for (int i = 0; i < categoryTags.length(); i++) {
                    JSONObject tagObject = categoryTags.optJSONObject(i);
                    // A null slot in the array is still passed on; the entity is kept only if its
                    // assertSelfNonNull accepts it.
                    InterestEntity interestEntity = new InterestEntity(tagObject, dataParseCallback);
                    if (interestEntity.assertSelfNonNull()) items.add(interestEntity);
                }
            }
            // keep the selected tags in the order of selectedItemIds
            for (int selectedItemId : selectedItemIds) {
                // Each id takes the first matching tag and removes it, so duplicates are consumed
                // one per id and ids with no parsed tag are skipped. Example: ids [7, 3] with tags
                // parsed in order 3, 7 give selectedItems [7, 3].
                for (Iterator<TagItemEntity> it = selectedList.iterator(); it.hasNext(); ) {
                    TagItemEntity entity = it.next();
                    if (entity != null && entity.getItemId() == selectedItemId) {
                        selectedItems.add(entity);
                        it.remove();
                        break;
                    }
                }
            }
        } else {
            // Null input clears all three fields so assertSelfNonNull returns false.
            items = null;
            selectedItemIds = null;
            selectedItems = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return items != null && selectedItemIds != null && selectedItems != null;
    }

    /**
     * Getters return the fields themselves, so changes callers make to these collections are seen
     * by this object.
     */
    public final List<InterestEntity> getItems() {
        return items;
    }

    public final int[] getSelectedItemIds() {
        return selectedItemIds;
    }

    public final ArrayList<TagItemEntity> getSelectedItems() {
        return selectedItems;
    }
}
