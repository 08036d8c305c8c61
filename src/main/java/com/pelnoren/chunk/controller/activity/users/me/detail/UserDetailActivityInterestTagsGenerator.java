/*
 * Builds one pill-shaped, single-line TextView for an interest item, filled with its parent
 * interest's highlight color. Height, padding and corner radius are fixed per generator instance,
 * so every tag it produces has the same shape.
 */
package com.pelnoren.chunk.controller.activity.users.me.detail;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

public class UserDetailActivityInterestTagsGenerator {
    private final float cornerRadius;
    private final int itemHeight;
    private final int itemPaddingLeft;
    private final int itemPaddingRight;

    public UserDetailActivityInterestTagsGenerator(int itemHeight, int itemPaddingLeft, int itemPaddingRight) {
        this.itemHeight = itemHeight;
        this.itemPaddingLeft = itemPaddingLeft;
        this.itemPaddingRight = itemPaddingRight;
        // A radius of half the height gives fully rounded ends. Example: a height of 60 px gives a
        // radius of 30.
        cornerRadius = itemHeight/2F;
    }

    public TextView generateInterestTag(Context context, InterestEntity parentEntity, TagItemEntity item) {
        TextView labelTextView = new TextView(context);
        // The height is fixed and the width wraps the text. Overlong titles stay on one line and
        // end in an ellipsis.
        labelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
        labelTextView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        labelTextView.setText(item.getTitle());
        labelTextView.setGravity(Gravity.CENTER);
        labelTextView.setSingleLine();
        labelTextView.setEllipsize(TextUtils.TruncateAt.END);
        labelTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        // Any failure while building the background is swallowed, and the tag keeps its default
        // background with white text.
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(parentEntity.getHighlightColor());
            drawable.setCornerRadius(cornerRadius);
            labelTextView.setBackground(drawable);
        } catch (Exception ignore) {
        }
        return labelTextView;
    }
}
