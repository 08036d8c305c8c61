/*
 * Shows a horizontally scrolling row of tabs built from a list of TabInfo, keeps one tab marked as
 * selected, and reports tab clicks and horizontal scrolling to listeners. setTabView clears the
 * row and picks a width rule from the tab count and mScrollNum. addTabView then builds one TabView
 * per TabInfo, tags it with that TabInfo, and adds it to both the inner LinearLayout and
 * tabViewList. The shared click listener and the refresh methods all find tabs by reading that tag
 * back and comparing tab ids. currentTabId remembers the selection, so a second click on the same
 * tab can open its drop-down instead of switching. TabView draws one tab as text with an optional
 * drop-down icon, or as an image, with an underline sized to the text or image.
 */
package com.pelnoren.chunk.thirdparty.widget.page;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScrollPageTabView extends HorizontalScrollView {
    private Context mContext;
    private LinearLayout mTabView;
    private int mTabHeight = 0;
    private int mSpaceLineHeight = 0;
    private int mSpaceLineColor = 0;
    private int mFontNormalColor = 0;
    private int mFontSelectedColor = 0;
    private int mDividerColor = 0;
    private int mDividerHeight = 0;
    /**
     * Width of each tab in pixels, recomputed only when setTabView chooses an equal split; in the
     * scrolling case it keeps its last value and is not read, because tabs then wrap their
     * content.
     */
    private float mTabWidth = 0;
    private float mFontSize = 0;
    /**
     * How many tabs share the screen width before the row switches to scrolling; defaults to 1 and
     * can be overridden by an int attribute.
     */
    private float mScrollNum = 1;
    /**
     * Read once at init from the device display, so tab widths follow the screen width rather than
     * this view's measured width.
     */
    private float mScreenWidth;
    private Resources mResources;//资源管理器
    //tab列表
    private final List<TabView> tabViewList = new ArrayList<>();
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * Id of the selected tab; the click listener compares against it to tell a repeat click from a
     * switch.
     */
    private String currentTabId;
    private int mBackgroundColor = 0;
    /**
     * 15dp, applied to the left and right of each tab only when the row scrolls.
     */
    private int margin = 0;
    private OnScrollChangeListener mOnScrollChangeListener;

    public ScrollPageTabView(Context context) {
        super(context);
        initView(context, null);
    }

    public ScrollPageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    public ScrollPageTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.mOnTabChangeListener = onTabChangeListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    /**
     * Sets pixel defaults first, then lets each attribute present in XML override one of them; it
     * also creates mTabView, which every later setTabView call depends on.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.mContext = context;
        mResources = mContext.getResources();
        mTabHeight = DipPxConversion.dip2px(getContext(), 44f);
        mSpaceLineHeight = DipPxConversion.dip2px(getContext(), 1.5f);
        mSpaceLineColor = ContextCompat.getColor(mContext, R.color.orange);
        mBackgroundColor = ContextCompat.getColor(mContext, R.color.white);
        mFontNormalColor = ContextCompat.getColor(mContext, R.color.deepgray);
        mFontSelectedColor = ContextCompat.getColor(mContext, R.color.orange);
        mFontSize = mContext.getResources().getDimension(R.dimen.font_small);
        mScrollNum = 1f; //默认横向滑动数量
        mDividerHeight = DipPxConversion.dip2px(getContext(), 0.5f);
        mDividerColor = ContextCompat.getColor(mContext, R.color.spaceline);
        mScreenWidth = DeviceConfig.displayWidthPixels();
        margin = DipPxConversion.dip2px(getContext(), 15f);
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollPageTabView);
            int indexLength = typedArray.getIndexCount();
            // Walks only the attributes actually set in XML; each styleable index selects one
            // field, and each getter falls back to the default assigned above, so a value that
            // cannot be read keeps it. Heights are truncated to whole pixels.
            for (int index = 0; index < indexLength; index++) {
                // 属性在 R.styleable.ScrollPageTabView 中的下标
                int attr = typedArray.getIndex(index);
                if (attr == 0) {
                    mBackgroundColor = typedArray.getColor(attr, mBackgroundColor);
                } else if (attr == 9) {
                    mTabHeight = (int) typedArray.getDimension(attr, mTabHeight);
                } else if (attr == 7) {
                    mSpaceLineColor = typedArray.getColor(attr, mSpaceLineColor);

                } else if (attr == 8) {
                    mSpaceLineHeight = (int) typedArray.getDimension(attr, mSpaceLineHeight);
                } else if (attr == 1) {
                    mDividerColor = typedArray.getColor(attr, mDividerColor);
                } else if (attr == 2) {
                    mDividerHeight = (int) typedArray.getDimension(attr, mDividerHeight);
                } else if (attr == 4) {
                    mFontSelectedColor = typedArray.getColor(attr, mFontSelectedColor);
                } else if (attr == 3) {
                    mFontNormalColor = typedArray.getColor(attr, mFontNormalColor);

                } else if (attr == 5) {
                    mFontSize = typedArray.getDimension(attr, mFontSize);
                } else if (attr == 6) {
                    // Unlike the other branches, this falls back to the literal 1 rather than the
                    // current field, which holds the same default.
                    mScrollNum = typedArray.getInt(attr, 1);
                }
            }
            // The recycled array goes back to the framework and must not be read after this.
            typedArray.recycle();
        }

        //设置tab
        mTabView = new LinearLayout(context);//tab相当于一个线性布局
        // The row height is mTabHeight (44dp unless overridden) and its width matches this view.
        mTabView.setOrientation(LinearLayout.HORIZONTAL);//水平方向
        mTabView.setGravity(Gravity.CENTER);// 设置内部View的gravity属性
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTabHeight);
        mTabView.setBackgroundColor(mResources.getColor(android.R.color.transparent));
        // The row is this scroll view's single child; all tabs go inside it rather than into the
        // scroll view directly.
        addView(mTabView, tabParams);
        setBackgroundColor(mBackgroundColor);
    }

    /**
     * 始终关闭越界回弹效果, 忽略传入的模式
     */
    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Returns the first entry's id, or null for a null or empty list, which the caller treats as
     * nothing to show.
     */
    private String getFirstSelectedTabId(List<TabInfo> tabInfoList) {
        //默认第一个Tab为选中状态,如果没有则无法处理
        if (!CollectionUtils.isEmpty(tabInfoList)) {
            return tabInfoList.get(0).getTabId();
        }
        return null;
    }

    /**
     * 设置布局
     */
    public void setTabView(List<TabInfo> tabViewList) {
        // A first tab whose id is empty also stops here, so nothing is cleared or rebuilt.
        String firstSelectedTabId = getFirstSelectedTabId(tabViewList);
        if (TextUtils.isEmpty(firstSelectedTabId)) {
            return;
        }
        setTabView(tabViewList, firstSelectedTabId);
    }

    /**
     * Rebuilds the row from scratch and marks the tab whose id equals selectedTabId; if no id
     * matches, every tab is shown unselected.
     */
    public void setTabView(List<TabInfo> tabViewList, String selectedTabId) {
        if (TextUtils.isEmpty(selectedTabId)) {
            return;
        }

        // Stored before the count check, so a null or empty list still changes the remembered
        // selection while the old tabs stay on screen.
        currentTabId = selectedTabId;

        //判断Tab的个数
        int tabCount = tabViewList == null ? 0 : tabViewList.size();
        if (tabCount <= 0) {
            return;
        }

        //先清空再添加
        mTabView.removeAllViews();
        // Views and tabViewList are cleared together, so lookups by id never see tabs from an
        // earlier list.
        this.tabViewList.clear();

        //设置Tab的宽度
        if (tabCount == 1) {
            // Width rules, with a 1080 px screen and mScrollNum 4: one tab gets 1080 / 4 = 270 px;
            // two to four tabs split the screen, so three get 360 px each; five or more wrap their
            // content and the row scrolls.
            mTabWidth = mScreenWidth / mScrollNum;
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else if (tabCount <= mScrollNum) { // 按照个数均分
            mTabWidth = mScreenWidth / tabCount;
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setOverScrollMode(OVER_SCROLL_ALWAYS);
        }

        addTabView(tabViewList, selectedTabId);
    }


    /**
     * 在布局中添加Tab
     */
    private void addTabView(List<TabInfo> tabViewList, String selectedTabId) {
        if (tabViewList == null || tabViewList.size() == 0) {
            return;
        }

        int size = tabViewList.size();
        for (int index = 0; index < size; index++) {
            TabInfo tabInfo = tabViewList.get(index);
            LinearLayout.LayoutParams tabLayoutParams;
            // Follows the split chosen in setTabView: equal-width tabs use mTabWidth, otherwise
            // each tab wraps its content with margin on both sides.
            if (size <= mScrollNum) {
                tabLayoutParams = new LinearLayout.LayoutParams((int) mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {//不均匀分布
                tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabLayoutParams.setMargins(margin, 0, margin, 0);
            }
            String title = tabInfo.getTabName();
            // Every style value comes from this view's fields, so attribute overrides apply to
            // each tab.
            TabView tabView = new TabView(mContext, title, mFontNormalColor, mFontSelectedColor, mFontSize, mSpaceLineColor, mSpaceLineHeight, tabInfo.getTabNormalResId(), tabInfo.getTabSelectResId(), tabInfo.isShowTabImg(), tabInfo.isShowTabDropDownImg(), tabInfo.getTabDropDownResId(), tabInfo.getTabSelectDropDownUnExpandResId(), tabInfo.getTabSelectDropDownExpandResId());
            tabView.setBackgroundResource(R.drawable.selector_mask_no_anim);

            tabView.setGravity(Gravity.CENTER);
            tabView.setLayoutParams(tabLayoutParams);

            // The TabInfo tag is the only link from a view back to its data; the click listener
            // and every lookup method cast it back.
            tabView.setTag(tabInfo);
            tabView.setOnClickListener(mOnBaseClickListener);
            // Called for each tab before it is attached; the first call on a TabView always
            // applies its visuals, even for an unselected tab.
            tabView.setSelected(TextUtils.equals(selectedTabId, tabInfo.getTabId()));
            this.tabViewList.add(tabView);
            //在布局添加Tab
            mTabView.addView(tabView);
        }
    }

    /**
     * Shared by all tabs. Clicking the selected tab only asks the listener to show a drop-down,
     * and only if that tab has one. Clicking another tab updates currentTabId and the selection
     * visuals, then calls onSelectTab.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Read at click time, so a listener set after the tabs were built is still used.
            OnTabChangeListener onTabChangeListener = ScrollPageTabView.this.mOnTabChangeListener;

            if (v == null) {
                return;
            }
            TabInfo tabInfo = (TabInfo) v.getTag();
            if (tabInfo == null) {
                return;
            }
            //如果Tab没有改变
            if (TextUtils.equals(currentTabId, tabInfo.getTabId())) {
                if (tabInfo.isShowTabDropDownImg()) {//显示下拉按钮 则执行下拉操作
                    if (onTabChangeListener != null) {
                        onTabChangeListener.onShowSelectTabDropDown(tabInfo);
                    }
                }
                return;
            }

            //切换Tab
            refreshTabView(tabInfo.getTabId());
            if (onTabChangeListener != null) {
                onTabChangeListener.onSelectTab(tabInfo);
            }
        }
    };


    public interface OnTabChangeListener {
        /**
         * 切换Tab的监听
         */
        void onSelectTab(TabInfo selectTabInfo);

        /**
         * 下拉Tab的数据
         */
        void onShowSelectTabDropDown(TabInfo selectTabInfo);

    }

    public interface OnScrollChangeListener {
        /**
         * 滑动监听
         */
        void onScrollChange(int l, int t);
    }

    /**
     * 更新Tab的选中状态
     */
    public void refreshTabView(String tabId) {
        // Updated even when no tab carries this id, so every tab then shows unselected and a later
        // click on any of them counts as a switch.
        this.currentTabId = tabId;

        if (tabViewList == null || tabViewList.size() <= 0) {
            return;
        }

        // Every tab is visited, so a duplicated id selects each tab that carries it;
        // TabView.setSelected returns early for tabs whose state does not change.
        for (int index = 0; index < tabViewList.size(); index++) {
            TabView tabView = tabViewList.get(index);
            TabInfo tabInfo = (TabInfo) tabView.getTag();
            if (TextUtils.equals(tabInfo.getTabId(), tabId)) {
                tabView.setSelected(true);
            } else {
                {
                    tabView.setSelected(false);
                }
            }
        }
    }

    /**
     * 更新Tab的下拉按钮
     * @param isDropDown 是否下拉
     */
    public void refreshCurrentTabDropDownView(String tabId, boolean isDropDown) {

        // Stops at the first tab with a matching id; an unmatched id changes nothing.
        if (tabViewList == null || tabViewList.size() <= 0) {
            return;
        }

        for (int index = 0; index < tabViewList.size(); index++) {
            TabView tabView = tabViewList.get(index);
            TabInfo tabInfo = (TabInfo) tabView.getTag();
            if (TextUtils.equals(tabInfo.getTabId(), tabId)) {
                tabView.changeCurrentTabDropDownView(isDropDown);
                return;
            }

        }
    }

    /**
     * 更新Tab的名称
     */
    public void refreshCurrentTabName(String tabId, int stringResId) {

        // Stops at the first tab with a matching id; the new text and the underline width both
        // come from the string resource.
        if (tabViewList == null || tabViewList.size() <= 0) {
            return;
        }

        for (int index = 0; index < tabViewList.size(); index++) {
            TabView tabView = tabViewList.get(index);
            TabInfo tabInfo = (TabInfo) tabView.getTag();
            if (TextUtils.equals(tabInfo.getTabId(), tabId)) {
                tabView.changeCurrentTabName(stringResId);
                return;
            }

        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only horizontal movement is reported; a change in t alone is ignored, and t is passed
        // along unchanged.
        if (mOnScrollChangeListener != null && l != oldl) {
            mOnScrollChangeListener.onScrollChange(l, t);
        }
    }

    /**
     * 根据index获取TabId
     */
    public String getSelectTabIdByIndex(int index) {
        // Matches on TabInfo.getIndex(), not on the position in the row, and returns an empty
        // string rather than null when there are no tabs or nothing matches.
        if (tabViewList == null || tabViewList.size() <= 0) {
            return "";
        }

        for (int i = 0; i < tabViewList.size(); i++) {
            TabView tabView = tabViewList.get(i);
            TabInfo tabInfo = (TabInfo) tabView.getTag();
            if (tabInfo != null && tabInfo.getIndex() == index) {
                return tabInfo.getTabId();
            }
        }
        return "";
    }

    /**
     * One tab inflated from a layout: a text label with an optional drop-down icon, or an image in
     * place of the text, plus an underline shown only while selected. The flags and resource ids
     * are fixed at construction and decide which parts setSelected updates.
     */
    static class TabView extends RelativeLayout {
        private BaseTextView tabName;
        private ImageView tabDropDownImg;
        private ImageView tabImg;
        private View spaceLine;
        private WeakReference<String> title;
        private WeakReference<Context> mContext;
        private int mSpaceLineHeight = 0;
        private int mSpaceLineColor = 0;
        private int mFontSelectedColor;
        private int mFontNormalColor;
        private float mFontSize;
        private Paint mPaint;
        /**
         * False until the first setSelected call, so that call always applies visuals even when it
         * matches the default unselected state.
         */
        private boolean hasSetSelected = false;
        private int tabNormalResId;
        private int tabSelectResId;
        private boolean isShowTabImg;
        private boolean isShowTabDropDownImg;
        private int tabDropDownResId;
        private int tabSelectDropDownUnExpandResId;
        private int tabSelectDropDownExpandResId;

        /**
         * Leaves mPaint null and every flag false, so initView takes the text branch with a null
         * title and never measures.
         */
        public TabView(Context context) {
            super(context);
            mContext = new WeakReference<>(context);
            this.title = new WeakReference<>(null);
            initView();
        }

        public TabView(Context context, String title, int fontNormalColor, int fontSelectColor, float fontSize, int spaceLineColor, int spaceLineHeight, int tabNormalResId, int tabSelectResId, boolean isShowTabImg, boolean isShowTabDropDownImg, int tabDropDownResId, int tabSelectDropDownUnExpandResId, int tabSelectDropDownExpandResId) {
            super(context);
            this.mFontSelectedColor = fontSelectColor;
            this.mFontNormalColor = fontNormalColor;
            this.mFontSize = fontSize;
            mContext = new WeakReference<>(context);
            mSpaceLineColor = spaceLineColor;
            mSpaceLineHeight = spaceLineHeight;
            // Paint sized like the label, so measureText gives the title's pixel width, which
            // becomes the underline width.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTextSize(mFontSize);
            this.title = new WeakReference<>(title);
            this.tabNormalResId = tabNormalResId;
            this.tabSelectResId = tabSelectResId;
            this.isShowTabImg = isShowTabImg;
            this.isShowTabDropDownImg = isShowTabDropDownImg;
            this.tabDropDownResId = tabDropDownResId;
            this.tabSelectDropDownUnExpandResId = tabSelectDropDownUnExpandResId;
            this.tabSelectDropDownExpandResId = tabSelectDropDownExpandResId;

            initView();
        }

        private void initView() {
            LayoutInflater inflater = (LayoutInflater) mContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot true, so the returned view is this TabView and the
            // children are found beneath it.
            View view = inflater.inflate(R.layout.view_single_tab, this, true);
            tabName = view.findViewById(R.id.tabName);
            tabDropDownImg = view.findViewById(R.id.tabDropDownImg);
            tabImg = view.findViewById(R.id.tabImg);
            spaceLine = view.findViewById(R.id.spaceLine);
            spaceLine.setBackgroundColor(mSpaceLineColor);
            if (isShowTabImg) {//显示Tab的图片
                tabName.setVisibility(GONE);
                tabImg.setVisibility(VISIBLE);
                tabImg.setImageResource(tabNormalResId);
                // The underline width is read from tabImg in a posted task rather than here,
                // because getWidth() returns 0 before the image is laid out.
                tabImg.post(() -> {
                    int widthPixels = tabImg.getWidth();
                    LogUtil.d("-----------tabImg.getWidth()=", Integer.valueOf(tabImg.getWidth()));
                    //改变图片下方的space
                    RelativeLayout.LayoutParams spaceLineLayoutParams = (LayoutParams) spaceLine.getLayoutParams();
                    spaceLineLayoutParams.width = widthPixels;
                    spaceLineLayoutParams.height = mSpaceLineHeight;
                    spaceLine.setLayoutParams(spaceLineLayoutParams);
                });
            } else {
                tabName.setVisibility(VISIBLE);
                if (isShowTabDropDownImg) {
                    tabDropDownImg.setVisibility(VISIBLE);
                    tabDropDownImg.setImageResource(tabDropDownResId);
                } else {
                    tabDropDownImg.setVisibility(GONE);
                }
                tabImg.setVisibility(GONE);

                tabName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                String titleStr = this.title.get();
                tabName.setText(titleStr);
                int textWidth = 0;
                // A null or empty title leaves the underline at width 0.
                if (!TextUtils.isEmpty(titleStr)) {
                    textWidth = (int) mPaint.measureText(titleStr);
                }
                //改变字下方的space
                RelativeLayout.LayoutParams spaceLineLayoutParams = (LayoutParams) spaceLine.getLayoutParams();
                spaceLineLayoutParams.width = textWidth;
                spaceLineLayoutParams.height = mSpaceLineHeight;
                spaceLine.setLayoutParams(spaceLineLayoutParams);
            }

        }

        /**
         * 设置是否选中
         */
        @Override
        public void setSelected(boolean selected) {
            //如果已经设置了状态,并且状态没有改变
            if (hasSetSelected && isSelected() == selected) {
                return;
            }
            // Set before applying, so from here on only real state changes get past the check
            // above.
            hasSetSelected = true;

            super.setSelected(selected);

            // The underline is shown only while selected, for both text and image tabs.
            int spaceLineVisibility = selected ? VISIBLE : GONE;
            if (isShowTabImg) {//显示Tab的图片
                tabName.setVisibility(GONE);
                tabImg.setVisibility(VISIBLE);
                tabImg.setImageResource(selected ? tabSelectResId : tabNormalResId);
            } else {
                tabName.setVisibility(VISIBLE);
                if (isShowTabDropDownImg) {
                    tabDropDownImg.setVisibility(VISIBLE);
                    // A selected drop-down tab starts with the collapsed selected icon;
                    // changeCurrentTabDropDownView later swaps between the collapsed and expanded
                    // versions.
                    tabDropDownImg.setImageResource(selected ? tabSelectDropDownUnExpandResId : tabDropDownResId);
                } else {
                    tabDropDownImg.setVisibility(GONE);
                }
                tabImg.setVisibility(GONE);
                tabName.setTextColor(selected ? mFontSelectedColor : mFontNormalColor);
            }
            spaceLine.setVisibility(spaceLineVisibility);
        }

        /**
         * 改变当前选中项的下拉块
         * @param isDropDown 是否下拉
         */
        public void changeCurrentTabDropDownView(boolean isDropDown) {
            // Only drop-down tabs change, and it always picks between the two selected-state
            // icons, so on an unselected tab it would show a selected-style icon.
            if (isShowTabDropDownImg) {
                tabDropDownImg.setImageResource(isDropDown ? tabSelectDropDownExpandResId : tabSelectDropDownUnExpandResId);
            }

        }

        /**
         * 改变当前选中项的名称
         */
        public void changeCurrentTabName(int stringResId) {
            // Sets the text from a string resource, then measures it with the same paint so the
            // underline again matches the text width.
            tabName.setText(stringResId);
            int textWidth = 0;
            CharSequence text = tabName.getText();
            if (text != null) {
                textWidth = (int) mPaint.measureText(text.toString());
            }
            //改变字下方的space
            RelativeLayout.LayoutParams spaceLineLayoutParams = (LayoutParams) spaceLine.getLayoutParams();
            spaceLineLayoutParams.width = textWidth;
            spaceLineLayoutParams.height = mSpaceLineHeight;
            spaceLine.setLayoutParams(spaceLineLayoutParams);
        }
    }
}
