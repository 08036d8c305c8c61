/*
 * Content block kinds keyed by their wire strings; look() maps a string to its constant.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

import android.text.TextUtils;

public enum ContentItemType {
    text("text"),image("image"),video("video"),audio("audio"),Null("null");
    private final String value;
    ContentItemType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Match is exact and case-sensitive: look("image") gives image, while "Image", an unknown
     * string or null all give Null.
     */
    public static ContentItemType look(String type){
        ContentItemType itemType = ContentItemType.Null;
        for(ContentItemType info:values()){
            if(type!=null&& TextUtils.equals(info.value,type)){
                itemType = info;
                break;
            }
        }
        return itemType;
    }
}
