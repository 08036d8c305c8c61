/*
 * Shows a row of up to five round portrait images for a list of users, or a single colored text
 * when the list is null or empty. Each setImage call removes all children and rebuilds the row,
 * loading each portrait URL through ImageLoader with a default head placeholder.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VariableListImage extends LinearLayout {
    private final int SHOW_LENGTH = 5; //显示数量
    /**
     * Converted from dp once at construction using the view's context, so all icons share the same
     * 25dp pixel size.
     */
    private final int IMG_WIDTH = DipPxConversion.dip2px(getContext(),25);
    private final int IMG_HEIGHT =  DipPxConversion.dip2px(getContext(),25);
    private final int PADDING_WIDTH =  DipPxConversion.dip2px(getContext(),10);
    /**
     * Built once per view and reused for every portrait load, with the default head drawable as
     * placeholder.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    public VariableListImage(Context context) {
        this(context,null);
    }

    public VariableListImage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VariableListImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public VariableListImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setImage(List<BaseUserEntity> chorusInfoEntities, @StringRes int noOne, @ColorRes int colorRes){
        setImage(chorusInfoEntities,getContext().getString(noOne),colorRes);
    }

    public void setImage(List<BaseUserEntity> chorusInfoEntities, String noOne, @ColorRes int colorRes){
        removeAllViews();
        // Null entries are skipped without taking a slot, e.g. [null, a, b] puts a at 0 and b at
        // 1; a non-empty list holding only nulls leaves the row blank with no empty text.
        if (chorusInfoEntities != null && chorusInfoEntities.size() != 0) {
            int index = 0;
            for (BaseUserEntity chorusInfoEntity : chorusInfoEntities) {
                if (chorusInfoEntity == null) {
                    continue;
                }
                // The index check sits after the null check, so exactly the first five non-null
                // users are shown.
                if (index >= SHOW_LENGTH) {
                    break;
                }
                addChildView(index, chorusInfoEntity.getPortrait());
                index ++;
            }
        } else {
            addEmpty(noOne,colorRes);
        }
        invalidate();
    }

    private void addEmpty(String noOne, @ColorRes int colorRes) {
        BaseTextView empty = new BaseTextView(getContext());
        empty.setText(noOne);
        empty.setTextColor(ContextCompat.getColor(getContext(),colorRes));
        addView(empty);
    }

    /**
     * Also refuses positions at or beyond the limit, so direct calls cannot exceed five icons; the
     * right margin applies to every icon, including the last.
     */
    private void addChildView(int position, String iconUrl) {
        if (position >= SHOW_LENGTH) {
            return;
        }
        CircleImageView pickUpUserIcon = new CircleImageView(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(IMG_WIDTH,IMG_HEIGHT);
        params.rightMargin = PADDING_WIDTH;
        pickUpUserIcon.setLayoutParams(params);
        ImageLoader.ins().displayImage(iconUrl, pickUpUserIcon, mOptions);
        addView(pickUpUserIcon);
    }

}
