/*
 * Builds the rows of a selectable operator menu: AbsItem holds each row's bound data, tap actions,
 * selection flag and the OperateInterface it reports to, and each concrete item inflates its own
 * layout, several of them styled from a Type preset of color and drawable resource ids. A caller
 * configures an item through chained setters, setOperator gives it the interface, and onCreateView
 * inflates the row once and caches it in mRootView for reuse. A tap goes through one shared
 * listener, which runs the plain action for an unselected row or the select action for a selected
 * one and then asks the interface to hide. Priority, Style and DismissReason are plain int
 * constant groups used alongside these items.
 */
package com.pelnoren.chunk.app.tools.hint.operator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Groups the menu's constants and item classes. Priority runs from CHICKEN = 0 up to PROFESSIONAL
 * = 400 in steps of 100, and its comments rank larger numbers as higher priority.
 */
@SuppressWarnings("WeakerAccess")
public interface OperatorConfig {
    /**
     * 操作框显示优先权
     */
    interface Priority {
        /**
         * 非常低优先权
         */
        int CHICKEN = 0;
        /**
         * 低优先权
         */
        int EASY = 100;
        /**
         * 正常优先权
         */
        int NORMAL = 200;
        /**
         * 高优先权
         */
        int HARD = 300;
        /**
         * 非常高优先权
         */
        int PROFESSIONAL = 400;
    }

    /**
     * Lint uses this to check that an int annotated with it holds Style.OLD (1) or Style.NEW (2);
     * with SOURCE retention the annotation is gone after compiling, so at runtime any int is
     * accepted.
     */
    @IntDef({Style.OLD, Style.NEW})
    @Retention(RetentionPolicy.SOURCE)
    @interface OperatorStyle {}

    /**
     * 操作框样式
     */
    interface Style {
        /**
         * 旧版样式
         */
        int OLD = 1;
        /**
         * 新版样式
         */
        int NEW = 2;
    }

    /* default */abstract class AbsItem<T, S> {
        /*default*/ T mData;
        /*default*/ HintAction2<T> mAction;
        /*default*/ OperatorTableManager.OperateInterface mOperatorInterface;
        /*default*/ View mRootView;
        /*default*/ boolean isSelected;
        /*default*/ HintAction2<T> mSelectAction;
        /*default*/ boolean isShowSelected = true;

        /**
         * Every setter ends with returnInstance(), which each subclass implements as return this
         * typed as itself (S), so calls chain on the concrete type: new
         * OneItem<Integer>("A").setData(3).setSelected(true) is still a OneItem<Integer>. setData
         * only stores the value; the view is not touched, and the click listener passes the value
         * to whichever action runs at tap time.
         */
        public S setData(T data) {
            mData = data;
            return returnInstance();
        }

        /**
         * Returns whatever setData stored, or null if it was never called.
         */
        public T getData() {
            return mData;
        }

        /**
         * Stores the action for a tap on an unselected row. If the row view already exists it
         * reattaches the shared listener; before inflation this is skipped because onCreateView
         * attaches the same listener, so this can be called before or after the view is built.
         * With a null action, a tap on an unselected row still reports onChecked and hide to the
         * interface.
         */
        public S setAction(HintAction2<T> action) {
            mAction = action;
            if (mRootView != null) {
                mRootView.setOnClickListener(mClickListener);
            }
            return returnInstance();
        }

        /**
         * Stores the action for a tap on a row that is already selected. It also gates the hide in
         * that branch: while it is null, tapping a selected row does nothing at all, neither
         * running an action nor calling the interface.
         */
        public S setSelectAction(HintAction2<T> action) {
            mSelectAction = action;
            if (mRootView != null) {
                mRootView.setOnClickListener(mClickListener);
            }
            return returnInstance();
        }

        /**
         * Stores the flag and repaints through refreshSelected only while isShowSelected is true;
         * otherwise the flag still decides what a tap does but the row keeps its current look.
         * Before inflation the subclasses' cached views are null, so refreshSelected changes
         * nothing and onCreateView later reads isSelected when it builds the row.
         */
        public S setSelected(boolean selected) {
            isSelected = selected;
            if (isShowSelected) {
                refreshSelected(selected);
            }
            return returnInstance();
        }

        /**
         * Only stores the flag and repaints nothing, so it must come before setSelected or before
         * inflation to have an effect. OneItem, TwoItem, TwoItemNew and SixItem read it when
         * building the row; ThreeItem, FourItem, FiveItem and DesignV100Bottom set their first
         * indicator from isSelected alone.
         */
        public S showSelected(boolean isShowSelected) {
            this.isShowSelected = isShowSelected;
            return returnInstance();
        }

        /**
         * The listener calls onChecked and hide on this; while it is null, taps only run the
         * stored actions and nothing is notified or hidden.
         */
        void setOperator(OperatorTableManager.OperateInterface anInterface) {
            mOperatorInterface = anInterface;
        }

        /*default*/ OnBaseClickListener mClickListener = new OnBaseClickListener() {
            // A single listener object is created with each item, so every setOnClickListener call
            // attaches the same instance, and it reads the item's fields when the tap happens, not
            // when it was attached.
            @Override
            public void onBaseClick(View v) {
                // Branches on the selection flag at tap time. Selected: runs mSelectAction and
                // then hide(2), both only when mSelectAction exists. Unselected: runs mAction if
                // present, then, if there is an interface, reports this item through onChecked and
                // calls hide(2). The argument 2 has the same value as DismissReason.REASON_ACTION.
                // The listener never changes isSelected itself.
                if (isSelected) {
                    if (mSelectAction != null) {
                        mSelectAction.onAction(mData);
                        if (mOperatorInterface != null) {
                            mOperatorInterface.hide(2);
                        }
                    }
                } else {
                    if (mAction != null) {
                        mAction.onAction(mData);
                    }
                    if (mOperatorInterface != null) {
                        // onChecked comes before hide, so whatever it does runs before the menu is
                        // asked to close.
                        mOperatorInterface.onChecked(AbsItem.this);
                        mOperatorInterface.hide(2);
                    }
                }
            }
        };

        /**
         * Returns the row view for this item. Subclasses inflate it once into mRootView and, on
         * later calls, detach it from its old parent and return the same view, so a Type passed on
         * a later call is ignored.
         */
        protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Type<?> type);

        /**
         * Called from setSelected to repaint the selection; implementations return without effect
         * while their views are not inflated.
         */
        protected abstract void refreshSelected(boolean isSelected);

        /**
         * Must return this; every setter hands it back to the caller.
         */
        protected abstract S returnInstance();
    }

    /**
     * 类别，所有item都具备的样式
     */
    class Type<T> {
        /**
         * The constructor is private, so these static fields are the only instances. The type
         * parameter only labels which item class a preset is declared for; onCreateView takes
         * Type<?>, so the pairing is not enforced. One, Two and Three hold identical values, and
         * reading them in constructor order, their selected title and desc colors are transparent
         * and newDesignBgResId is 0.
         */
        public static final Type<OneItem<?>> One = new Type<>(false, R.color.green, R.color.yc_20b, R.color.transparent,
                R.color.transparent, R.color.yc_20b, R.color.yc_main, R.color.yc_main, 0, R.color.yc_15b,
                R.color.yc_15b, R.drawable.green_selected);
        public static final Type<TwoItem<?>> Two = new Type<>(false, R.color.green, R.color.yc_20b, R.color.transparent,
                R.color.transparent, R.color.yc_20b, R.color.yc_main, R.color.yc_main, 0, R.color.yc_15b,
                R.color.yc_15b, R.drawable.green_selected);
        public static final Type<ThreeItem<?>> Three = new Type<>(false, R.color.green, R.color.yc_20b,
                R.color.transparent, R.color.transparent, R.color.yc_20b, R.color.yc_main, R.color.yc_main, 0,
                R.color.yc_15b, R.color.yc_15b, R.drawable.green_selected);

        /**
         * The Light presets swap in color_ff583c titles and white close text; except for
         * LightTwoNew, they still pass transparent for the selected title and desc colors, which
         * only TwoItemNew reads.
         */
        public static final Type<OneItem<?>> LightOne = new Type<>(false, R.color.color_ff583c, R.color.yc_50b,
                R.color.transparent, R.color.transparent, R.color.color_ff583c, R.color.white, R.color.white, 0,
                R.color.yc_50b, R.color.yc_15b, R.drawable.selected);
        public static final Type<TwoItem<?>> LightTwo = new Type<>(false, R.color.color_ff583c, R.color.yc_50b,
                R.color.transparent, R.color.transparent, R.color.color_ff583c, R.color.white, R.color.white, 0,
                R.color.yc_50b, R.color.yc_15b, R.drawable.selected);
        public static final Type<ThreeItem<?>> LightThree = new Type<>(false, R.color.color_ff583c, R.color.yc_50b,
                R.color.transparent, R.color.transparent, R.color.color_ff583c, R.color.white, R.color.white, 0,
                R.color.yc_50b, R.color.yc_15b, R.drawable.selected);
        public static final Type<FourItem<?>> LightFour = new Type<>(false, R.color.yc_70b, R.color.yc_20b,
                R.color.transparent, R.color.transparent, R.color.yc_80b, R.color.white, R.color.white, 0,
                R.color.yc_15b, R.color.yc_15b, R.drawable.library_sort_tick);
        /**
         * LightFive passes transparent as bgColorResId, unlike the other Light presets; FiveItem
         * itself reads nothing from its Type and paints its own white or top-rounded background.
         */
        public static final Type<FiveItem<?>> LightFive = new Type<>(false, R.color.color_ff583c, R.color.yc_50b,
                R.color.transparent, R.color.transparent, R.color.yc_50b, R.color.white, R.color.transparent, 0,
                R.color.yc_15b, R.color.yc_15b,R.drawable.public_icn_tick_selected);
        public static final Type<SixItem<?>> LightSix = new Type<>(false, R.color.yc_80b, R.color.yc_20b,
                R.color.transparent, R.color.transparent, R.color.yc_80b, R.color.white, R.color.white, 0,
                R.color.yc_15b, R.color.color_f4f4f4,R.drawable.library_sort_tick);
        /**
         * The only preset with real selected colors: with TwoItemNew, a row built selected shows
         * title and desc in color_ff583c, and one built unselected shows the title in yc_80b and
         * the desc in yc_50b.
         */
        public static final Type<TwoItemNew<?>> LightTwoNew = new Type<>(false, R.color.yc_80b, R.color.yc_50b,
                R.color.color_ff583c, R.color.color_ff583c, R.color.yc_80b, R.color.white, R.color.white, 0,
                R.color.yc_50b, R.color.color_f4f4f4, R.drawable.selected);

        /**
         * The only preset with isNewDesign true and a nonzero newDesignBgResId; every other preset
         * passes 0 there, which names no resource. DesignV100Bottom rows take their text colors
         * from fixed design_main_v2 and design_80b resources and do not read this preset.
         */
        public static final Type<DesignV100Bottom<?>> DesignV100Bottom = new Type<>(true, R.color.design_80b,
                R.color.design_50b, R.color.design_main_v2,
                R.color.design_main_v2, R.color.design_80b, R.color.white, R.color.transparent,
                R.drawable.shape_solid_white_top_radius_15dp,
                R.color.design_15b, R.color.design_10b,
                R.drawable.public_icn_tick_80b_48);


        /**
         * 是否为设计V1.0
         */
        final boolean isNewDesign;
        /**
         * 主# 标题#样式
         */
        final int mainTextColorResId;
        /**
         * Desc text color for unselected rows; like the other fields it holds a color resource id
         * that the items resolve through ContextCompat.getColor.
         */
        final int descTextColor;
        /**
         * 选中Item字体颜色
         */
        final int selectMainTextColorResId;
        /**
         * Desc color for a selected row, read only by TwoItemNew when it inflates.
         */
        final int selectDescTextColorResId;
        /**
         * 取消字体颜色
         */
        final int closeTextColorResId;
        /**
         * 取消背景颜色
         */
        final int closeTextBgResId;
        /**
         * 背景颜色
         */
        final int bgColorResId;
        /**
         * 新资源背景
         */
        final int newDesignBgResId;
        /**
         * 分割线颜色
         */
        final int spaceLineColorResId;
        /**
         * "关闭"与选项#的分割线
         */
        final int closeSpaceLineColorResId;
        /**
         * 选中ICON
         */
        final int selectedIconResId;


        /**
         * These getters expose the divider, close-button, background and design-flag values; none
         * of the item classes here reads those fields, since the items read the package-private
         * fields they need directly.
         */
        public boolean getIsNewDesign() {
            return isNewDesign;
        }

        public int getSpaceLineColorResId() {
            return spaceLineColorResId;
        }

        public int getCloseTextColorResId() {
            return closeTextColorResId;
        }

        public int getCloseSpaceLineColorResId() {
            return closeSpaceLineColorResId;
        }

        public int getCloseTextBgResId() {
            return closeTextBgResId;
        }

        public int getBgColorResId() {
            return bgColorResId;
        }

        public int getNewDesignBgResId() {
            return newDesignBgResId;
        }

        /**
         * The parameter order differs from the field order: the selected title and desc colors
         * come 4th and 5th, right after descTextColor, but are assigned last. A new preset's
         * arguments must follow this parameter list, not the field declarations.
         */
        private Type(boolean isNewDesign, int mainTextColorResId, int descTextColor, int selectMainTextColorResId, int selectDescTextColorResId, int closeTextColorResId, int closeTextBgResId, int bgColorResId, int newDesignBgResId, int spaceLineColorResId, int closeSpaceLineColorResId, int selectedIconResId) {
            this.isNewDesign = isNewDesign;
            this.mainTextColorResId = mainTextColorResId;
            this.descTextColor = descTextColor;
            this.closeTextColorResId = closeTextColorResId;
            this.closeTextBgResId = closeTextBgResId;
            this.bgColorResId = bgColorResId;
            this.newDesignBgResId = newDesignBgResId;
            this.spaceLineColorResId = spaceLineColorResId;
            this.closeSpaceLineColorResId = closeSpaceLineColorResId;
            this.selectedIconResId = selectedIconResId;
            this.selectMainTextColorResId = selectMainTextColorResId;
            this.selectDescTextColorResId = selectDescTextColorResId;
        }
    }

    /**
     * Single-line row: a title colored from the Type, an optional trailing drawable, and a tick
     * whose icon comes from the Type.
     */
    class OneItem<T> extends AbsItem<T, OneItem<T>> {
        private static final int itemResId = R.layout.operator_item_one;
        /**
         * Null when built with the one-argument constructor, which leaves the end slot beside the
         * title empty.
         */
        private final Drawable endDrawable;
        private ImageView mSelectedView;
        final String title;

        public OneItem(String title) {
            this.title = title;
            this.endDrawable = null;
        }

        public OneItem(String title, Drawable endDrawable) {
            this.title = title;
            this.endDrawable = endDrawable;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            // The first call inflates with attachToRoot false, so group only supplies layout
            // params and the caller adds the row itself. Title text, colors and the tick icon are
            // fixed here, at the first call.
            if (mRootView == null) {
                final Context context = inflater.getContext();
                mRootView = inflater.inflate(itemResId, group, false);
                BaseTextView titleView = mRootView.findViewById(R.id.operateOne_btv_title);
                titleView.setTextColor(ContextCompat.getColor(context, type.mainTextColorResId));
                titleView.setText(title);
                // setCompoundDrawables draws with the drawable's existing bounds, so a caller
                // passing endDrawable must have called setBounds on it first, or it may take no
                // space.
                titleView.setCompoundDrawables(null, null, endDrawable, null);
                mSelectedView = mRootView.findViewById(R.id.operateOne_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                // INVISIBLE rather than GONE keeps the tick's space, so toggling selection does
                // not shift the title; the other items follow the same pattern.
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);
                // Attached here as well as in setAction, so taps reach the listener even when no
                // action was set; it still calls onChecked and hide.
                mRootView.setOnClickListener(mClickListener);
            } else {
                // Reuse path: the cached view may still sit in a container from an earlier
                // showing, and Android throws IllegalStateException when a view that already has a
                // parent is added again, so it is detached first.
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            // Null until onCreateView runs. Only the tick is toggled; the title color stays as it
            // was built.
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected OneItem<T> returnInstance() {
            return this;
        }
    }

    /**
     * Two-line row: a title and a description colored from the Type's main and desc colors, plus a
     * tick from the Type.
     */
    class TwoItem<T> extends AbsItem<T, TwoItem<T>> {
        private static final int itemResId = R.layout.operator_item_two;
        private ImageView mSelectedView;
        final String title;
        final String desc;

        public TwoItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            // Same build-once, detach-on-reuse pattern as OneItem, with a second text line colored
            // from descTextColor.
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                final Context context = inflater.getContext();
                BaseTextView titleView = mRootView.findViewById(R.id.operateTwo_btv_title);
                titleView.setTextColor(ContextCompat.getColor(context, type.mainTextColorResId));
                titleView.setText(title);
                BaseTextView descView = mRootView.findViewById(R.id.operateTwo_btv_desc);
                descView.setText(desc);
                descView.setTextColor(ContextCompat.getColor(context, type.descTextColor));
                mSelectedView = mRootView.findViewById(R.id.operateTwo_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected TwoItem<T> returnInstance() {
            return this;
        }
    }

    /**
     * Like TwoItem, but the text colors depend on the selection when the row is built: selected
     * rows use the preset's selectMain and selectDesc colors.
     */
    class TwoItemNew<T> extends AbsItem<T, TwoItemNew<T>> {
        private static final int itemResId = R.layout.operator_item_two_new;
        private ImageView mSelectedView;
        final String title;
        final String desc;

        public TwoItemNew(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                final Context context = inflater.getContext();
                BaseTextView titleView = mRootView.findViewById(R.id.operateTwo_btv_title);
                titleView.setText(title);
                BaseTextView descView = mRootView.findViewById(R.id.operateTwo_btv_desc);
                descView.setText(desc);
                descView.setTextColor(ContextCompat.getColor(context, type.descTextColor));
                // Text colors follow isSelected only here; refreshSelected toggles just the tick,
                // so the colors set now stay for the life of the cached view while setSelected
                // only shows or hides the tick.
                if (isSelected) {
                    titleView.setTextColor(ContextCompat.getColor(context, type.selectMainTextColorResId));
                    descView.setTextColor(ContextCompat.getColor(context, type.selectDescTextColorResId));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(context, type.mainTextColorResId));
                    descView.setTextColor(ContextCompat.getColor(context, type.descTextColor));
                }
                mSelectedView = mRootView.findViewById(R.id.operateTwo_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected TwoItemNew<T> returnInstance() {
            return this;
        }
    }

    /**
     * Row with a title, a description, a leading icon from the caller's iconRes resource id, and a
     * tick from the Type.
     */
    class ThreeItem<T> extends AbsItem<T, ThreeItem<T>> {
        private static final int itemResId = R.layout.operator_item_three;
        private ImageView mSelectedView;
        final String title;
        final String desc;
        final int iconRes;

        public ThreeItem(String title, String desc, int iconRes) {
            this.title = title;
            this.desc = desc;
            this.iconRes = iconRes;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                final Context context = inflater.getContext();
                mRootView = inflater.inflate(itemResId, group, false);
                BaseTextView titleView = mRootView.findViewById(R.id.operateThree_btv_title);
                titleView.setTextColor(ContextCompat.getColor(context, type.mainTextColorResId));
                titleView.setText(title);
                BaseTextView descView = mRootView.findViewById(R.id.operateThree_btv_desc);
                descView.setText(desc);
                descView.setTextColor(ContextCompat.getColor(context, type.descTextColor));
                ((ImageView) mRootView.findViewById(R.id.operateThree_iv_icon)).setImageResource(iconRes);
                mSelectedView = mRootView.findViewById(R.id.operateThree_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                // The first tick visibility here depends on isSelected alone, not on
                // isShowSelected; later setSelected calls still check isShowSelected before
                // repainting.
                mSelectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected ThreeItem<T> returnInstance() {
            return this;
        }
    }

    /**
     * Title-and-icon row that reads nothing from the Type, so its text color and the look of the
     * selection mark come from the layout.
     */
    class FourItem<T> extends AbsItem<T, FourItem<T>> {
        private static final int itemResId = R.layout.operator_item_four;
        private View mSelectedView;
        final String title;
        final int iconRes;

        public FourItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                BaseTextView titleView = mRootView.findViewById(R.id.operateFour_btv_title);
                titleView.setText(title);
                ((ImageView) mRootView.findViewById(R.id.operateFour_iv_icon)).setImageResource(iconRes);
                mSelectedView = mRootView.findViewById(R.id.operateFour_iv_selected);
                // mSelectedView is a plain View here, and only its visibility changes.
                mSelectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected FourItem<T> returnInstance() {
            return this;
        }
    }

    /**
     * Title and optional description row with fixed colors: main_red when selected; otherwise
     * yc_80b for the title and yc_50b for the desc. hasSubpage adds a companion marker beside the
     * tick, and isFirstRounded swaps the white background for a top-rounded shape.
     */
    class FiveItem<T> extends AbsItem<T, FiveItem<T>> {
        private static final int itemResId = R.layout.operator_item_five;
        final boolean isFirstRounded;
        private View mSelectedView;
        private View mSelectedCompanionView;
        final String title;
        final String desc;
        private BaseTextView titleView;
        private BaseTextView descView;
        final boolean hasSubpage;

        /**
         * Defaults to no subpage marker and a plain white background.
         */
        public FiveItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
            this.isFirstRounded = false;
            hasSubpage = false;
        }

        public FiveItem(String title, String desc, boolean hasSubpage) {
            this.title = title;
            this.desc = desc;
            this.hasSubpage = hasSubpage;
            this.isFirstRounded = false;
        }

        public FiveItem(String title, String desc, boolean hasSubpage, boolean isFirstRounded) {
            this.title = title;
            this.desc = desc;
            this.isFirstRounded = isFirstRounded;
            this.hasSubpage = hasSubpage;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                // The rounded shape replaces the white fill only for a row built with
                // isFirstRounded; otherwise the background is set to plain white.
                if (isFirstRounded) {
                    mRootView.setBackground(ContextCompat.getDrawable(mRootView.getContext(), R.drawable.shape_solid_white_top_radius_15dp));
                } else {
                    mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
                }
                titleView = mRootView.findViewById(R.id.operateFive_btv_title);
                titleView.setText(title);
                if (isSelected){
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.main_red));
                }else {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.yc_80b));
                }
                descView = mRootView.findViewById(R.id.operateFive_btv_desc);
                // A null or zero-length desc hides the line with GONE, so it takes no space and
                // the title stands alone.
                if (TextUtils.isEmpty(desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(desc);
                    if (isSelected){
                        descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.main_red));
                    }else {
                        descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.yc_50b));
                    }
                }
                mSelectedCompanionView = mRootView.findViewById(R.id.operateFive_iv_selected_companion);
                // Example: a row built selected with hasSubpage false shows the tick and keeps the
                // companion INVISIBLE; with hasSubpage true it shows both; an unselected row hides
                // both.
                mSelectedCompanionView.setVisibility(isSelected && hasSubpage ? View.VISIBLE : View.INVISIBLE);
                mSelectedView = mRootView.findViewById(R.id.operateFive_iv_selected);
                mSelectedView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            // Unlike the earlier items, this repaints the texts as well, with the same colors as
            // onCreateView, so setSelected updates the markers and colors together.
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
            if (mSelectedCompanionView != null) {
                mSelectedCompanionView.setVisibility(select && hasSubpage ? View.VISIBLE : View.INVISIBLE);
            }
            if (titleView!=null){
                if (select){
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.main_red));
                }else {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.yc_80b));
                }
            }
            // The visibility check skips a desc hidden for being empty. mRootView's context is
            // used here, and mRootView is set whenever these cached views are.
            if (descView!=null && descView.getVisibility()==View.VISIBLE){
                if (select){
                    descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.main_red));
                }else {
                    descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.yc_50b));
                }
            }
        }

        @Override
        protected FiveItem<T> returnInstance() {
            return this;
        }
    }

    /**
     * Single-line row on a white background, with the title color and tick icon from the Type.
     */
    class SixItem<T> extends AbsItem<T, SixItem<T>> {
        private static final int itemResId = R.layout.operator_item_six;
        private ImageView mSelectedView;
        final String title;

        public SixItem(String title) {
            this.title = title;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                mRootView.setBackgroundColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
                BaseTextView titleView = mRootView.findViewById(R.id.operateSix_btv_title);
                titleView.setText(title);
                titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), type.mainTextColorResId));
                mSelectedView = mRootView.findViewById(R.id.operateSix_iv_selected);
                mSelectedView.setImageResource(type.selectedIconResId);
                mSelectedView.setVisibility(isSelected && isShowSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected SixItem<T> returnInstance() {
            return this;
        }
    }


    /**
     * 操作框关闭原因
     */
    interface DismissReason {
        /**
         * 被替换
         */
        int REASON_REPLACE = 1;
        /**
         * 动作
         */
        int REASON_ACTION = 2;
        /**
         * 从Activity完全Detached
         */
        int REASON_DETACHED = 3;
        /**
         * 主动关闭
         */
        int REASON_ACTIVE = 4;
    }

    /**
     * Design-style row with a title, an optional description and a single companion marker as its
     * selection indicator; colors are fixed at design_main_v2 when selected and design_80b
     * otherwise, whatever Type is passed in.
     */
    class DesignV100Bottom<T> extends AbsItem<T, DesignV100Bottom<T>> {
        private static final int itemResId = R.layout.operator_item_bottom;
        private View mSelectedCompanionView;
        final String title;
        final String desc;
        private BaseTextView titleView;
        private BaseTextView descView;

        public DesignV100Bottom(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup group, Type<?> type) {
            if (mRootView == null) {
                mRootView = inflater.inflate(itemResId, group, false);
                titleView = mRootView.findViewById(R.id.designV100Bottom_btv_title);
                titleView.setText(title);
                if (isSelected) {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_main_v2));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_80b));
                }
                descView = mRootView.findViewById(R.id.designV100Bottom_btv_desc);

                // An empty or null desc is hidden with GONE; refreshSelected then leaves it alone
                // because it checks visibility first.
                if (TextUtils.isEmpty(desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(desc);
                    if (isSelected) {
                        descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_main_v2));
                    } else {
                        descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_80b));
                    }
                }
                mSelectedCompanionView = mRootView.findViewById(R.id.designV100Bottom_iv_selected_companion);
                // The marker follows isSelected when the row is built, without checking
                // isShowSelected.
                mSelectedCompanionView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                mRootView.setOnClickListener(mClickListener);
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mRootView);
                }
            }
            return mRootView;
        }

        @Override
        protected void refreshSelected(boolean select) {
            // Repaints the marker and both texts with the same colors as onCreateView; before
            // inflation all three cached views are null and nothing happens.
            if (mSelectedCompanionView != null) {
                mSelectedCompanionView.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
            }

            if (titleView != null) {
                if (select) {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_main_v2));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_80b));
                }
            }

            if (descView != null && descView.getVisibility() == View.VISIBLE) {
                if (select) {
                    descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_main_v2));
                } else {
                    descView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.design_80b));
                }
            }
        }

        @Override
        protected DesignV100Bottom<T> returnInstance() {
            return this;
        }
    }
}
