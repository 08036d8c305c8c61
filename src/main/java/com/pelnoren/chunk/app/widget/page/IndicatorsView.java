/*
 * Shows one dot per ViewPager page as a row of disabled radio buttons, with the dot for the
 * selected page drawn in the selected style. setViewPageCount rebuilds the dots, tags each with
 * its page index and registers a page listener on the pager; that listener calls pageSelected,
 * which restyles each dot by comparing its tag with the page.
 */
package com.pelnoren.chunk.app.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class IndicatorsView extends RadioGroup {

    public IndicatorsView(Context context) {
        super(context);
    }

    public IndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always clears the old dots first, so a null pager leaves the group empty.
     */
    public void setViewPageCount(ViewPager viewPager, int count) {
        removeAllViews();
        setOrientation(RadioGroup.HORIZONTAL);
        if (viewPager == null) {
            return;
        }
        // A single page hides the indicator but keeps its space; a count of 0 leaves it visible
        // with no dots.
        if (count == 1) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        // setOnPageChangeListener keeps only one listener, so this replaces any listener set on
        // the pager that way before.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(getContext());
            // Dot 0 starts in the selected style, matching a pager that opens on its first page.
            if (i == 0) {
                radioButton.setBackgroundResource(R.drawable.shape_chat_gift_indicator_true);
            } else {
                radioButton.setBackgroundResource(R.drawable.shape_chat_gift_indicator_false);
            }
            // Each dot is a 7 dp square with a 10 dp gap to its right.
            int mMarginTC = DipPxConversion.dip2px(7f);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(mMarginTC, mMarginTC);
            layoutParams.rightMargin = DipPxConversion.dip2px(10f);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setTag(i);
            // Disabled and with a transparent button drawable, the dot ignores taps and shows only
            // its background.
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(android.R.color.transparent);
            addView(radioButton);
        }
    }


    /**
     * Works only on children that are RadioButtons, whose tags setViewPageCount set to their page
     * index.
     */
    public void pageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                int tag = (int) rb.getTag();
                if (tag == position) {
                    rb.setBackgroundResource(R.drawable.shape_chat_gift_indicator_true);
                } else {
                    rb.setBackgroundResource(R.drawable.shape_chat_gift_indicator_false);
                }
            }
        }

    }
}
