/*
 * Shows a horizontal row of page dots for a ViewPager, drawn as items of an inner RecyclerView,
 * where the current page's dot takes the selected diameter and background. setViewPager must be
 * called first: it builds the dot adapter from the pager adapter's count, watches that adapter for
 * count changes and registers a page-change listener. Each page selection rebinds the old and new
 * dots, and 200 ms later smoothly scrolls the list to the new dot unless another page was selected
 * meanwhile. Sizes, margin, animators and backgrounds come from styled attributes, with defaults
 * filled in at construction.
 */
package com.pelnoren.chunk.app.widget.indicator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.widget.recycler.CenterLinearLayoutManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.party.R;

import java.util.Objects;

public class GiftBoxCircleIndicator2 extends FrameLayout {
    private static final int DEFAULT_INDICATOR_WIDTH = 5;
    private RecyclerView recyclerView;
    private Adapter indicatorAdapter;
    private CenterLinearLayoutManager linearLayoutManager;


    /**
     * The -1 values mean the attribute was not given; checkIndicatorConfig turns any negative
     * value into the default size.
     */
    private int mIndicatorMargin = -1;
    private int mIndicatorDiam = -1;//选中的宽
    private int mIndicatorDiamUnSelect = -1;//没选中的宽
    private int mAnimatorResId = R.animator.guide_indicator_animator;
    private int mAnimatorReverseResId = 0;
    private int mIndicatorBackgroundResId = R.drawable.white_radius;
    private int mIndicatorUnselectedBackgroundResId = R.drawable.white_radius;
    private Animator mAnimatorOut;
    private Animator mAnimatorIn;
    private ViewPager mViewpager;
    /**
     * Holds the most recently selected page; the delayed scroll in onPageSelected compares against
     * it to drop stale scrolls.
     */
    private int mLastPosition = RecyclerView.NO_POSITION;
    /**
     * Remembered so the data set observer can be unregistered from the old adapter when
     * setViewPager gets a pager with a different adapter.
     */
    private PagerAdapter mObservedAdapter;


    public GiftBoxCircleIndicator2(Context context) {
        super(context);
        init(context, null);

    }

    public GiftBoxCircleIndicator2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);


    }

    public GiftBoxCircleIndicator2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GiftBoxCircleIndicator2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Order matters: handleTypedArray stores the raw attribute values, and checkIndicatorConfig
     * then replaces the unset ones with defaults.
     */
    private void init(Context cxt, @Nullable AttributeSet attrs) {
        handleTypedArray(cxt, attrs);
        checkIndicatorConfig(cxt);

    }

    private void handleTypedArray(Context cxt, @Nullable AttributeSet attrs) {
        // A null attribute set yields the default values below.
        TypedArray typedArray = cxt.obtainStyledAttributes(attrs, R.styleable.GiftBoxCircleIndicator);
        // Attributes are read by styleable index; a missing dimension yields the -1 sentinel.
        mIndicatorDiam = typedArray.getDimensionPixelSize(2, -1);
        mIndicatorDiamUnSelect = typedArray.getDimensionPixelSize(3, -1);
        mIndicatorMargin = typedArray.getDimensionPixelSize(7,
                -1);
        mAnimatorResId = typedArray.getResourceId(0, R.animator.guide_indicator_animator);
        mAnimatorReverseResId = typedArray.getResourceId(1, 0);
        mIndicatorBackgroundResId = typedArray.getResourceId(4, R.drawable.white_radius);
        // With no unselected background given, unselected dots reuse the selected background.
        mIndicatorUnselectedBackgroundResId = typedArray.getResourceId(5,
                mIndicatorBackgroundResId);
        recyclerView = new RecyclerView(cxt);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Without clipping to the 10dp side padding, dots can scroll through the padding instead
        // of being cut at its edge.
        recyclerView.setClipToPadding(false);
        // With no item animator, notifyItemChanged rebinds a dot at once, with no change
        // animation.
        recyclerView.setItemAnimator(null);
        int horizontal = dip2px(10);
        recyclerView.setPadding(horizontal, 0, horizontal, 0);
        recyclerView.setLayoutParams(params);
        // The margin is checked here, before defaults are applied, so the decoration is added only
        // when the margin attribute was given; the decoration reads the field each time items are
        // laid out.
        if(mIndicatorMargin!=-1){
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds the margin as a gap to the left of every dot, the first one included.
                    outRect.left=mIndicatorMargin;
                }
            });
        }
        linearLayoutManager=new CenterLinearLayoutManager(cxt);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        typedArray.recycle();
        addView(recyclerView);
    }


    private void checkIndicatorConfig(Context cxt) {
        // Each unset size becomes dip2px(5); at density 2.0 that is 10 px.
        mIndicatorDiam = (mIndicatorDiam < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorDiam;
        mIndicatorDiamUnSelect = (mIndicatorDiamUnSelect < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorDiamUnSelect;
        mIndicatorMargin = (mIndicatorMargin < 0) ? dip2px(DEFAULT_INDICATOR_WIDTH) : mIndicatorMargin;

        // A resource id of 0 counts as unset, here and for the backgrounds below.
        mAnimatorResId = (mAnimatorResId == 0) ? R.animator.guide_indicator_animator : mAnimatorResId;

        mAnimatorOut = createAnimatorOut(cxt);
        createAnimatorOut(cxt).setDuration(0);

        mAnimatorIn = createAnimatorIn(cxt);
        createAnimatorIn(cxt).setDuration(0);

        mIndicatorBackgroundResId = (mIndicatorBackgroundResId == 0)
                ? R.drawable.white_radius
                : mIndicatorBackgroundResId;
        mIndicatorUnselectedBackgroundResId = (mIndicatorUnselectedBackgroundResId == 0)
                ? mIndicatorBackgroundResId
                : mIndicatorUnselectedBackgroundResId;
    }

    /**
     * Each call inflates a new Animator instance from the resource.
     */
    private Animator createAnimatorOut(Context cxt) {
        return AnimatorInflater.loadAnimator(cxt, mAnimatorResId);
    }

    /**
     * With no reverse animator resource, the forward animator is reused and played backwards
     * through ReverseInterpolator.
     */
    private Animator createAnimatorIn(Context cxt) {
        Animator animatorIn;
        if (mAnimatorReverseResId == 0) {
            animatorIn = AnimatorInflater.loadAnimator(cxt, mAnimatorResId);
            animatorIn.setInterpolator(new ReverseInterpolator());
        } else {
            animatorIn = AnimatorInflater.loadAnimator(cxt, mAnimatorReverseResId);
        }
        return animatorIn;
    }

    /**
     * With a null pager or a pager without an adapter, only the field is stored and nothing else
     * is set up.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewpager = viewPager;
        if (mViewpager != null && mViewpager.getAdapter() != null) {
            //reset
            mLastPosition = RecyclerView.NO_POSITION;
            createIndicators();
            PagerAdapter pagerAdapter = mViewpager.getAdapter();
            // Calling again with the same adapter keeps the single existing observer registration.
            if (mObservedAdapter != pagerAdapter) {
                if (mObservedAdapter != null) {
                    mObservedAdapter.unregisterDataSetObserver(mInternalDataSetObserver);
                }
                pagerAdapter.registerDataSetObserver(mInternalDataSetObserver);
                mObservedAdapter = pagerAdapter;
            }
            // Removing before adding keeps the listener from being registered twice when
            // setViewPager is called more than once.
            mViewpager.removeOnPageChangeListener(mInternalPageChangeListener);
            mViewpager.addOnPageChangeListener(mInternalPageChangeListener);
            mInternalPageChangeListener.onPageSelected(mViewpager.getCurrentItem());
        }
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Throws NullPointerException with this message if setViewPager has not stored a pager
        // yet.
        Objects.requireNonNull(  mViewpager,"can not find Viewpager , setViewPager first");
        mViewpager.removeOnPageChangeListener(onPageChangeListener);
        mViewpager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Replaces the whole dot adapter each time; with no adapter or a count of zero, any adapter
     * already set stays on the list.
     */
    private void createIndicators() {
        PagerAdapter adapter =   mViewpager.getAdapter();
        if(adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }
        indicatorAdapter=new Adapter(getContext(),count,mIndicatorDiamUnSelect,mIndicatorDiam,mIndicatorBackgroundResId,mIndicatorUnselectedBackgroundResId);
        recyclerView.setAdapter(indicatorAdapter);
    }

    private final ViewPager.OnPageChangeListener mInternalPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {

                    // Ignores selection while the pager has no adapter or no pages, or no dots
                    // have been created yet, since no dots exist to update.
                    if (mViewpager.getAdapter() == null ||
                            mViewpager.getAdapter().getCount() <= 0 || indicatorAdapter == null) {
                        return;
                    }
                    // end() jumps a running animator straight to its final values.
                    if (mAnimatorIn.isRunning()) {
                        mAnimatorIn.end();
                    }
                    if (mAnimatorOut.isRunning()) {
                        mAnimatorOut.end();
                    }
                    // Only the previous and new dots are rebound, through notifyItemChanged.
                    indicatorAdapter.setSelectIndex(position);
                    // Only scroll if the page is still selected after the delay
                    postDelayed(()->{
                        if (mLastPosition==position){
                            linearLayoutManager.smoothScrollToPosition(recyclerView,new RecyclerView.State(),position);
                        }

                    },200);
                    mLastPosition = position;

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
    /**
     * Rebuilds the dots only when the pager adapter's count differs from the number of dots shown.
     */
    private final DataSetObserver mInternalDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (mViewpager == null) {
                return;
            }
            PagerAdapter viewpagerAdapter = mViewpager.getAdapter();
            if(viewpagerAdapter==null){
                return;
            }
            int newCount = viewpagerAdapter.getCount();
            int currentCount = indicatorAdapter == null ? 0 : indicatorAdapter.getItemCount();
            if (newCount == currentCount) {
                // No change
                return;
            } else if (mLastPosition < newCount) {
                mLastPosition = mViewpager.getCurrentItem();
            } else {
                mLastPosition = RecyclerView.NO_POSITION;
            }
            // The rebuilt adapter starts with the first dot selected.
            createIndicators();
        }

    };

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 5dp at density 1.5 gives 5 * 1.5 + 0.5
     * = 8.0, so 8 px; at density 2.75, 10dp gives 28 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Holds a fixed number of dots; selectIndex starts at 0, so the first dot is drawn selected
     * until setSelectIndex is called.
     */
    @SuppressLint("NotifyDataSetChanged")
    static class Adapter extends BaseRecyclerViewAdapter<ViewHolder> 
    {
        private  final  Context context;
        private  final  int count;
        private int selectIndex=0;
        private final  int mIndicatorDiamUnSelect,mIndicatorBackgroundResId,mIndicatorUnselectedBackgroundResId,mIndicatorDiamSelect;

        public Adapter(Context context,int count,int mIndicatorDiamUnSelect,int mIndicatorDiamSelect,int mIndicatorBackgroundResId,int mIndicatorUnselectedBackgroundResId){
            this.context=context;
            this.count=count;
            this.mIndicatorDiamUnSelect=mIndicatorDiamUnSelect;
            this.mIndicatorBackgroundResId=mIndicatorBackgroundResId;
            this.mIndicatorUnselectedBackgroundResId=mIndicatorUnselectedBackgroundResId;
            this.mIndicatorDiamSelect =mIndicatorDiamSelect;

        }
        /**
         * Does nothing when the index is unchanged; otherwise the old and new positions are both
         * notified so each is rebound with the right size and background.
         */
        public void setSelectIndex(int index){
            if (selectIndex!=index){
                int lastIndex=selectIndex;
                selectIndex=index;
                if (lastIndex>=0){
                    notifyItemChanged(lastIndex);
                }
                notifyItemChanged(selectIndex);
            }
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.indicator_item,parent,false),mIndicatorDiamUnSelect);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The holder's own layout params are changed and set back, so the dot is laid out
            // again at its new size.
            ViewGroup.LayoutParams params= holder.indicator.getLayoutParams();
            // Tags the dot view with its adapter position.
            holder.indicator.setTag(position);
            if(selectIndex==position){
                params.width=mIndicatorDiamSelect;
                params.height=mIndicatorDiamSelect;
                holder.indicator.setBackgroundResource(mIndicatorBackgroundResId);
            }else{
                params.width=mIndicatorDiamUnSelect;
                params.height=mIndicatorDiamUnSelect;
                holder.indicator.setBackgroundResource(mIndicatorUnselectedBackgroundResId);
            }
            holder.indicator.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Maps input t to |1 - t|, so the animation runs from its end to its start: 0 gives 1, 0.25
     * gives 0.75, 1 gives 0.
     */
    private static class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }


    /**
     * The inflated dot's params are cast to LinearLayout.LayoutParams, so the dot view in
     * indicator_item must sit inside a LinearLayout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        final  View indicator;
        public ViewHolder(@NonNull View view,int width) {
            super(view);
            // Holders are kept out of the recycled view pool.
            setIsRecyclable(false);
            indicator=view.findViewById(R.id.indicarorView);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) indicator.getLayoutParams();
            // Every new dot starts at the unselected diameter; onBindViewHolder then resizes it
            // for its state.
            params.width=width;
            params.height=width;
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.setLayoutParams(params);
        }
    }
}
