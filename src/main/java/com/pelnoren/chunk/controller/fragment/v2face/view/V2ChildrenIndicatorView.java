/*
 * Draws a row of page-indicator dots as RadioButtons and reports which dot the user taps.
 * init(num) builds the dots with the first one enlarged, and onChangeIndicator moves the enlarged
 * highlight by index. A click only passes the dot's index to the listener; it does not change the
 * highlight itself.
 */
package com.pelnoren.chunk.controller.fragment.v2face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class V2ChildrenIndicatorView extends RadioGroup {
    private IItemCheckedChangeListener mIItemCheckedChangeListener;
    /**
     * Pixel sizes of the selected (10dp) and unselected (7dp) dots, computed once in the
     * constructors. 10dp is also the gap after each dot.
     */
    private int dip10;
    private int dip7;

    public V2ChildrenIndicatorView(Context context) {
        super(context);
        init();
    }

    public V2ChildrenIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setIItemCheckedChangeListener(IItemCheckedChangeListener IItemCheckedChangeListener) {
        mIItemCheckedChangeListener = IItemCheckedChangeListener;
    }

    private void init() {
        dip10 = DipPxConversion.dip2px(10);
        dip7 = DipPxConversion.dip2px(7);

    }

    /**
     * Removes existing children first, so a second call replaces the dots rather than adding to
     * them. A num of 0 leaves the group empty.
     */
    public void init(int num) {
        setOrientation(HORIZONTAL);
        removeAllViews();
        for (int i = 0; i < num; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setOnClickListener(onClickListener);
            RadioGroup.LayoutParams params;
            if (i == 0) {
                radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_true);
                params = new RadioGroup.LayoutParams(dip10, dip10);
            } else {
                params = new RadioGroup.LayoutParams(dip7, dip7);
                radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_false);
            }
            radioButton.setLayoutParams(params);
            // The margin goes on the same params object, so every dot, the last one included, gets
            // a 10dp gap after it.
            params.rightMargin = dip10;
            radioButton.setLayoutParams(params);
            // This index tag is what clicks report and what onChangeIndicator matches against.
            radioButton.setTag(i);
            // Hides the radio circle so that only the background shape shows.
            radioButton.setButtonDrawable(android.R.color.transparent);
            addView(radioButton);
        }

    }

    /**
     * Resizes and re-backgrounds every dot by its tag. An index that matches no tag leaves all
     * dots in the small unselected style.
     */
    public void onChangeIndicator(int indicatorIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) childAt;
                ViewGroup.LayoutParams layoutParams = radioButton.getLayoutParams();
                if ((int) radioButton.getTag() == indicatorIndex) {
                    radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_true);
                    layoutParams.width = dip10;
                    layoutParams.height = dip10;
                } else {
                    layoutParams.width = dip7;
                    layoutParams.height = dip7;
                    radioButton.setBackgroundResource(R.drawable.shape_chat_face_indicator_false);
                }
                radioButton.setLayoutParams(layoutParams);
            }
        }
    }

    private final OnClickListener onClickListener = view -> {
        // Clicks are ignored when no listener is set or the view carries no Integer tag.
        if (mIItemCheckedChangeListener != null&& view.getTag() instanceof Integer) {
                mIItemCheckedChangeListener.onItem((Integer) view.getTag());
        }
    };
    public interface IItemCheckedChangeListener {
        void onItem(int index);
    }
}
