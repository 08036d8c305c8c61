/*
 * Turns a vertical RecyclerView into a wheel picker that shows 2 * mOffset + 1 rows of strings and
 * highlights the row snapped to the middle. setData wraps the caller's list in a null entry at
 * each end, and the adapter turns those entries into blank spacer views mOffset rows tall, so the
 * first and last strings can still scroll into the middle. A LinearSnapHelper settles each scroll
 * on one row. onScrollChanged then restyles every created TextView and reports the caller's index
 * to OnSelectListener, and onDraw marks the middle row with two horizontal lines. Item height and
 * offset should be set before data and layout, because the view height, spacer sizes and line
 * positions are taken from them at those points.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecyclerWheelView extends RecyclerView {
    /**
     * Holds the caller's strings between two null placeholders, so each index here is one above
     * the caller's index; it stays empty until setData runs.
     */
    private ArrayList<String> mData;
    /**
     * Row height in pixels, 45dp by default; it sizes the text rows, the spacers, the view height
     * and the divider band.
     */
    private int mItemHeight;

    private OnSelectListener mOnSelectListener;
    /**
     * Adapter position of the row last seen in the middle, used to skip restyling while the same
     * row stays centred; it starts at 0, the top placeholder.
     */
    private int mCenterPosition;
    private int mOffset = 2;//上下个显示偏移item的个数
    private int lineColor = 0xffe2e2e2;//线颜色
    private int textSelectColor = 0xff0288ce;
    private int textUnSelectColor = 0xffdddddd;
    private float textSelectSize = 16;
    private float textUnSelectSize = 13;
    private int initPosition = 0;// 开始滚动的position
    private float lineStart = 0.1f;//起始点
    private float lineEnd = 0.9f;//结束点

    private LinearLayoutManager mManager;
    private LinearSnapHelper mSnapHelper;
    /**
     * Every TextView the adapter has created; onCreateViewHolder fills it and each change of
     * selection walks it to reset colours and sizes.
     */
    private List<TextView> textViews;

    private final MySpaceAdapter mySpaceAdapter = new MySpaceAdapter();


    public RecyclerWheelView(Context context) {
        super(context);
        initData();
    }

    public RecyclerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public RecyclerWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    private void initData() {
        mData = new ArrayList<>();
        // mItemHeight is still 0 when initData runs from the constructor, so the default height is
        // applied here and setItemHeight can replace it later.
        if (mItemHeight <= 0) {
            //得到默认的item的高度 如果未设置高度
            mItemHeight = (int) TypedValue.
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        }

        mManager = new LinearLayoutManager(getContext());
        mManager.setOrientation(RecyclerView.VERTICAL);
        // Layout params are not ready inside the constructor, so sizing, attaching the manager and
        // adapter, and reading the width are queued to run after it.
        post(() -> {
            //设置recyclerView的总高度 为 item高度 乘以 显示的item个数
            ViewGroup.LayoutParams params = getLayoutParams();
            // Example: 45dp rows with mOffset 2 give 45 × 5 = 225dp.
            params.height = mItemHeight * (mOffset * 2 + 1);
            setLayoutManager(mManager);
            setAdapter(mySpaceAdapter);
            // mWidth is only read here, so the divider lines span the width the view had when this
            // runnable ran.
            mWidth = getWidth();
        });
        mSnapHelper = new LinearSnapHelper();
        // The snap helper is attached before the posted block sets the layout manager, and
        // onScrollChanged passes mManager to it directly.
        mSnapHelper.attachToRecyclerView(this);
        // Its scroll is posted after the sizing runnable above, so the layout height it reads is
        // already set.
        scrollToPosition();
    }

    /**
     * Returns null before any setData call; otherwise it builds a new list without the two
     * placeholders, e.g. [null, "a", "b", null] gives ["a", "b"], and an empty setData gives an
     * empty list.
     */
    public ArrayList<String> getData() {
        if (mData.isEmpty()) {
            return null;
        }
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i < mData.size() - 1; i++) {
            data.add(mData.get(i));
        }
        return data;

    }

    /**
     * 设置数据data 必须在设置行间距{@link #setItemHeight(int)} 之后调用
     *
     * @param data data
     */
    public void setData(@NonNull ArrayList<String> data) {
        // The count is read before mData changes, so the adapter's notify receives the old size.
        int oldSize = mySpaceAdapter.getItemCount();
        mData.clear();
        mData.addAll(data);
        // Both placeholders become spacer rows through getItemViewType, e.g. ["a", "b"] is stored
        // as [null, "a", "b", null].
        mData.add(0, null);
        mData.add(null);
        mySpaceAdapter.notify(oldSize);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The snap view is the child nearest the centre, i.e. the row inside the two divider
        // lines.
        View centerView = mSnapHelper.findSnapView(mManager);
        if (centerView == null) {
            return;
        }
        NormalViewHolder viewHolder = (NormalViewHolder) getChildViewHolder(centerView);
        TextView mText = viewHolder.mText;
        // The centre row's index in mData is taken from its adapter position.
        int indexOf = viewHolder.getAdapterPosition();
        // Scroll callbacks arrive for every small move, so returning while the centred row is
        // unchanged avoids restyling all rows each time.
        if (mCenterPosition == indexOf) {
            return;
        }
        mCenterPosition = indexOf;
        // Each row is reset to the unselected style and only the centred TextView gets the
        // selected style, so a row that leaves the middle loses its highlight.
        for (TextView textView : textViews) {
            textView.setTextColor(textUnSelectColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textUnSelectSize);
            if (textView == mText) {
                textView.setTextColor(textSelectColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSelectSize);
            }

        }
        if (mOnSelectListener != null) {
            // Subtracts one for the top placeholder so the listener gets an index into the
            // caller's list; e.g. adapter position 1 reports 0.
            mOnSelectListener.onSelect(mCenterPosition - 1);
        }
    }


    /**
     * 选中区域的边界 index[0]:上边界, [1]:下边界
     */
    private int[] selectedAreaBorder;

    /**
     * Computed on the first call and then kept; the band between the two values is the middle row,
     * e.g. 90px rows with mOffset 2 give 180 and 270.
     */
    private int[] obtainSelectedAreaBorder() {
        if (selectedAreaBorder == null) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = mItemHeight * mOffset;
            selectedAreaBorder[1] = mItemHeight * (mOffset + 1);
        }
        return selectedAreaBorder;
    }

    private int mWidth;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Line ends are fractions of the width, e.g. a width of 1000 with 0.1 and 0.9 draws from x
        // 100 to 900.
        int startX = (int) (mWidth * lineStart);
        int endX = (int) (mWidth * lineEnd);
        canvas.drawLine(startX, obtainSelectedAreaBorder()[0], endX, obtainSelectedAreaBorder()[0], getPaint());
        canvas.drawLine(startX, obtainSelectedAreaBorder()[1], endX, obtainSelectedAreaBorder()[1], getPaint());
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setLineStart(float start) {
        this.lineStart = start;
    }

    public void setLineEnd(float end) {
        this.lineEnd = end;
    }

    /**
     * The offset feeds the view height, the spacer height and the selection band, so it should be
     * set before layout.
     */
    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
    }

    public void setTextSelectColor(@ColorInt int textSelectColor) {
        this.textSelectColor = textSelectColor;
    }

    public void setTextUnSelectColor(@ColorInt int textUnSelectColor) {
        this.textUnSelectColor = textUnSelectColor;
    }

    /**
     * The int sp value is stored in the float size that is later applied with COMPLEX_UNIT_SP.
     */
    public void setTextSelectSize(@Dimension(unit = Dimension.SP) int textSelectSize) {
        this.textSelectSize = textSelectSize;
    }

    public void setTextUnSelectSize(@Dimension(unit = Dimension.SP) int textUnSelectSize) {
        this.textUnSelectSize = textUnSelectSize;
    }

    /**
     * @param itemHeight 该方法必须在{@link #setData(ArrayList)}之前调用
     */
    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public void setInitPosition(int initPosition) {
        // Example: caller index 3 becomes adapter position 4, which the queued scroll then
        // centres.
        this.initPosition = initPosition + 1;//跳过首位的占位项
        scrollToPosition();
    }

    /**
     * Adapter over mData in which view type 1 marks the two placeholder positions and 0 marks text
     * rows.
     */
    class MySpaceAdapter extends BaseRecyclerViewAdapter<ViewHolder> {

        MySpaceAdapter() {
            textViews = new ArrayList<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Spacer rows are plain empty Views, and SpaceViewHolder gives them their height.
            if (viewType == 1) {
                View view = new View(RecyclerWheelView.this.getContext());
                return new SpaceViewHolder(view);
            }
            BaseTextView view = new BaseTextView(parent.getContext());
            // Layout params must exist before NormalViewHolder is built, because its constructor
            // writes the row height into them.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(30, 0, 30, 0);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            // New rows start at the selected size; onScrollChanged restyles them only when the
            // centred row changes.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSelectSize);

            // Only appended to, so views that RecyclerView recycles stay in the list and keep
            // being restyled.
            textViews.add(view);
            return new NormalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Spacer holders have no text, so only text rows are bound.
            if (holder instanceof NormalViewHolder) {
                ((NormalViewHolder) holder).mText.setText(mData.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The first and last positions are the placeholders added by setData, so n strings
            // give types 1, then n zeros, then 1.
            if (position == 0 || position == mData.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView mText;

        NormalViewHolder(@NonNull View itemView) {
            super(itemView);
            //获取item textView并设置高度为mItemHeight
            mText = (TextView) itemView;
            // Replaces the WRAP_CONTENT height set in onCreateViewHolder, so every text row is
            // exactly mItemHeight tall.
            mText.getLayoutParams().height = mItemHeight;
        }
    }

    /**
     * 滚动选中item的回调接口
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each spacer is mOffset rows tall, so at the top end the first string sits in the
            // middle row; e.g. mOffset 2 leaves two empty row heights above it.
            float height = mOffset * mItemHeight;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) height));
        }
    }


    private Paint paint;

    /**
     * Created on the first draw using the line colour at that moment; a later setLineColor does
     * not change this paint.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(lineColor);
            paint.setStrokeWidth(DipPxConversion.dip2px(1f));
        }
        return paint;
    }


    /**
     * Queues a scroll that sets initPosition's top at half the view height minus half a row, which
     * centres that row; e.g. a height of 225 and a row of 45 give an offset of 90.
     */
    private void scrollToPosition() {
        if (mManager == null &&
                getLayoutParams() != null) {
            return;
        }
        post(() -> {
            mManager.scrollToPositionWithOffset(initPosition, (getLayoutParams().height / 2 - mItemHeight / 2));
        });

    }

}
