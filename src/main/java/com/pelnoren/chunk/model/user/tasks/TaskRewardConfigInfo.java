/*
 * Holds one award entry for display: an icon, a quantity, a prefix for the quantity and a title,
 * all kept as strings. It is parsed from each element of an "awards" array in tasks and energy
 * boxes. Missing keys become empty strings.
 */
package com.pelnoren.chunk.model.user.tasks;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 奖励的列配置
 */
public class TaskRewardConfigInfo implements IEntity {

    private String  icon;//图标
    private String  quantity;//数量
    private String  symbol;//数量前缀
    private String  title;//类型前缀

    public String getIcon() {
        return icon;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }

    public TaskRewardConfigInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Null input leaves all four fields null, unlike missing keys, which give empty strings.
        if (jsonObject != null) {
            icon = jsonObject.optString("icon");
            quantity = jsonObject.optString("quantity");
            symbol = jsonObject.optString("symbol");
            title = jsonObject.optString("title");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

}
