/*
 * Maps a dress type key to a localized display label and tells which types count as effect types.
 * Each known key, and the default branch for any other, returns a string resource when a context
 * is given; with a null context every branch breaks out and an empty string is returned.
 */
package com.pelnoren.chunk.model.gift;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.party.R;

public class DressHook {
    public static String getByName(Context context, String type) {

        // A switch on a String throws NullPointerException when type is null, so callers must pass
        // a non-null key.
        switch(type){
            case "dress":
                if (null != context) {
                    return context.getString(R.string.dress_collection_dress);
                }
                break;
            case "pendant":
                if (null != context) {
                    return context.getString(R.string.dress_head_pendant_str);
                }
                break;
            case "chatEffect":
                if (null != context) {
                    return context.getString(R.string.dress_collection_bubble);
                }
                break;
            case "profileEffect":
                if (null != context) {
                    return context.getString(R.string.dress_collection_home_effect);
                }
                break;
            case "onMicQueue":
                if (null != context) {
                    return context.getString(R.string.dress_dynamic_effect);
                }
                break;
            case "inMicQueue":
                if (null != context) {
                    return context.getString(R.string.dress_in_dynamic_effect);
                }
                break;
            case "car":
                if (null != context) {
                    return context.getString(R.string.dress_car_str);
                }
                break;
            case "panel":
                if (null != context) {
                    return context.getString(R.string.dress_bg_panel_str);
                }
                break;
            // Unrecognized keys get a generic unknown-type label rather than the raw key.
            default:
                if (null != context) {
                    return context.getString(R.string.dress_unknown_type);
                }
                break;

        }
        return "";
    }


    /**
     * TextUtils.equals accepts null, so a null type simply yields false; the result is true for
     * exactly three keys: profileEffect, chatEffect and panel.
     */
    public static boolean isShowEffect(String type) {
        return TextUtils.equals(type, "profileEffect")
                || TextUtils.equals(type, "chatEffect")
                || TextUtils.equals(type, "panel");
    }
}
