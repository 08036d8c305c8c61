/*
 * A side menu of six tabs in which one selected tab gets a highlighted background and title color,
 * and a top spacer view's height follows the selection. A click, setSelected or showCurrentDress
 * first restores the old tab's look through restoreView, then styles the new one through
 * selectView, which sets the spacer height to the tab's row times 50 dp. Tabs are identified by
 * ItemId values, but their on-screen rows follow a different order, and hiding the second tab
 * moves later rows up. Badge methods toggle small remind images, and the listener hears only about
 * clicks, not programmatic selection.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 换装界面，右侧菜单切换view
 */
public class DressTabView extends FrameLayout{
    /**
     * 50 dp in pixels, the height of one tab row used for the spacer offset.
     */
    private int mDip50;
    /**
     * Whether dressTabBg2 (CURRENT_DRESSING_1) is visible; starts true and changes only through
     * showCurrentDress.
     */
    private boolean isShowDress;
    /**
     * Holds whatever index a click or caller set; nothing rejects values outside ItemId.
     */
    private int mSelectedIndex = 0;
    private RelativeLayout dressTabBg1;
    private RelativeLayout dressTabBg2;
    private RelativeLayout dressTabBg3;
    private RelativeLayout dressTabBg4;
    private RelativeLayout dressTabBg5;
    private RelativeLayout dressTabBg6;
    private BaseTextView dressTabTitle1;
    private BaseTextView dressTabTitle2;
    private BaseTextView dressTabTitle3;
    private BaseTextView dressTabTitle4;
    private BaseTextView dressTabTitle5;
    private BaseTextView dressTabTitle6;
    private ImageView remind1;
    private ImageView remind3;
    private ImageView remind4;
    private View dressBgTop;
    private OnItemChangeClickListener mOnItemChangeClickListener;

    public DressTabView(Context context) {
        this(context,null);
    }

    public DressTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DressTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DressTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        isShowDress = true;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added inside this FrameLayout and inflate returns
        // this view, so the lookups search its children.
        View view = mLayoutInflater.inflate(R.layout.dress_right_change_layout, this, true);
        dressTabBg1 = (RelativeLayout) view.findViewById(R.id.dressTabBg1);
        dressTabBg2 = (RelativeLayout) view.findViewById(R.id.dressTabBg2);
        dressTabBg3 = (RelativeLayout) view.findViewById(R.id.dressTabBg3);
        dressTabBg4 = (RelativeLayout) view.findViewById(R.id.dressTabBg4);
        dressTabBg5 = (RelativeLayout) view.findViewById(R.id.dressTabBg5);
        dressTabBg6 = (RelativeLayout) view.findViewById(R.id.dressTabBg6);
        dressTabTitle1 = (BaseTextView) view.findViewById(R.id.dressTabTitle1);
        dressTabTitle2 = (BaseTextView) view.findViewById(R.id.dressTabTitle2);
        dressTabTitle3 = (BaseTextView) view.findViewById(R.id.dressTabTitle3);
        dressTabTitle4 = (BaseTextView) view.findViewById(R.id.dressTabTitle4);
        dressTabTitle5 = (BaseTextView) view.findViewById(R.id.dressTabTitle5);
        dressTabTitle6 = (BaseTextView) view.findViewById(R.id.dressTabTitle6);
        remind1 = (ImageView) view.findViewById(R.id.remind1);
        remind3 = (ImageView) view.findViewById(R.id.remind3);
        remind4 = (ImageView) view.findViewById(R.id.remind4);
        dressBgTop = view.findViewById(R.id.dressBgTop);

        // No tab is styled here; the first highlight comes from the first click, setSelected or
        // showCurrentDress.
        mDip50 = DipPxConversion.dip2px(50);
        setListener();
    }

    private void setListener() {
        dressTabBg1.setOnClickListener(mOnBaseClickListener);
        dressTabBg2.setOnClickListener(mOnBaseClickListener);
        dressTabBg3.setOnClickListener(mOnBaseClickListener);
        dressTabBg4.setOnClickListener(mOnBaseClickListener);
        dressTabBg5.setOnClickListener(mOnBaseClickListener);
        dressTabBg6.setOnClickListener(mOnBaseClickListener);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // An id not matched below leaves mSelectedIndex unchanged, so the same tab is restored
            // and selected again.
            int lastIndex = mSelectedIndex;
            int id = v.getId();
            if(id == R.id.dressTabBg1) {
                mSelectedIndex = ItemId.ALL_DRESSING_0;
            } else if (id == R.id.dressTabBg2) {
                mSelectedIndex = ItemId.CURRENT_DRESSING_1;
            } else if (id == R.id.dressTabBg3) {
                mSelectedIndex = ItemId.FRAGMENT_DRESSING_2;
            } else if (id == R.id.dressTabBg4) {
                mSelectedIndex = ItemId.STORE_DRESSING_3;
            } else if (id == R.id.dressTabBg5) {
                mSelectedIndex = ItemId.MORE_4;
            } else if (id == R.id.dressTabBg6) {
                mSelectedIndex = ItemId.MY_MATCH;
            }

            // Restore runs before select so a click on the already selected tab still ends
            // highlighted; the listener is told even when the index did not change.
            restoreView(lastIndex);
            selectView(mSelectedIndex);
            if(mOnItemChangeClickListener != null) {
                mOnItemChangeClickListener.onItemChangeClick(mSelectedIndex);
            }
        }
    };

    /**
     * Values outside the six ItemId cases, such as UNKNOWN, match no case and change nothing.
     */
    private void restoreView(int lastIndex) {
        switch (lastIndex) {
            case ItemId.ALL_DRESSING_0:
                onRestoreTab(dressTabBg1, dressTabTitle1);
                break;
            case ItemId.CURRENT_DRESSING_1:
                onRestoreTab(dressTabBg2, dressTabTitle2);
                break;
            case ItemId.FRAGMENT_DRESSING_2:
                onRestoreTab(dressTabBg3, dressTabTitle3);
                break;
            case ItemId.STORE_DRESSING_3:
                onRestoreTab(dressTabBg4, dressTabTitle4);
                break;
            case ItemId.MORE_4:
                onRestoreTab(dressTabBg5, dressTabTitle5);
                break;
            case ItemId.MY_MATCH:
                onRestoreTab(dressTabBg6, dressTabTitle6);
                break;
        }
    }

    /**
     * The third argument is the tab's row from the top, not its ItemId: MY_MATCH is in row 1 and
     * CURRENT_DRESSING_1 in row 2, so STORE_DRESSING_3, for example, sits in row 4, 200 dp down at
     * 50 dp per row.
     */
    private void selectView(int mSelectedIndex) {
        switch (mSelectedIndex) {
            case ItemId.ALL_DRESSING_0:
                onSelectTab(dressTabBg1, dressTabTitle1, 0);
                break;
            case ItemId.CURRENT_DRESSING_1:
                onSelectTab(dressTabBg2, dressTabTitle2, 2);
                break;
            case ItemId.FRAGMENT_DRESSING_2:
                onSelectTab(dressTabBg3, dressTabTitle3, 3);
                break;
            case ItemId.STORE_DRESSING_3:
                onSelectTab(dressTabBg4, dressTabTitle4, 4);
                break;
            case ItemId.MORE_4:
                onSelectTab(dressTabBg5, dressTabTitle5, 5);
                break;
            case ItemId.MY_MATCH:
                onSelectTab(dressTabBg6, dressTabTitle6, 1);
                break;
        }
    }

    /**
     * The null checks skip a tab view the layout lacks instead of throwing.
     */
    private void onRestoreTab(RelativeLayout tabBg, BaseTextView titleView) {
        if (tabBg != null) {
            tabBg.setBackgroundResource(R.drawable.avatar_change_panel3);
        }
        if(titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_71707f));
        }
    }

    private void onSelectTab(RelativeLayout tabBg, BaseTextView titleView, int index) {
        if (tabBg != null) {
            tabBg.setBackgroundResource(R.drawable.avatar_change_panel2);
        }
        if (titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_859fea));
        }
        // With the second tab hidden, each row below it moves up one. So STORE (row 4)
        // gets offset 3 × mDip50. Rows 0 and 1 stay where they are.
        if(!isShowDress && index > 1) {
            if (index > 0) {
                index = index - 1;
            } else {
                index = 0;
            }
        }

        // The spacer's height is the offset: row 0 gives 0, and MORE_4 gives 250 dp, or 200 dp
        // while the second tab is hidden.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dressBgTop.getLayoutParams();
        layoutParams.height = index * mDip50;
        dressBgTop.setLayoutParams(layoutParams);
    }

    /**
     * Same effect as the first half of showRemind; both drive remind1.
     */
    public void showAllRemind(boolean hasNew){
        remind1.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    public void showRemind(boolean hasNew, boolean hasNewFragment){
        remind1.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        showFragmentRemind(hasNewFragment);
    }

    public void showFragmentRemind(boolean hasNewFragment){
        remind3.setVisibility(hasNewFragment ? View.VISIBLE : View.GONE);
    }

    public void showStoreRemind(boolean hasNewStore){
        remind4.setVisibility(hasNewStore ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the current tab and only recomputes its offset for the new row layout.
     */
    public void showCurrentDress(boolean show){
        showCurrentDress(show, mSelectedIndex);
    }

    /**
     * Returns at once if the visibility is unchanged. Otherwise selection moves to currIndex, and
     * selectView runs in both branches so the offset is recomputed even when the tab stays the
     * same. The listener is not notified.
     */
    public void showCurrentDress(boolean show, int currIndex){
        if(isShowDress == show) {
            return;
        }
        isShowDress = show;
        dressTabBg2.setVisibility(show ? View.VISIBLE : View.GONE);

        int lastIndex = mSelectedIndex;
        if(lastIndex != currIndex) {
            restoreView(lastIndex);
            mSelectedIndex = currIndex;
            selectView(mSelectedIndex);
        } else {
            selectView(currIndex);
        }
    }

    /**
     * Restyles without notifying OnItemChangeClickListener; passing the current index reruns
     * selectView to refresh the offset, and passing UNKNOWN restores the old tab and highlights
     * none.
     */
    public void setSelected(int index) {
        int lastIndex = mSelectedIndex;
        if(lastIndex != index) {
            restoreView(lastIndex);
            mSelectedIndex = index;
            selectView(mSelectedIndex);
        } else {
            selectView(index);
        }
    }

    public int getSelected() {
        return mSelectedIndex;
    }

    public void setOnItemChangeClickListener(OnItemChangeClickListener mOnItemChangeClickListener) {
        this.mOnItemChangeClickListener = mOnItemChangeClickListener;
    }

    public interface OnItemChangeClickListener {
        void onItemChangeClick(int index);
    }

    /**
     * Lists the six tab values for lint checks on annotated ints; UNKNOWN is not among them.
     */
    @IntDef({
            ItemId.ALL_DRESSING_0,
             ItemId.CURRENT_DRESSING_1,
             ItemId.FRAGMENT_DRESSING_2,
             ItemId.STORE_DRESSING_3,
             ItemId.MORE_4,
            ItemId.MY_MATCH
    })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface ItemType {

    }

    public interface ItemId {
        int ALL_DRESSING_0 = 0;
        int CURRENT_DRESSING_1 = 1;
        int FRAGMENT_DRESSING_2 = 2;
        int STORE_DRESSING_3 = 3;
        int MORE_4 = 4;
        int MY_MATCH = 5;
        /**
         * No case in restoreView or selectView handles it, so it selects no tab.
         */
        int UNKNOWN = -1;
    }
}
