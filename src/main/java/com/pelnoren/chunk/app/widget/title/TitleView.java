/*
 * Builds a title bar whose child views are created in code and laid out with relative-layout rules
 * for one of several Type modes: back button, text or image title, right-hand text or icon, a
 * search box, and dropdown triggers. setType stores the mode and calls initView, which removes
 * every child, clears the mInnerViewContainer registry, picks colors, and runs the matching
 * initViewFor… builder. Builders add the left and right items first so the center view can be
 * placed RIGHT_OF and LEFT_OF them by id. All tappable children share mOnClickListener, which
 * dispatches by view id to the registered listeners, the search-option popup or the title filter
 * table. Setters that reach into children look them up after building, so they act on whatever the
 * current mode created.
 */
package com.pelnoren.chunk.app.widget.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseItemClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.edittext.BaseEmojiEditText;
import com.pelnoren.chunk.app.widget.textview.BaseEllipsizeTextView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class TitleView extends BaseTitleView {
    /**
     * Supplies the rows of the search-option popup, one per string, building each row in code as a
     * text view over a thin separator, and asking the owner through IOptionListAdapter which row
     * to paint in the selected color.
     */
    private static class OptionListAdapter extends BaseAdapter {
        /**
         * Holds the two views of a built row so a recycled row can be re-bound without building it
         * again; the holder is stored as the row's tag.
         */
        private static class ViewHolder {
            protected BaseTextView TextView;
            protected View SpaceLineView;

            ViewHolder(BaseTextView textView, View spaceLineView) {
                TextView = textView;
                SpaceLineView = spaceLineView;
            }
        }

        /**
         * Lets the adapter ask the owner at bind time whether a position is selected, so the
         * highlight follows the owner's index without the adapter keeping its own copy.
         */
        interface IOptionListAdapter {
            boolean isSelectedItem(int position);
        }

        ;

        private final int mItemTextColor;
        private final int mItemTextColorSelected;
        private final int mItemTextSize;
        private final int mItemHeight;
        private final int mItemBackgroundColor;

        private final int mItemSpaceLineHeight;
        private final int mItemSpaceLineColor;
        /**
         * Horizontal padding applied to both sides of each row's text; the popup passes
         * mPaddingLarge.
         */
        private int mItemPadding = 0;

        /**
         * Never null after construction, because a null list is replaced by an empty one; the list
         * passed in is stored directly, so getCount reflects later changes to that same list.
         */
        private ArrayList<String> mDataSource;
        private final IOptionListAdapter listener;
        private final Context mContext;

        OptionListAdapter(Context context, int padding, ArrayList<String> dataSource, IOptionListAdapter listener) {
            mContext = context;
            mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.title_view_search_item_height);
            // Converted to sp because getView applies it with COMPLEX_UNIT_SP.
            mItemTextSize = DipPxConversion.px2sp(context, context.getResources().getDimension(R.dimen.font_normal));
            mItemPadding = padding;
            mItemBackgroundColor = ContextCompat.getColor(context, R.color.deepgray);
            mItemTextColor = ContextCompat.getColor(context, R.color.gray);
            // Selected rows use this fixed literal color instead of a color resource.
            mItemTextColorSelected = 0xFFFFFFFF;

            // Separator thickness is 0.5dp converted to pixels.
            mItemSpaceLineHeight = DipPxConversion.dip2px(context, 0.5f);
            mItemSpaceLineColor = ContextCompat.getColor(context, R.color.spaceline);

            mDataSource = dataSource;
            // With a null source, getCount returns 0 and the list shows no rows instead of
            // failing.
            if (mDataSource == null) {
                mDataSource = new ArrayList<String>();
            }
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public String getItem(int position) {
            // Positions outside 0..getCount()-1 give null, and setText(null) leaves the row text
            // empty.
            return (position >= 0 && position < getCount()) ? mDataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers here use the position passed to the click listener,
            // not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A convertView is reused only when its tag is this adapter's ViewHolder; anything
            // else gets a freshly built row.
            if (view != null) {
                Object tag = view.getTag();
                if (tag instanceof ViewHolder) {
                    holder = (ViewHolder) tag;
                }
            }

            if (holder == null) {
                BaseTextView tv = null;
                View vLine = null;
                LinearLayout ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setBackgroundColor(mItemBackgroundColor);
                {
                    tv = new BaseTextView(mContext);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
                    tv.setPadding(mItemPadding, 0, mItemPadding, 0);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    // Each text row has a fixed height from the item-height dimension, and the
                    // separator below it adds its own height.
                    ll.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
                }
                {
                    // The separator view is added to every row; onBindView shows or hides it for
                    // the position the row is bound to.
                    vLine = new View(mContext);
                    // The separator uses its own color resource, drawn over the row's background
                    // color.
                    vLine.setBackgroundColor(mItemSpaceLineColor);
                    ll.addView(vLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemSpaceLineHeight));
                }
                // The row root gets AbsListView.LayoutParams because it is placed directly in a
                // list view.
                ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view = ll;
                holder = new ViewHolder(tv, vLine);
                view.setTag(holder);
            }
            // Binding runs for both new and recycled rows, so a recycled row always gets the text,
            // color and separator state of its new position.
            onBindView(holder, position);
            return view;
        }

        /**
         * Sets text and color from the data and the selection query, then shows the separator on
         * every row except the last.
         */
        private void onBindView(ViewHolder holder, int index) {
            {
                holder.TextView.setText(getItem(index));
                // The selected color is chosen from the owner's current index each time a row is
                // bound, so notifying the list would repaint the highlight.
                holder.TextView.setTextColor(listener.isSelectedItem(index) ? mItemTextColorSelected : mItemTextColor);
            }
            {
                // With three options, rows 0 and 1 show the separator and row 2 hides it, because
                // only indexes below getCount() - 1 keep it visible; visibility is changed only
                // when it differs.
                if (index < (getCount() - 1)) {
                    if (holder.SpaceLineView.getVisibility() != View.VISIBLE)
                        holder.SpaceLineView.setVisibility(View.VISIBLE);
                } else {
                    if (holder.SpaceLineView.getVisibility() != View.GONE)
                        holder.SpaceLineView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * onSearch gets the query from the keyboard search action or the right item in online modes
     * (trimmed), and from every text change in local modes (untrimmed); onBackClick is used only
     * when no IOnClickListener is set.
     */
    public interface IOnSearchListenner {
        void onSearch(String value);

        void onDeleteEmpty();

        void onBackClick();
    }

    ;

    /**
     * 标题栏单击事件
     */
    public interface IOnClickListener {
        /**
         * Called for taps on the left back view; when this listener is set it takes precedence
         * over the search listener for both back and right-item taps.
         */
        void onBackClick();

        void onDoneClick();
    }

    /**
     * 标题栏检索功能下搜索类型选中事件
     */
    public interface IOnSearchOptionClickListener {
        /**
         * The index is the tapped row's position in the search-option data list, and it is stored
         * as the new selection before this is called.
         */
        void onSearchOptionClick(int index);
    }

    ;

    /**
     * Checked first in the click dispatcher, so setting it turns right-item taps into onDoneClick
     * even in search modes.
     */
    private IOnClickListener mIOnClickListener;
    private IOnSearchListenner mSearchListener;
    /**
     * Null until a search mode is built; every method that reads it checks for null first.
     */
    private BaseEmojiEditText etSearch;
    /**
     * Every new search box starts with a length filter of this many characters; setSearchMaxInput
     * replaces that filter.
     */
    private final int mSearchDefaultMaxInputCount = 50;
    private IOnSearchOptionClickListener mIOnSearchOptionClickListener;
    /**
     * Notified with the chosen index after an entry of the title filter table is picked.
     */
    private IOnFilterItemSelectedListener mOnFilterItemListener;
    /**
     * Null until a mode with a center title is built; setTitle and getTitle check for null, so
     * they do nothing or return an empty string before that.
     */
    private BaseEllipsizeTextView tvTitle;

    /**
     * Color scheme read from the titleView_typeValue attribute; it drives the background, the
     * bottom line, the back icon and text colors.
     */
    private enum ColorType {
        lightDefault,
        lightGray,
    }

    /**
     * 标题栏类型
     */
    public enum Type {
        /**
         * 没有返回按钮
         */
        None,
        /**
         * 有文字的标题栏
         */
        Text,
        /**
         * 没有返回按钮的文字标题栏
         */
        TextWithouBack,
        /**
         * 有图片的标题栏
         */
        Image,
        /**
         * 没有返回按钮的文字标题图片
         */
        ImageWithouBack,
        /**
         * 在线检索
         */
        SearchOnline,
        /**
         * 本地检索
         */
        SearchLocal,

        /**
         * 在线检索带有检索类型
         */
        SearchOnlineWithOption,
        /**
         * 本地检索带有检索类型
         */
        SearchLocalWithOption,
        /**
         * 文字带有下拉框
         */
        textWithOption,
        /**
         * 图片带有下拉框
         */
        imageWithOption
    }

    /**
     * Set by setType before initView runs, so builders can call getType to adjust their children.
     */
    private Type mType;
    private ColorType mColorType = ColorType.lightDefault;

    /**
     * Text sizes are kept in sp because they are passed to setTextSize(float).
     */
    private int mTitleTextSize;
    private int mRightTitleTextSize;
    private int mRightDefaultTextSize;
    private int mRightSearchDefaultTextSize;

    /**
     * Filled by initView from the color scheme before any builder reads them.
     */
    private int mTitleTextColor;
    private int mRightTitleTextColor;
    private int mRightDefaultTextColor;
    private int mRightSearchDefaultTitleTextColor;

    /**
     * Entries for the search-option popup; null or empty means tapping the option icon shows no
     * popup.
     */
    private ArrayList<String> mSearchOptionDataList = null;
    /**
     * Parallel to mItemList: both hold the same number of entries or both are empty, as enforced
     * by the list-taking setTitle.
     */
    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<String> mItemList = new ArrayList<>();

    public interface IOnFilterItemSelectedListener {
        /**
         * 标题栏上项目选中
         *
         * @param index 选中项索引。
         */
        void onFilterItemSelected(int index);
    }

    /**
     * Non-null while the popup is shown or being shown; onDismiss sets it back to null, and the
     * click dispatcher uses it to decide whether to open or close.
     */
    private PopupWindow mSearchOptionPopupWindow = null;
    /**
     * Starts at 0, so the first option is highlighted before any choice is made; it is not reset
     * when the option data changes.
     */
    private int mSearchOptionSelectedIndex = 0;

    /**
     * The three paddings are resolved once from resources in initFromAttributes and reused by all
     * builders.
     */
    private int mPaddingLarge = 0;
    private int mPaddingNormal = 0;
    private int mPaddingSmall = 0;

    /**
     * Registry of the top-level children the builders add to it, walked by the right-item lookups,
     * setClickable and setRightItemVisibility; the search box and its icon are not registered.
     */
    private final List<View> mInnerViewContainer = new ArrayList<View>();

    /**
     * Applied to children as they are built, so a later setType keeps the clickable state set by
     * setClickable.
     */
    private boolean mClickable = true;

    /**
     * All constructors end here; the view is built at the end of initFromAttributes, so a
     * TitleView is fully populated once construction returns.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initFromAttributes(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes the type stays None and only the background and bottom line are built.
     */
    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * Reads the layout attributes, resolves paddings and text sizes, then builds the views.
     * typeValue1 maps the values 1 to 10 to the Type constants in declaration order; any other
     * value, or no value, gives None. typeValue 2 picks the light-gray scheme, and anything else
     * gives the default.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        Type type = Type.None;
        // Attributes are read from the TitleView styleable; the null check guards the rest of the
        // block.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        if (a != null) {
            {
                if (a.hasValue(R.styleable.TitleView_titleView_typeValue1)) {
                    int typeValue = a.getInteger(R.styleable.TitleView_titleView_typeValue1, 0);
                    if (typeValue == 1) {
                        type = Type.Text;
                    } else if (typeValue == 2) {
                        type = Type.TextWithouBack;
                    } else if (typeValue == 3) {
                        type = Type.Image;
                    } else if (typeValue == 4) {
                        type = Type.ImageWithouBack;
                    } else if (typeValue == 5) {
                        type = Type.SearchOnline;
                    } else if (typeValue == 6) {
                        type = Type.SearchLocal;
                    } else if (typeValue == 7) {
                        type = Type.SearchOnlineWithOption;
                    } else if (typeValue == 8) {
                        type = Type.SearchLocalWithOption;
                    } else if (typeValue == 9) {
                        type = Type.textWithOption;
                    } else if (typeValue == 10) {
                        type = Type.imageWithOption;
                    } else {
                        type = Type.None;
                    }
                }
            }

            if (a.hasValue(R.styleable.TitleView_titleView_typeValue)) {
                int typeValue = a.getInteger(R.styleable.TitleView_titleView_typeValue, 0);
                if (typeValue == 2) {
                    mColorType = ColorType.lightGray;
                } else {
                    mColorType = ColorType.lightDefault;
                }
            } else {
                mColorType = ColorType.lightDefault;
            }

            // The TypedArray is recycled as soon as both values are read, before any view building
            // starts.
            a.recycle();
        }
        {
            // In edit mode the padding comes from fixed dp values; otherwise from the dimension
            // resource.
            mPaddingLarge = isInEditMode() ? DipPxConversion.dip2px(getContext(), 15) : getResources().getDimensionPixelSize(R.dimen.padding_large);
        }
        {
            mPaddingNormal = isInEditMode() ? DipPxConversion.dip2px(getContext(), 10) : getResources().getDimensionPixelSize(R.dimen.padding_normal);
        }
        {
            mPaddingSmall = isInEditMode() ? DipPxConversion.dip2px(getContext(), 5) : getResources().getDimensionPixelSize(R.dimen.padding_small);
        }
        {
            // Font dimensions arrive in pixels and are converted to sp, because the text views
            // take sizes through setTextSize(float), which reads them as sp.
            mTitleTextSize = isInEditMode() ? 22 : DipPxConversion.px2sp(getContext(), getResources().getDimension(R.dimen.font_large));
        }
        {
            mRightDefaultTextSize = isInEditMode() ? 18 : DipPxConversion.px2sp(getContext(), getResources().getDimension(R.dimen.font_normal));
        }
        {
            mRightSearchDefaultTextSize = isInEditMode() ? 14 : DipPxConversion.px2sp(getContext(), getResources().getDimension(R.dimen.font_small));
        }
        // setType runs last so every padding and text size is ready before the builders read them.
        setType(type);
    }

    /**
     * Rebuilds the whole bar for the current type: clears children and the registry, resolves
     * colors from the scheme, then runs the builder chosen by the type.
     */
    private void initView() {
        // Removing all children and clearing the registry first keeps repeated setType calls from
        // stacking views or leaving stale entries for the right-item lookups.
        this.removeAllViews();
        mInnerViewContainer.clear();
        setPadding(0, 0, 0, 0);

        if (isInEditMode()) {
            if (mColorType == ColorType.lightGray) {
                mTitleTextColor = 0xFFA9A9A9;
            } else {
                mTitleTextColor = 0xFF282828;
            }
        } else {
            // Outside edit mode the title, right text and search-right text all take the same
            // scheme color from resources.
            if (mColorType == ColorType.lightGray) {
                @SuppressWarnings("deprecation")
                int color = ContextCompat.getColor(getContext(), R.color.lightgray);
                mTitleTextColor = color;
                mRightDefaultTextColor = isInEditMode() ? 0xFFA8A8A8 : color;
                mRightSearchDefaultTitleTextColor = isInEditMode() ? 0xFFA8A8A8 : color;
            } else {
                @SuppressWarnings("deprecation")
                int color = ContextCompat.getColor(getContext(), R.color.deepgray);
                mTitleTextColor = color;
                mRightDefaultTextColor = isInEditMode() ? 0xFF6E6E6E : color;
                mRightSearchDefaultTitleTextColor = isInEditMode() ? 0xFF6E6E6E : color;
            }
        }

        // Types with no builder of their own reach the final else branch, which only draws the
        // background and bottom line.
        if (getType() == Type.Image) {
            initViewForImage();
        }
        if (getType() == Type.ImageWithouBack) {
            initViewForImageWithouBack();
        } else if (getType() == Type.Text) {
            initViewForText();
        } else if (getType() == Type.TextWithouBack) {
            initViewForTextWithouBack();
        } else if (getType() == Type.SearchOnline) {
            this.initViewForSearchOnline();
        } else if (getType() == Type.SearchOnlineWithOption) {
            this.initViewForSearchOnlineWithOption();
        } else if (getType() == Type.SearchLocal) {
            this.initViewForSearchLocal();
        } else if (getType() == Type.SearchLocalWithOption) {
            this.initViewForSearchLocalWithOption();
        } else if (getType() == Type.imageWithOption) {
            initViewForTextOrImageWithOption(false);
        } else if (getType() == Type.textWithOption) {
            initViewForTextOrImageWithOption(true);
        } else {
            initBackground();
        }
    }

    /**
     * Builds a bar with a back button, a right item and a tappable title that shows a down
     * triangle; the title container carries the title id, so a tap opens the filter table built
     * from mTitleList and mItemList.
     */
    private void initViewForTextOrImageWithOption(boolean isText) {
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);
        View vRight;
        if (isText) {
            // In text mode the right item uses the search text size and color, unlike the plain
            // Text type.
            vRight = this.createRightTextView(mRightSearchDefaultTextSize, mRightSearchDefaultTitleTextColor);
        } else {
            vRight = this.createRightIconView();
        }
        // The center title is added only when a right item exists, because its LEFT_OF rule needs
        // that item's id.
        if (vRight != null) {
            mInnerViewContainer.add(vRight);
            RelativeLayout rl = new RelativeLayout(getContext());
            // The container's title id routes its taps to the title branch of the click
            // dispatcher.
            rl.setId(R.id.titleView_item_title);
            rl.setOnClickListener(mOnClickListener);

            LayoutParams lpRoot = new LayoutParams(LayoutParams.MATCH_PARENT, getSuggestedMinimumHeight());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Passing -1 for the verb turns the rule on, as the platform uses a non-zero subject
            // to mean true.
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            View centerView = createCenterView();
            rl.addView(centerView, lp);

            // The container fills the gap between the back view and the right item, both of which
            // were added earlier so their ids resolve.
            lpRoot.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
            lpRoot.addRule(RelativeLayout.LEFT_OF, vRight.getId());
            this.addView(rl, lpRoot);
            mInnerViewContainer.add(rl);
        }
    }

    /**
     * Creates the dropdown-style title: single line, ending ellipsis, and a down-triangle drawable
     * on its right with small padding; the field tvTitle is set to this view.
     */
    private BaseEllipsizeTextView createCenterView() {
        tvTitle = new BaseEllipsizeTextView(getContext());
        tvTitle.setId(R.id.titleView_item_title);
        tvTitle.setClickable(mClickable);
        if (!isInEditMode()) {
            // Text size is skipped in edit mode, leaving the platform default for the preview.
            tvTitle.setTextSize(mTitleTextSize);
        }
        tvTitle.setTextColor(mTitleTextColor);
        tvTitle.setPadding(0, 0, mPaddingSmall, 0);
        tvTitle.setSingleLine();
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.public_triangle_down, 0);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        return tvTitle;
    }

    /**
     * 标题栏图片
     */
    private void initViewForImage() {
        // Back button on the left, an empty icon slot on the right, and the title placed between
        // them.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);
        View vRight = this.createRightIconView();
        mInnerViewContainer.add(vRight);
        View v = createCenterTitleView();
        mInnerViewContainer.add(v);
        // Unlike the Text type, the title container here wraps its content width.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getSuggestedMinimumHeight());
        lp.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        lp.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        this.addView(v, lp);
    }

    /**
     * 标题栏图片没有返回按钮
     */
    private void initViewForImageWithouBack() {
        // Without a back button the title is pinned to the parent's left edge and pushed in by the
        // large padding.
        initBackground();
        View vRight = this.createRightIconView();
        mInnerViewContainer.add(vRight);
        View v = this.createCenterTitleView();
        mInnerViewContainer.add(v);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getSuggestedMinimumHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        lp.leftMargin = mPaddingLarge;
        this.addView(v, lp);
    }

    /**
     * 标题栏文字
     */
    private void initViewForText() {
        // Back button, right text item with the default size and color, and the title filling the
        // space between them.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);
        View vRight = this.createRightTextView(mRightDefaultTextSize, mRightDefaultTextColor);
        mInnerViewContainer.add(vRight);
        View v = createCenterTitleView();
        mInnerViewContainer.add(v);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getSuggestedMinimumHeight());
        lp.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        lp.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        this.addView(v, lp);
    }

    /**
     * 标题栏文字-没有返回按钮
     */
    private void initViewForTextWithouBack() {
        // Same as the text bar but without the back button, so the title starts at the left edge
        // plus the large padding.
        initBackground();
        View vRight = this.createRightTextView(mRightDefaultTextSize, mRightDefaultTextColor);
        mInnerViewContainer.add(vRight);
        View v = this.createCenterTitleView();
        mInnerViewContainer.add(v);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getSuggestedMinimumHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        lp.leftMargin = mPaddingLarge;
        this.addView(v, lp);
    }

    /**
     * 在线检索模式-不带下拉框
     */
    private void initViewForSearchOnline() {
        // Online search: back button, right item labelled with the search string, and a search box
        // between them with a magnifier icon drawn over its left end; queries go out on the
        // keyboard search action or a right-item tap.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.public_glass);
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.widget_search_view_icon);
        View vRight = this.createRightTextView(mRightSearchDefaultTextSize, mRightSearchDefaultTitleTextColor);
        mInnerViewContainer.add(vRight);

        this.etSearch = createInnerSearchEditTextView();
        int itemHeight = DipPxConversion.dip2px(getContext(), 4);
        // The left padding reserves room for the icon and its two margins: with normal padding
        // 20px and a 32px icon it is 72px, while the icon sits from 20px to 52px, leaving 20px
        // before the text; the bottom padding is 4dp.
        etSearch.setPadding(mPaddingNormal * 2 + iconWidth, 0, mPaddingNormal, itemHeight);
        // Makes the keyboard show a search action, handled by the listener below.
        this.etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the platform
                // handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftKeyboardUtils.closeSoftKeyBoard(getContext(), TitleView.this.etSearch);
                    if (mSearchListener != null && etSearch != null) {
                        String content = etSearch.getText().toString();

                        // Non-empty text is trimmed; empty text is passed on unchanged, so
                        // onSearch can receive an empty string.
                        if (!TextUtils.isEmpty(content)) {
                            content = content.trim();
                        }

                        mSearchListener.onSearch(content);
                    }
                    return true;
                }
                return false;
            }
        });
        this.etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires onDeleteEmpty when a deletion leaves the box empty: removing the last
                // character gives before 1, count 0 and empty text.
                if (before > count) {
                    if (TextUtils.isEmpty(s)) {
                        if (mSearchListener != null) {
                            mSearchListener.onDeleteEmpty();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search box fills the space between the back view and the right item.
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEdit.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        lpEdit.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        lpEdit.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        this.addView(this.etSearch, lpEdit);

        // The icon is a square of the search-icon dimension, aligned with the box's left edge and
        // centered vertically, so it overlaps the padded area of the box.
        LayoutParams lp = new LayoutParams(iconWidth, iconWidth);
        lp.addRule(RelativeLayout.ALIGN_LEFT, etSearch.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.leftMargin = mPaddingNormal;
        lp.rightMargin = mPaddingNormal;

        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        this.addView(iconView, lp);
    }

    /**
     * 在线检索模式-带下拉框
     */
    private void initViewForSearchOnlineWithOption() {
        // Like online search, but the icon on the left is a down triangle that opens the
        // search-option popup when tapped.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.public_triangle_down);
        View vRight = this.createRightTextView(mRightSearchDefaultTextSize, mRightSearchDefaultTitleTextColor);
        mInnerViewContainer.add(vRight);

        this.etSearch = createInnerSearchEditTextView();
        int itemHeight = DipPxConversion.dip2px(getContext(), 4);
        // Room for the triangle is taken from the drawable's intrinsic width rather than the icon
        // dimension.
        etSearch.setPadding(mPaddingNormal * 2 + icon.getIntrinsicWidth(), 0, mPaddingNormal, itemHeight);
        this.etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftKeyboardUtils.closeSoftKeyBoard(getContext(), TitleView.this.etSearch);
                    if (mSearchListener != null && etSearch != null) {
                        String content = etSearch.getText().toString();

                        if (!TextUtils.isEmpty(content)) {
                            content = content.trim();
                        }
                        mSearchListener.onSearch(content);
                    }

                    return true;
                }
                return false;
            }
        });
        this.etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before > count) {
                    if (TextUtils.isEmpty(s)) {
                        if (mSearchListener != null) {
                            mSearchListener.onDeleteEmpty();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEdit.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        lpEdit.addRule(RelativeLayout.LEFT_OF, vRight.getId());
        lpEdit.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        this.addView(this.etSearch, lpEdit);

        // Aligning top and bottom to the search box makes the icon as tall as the box, and
        // CENTER_INSIDE keeps the triangle unscaled within it.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, etSearch.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, etSearch.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, etSearch.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ScaleType.CENTER_INSIDE);
        // The option id routes taps to the popup toggle in the click dispatcher.
        iconView.setId(R.id.titleView_item_option);
        iconView.setOnClickListener(mOnClickListener);
        iconView.setImageDrawable(icon);
        iconView.setPadding(mPaddingNormal, 0, mPaddingNormal, 0);
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        // Focus is requested for the search box while the mode is being built.
        etSearch.requestFocus();
        this.addView(iconView, lp);
    }

    /**
     * 本地检索 - 不带下拉框
     */
    private void initViewForSearchLocal() {
        // Local search: back button and a search box reaching to the right edge, with no right
        // item; every text change is sent to onSearch.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.public_glass);
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.widget_search_view_icon);
        etSearch = createInnerSearchEditTextView();
        int itemHeight = DipPxConversion.dip2px(getContext(), 4);
        // No right padding is set because nothing sits on the box's right.
        etSearch.setPadding(mPaddingNormal * 2 + iconWidth, 0, 0, itemHeight);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the raw text after every edit, untrimmed, including an empty string
                // after a full deletion.
                if (mSearchListener != null && s != null) {
                    mSearchListener.onSearch(s.toString());
                }
            }
        });
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEdit.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        // With no right item the box is pinned to the parent's right edge, minus the normal
        // padding.
        lpEdit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lpEdit.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lpEdit.rightMargin = mPaddingNormal;
        this.addView(etSearch, lpEdit);

        LayoutParams lp = new LayoutParams(iconWidth, iconWidth);
        lp.addRule(RelativeLayout.ALIGN_LEFT, etSearch.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.leftMargin = mPaddingNormal;
        lp.rightMargin = mPaddingNormal;

        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        this.addView(iconView, lp);
    }

    /**
     * 本地检索 - 带下拉框
     */
    private void initViewForSearchLocalWithOption() {
        // Local search with the option triangle on the left; edits go to onSearch as they happen
        // and the triangle toggles the option popup.
        initBackground();
        View vLeft = createLeftBackView();
        mInnerViewContainer.add(vLeft);

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.public_triangle_down);

        etSearch = this.createInnerSearchEditTextView();
        int itemHeight = DipPxConversion.dip2px(getContext(), 4);
        etSearch.setPadding(mPaddingNormal * 2 + icon.getIntrinsicWidth(), 0, mPaddingNormal, itemHeight);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchListener != null && s != null) {
                    mSearchListener.onSearch(s.toString());
                }
            }
        });
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpEdit.addRule(RelativeLayout.RIGHT_OF, vLeft.getId());
        lpEdit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lpEdit.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lpEdit.rightMargin = mPaddingNormal;
        this.addView(etSearch, lpEdit);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, etSearch.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, etSearch.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, etSearch.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ScaleType.CENTER_INSIDE);
        iconView.setId(R.id.titleView_item_option);
        iconView.setOnClickListener(mOnClickListener);
        iconView.setImageDrawable(icon);
        iconView.setPadding(mPaddingNormal, 0, mPaddingNormal, 0);
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        this.addView(iconView, lp);
    }

    /**
     * 标题栏背景
     */
    private void initBackground() {
        // Sets the bar background for the color scheme, then adds a thin line along the bottom of
        // the bar; each builder calls this first.
        if (isInEditMode()) {
            if (mColorType == ColorType.lightDefault) {
                setBackgroundColor(0xFFF3F3F3);
            } else if (mColorType == ColorType.lightGray) {
                setBackgroundColor(0xFF191919);
            }
        } else {
            if (mColorType == ColorType.lightDefault) {
                setBackgroundResource(R.drawable.homepage_navigation);
            } else if (mColorType == ColorType.lightGray) {
                int color = ContextCompat.getColor(getContext(), R.color.blacktitletabbar);
                setBackgroundColor(color);
            }
        }

        View whiteLine = new View(getContext());
        if (isInEditMode()) {
            whiteLine.setBackgroundColor(0xFFC3C3C3);
        } else {
            if (mColorType == ColorType.lightDefault) {
                whiteLine.setBackgroundResource(R.color.spaceline);
            } else if (mColorType == ColorType.lightGray) {
                whiteLine.setBackgroundResource(R.color.black);
            }
        }

        {
            // Converting 0.5dp can give 0 on low-density screens, so the line is forced to at
            // least one pixel to stay visible.
            int whiteLineHeight = DipPxConversion.dip2px(getContext(), 0.5f);
            if (whiteLineHeight < 1) {
                whiteLineHeight = 1;
            }
            LayoutParams whiteLineLP = new LayoutParams(LayoutParams.MATCH_PARENT, whiteLineHeight);

            // The top margin puts the line at the bottom of the bar's minimum height: a 96px bar
            // with a 1px line gives a margin of 95, covering the last pixel row.
            whiteLineLP.topMargin = getSuggestedMinimumHeight() - whiteLineHeight;
            this.addView(whiteLine, whiteLineLP);
        }
    }

    /**
     * 创建左边返回按钮
     */
    private View createLeftBackView() {
        // Builds the back button as a clickable container carrying the left id, adds it to this
        // view, and returns it so callers can place other views relative to its id.
        RelativeLayout vRoot = new RelativeLayout(getContext());
        vRoot.setId(R.id.titleView_item_left);
        vRoot.setClickable(mClickable);
        vRoot.setOnClickListener(mOnClickListener);
        ImageView img = new ImageView(getContext());
        img.setScaleType(ScaleType.CENTER);
        if (!isInEditMode()) {
            if (mColorType == ColorType.lightDefault) {
                // The back icon depends on the color scheme; in edit mode no icon is set.
                img.setImageResource(R.drawable.public_back);
            } else if (mColorType == ColorType.lightGray) {
                img.setImageResource(R.drawable.public_back_white);
            }
        }
        int backIconWidth = isInEditMode() ? DipPxConversion.dip2px(getContext(), 30) : getResources().getDimensionPixelSize(R.dimen.title_view_back_width);
        int backIconHeight = isInEditMode() ? DipPxConversion.dip2px(getContext(), 24) : getResources().getDimensionPixelSize(R.dimen.title_view_back_height);
        LayoutParams imgLp = new LayoutParams(backIconWidth, backIconHeight);
        imgLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        imgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        imgLp.leftMargin = mPaddingLarge;
        imgLp.rightMargin = mPaddingLarge;
        vRoot.addView(img, imgLp);

        // The container is the icon width plus the large padding on both sides: a 60px icon with
        // 30px padding gives 120px, the icon spanning 30px to 90px.
        LayoutParams rootLp = new LayoutParams(backIconWidth + mPaddingLarge * 2, getSuggestedMinimumHeight());
        rootLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        this.addView(vRoot, rootLp);
        return vRoot;
    }

    /**
     * 标题栏Icon
     */
    private View createRightIconView() {
        // Builds the right item as a container with the right id holding an empty image with the
        // right-icon id; setRightIcon fills the image later through getRightImageView.
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setId(R.id.titleView_item_right);
        rl.setClickable(mClickable);
        rl.setOnClickListener(mOnClickListener);

        ImageView img = new ImageView(getContext());
        img.setId(R.id.titleView_item_right_icon);
        LayoutParams iconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        iconLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rl.addView(img, iconLP);

        LayoutParams rlLP = new LayoutParams(LayoutParams.WRAP_CONTENT, getSuggestedMinimumHeight());
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(rl, rlLP);

        // Right padding keeps the icon off the bar's right edge.
        rl.setPadding(0, 0, mPaddingLarge, 0);
        return rl;
    }

    /**
     * 创建右边的TextView
     */
    private View createRightTextView(int titleSize, int textColor) {
        // Records the size and color applied to the right text.
        mRightTitleTextSize = titleSize;
        mRightTitleTextColor = textColor;
        RelativeLayout vRoot = new RelativeLayout(getContext());
        vRoot.setId(R.id.titleView_item_right);
        // A minimum width keeps the right container present even when its text is empty.
        vRoot.setMinimumWidth(mPaddingLarge);
        BaseTextView tv = new BaseTextView(getContext());
        tv.setId(R.id.titleView_item_right_txt);
        // The text view itself carries the click listener, and its own id is accepted by the
        // dispatcher's right-item branch.
        tv.setOnClickListener(mOnClickListener);
        tv.setClickable(mClickable);
        tv.setTextSize(mRightTitleTextSize);
        tv.setSingleLine();
        tv.setTextColor(mRightTitleTextColor);
        tv.setPadding(mPaddingLarge, 0, mPaddingLarge, 0);
        // Only online search types label the right item; other types leave it empty for
        // setRightText.
        if (getType() == Type.SearchOnline || getType() == Type.SearchOnlineWithOption)// 在线检索
        {
            if (isInEditMode()) {
                tv.setText("搜索");
            } else {
                tv.setText(R.string.titleview_item_search);
            }
        }

        LayoutParams tvLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        vRoot.addView(tv, tvLP);
        LayoutParams rlLP = new LayoutParams(LayoutParams.WRAP_CONTENT, getSuggestedMinimumHeight());
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(vRoot, rlLP);
        return vRoot;
    }

    /**
     * 标题栏中间标题
     */
    private View createCenterTitleView() {
        // Creates the plain title text, single line with ending ellipsis, inside a left-aligned,
        // vertically centered wrapper; tvTitle points at the text view, while the wrapper is
        // returned for layout.
        tvTitle = new BaseEllipsizeTextView(getContext());
        tvTitle.setId(R.id.titleView_item_title);
        if (!isInEditMode()) {
            tvTitle.setTextSize(mTitleTextSize);
        }
        tvTitle.setTextColor(mTitleTextColor);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ll.addView(tvTitle, llLp);
        return ll;
    }

    /**
     * 标题栏内部检索输入框
     */
    private BaseEmojiEditText createInnerSearchEditTextView() {
        // Creates the search box shared by all search modes; it carries the title id, which the
        // icon layout rules reference through getId.
        BaseEmojiEditText v = new BaseEmojiEditText(getContext());
        v.setId(R.id.titleView_item_title);
        v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        @SuppressWarnings("deprecation")
        int hTextColor = isInEditMode() ? 0xFF737373 : ContextCompat.getColor(getContext(), R.color.gray);

        int textSize = isInEditMode() ? 14 : DipPxConversion.px2sp(getContext(), getResources().getDimension(R.dimen.font_small));
        @SuppressWarnings("deprecation")
        int textColor = isInEditMode() ? 0xFF6E6E6E : ContextCompat.getColor(getContext(), R.color.deepgray);
        v.setHintTextColor(hTextColor);
        v.setTextSize(textSize);
        v.setTextColor(textColor);
        v.setSingleLine(true);
        // The search-bar drawable forms the box's visible outline that the icon is drawn over.
        v.setBackgroundResource(R.drawable.search_bar);
        v.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mSearchDefaultMaxInputCount)});
        return v;
    }

    /**
     * 获取标题栏TitleView类型
     */
    public Type getType() {
        return mType;
    }

    /**
     * Rebuilds immediately, discarding all previous children; listeners and option data live in
     * fields, so they survive the rebuild.
     */
    public TitleView setType(Type type) {
        this.mType = type;
        initView();
        return this;
    }

    /**
     * 设置检索类型条目数据
     */
    public TitleView setSearchOptionItemData(ArrayList<String> dataSource) {
        // The list is kept by reference and read each time the popup opens, so later changes to it
        // appear on the next opening.
        this.mSearchOptionDataList = dataSource;
        return this;
    }

    /**
     * 标题栏左右事件响应
     */
    public TitleView setOnClickListener(IOnClickListener listener) {
        this.mIOnClickListener = listener;
        return this;
    }

    /**
     * 检索功能下检索事件响应
     */
    public TitleView setOnSearchListenner(IOnSearchListenner listener) {
        this.mSearchListener = listener;
        return this;
    }

    /**
     * 检索功能下类型事件响应
     */
    public TitleView setOnSearchOptionClickListener(IOnSearchOptionClickListener listener) {
        this.mIOnSearchOptionClickListener = listener;
        return this;
    }

    /**
     * Shows the text through the view's ellipsizing call instead of the standard ellipsize mode;
     * the value is stored in lastText so a repeat is skipped unless a standard ellipsize mode is
     * active.
     */
    public TitleView setTitle(String value, int timeType) {
        // A null value never equals lastText, which is never null, so null is always applied; the
        // same text is reapplied only after setTitle(String) has set END ellipsizing.
        if (tvTitle != null && (!lastText.equals(value) || tvTitle.getEllipsize() != null)) {
            lastText = value == null ? "" : value;
            if (tvTitle.getEllipsize() != null) {
                // Standard ellipsizing is removed before handing the text to setEllipsizeText.
                tvTitle.setEllipsize(null);
            }
            tvTitle.setEllipsizeText(value, 3);
        }
        return this;
    }

    /**
     * Last value applied by setTitle(String, int); null is stored as an empty string.
     */
    private String lastText = "";

    /**
     * 重置筛选列表
     *
     * @param titleList    标题列表。
     * @param itemList     筛选项列表。
     * @param wrapListener 筛选项选中监听。
     * @param defaultIndex 一进入显示的项的数组索引。
     */
    public TitleView setTitle(ArrayList<String> titleList, ArrayList<String> itemList, IOnFilterItemSelectedListener wrapListener, int defaultIndex) {
        // Both lists must be non-empty and the same size; otherwise the title filter lists and the
        // search-option data are cleared, and the listener is left as it was.
        if (CollectionUtils.isEmpty(titleList) || CollectionUtils.isEmpty(itemList)
                || titleList.size() != itemList.size()) {
            mSearchOptionDataList = null;
            mItemList.clear();
            mTitleList.clear();
        } else {
            mOnFilterItemListener = wrapListener;
            // defaultIndex indexes titleList, and the title is shown before the lists are stored.
            this.setTitle(titleList.get(defaultIndex));
            mTitleList = titleList;
            mItemList = itemList;
        }
        return this;
    }

    /**
     * Starts the filter on the first entry.
     */
    public TitleView setTitle(ArrayList<String> titleList, ArrayList<String> itemList, IOnFilterItemSelectedListener wrapListener) {
        return setTitle(titleList, itemList, wrapListener, 0);
    }

    /**
     * Uses the same list for both titles and items, so a choice always shows that entry's text.
     */
    protected TitleView setTitle(ArrayList<String> dataSource, IOnFilterItemSelectedListener wrapListener, int defaultIndex) {
        return setTitle(dataSource, dataSource, wrapListener, defaultIndex);
    }

    public BaseEllipsizeTextView getTitleView() {
        return tvTitle;
    }

    /**
     * Throws when the current type built no right text view, for example the image types.
     */
    public TitleView setRightTextColor(int color) {
        final BaseTextView rightTextView = getRightTextView();
        if (rightTextView != null) {
            rightTextView.setTextColor(color);
        } else {
            thowRightTextNoExistError();
        }

        return this;
    }

    /**
     * 设置字体大小
     */
    public TitleView setRightTextSize(float size) {
        final BaseTextView rightTextView = getRightTextView();

        if (rightTextView != null) {
            // getTextSize reports pixels while setTextSize(float) takes sp; the new size is
            // applied whenever the two numbers differ.
            if (rightTextView.getTextSize() != size) {
                rightTextView.setTextSize(size);
            }
        } else {
            thowRightTextNoExistError();
        }

        return this;
    }

    /**
     * Returns null instead of throwing when the current type has no right text.
     */
    public CharSequence getRightText() {
        final BaseTextView rightTextView = getRightTextView();
        if (rightTextView != null) {
            return rightTextView.getText();
        }
        return null;
    }

    public TitleView setRightText(String text) {
        final BaseTextView rightTextView = getRightTextView();
        if (rightTextView != null) {
            // The text is set only when it differs, which skips redundant layout work.
            if (!rightTextView.getText().equals(text)) {
                rightTextView.setText(text);
            }
        } else {
            thowRightTextNoExistError();
        }
        return this;
    }

    /**
     * A missing resource leaves the right text empty; any other failure empties it and then
     * rethrows.
     */
    public TitleView setRightText(int resid) {
        String text;
        try {
            text = getResources().getString(resid);
        } catch (Resources.NotFoundException e) {
            this.setRightText("");
            return this;
        } catch (Throwable e) {
            this.setRightText("");
            throw e;
        }
        this.setRightText(text);
        return this;
    }

    /**
     * Fills the right icon slot and gives the image a left margin of the large padding; throws for
     * types whose right item is not an icon.
     */
    public TitleView setRightIcon(int resId) {
        final ImageView rightImageView = getRightImageView();
        if (rightImageView != null) {
            rightImageView.setImageResource(resId);

            ViewGroup.LayoutParams lp = rightImageView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                rlp.leftMargin = mPaddingLarge;

                rightImageView.setLayoutParams(rlp);
            }
        } else {
            thowRightImageNoExistError();
        }
        return this;
    }

    /**
     * Raised by the right-text setters when the current type has no right text view.
     */
    private void thowRightTextNoExistError() {
        throw new RuntimeException("RightItem is not TextView");
    }

    private void thowRightImageNoExistError() {
        throw new RuntimeException("RightItem is not ImageView");
    }

    /**
     * Walks the registry for the container with the right id and returns its text child if that
     * child is a BaseTextView; returns null for types without one.
     */
    private BaseTextView getRightTextView() {
        for (View v : mInnerViewContainer) {
            if (v != null && v.getId() == R.id.titleView_item_right) {
                View txtView = v.findViewById(R.id.titleView_item_right_txt);
                if (txtView instanceof BaseTextView) {
                    return (BaseTextView) txtView;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getRightTextView, but looks for the right-icon child and returns it only if it
     * is an ImageView.
     */
    private ImageView getRightImageView() {
        for (View v : mInnerViewContainer) {
            if (v != null && v.getId() == R.id.titleView_item_right) {
                View txtView = v.findViewById(R.id.titleView_item_right_icon);
                if (txtView instanceof ImageView) {
                    return (ImageView) txtView;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other right-text setters, this one does nothing when the right text is missing.
     */
    public TitleView setRightTextClickable(boolean clickable) {
        final BaseTextView rightTextView = getRightTextView();
        if (rightTextView != null) {
            if (rightTextView.isClickable() != clickable) {
                rightTextView.setClickable(clickable);
            }
        }
        return this;
    }

    /**
     * Stores the flag and pushes it to every registered child, without changing this view's own
     * clickable state; unregistered children such as the search box and option icon keep theirs.
     */
    @Override
    public void setClickable(boolean clickable) {
        final boolean needSetClickable = mClickable != clickable;
        if (needSetClickable) {
            mClickable = clickable;
            for (View v : mInnerViewContainer) {
                if (v != null) {
                    v.setClickable(mClickable);
                }
            }
        }
    }

    public TitleView setRightItemVisibility(int visibility) {
        // Only VISIBLE and INVISIBLE are applied; GONE and other values leave the right item
        // unchanged, and only the first right container found is updated.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            for (View v : mInnerViewContainer) {
                if (v != null && v.getId() == R.id.titleView_item_right) {
                    if (v.getVisibility() != visibility) {
                        v.setVisibility(visibility);
                    }
                    break;
                }
            }
        }
        return this;
    }

    /**
     * Single click handler for every built child; it picks the action from the tapped view's id.
     */
    private final OnBaseClickListener mOnClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            if (v != null) {
                int id = v.getId();

                // The back tap goes to IOnClickListener if set, else to the search listener, else
                // nowhere.
                if (id == R.id.titleView_item_left) {
                    if (mIOnClickListener != null) {
                        mIOnClickListener.onBackClick();
                    } else if (mSearchListener != null) {
                        mSearchListener.onBackClick();
                    }
                } else if (id == R.id.titleView_item_right || id == R.id.titleView_item_right_txt) {
                    if (mIOnClickListener != null) {
                        mIOnClickListener.onDoneClick();
                    }// 检索
                    else if (mSearchListener != null) {
                        if (etSearch != null) {
                            String content = etSearch.getText().toString();

                            if (!TextUtils.isEmpty(content)) {
                                content = content.trim();
                            }
                            mSearchListener.onSearch(content);
                        }
                    }
                } else if (id == R.id.titleView_item_option) {
                    // Opens the popup when none is held and closes it otherwise; the field is
                    // cleared on dismiss, so the next tap opens again.
                    if (mSearchOptionPopupWindow == null) {
                        onSearchOptionShow();
                    } else {
                        onSearchOptionHinde();
                    }
                } else if (id == R.id.titleView_item_title) {
                    if (!CollectionUtils.isEmpty(mTitleList) && !CollectionUtils.isEmpty(mItemList)) {
                        Context context = getContext();
                        if (context instanceof Activity) {
                            OperatorTable table = OperatorTable.make(OperatorConfig.Type.One, (Activity) context);
                            for (int i = 0; i < mTitleList.size(); i++) {
                                OperatorConfig.OneItem<Integer> item = new OperatorConfig.OneItem<Integer>(mTitleList.get(i));
                                item.setData(i).setAction(new HintAction2<Integer>() {
                                    @Override
                                    public void onAction(Integer integer) {
                                        try {
                                            // Both branches end up showing the title text at that
                                            // index: when item and title differ the title is used,
                                            // and when they match the item is the same text.
                                            if (!mItemList.get(integer).equals(mTitleList.get(integer))) {
                                                TitleView.this.setTitle(mTitleList.get(integer));
                                            } else {
                                                TitleView.this.setTitle(mItemList.get(integer));
                                            }
                                        } catch (IndexOutOfBoundsException e) {

                                        }
                                        if (mOnFilterItemListener != null) {
                                            mOnFilterItemListener.onFilterItemSelected(integer);
                                        }
                                    }
                                });
                                table.addItem(item);
                            }
                            table.show();
                        }
                    }
                }
            }
        }
    };


    /**
     * 恢复通栏检索模式下检索框原始状态
     */
    public TitleView onResetSearchEditTextContent() {
        // Clearing the box fires its text watchers: in online modes a box holding "ab" gives
        // before 2, count 0 and empty text, so onDeleteEmpty runs; in local modes onSearch
        // receives an empty string.
        if (etSearch != null) {
            etSearch.setText("");
        }
        return this;
    }

    /**
     * 设置检索框提示文字
     *
     * @param hint 提示文字
     */
    public TitleView setSearchHint(String hint) {
        // Hint setters act only on an existing search box and are ignored otherwise.
        if (etSearch != null) {
            etSearch.setHint(hint);
        }
        return this;
    }

    public TitleView setSearchHint(int resid) {
        if (etSearch != null) {
            etSearch.setHint(resid);
        }
        return this;
    }

    public TitleView setSearchHintColor(int color) {
        if (etSearch != null) {
            etSearch.setHintTextColor(color);
        }
        return this;
    }

    /**
     * 检索框输入限制
     *
     * @param maxCount 输入字符个数
     */
    public TitleView setSearchMaxInput(int maxCount) {
        // Negative counts are ignored; any other value replaces all filters on the box, including
        // the default length filter.
        if (etSearch != null) {
            if (maxCount >= 0) {
                etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
            }
        }
        return this;
    }

    /**
     * 显示检索下拉框
     */
    private void onSearchOptionShow() {
        // Closes any open popup and the soft keyboard, then builds a full-width popup with an up
        // arrow under the option icon and the option list below it, shown at the window's
        // top-left.
        onSearchOptionHinde();
        SoftKeyboardUtils.closeSoftKeyBoard(getContext(), etSearch);
        // With no option data the popup is not built, so the tap only closes the keyboard.
        if (!CollectionUtils.isEmpty(mSearchOptionDataList)) {
            View vRight = findViewById(R.id.titleView_item_option);
            View vRoot = new RelativeLayout(getContext());
            {
                View v = new ImageView(getContext());
                v.setId(R.id.titleView_item_option_popup_sharp);
                Drawable iconSharp = ContextCompat.getDrawable(getContext(), R.drawable.public_search_triangle_up);
                ((ImageView) v).setImageDrawable(iconSharp);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The popup is shown at window position 0,0, so this margin ends the arrow at the
                // bar's height: a 96px bar and a 16px arrow give 80, covering 80 to 96, with the
                // list starting below.
                lp.topMargin = getHeight() - iconSharp.getIntrinsicHeight();
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                int[] pos = {0, 0};
                vRight.getLocationInWindow(pos);
                // The arrow is placed at the option icon's x position in the window plus the
                // icon's left padding, so it sits over the triangle.
                lp.leftMargin = pos[0] + mPaddingNormal;
                ((RelativeLayout) vRoot).addView(v, lp);
            }
            {
                BaseListView v = new BaseListView(getContext());
                Drawable listDivider = ContextCompat.getDrawable(getContext(), android.R.color.transparent);
                v.setDivider(listDivider);
                v.setDividerHeight(0);
                v.setSelector(listDivider);
                // The adapter reads the selection through the callback, so the highlight always
                // reflects mSearchOptionSelectedIndex.
                v.setAdapter(new OptionListAdapter(getContext(), mPaddingLarge, mSearchOptionDataList, new OptionListAdapter.IOptionListAdapter() {
                    @Override
                    public boolean isSelectedItem(int index) {
                        return mSearchOptionSelectedIndex == index;
                    }
                }));
                v.setOnItemClickListener(new OnBaseItemClickListener() {
                    @Override
                    public void onBaseItemClick(AdapterView<?> parent, View v, int index, long id) {
                        // The choice is stored before the listener runs and the popup closes, so
                        // the next opening highlights it.
                        mSearchOptionSelectedIndex = index;
                        if (mIOnSearchOptionClickListener != null) {
                            mIOnSearchOptionClickListener.onSearchOptionClick(index);
                        }
                        onSearchOptionHinde();
                    }
                });
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.titleView_item_option_popup_sharp);

                ((RelativeLayout) vRoot).addView(v, lp);
            }
            ((RelativeLayout) vRoot).setPadding(0, 0, 0, 0);

            vRoot.setFocusable(true);
            vRoot.setFocusableInTouchMode(true);
            // A tap on the popup's own background, outside the list and arrow, closes it.
            vRoot.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    onSearchOptionHinde();
                }
            });

            // The back key is consumed on both press and release, and the popup closes on release.
            vRoot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isFinish = false;
                    int action = event.getKeyCode();
                    if (action == KeyEvent.KEYCODE_BACK) {
                        isFinish = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onSearchOptionHinde();
                        }
                    }
                    return isFinish;
                }
            });
            // A focusable popup receives key events, which lets the back-key listener above run.
            mSearchOptionPopupWindow = new PopupWindow(vRoot, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            // 点击popwindow外让其消失
            mSearchOptionPopupWindow.setOutsideTouchable(true);
            // The popup gets a background drawable alongside outside touches, so taps outside it
            // can close it.
            mSearchOptionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Clearing the field here keeps the toggle in step however the popup closes, whether
            // by selection, back key, outside tap or hide call.
            mSearchOptionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mSearchOptionPopupWindow != null) {
                        mSearchOptionPopupWindow = null;
                    }
                }
            });
            mSearchOptionPopupWindow.update();
            try {
                // If the window cannot take the popup, the field is cleared so the next tap tries
                // again.
                mSearchOptionPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
            } catch (WindowManager.BadTokenException e) {
                mSearchOptionPopupWindow = null;
            }
        }
    }

    /**
     * 隐藏检索下拉框
     */
    private void onSearchOptionHinde() {
        // Dismissing triggers onDismiss, which clears the field; nothing happens if no popup is
        // showing.
        if (mSearchOptionPopupWindow != null && mSearchOptionPopupWindow.isShowing()) {
            mSearchOptionPopupWindow.dismiss();
        }
    }

    /**
     * 检索关键字是否已存在
     *
     * @param keyword 检索关键字
     */
    public boolean isSearchTextSame(String keyword) {
        // An empty search box always gives false, even when the keyword is also empty.
        if (etSearch != null) {
            String searchText = etSearch.getText().toString();
            if (!TextUtils.isEmpty(searchText)) {
                if (searchText.equals(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        // Returns the displayed text, or an empty string when the current type has no title.
        return tvTitle != null ? tvTitle.getText().toString() : "";
    }

    /**
     * 设置标题
     */
    public TitleView setTitle(String title) {
        // Restores END ellipsizing in case setTitle(String, int) removed it, and sets the text
        // only when it changed.
        if (tvTitle != null) {
            if (tvTitle.getEllipsize() != TextUtils.TruncateAt.END) {
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (!tvTitle.getText().toString().equals(title)) {
                tvTitle.setText(title);
            }
        }
        return this;
    }

    /**
     * 设置标题
     */
    public TitleView setTitle(int title) {
        // The resource is resolved only to compare with the current text; a missing resource
        // compares as an empty string, and the text is set from the resource id.
        if (tvTitle != null) {
            if (tvTitle.getEllipsize() != TextUtils.TruncateAt.END) {
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
            String str = "";
            try {
                str = getResources().getString(title);
            } catch (Resources.NotFoundException e) {
            }
            if (!tvTitle.getText().toString().equals(str)) {
                tvTitle.setText(title);
            }
        }
        return this;
    }

    /**
     * Returns the current search box, or null if no search mode has been built.
     */
    public BaseEmojiEditText getSearchEditTextView() {
        return etSearch;
    }

}
