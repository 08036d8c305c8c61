/*
 * Builds the TextView for one interest tag. The tag has a fixed height, wrapped width and
 * horizontal padding, with centered, single-line white text cut with an ellipsis at the end. It
 * sits on a rounded background filled with the category's highlight color. The generator keeps
 * only the sizes given to its constructor, so one instance can build tags for any category.
 */
package com.pelnoren.chunk.controller.activity.users.me.myDetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

public class UserDetailActivityInterestTagsGenerator {
    private final int itemHeight, itemPaddingLeft, itemPaddingRight;
	private final float cornerRadius;

    public UserDetailActivityInterestTagsGenerator(int itemHeight, int itemPaddingLeft, int itemPaddingRight) {
    	this.itemHeight = itemHeight;
    	this.itemPaddingLeft = itemPaddingLeft;
		this.itemPaddingRight = itemPaddingRight;
    	// Half the height gives semicircular ends; for example, an item height of 54 px gives a
    	// radius of 27 px.
    	cornerRadius = itemHeight / 2f;
    }
    
    /**
     * 生成一个兴趣爱好标签(单个type)
     * @param context
     * @param categoryEntity
     * @param data
     * @return
     */
    @SuppressLint("NewApi")
	public TextView generateInterestTag(Context context, InterestEntity categoryEntity, TagItemEntity data) {
    	TextView tv = new TextView(context);
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        tv.setLayoutParams(params);
        tv.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        tv.setText(data.getTitle());
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        // If building or applying the background throws, the exception is dropped and the tag is
        // returned without a background.
        try {
        	GradientDrawable bg = new GradientDrawable();
    		// The color comes from the category, not the tag, so every tag in one category shares
    		// it.
    		bg.setColor(categoryEntity.getHighlightColor());
    		bg.setCornerRadius(cornerRadius);
        	tv.setBackground(bg);
    	} catch (Exception e) {
		}
		return tv;
	}
}
