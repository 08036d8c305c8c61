/*
 * Extends a backpack item with a display name, a multi-language memo, icon urls and an optional
 * message, parsed in the overridden initSelf after the base fields. The base constructor calls
 * initSelf, so this override runs during construction. The fields here have no initializers, so
 * the values it sets are kept. The item is valid only when the base check passes and name, memo
 * and icon are all present.
 */
package com.pelnoren.chunk.model.user.backpack;

import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity;

import org.json.JSONObject;

/**
 * <p>
 * 背包条目的详情
 * </p>
 */
public final class BackpackItemDetailEntity extends BackpackItemEntity {

    private String name;
    private MultiLanguageString memo;
    private PresenterIconUrlEntity iconUrl;

    private BackpackItemMsgEntity msg;

    public BackpackItemDetailEntity(JSONObject rawBackpackItemWithDetail) {
        super(rawBackpackItemWithDetail);
    }

    @Override
    public void initSelf(JSONObject json) {
        // The base fields are parsed first, because assertSelfNonNull combines the base check with
        // this class's fields.
        super.initSelf(json);
        if (json != null) {
            name = json.optString("name");
            //multi language memo
            JSONObject multiLanguageMemo = json.optJSONObject("memoNames");
            // A "memoNames" object is preferred. Otherwise the plain "memo" string fills all four
            // language slots: memo "abc" gives "abc" in each, and a missing memo gives "" in each.
            if (multiLanguageMemo != null) {
                memo = new MultiLanguageString(multiLanguageMemo);
            } else {
                String raw = json.optString("memo");
                memo = new MultiLanguageString(raw, raw, raw, raw);
            }
            //iconUrl
            PresenterIconUrlEntity iconUrlEntity = new PresenterIconUrlEntity(json.optJSONObject("iconUrl"));
            // The icon is kept only if it passes its own check. A null icon makes this item
            // invalid and makes the url getters return "".
            if (iconUrlEntity.assertSelfNonNull()) {
                iconUrl = iconUrlEntity;
            } else {
                iconUrl = null;
            }
            BackpackItemMsgEntity msgEntity = new BackpackItemMsgEntity(json.optJSONObject("msg"));
            // An invalid msg leaves the field unchanged rather than setting it to null, so getMsg
            // can return null.
            if (msgEntity.assertSelfNonNull()) {
                msg = msgEntity;
            }
        } else {
            name = null;
            memo = null;
            iconUrl = null;
            msg = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull()
                && name != null && name.length() > 0
                && memo != null
                && iconUrl != null;
    }

    public String getName() {
        return name;
    }

    public MultiLanguageString getMemo() {
        return memo;
    }

    public PresenterIconUrlEntity getIconUrl() {
        return iconUrl;
    }

    /**
     * Returns "" instead of null when there is no icon, so callers get a non-null string for this
     * class's own null case.
     */
    public String getIconHoverUrl() {
        return iconUrl == null ? "" : iconUrl.getHover();
    }

    public String getIconNormalUrl() {
        return iconUrl == null ? "" : iconUrl.getNormal();
    }

    public BackpackItemMsgEntity getMsg() {
        return msg;
    }
}
