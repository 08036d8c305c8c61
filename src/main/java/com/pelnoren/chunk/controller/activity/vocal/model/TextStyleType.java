/*
 * Style kinds for text runs; CoursesContentTextStyleInfo matches JSON style strings to these
 * constant names.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

public enum TextStyleType {
    color("color"),size("size"),underline("underline"),bold("bold"),link("link");
    private final String value;
    TextStyleType(String value) {
        this.value = value;
    }
}
