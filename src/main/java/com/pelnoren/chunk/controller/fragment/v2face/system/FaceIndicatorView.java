/*
 * Draws a row of radio-button dots, one per grid page, that both shows and changes the emoji
 * grid's page. init(int) adds the dots, and onChangeIndicator enlarges the selected dot and
 * shrinks the rest. A tap reports the dot's index to the IItemCheckedChangeListener, and dot 0
 * uses its own pair of drawables.
 */
package com.pelnoren.chunk.controller.fragment.v2face.system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class FaceIndicatorView extends RadioGroup {
    public FaceIndicatorView(Context context) {
        super(context);
        init();
    }

    public FaceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Pixel sizes computed once: 10dp for the selected dot and for each right margin, 7dp for the
     * other dots.
     */
    private int dip10;
    private int dip7;
    private IItemCheckedChangeListener mIItemCheckedChangeListener;

    public void setIItemCheckedChangeListener(IItemCheckedChangeListener iItemCheckedChangeListener) {
        this.mIItemCheckedChangeListener = iItemCheckedChangeListener;
    }

    private void init() {
        dip10 = DipPxConversion.dip2px(10);
        dip7 = DipPxConversion.dip2px(7);
    }

    /**
     * Adds length dots tagged 0..length-1, with dot 0 starting at selected size; calling it again
     * appends more dots instead of replacing them.
     */
    public void init(int length) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setOnClickListener(onClickListener);
            RadioGroup.LayoutParams layoutParams;
            if (i == 0) {
                radioButton.setBackgroundResource(R.drawable.emoji_last_selected);
                layoutParams = new RadioGroup.LayoutParams(dip10, dip10);
            } else {
                layoutParams = new RadioGroup.LayoutParams(dip7, dip7);
                radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_false);
            }
            radioButton.setLayoutParams(layoutParams);
            layoutParams.rightMargin = dip10;
            radioButton.setLayoutParams(layoutParams);
            radioButton.setTag(i);
            // The transparent button drawable hides the radio circle, so only the background
            // drawable shows.
            radioButton.setButtonDrawable(android.R.color.transparent);
            addView(radioButton);
        }
    }

    /**
     * Only reports the tapped index; the dots resize when the owner calls onChangeIndicator back.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIItemCheckedChangeListener == null) return;
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int index = (int) tag;
                mIItemCheckedChangeListener.onItem(index);
            }
        }
    };

    /**
     * Gives 10dp to the RadioButton whose tag equals index and 7dp to every other one, so an index
     * with no matching tag leaves all dots small.
     */
    public void onChangeIndicator(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) childAt;
                ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
                // Tags are Integers set by init, so every dot added there can be unboxed here.
                int tag = (int) radioButton.getTag();
                if (tag == index) {
                    if (i == 0) {
                        radioButton.setBackgroundResource(R.drawable.emoji_last_selected);
                    } else {
                        radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_true);
                    }
                    layoutParams.width = dip10;
                    layoutParams.height = dip10;
                } else {
                    layoutParams.width = dip7;
                    layoutParams.height = dip7;
                    if (i == 0) {
                        radioButton.setBackgroundResource(R.drawable.emoji_last);
                    } else {
                        radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_false);
                    }
                }
                radioButton.setLayoutParams(layoutParams);
            }
        }
    }

    public interface IItemCheckedChangeListener {
        void onItem(int index);
    }
}
