/*
 * Holds a room skin's title, type, image and name, read from a JSON object, with a validity check
 * a caller can run after construction. The constructor fills the fields through initSelf, which
 * sets all four to null when it is given no object.
 */
package com.pelnoren.chunk.model.room;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 房间皮肤实体
 */

public class SketchDecorationEntity implements IEntity{
    /**
     * The fields are volatile so that values written by initSelf on one thread are seen by readers
     * on another; no other locking is done.
     */
    private volatile String title;//皮肤名字 ex. neworder
    private volatile String type;// 皮肤类型  ex. room
    private volatile String image;//皮肤大图 ex. xxx.png
    private volatile String name;//皮肤名字 ex.新手指引

    public SketchDecorationEntity(JSONObject dataObject) {
        initSelf(dataObject);
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        if (dataObject != null) {
            title = dataObject.optString("title");
            type = dataObject.optString("type");
            image = dataObject.optString("image");
            name = dataObject.optString("name");
        } else {
            title = null;
            type = null;
            image = null;
            name = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Title, type and name must be non-empty, but image only has to be non-null. An object
        // with no image key still passes, because optString gives "" for a missing key.
        return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(type) || image == null || TextUtils.isEmpty(name));
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
