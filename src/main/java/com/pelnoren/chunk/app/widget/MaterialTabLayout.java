/*
 * Extends the Material TabLayout with helpers that bind it to a ViewPager2 through
 * TabLayoutMediator, whose attach() builds one tab per adapter page and calls the lambda for each
 * to set its label. Each tab configured this way then has its long-press tooltip cleared by
 * disableTooltipText.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class MaterialTabLayout extends TabLayout {
    public MaterialTabLayout(Context context) {
        super(context);
    }

    public MaterialTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each Integer is unboxed and passed to Tab.setText(int) as a string resource id; pages past
     * the end of the array get no text set.
     */
    public void attachTabText(final ViewPager2 pager, final Integer[] tabNames) {
        new TabLayoutMediator(this, pager, (tab, position) -> {
            if (tabNames != null && tabNames.length > 0) {
                if (position < tabNames.length)
                    tab.setText(tabNames[position]);
            }
            disableTooltipText(tab);
        }).attach();
    }

    /**
     * Same as the array overload but with literal strings; a null or empty list sets no text on
     * any tab.
     */
    public void attachTabText(final ViewPager2 pager, final List<String> tabNames) {
        new TabLayoutMediator(this, pager, (tab, position) -> {
            if (tabNames != null && tabNames.size() > 0) {
                if (position < tabNames.size()) {
                    tab.setText(tabNames.get(position));
                }
            }
            disableTooltipText(tab);
        }).attach();
    }

    /**
     * autoRefresh and smoothScroll go straight to the mediator; the returned int is used as a
     * string resource id, and a null provider clears the text.
     */
    public void attachTabText2(final ViewPager2 pager, boolean autoRefresh, boolean smoothScroll, ITabTitleRes tabTitle) {
        new TabLayoutMediator(this, pager, autoRefresh, smoothScroll, (tab, position) -> {
            if (tabTitle != null) {
                tab.setText(tabTitle.getTabTitle(position));
            } else {
                tab.setText(null);
            }
            disableTooltipText(tab);
        }).attach();
    }

    /**
     * 禁用长按显示tab文字提示功能
     */
    public void disableTooltipText(Tab tab) {
        if (tab == null) {
            return;
        }
        // setTooltipText exists on View only from API 26, so older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tab.view != null) {
                tab.view.setTooltipText(null);
            }
        }
    }

    public interface ITabTitleRes {

        /**
         * Returns a string resource id for the tab at the given page position.
         */
        int getTabTitle(int position);
    }
}
