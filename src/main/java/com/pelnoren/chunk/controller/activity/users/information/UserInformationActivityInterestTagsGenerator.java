/*
 * Builds and rebinds the pill-shaped TextViews used as interest tags, tinting each with its
 * category's highlight color. generateInterestTag creates a fixed-height, single-line,
 * end-ellipsized tag with a rounded GradientDrawable background. refreshInterestTag updates a
 * recycled tag's text and colors, reusing its GradientDrawable when it has one. Both methods use
 * the highlight color for the text and a faint copy of it for the background.
 */
package com.pelnoren.chunk.controller.activity.users.information;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;

public class UserInformationActivityInterestTagsGenerator {

    private final float cornerRadius;
    private final int itemHeight;
    private final int itemPaddingLeft;
    private final int itemPaddingRight;
    /**
     * The mask keeps the RGB part of a color and colorAlpha then sets its alpha to 0x1A, so a
     * highlight of 0xFFFF5500 gives a background of 0x1AFF5500.
     */
    private int colorAlphaMask = 0x00FFFFFF;
    private int colorAlpha = 0x1A000000;

    public UserInformationActivityInterestTagsGenerator(int itemHeight, int itemPaddingLeft, int itemPaddingRight) {
        this.itemHeight = itemHeight;
        this.itemPaddingLeft = itemPaddingLeft;
        this.itemPaddingRight = itemPaddingRight;
        // Half the height gives fully rounded ends; a height of 80 px gives a radius of 40.
        this.cornerRadius = itemHeight / 2F;
    }

    public TextView generateInterestTag(Context context, InterestEntity categoryEntity, TagItemEntity item) {
        TextView tv = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        tv.setLayoutParams(layoutParams);
        tv.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // Any exception here is swallowed, including the one from a null category, and the tag
        // keeps its text with default colors and no background.
        try {
            final int highlightColor = categoryEntity.getHighlightColor();
            //设置字体颜色
            tv.setTextColor(highlightColor);
            //设置背景
            GradientDrawable bg = new GradientDrawable();
            int bgColor = (colorAlphaMask & highlightColor) | colorAlpha;
            bg.setColor(bgColor);
            bg.setCornerRadius(cornerRadius);
            tv.setBackground(bg);
        } catch (Exception e) {
            //忽略
        }
        return tv;
    }

    public void refreshInterestTag(TextView tv, InterestEntity categoryEntity, TagItemEntity item) {
        // Any null argument leaves the view unchanged.
        if (tv == null || categoryEntity == null || item == null) return;
        tv.setText(item.getTitle());
        try {
            final int highlightColor = categoryEntity.getHighlightColor();
            //高亮颜色
            tv.setTextColor(highlightColor);

            //尝试修改背景的颜色
            Drawable background = tv.getBackground();
            //背景设置淡色
            int bgColor = (colorAlphaMask & highlightColor) | colorAlpha;
            // An existing GradientDrawable is only recolored, so it keeps the corner radius it
            // already has.
            if (background != null && background instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) background;
                drawable.setColor(bgColor);
            } else {
                //创建一个背景
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(bgColor);
                // Before layout the height is 0, so the radius is set from the real height once a
                // layout pass happens.
                if (ViewCompat.isLaidOut(tv)) {
                    bg.setCornerRadius(tv.getHeight() / 2F);
                } else {
                    tv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            bg.setCornerRadius(tv.getHeight() / 2F);
                        }
                    });
                }
                tv.setBackground(bg);
            }
        } catch (Exception e) {
            //忽略
        }
    }
}
