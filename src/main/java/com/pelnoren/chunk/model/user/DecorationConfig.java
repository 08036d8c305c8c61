/*
 * Maps each decoration category's key to two string resources, a tag label and a tab label, and to
 * a tab index. look resolves a key to its constant.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.party.R;

public enum DecorationConfig {
    Ride("car", R.string.decoration_type_ride, R.string.dress_car_str, 0),
    Panel("panel", R.string.decoration_type_panel, R.string.dress_bg_panel_str, 2),
    Pendant("pendant", R.string.decoration_type_pendent, R.string.dress_head_pendant_str, 1),
    OnMic("onMicQueue", R.string.decoration_type_on_mic, R.string.dress_dynamic_effect, 3),
    InMic("inMicQueue", R.string.decoration_type_in_mic, R.string.dress_in_dynamic_effect, 4),
    /**
     * Chat and Home reuse one string resource for both the tag and the tab label.
     */
    Chat("chatEffect", R.string.dress_collection_bubble, R.string.dress_collection_bubble, 5),
    Home("profileEffect", R.string.dress_collection_home_effect, R.string.dress_collection_home_effect, 6),
    /**
     * Dress and COUPLE use R.string.space as the tab label and -1 in place of a tab index.
     */
    Dress("dress", R.string.decoration_type_look, R.string.space, -1),
    COUPLE("memento", R.string.back_pack_tab_token, R.string.space, -1);
    public final String key;
    public final int tagStringResId;
    public final int tabStringResId;
    public final int dressActivity2TabIndex;

    DecorationConfig(String key, int tagStringResId, int tabStringResId, int dressActivity2TabIndex) {
        this.key = key;
        this.tagStringResId = tagStringResId;
        this.tabStringResId = tabStringResId;
        this.dressActivity2TabIndex = dressActivity2TabIndex;
    }

    /**
     * Case-insensitive linear scan over values(), so "CAR" returns Ride. Returns null for a null,
     * empty or unknown key.
     */
    public static DecorationConfig look(String key) {
        if (key != null && key.length() > 0) {
            DecorationConfig[] mArray = values();
            for (DecorationConfig mConfig : mArray) {
                if (mConfig.key.equalsIgnoreCase(key)) {
                    return mConfig;
                }
            }
        }
        return null;
    }

    /**
     * Same scan, but returns def when nothing matches: look("hat", Dress) returns Dress. def may
     * itself be null.
     */
    public static DecorationConfig look(String key, DecorationConfig def) {
        if (key != null && key.length() > 0) {
            DecorationConfig[] mArray = values();
            for (DecorationConfig mConfig : mArray) {
                if (mConfig.key.equalsIgnoreCase(key)) {
                    return mConfig;
                }
            }
        }
        return def;
    }


}
