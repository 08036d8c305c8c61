/*
 * Turns the server's grabStyles array into a list of detail styles and drops any entry that fails
 * its own validity check. assertSelfNonNull only reports whether the array was present.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>服务器返回抢麦多种风格信息<br>
 */
public class GoldenMelodyStylesResponseEntity implements IEntity {

    private List<GoldenMelodyStyleDetailEntity> grabStyles;

    public GoldenMelodyStylesResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * 根据JSON更新或初始化自身
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray jsonArrayGrabStyles = jsonObject.optJSONArray("grabStyles");
            if (jsonArrayGrabStyles != null) {
                // Each call starts a fresh list, so repeated initSelf calls do not pile up
                // entries.
                grabStyles = new ArrayList<>();
                for (int i = 0; i < jsonArrayGrabStyles.length(); i++) {
                    // A non-object element gives a null JSONObject, which produces a style with id
                    // -1 that the check below rejects.
                    JSONObject objectS = jsonArrayGrabStyles.optJSONObject(i);
                    GoldenMelodyStyleDetailEntity s = new GoldenMelodyStyleDetailEntity(objectS);
                    if (s.assertSelfNonNull()) {
                        grabStyles.add(s);
                    }
                }
            }else {
                grabStyles = null;
            }
        }
    }

    /**
     * 判断对象本身及其包含的所有对象validate
     */
    @Override
    public boolean assertSelfNonNull() {
        // An empty array still counts as valid and gives an empty list. Null JSON input leaves the
        // list as it was, which is null right after construction.
        return grabStyles != null;
    }

    public List<GoldenMelodyStyleDetailEntity> getGrabStyles() {
        return grabStyles;
    }
}
