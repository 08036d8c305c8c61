/*
 * One styling run for lesson text, parsed from JSON as a style kind, a value string, a start index
 * and a length. The caller reads the value either as a font-size name or as a color name. The size
 * and color helpers map those names to pixel sizes and color ints, falling back to the normal font
 * size or black.
 */
package com.pelnoren.chunk.controller.activity.vocal.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelnoren.party.R;

import org.json.JSONObject;

public class CoursesContentTextStyleInfo {
    private TextStyleType style;
    private String value;//字号/颜色等值
    private int start;//起始位序
    private int step;//长度

    public CoursesContentTextStyleInfo(JSONObject jsonObject) {
        // An absent or unknown style name leaves style null; LessonContentView skips that span.
        try {
            this.style = TextStyleType.valueOf(jsonObject.optString("style"));
        } catch (IllegalArgumentException e) {
            this.style = null;
        }
        this.value = jsonObject.optString("value");
        // A missing start or step defaults to 0.
        this.start = jsonObject.optInt("start");
        this.step = jsonObject.optInt("step");
    }

    public TextStyleType getStyle() {
        return style;
    }

    public void setStyle(TextStyleType style) {
        this.style = style;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Maps min, small, normal and large to dimension resources and any other value to font_normal.
     * getDimensionPixelOffset truncates the pixel value, unlike getTextSize below.
     */
    public int getSizeValue(Context context){
        int size;
        if("min".equals(value)){
            size = R.dimen.font_min;
        }else if("small".equals(value)){
            size = R.dimen.font_small;
        }else if("normal".equals(value)){
            size = R.dimen.font_normal;
        }else if("large".equals(value)){
            size = R.dimen.font_large;
        }else {
            size = R.dimen.font_normal;
        }
        return context.getResources().getDimensionPixelOffset(size);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Index just past the run: start 3 with step 4 gives 7.
     */
    public int getEndIndex(){
        return start+step;
    }

    /**
     * Same name-to-size mapping as getSizeValue, but through getDimensionPixelSize, which rounds
     * and keeps a non-zero size at least one pixel.
     */
    public int getTextSize(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.font_normal);
        if("min".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_min);
        }else if("small".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_small);
        }else if("normal".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_normal);
        }else if("large".equals(value)){
            size = context.getResources().getDimensionPixelSize(R.dimen.font_large);
        }
        return size;
    }

    /**
     * Unknown values, including an empty one, stay black; blue uses a literal color int instead of
     * a resource.
     */
    public int getTextColor(Context context) {
        int color = ContextCompat.getColor(context,R.color.black);
        if("black".equals(value)){
            color = ContextCompat.getColor(context,R.color.black);
        }else if("gray".equals(value)){
            color = ContextCompat.getColor(context,R.color.yc_50b);
        }else if("blue".equals(value)){
            color = 0xff476dd5;
        }else if("red".equals(value)){
            color = ContextCompat.getColor(context,R.color.alert);
        }
        return color;
    }
}
