package com.pelnoren.chunk.app.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTextSizeUtilsTest {

    @Test
    public void singleCharacterThatFitsIsKept() {
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(10);

        String text = AutoTextSizeUtils.Companion.ellipsizeWithImageSpan(new TextPaint(), "a",
                new ImageSpan(icon), 500, 1);

        assertEquals("a", text);
    }
}
