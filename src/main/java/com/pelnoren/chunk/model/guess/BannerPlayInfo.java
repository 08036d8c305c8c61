package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A row of recommended banners placed among the rooms of a home list, at the given position.
 */
public class BannerPlayInfo implements IEntity {

    private int position;
    private ArrayList<BannerPlayItem> list;

    public BannerPlayInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Items that fail their own check are left out.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            position = jsonObject.optInt("position");
            JSONArray array = jsonObject.optJSONArray("list");
            list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    BannerPlayItem item = new BannerPlayItem(array.optJSONObject(i));
                    if (item.assertSelfNonNull()) {
                        list.add(item);
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return list != null && !list.isEmpty();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<BannerPlayItem> getList() {
        return list;
    }
}
