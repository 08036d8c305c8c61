/*
 * Alignment choices for content blocks; CoursesContentModel resolves them by constant name through
 * valueOf, not by value.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

public enum ContentAlignType {
    left("left"),
    center("center"),
    right("video");
    private final String value;
    ContentAlignType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
