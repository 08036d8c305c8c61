package com.pelnoren.chunk.model.chat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.user.ZodiacEnum;

/**
 * A tag shown on a user's card in chat: either the user's zodiac, or a text tag drawn on its
 * highlight colour.
 */
public class ChatUserTag {
    private static final float CORNER_RADIUS = 100f;

    private ZodiacEnum zodiacEnum;
    private String text;
    private Drawable bgDrawable;

    public ChatUserTag(ZodiacEnum zodiacEnum) {
        this.zodiacEnum = zodiacEnum;
    }

    /**
     * An empty or unparseable highlight colour leaves no drawable, so the tag falls back to
     * {@link #getBg()}.
     */
    public ChatUserTag(String text, String highlightColor) {
        this.text = text;
        if (!TextUtils.isEmpty(highlightColor)) {
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(highlightColor));
                drawable.setCornerRadius(CORNER_RADIUS);
                this.bgDrawable = drawable;
            } catch (Exception ignore) {
            }
        }
    }

    public ZodiacEnum getZodiacEnum() {
        return zodiacEnum;
    }

    public String getText() {
        return text;
    }

    /**
     * Colour resource of the text.
     */
    public int getColor() {
        return android.R.color.white;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    /**
     * Background resource used when there is no highlight colour.
     */
    public int getBg() {
        return android.R.color.darker_gray;
    }
}
