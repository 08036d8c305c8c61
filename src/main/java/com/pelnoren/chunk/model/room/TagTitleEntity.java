/*
 * Carries an item id with a title, set only by the two-argument constructor; there are no setters,
 * and assertSelfNonNull returns true whatever the fields hold, so every instance counts as
 * complete.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * @ClassName TagTitleEntity
 * @Description 标签标题
 *
 */

public class TagTitleEntity implements IEntity{

    private int itemId;
    private String title;

    public TagTitleEntity(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public TagTitleEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
