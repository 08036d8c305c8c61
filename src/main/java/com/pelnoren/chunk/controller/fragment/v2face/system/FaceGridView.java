/*
 * Shows a horizontally paged emoji picker on a RecyclerView with a 3-row grid. The first 15 cells
 * hold 12 recently used code points and 3 blanks. They are followed by the code points from
 * FaceConfig and a trailing delete cell. A swipe of more than 50 pixels snaps to the next or
 * previous 24-cell page and reports the page index to the IFaceIndicatorListener, and onChangePage
 * jumps to a page after the next layout pass. Tapping a face inserts it at the cursor of the
 * operated EditText and moves it to the front of the history saved in BaseUserConfig. setData must
 * run before getPageCont or onChangePage, because the adapter constructor sets mCount.
 */
package com.pelnoren.chunk.controller.fragment.v2face.system;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.fragment.v2face.config.FaceConfig;
import com.pelnoren.chunk.controller.fragment.v2face.config.IFaceIndicatorListener;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.party.R;

import org.json.JSONArray;

public class FaceGridView extends RecyclerView {


    /**
     * 库存
     */
    private final int STOCK_COUNT = 15;
    /**
     * Total adapter item count, set in the FaceAdapter constructor and padded to whole 24-cell
     * pages minus 9; the last position is the delete cell.
     */
    private int mCount;
    private EditText mEditText;

    /**
     * Target adapter position chosen by onChangePage and read later inside its deferred layout
     * callback.
     */
    int mPageOffset = 0;
    /**
     * 位移
     */
    private final int displacementCount = 9;
    /**
     * Current page index, held within 0..getPageCont() by the swipe handling and reported to the
     * listener.
     */
    private int lastPage = 0;
    /**
     * X coordinate of the last ACTION_DOWN, truncated to int, compared against the ACTION_UP
     * position.
     */
    private int motionPosition = 0;
    /**
     * 历史表情
     */
    private int[] mFaceConfig;

    private IFaceIndicatorListener mIFaceListener;
    private IOnClickFaceListener mOnClickFaceListener;

    public FaceGridView(Context context) {
        super(context);
        init(context);
    }

    public FaceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Width of one grid column in pixels: screen width less 50dp split into 8 columns, so 8
     * columns of 3 rows (24 cells) fill one page; every item root is sized to it.
     */
    public int LINE_WIDTH;
    private static final int SPAN_COUNT = 3;
    private static final int ROW_COUNT = 8;

    private void init(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LINE_WIDTH = (dm.widthPixels - DipPxConversion.dip2px(50)) / 8;
        // Overrides smoothScrollToPosition so that page snaps use a scroller with its own speed
        // and alignment.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, SPAN_COUNT) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    private final float MILLISECONDS_PER_INCH = 25f;

                    @Override
                    protected int getHorizontalSnapPreference() {
                        // The target column aligns with the left edge instead of just becoming
                        // visible.
                        return SNAP_TO_START;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel: 25 ms per inch divided by the screen
                        // density, e.g. at 480 dpi each pixel takes about 0.052 ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // In a horizontal grid the 3 spans are rows, so position p sits in column p / 3, row p %
        // 3, and items fill columns top to bottom.
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        setLayoutManager(gridLayoutManager);
    }

    /**
     * 左右滑动超过50像素时按页滚动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The RecyclerView still handles the drag first; paging is applied on top of it when the
        // finger lifts.
        boolean result = super.dispatchTouchEvent(ev);
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        if (llm == null) return result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionPosition = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // The finger moved more than 50 px to the left, so the view advances one page,
                // capped at getPageCont(), which is the last indicator index.
                if (motionPosition - ev.getX() > 50) {
                    lastPage++;
                    if (lastPage >= getPageCont()) {
                        lastPage = getPageCont();
                    }
                    /**
                     * 8 * 3 - 0.(0)(已经位移); 8 * 3 - 9 = 15(1); 8 * 3 * 2 - 9 = 39(2);
                     * 8 * 3 * 3 - 9 = 63(3); 8 * 3 * 4 - 9 = 87(4)
                     * 后续标识全部为中间值
                     *
                     */
                    int position = lastPage == 1 ? STOCK_COUNT : lastPage * ROW_COUNT * SPAN_COUNT - displacementCount;
                    // Only page 0 gives a negative value (0 - 9), which falls back to position 0.
                    if (position < 0) {
                        position = lastPage * ROW_COUNT * SPAN_COUNT;
                    }
                    smoothScrollToPosition(position);
                    // With no listener the handler breaks before result is set, so the return
                    // value stays what the RecyclerView returned.
                    if (mIFaceListener == null) break;
                    mIFaceListener.onCurrentPage(lastPage);
                    result = true;
                } else if (ev.getX() - motionPosition > 50) {
                    lastPage--;
                    if (lastPage < 0) lastPage = 0;

                    int position = lastPage == 1 ? STOCK_COUNT : lastPage * ROW_COUNT * SPAN_COUNT - displacementCount;
                    if (position < 0) {
                        position = lastPage * ROW_COUNT * SPAN_COUNT;
                    }
                    smoothScrollToPosition(position);
                    if (mIFaceListener == null) break;
                    mIFaceListener.onCurrentPage(lastPage);
                    result = true;
                }
                break;
        }
        return result;
    }


    /**
     * 必须先加载数据再设置光标切换指示器
     */
    public void setData() {
        // A new adapter is built on each call; its constructor sets mCount, and the history row is
        // then loaded for the underline cells.
        FaceConfig faceConfig = new FaceConfig();
        int[] ints = faceConfig.get();
        FaceAdapter faceAdapter = new FaceAdapter(ints);
        setAdapter(faceAdapter);
        mFaceConfig = getHistoricalFace();
    }

    public void setOperationEditText(EditText editText) {
        this.mEditText = editText;
    }

    public int getPageCont() {
        // Integer division of mCount by 24, e.g. mCount 111 gives 4, so pages run 0..4 and the
        // indicator needs 5 dots.
        return mCount / 24;
    }

    public void setIFaceListener(IFaceIndicatorListener iFaceListener) {
        this.mIFaceListener = iFaceListener;
    }

    /**
     * 切换指定页
     */
    public void onChangePage(int page) {
        // Page 0 starts at position 0, page 1 (and -1, treated as page 1) at 15, and page n at n *
        // 24 - 9, e.g. page 3 starts at 63.
        if (page == 0) {
            mPageOffset = 0;
            lastPage = 0;
        } else if (page == -1 || page == 1) {
            mPageOffset = STOCK_COUNT;
            lastPage = 1;
        } else {
            mPageOffset = page * SPAN_COUNT * ROW_COUNT - displacementCount;
            lastPage = page;
        }
        // Clamps the target to the last item index; mCount must already be set by setData.
        if (mPageOffset >= mCount) {
            mPageOffset = mCount - 1;
        }
        // The scroll waits for the next global layout so it runs after the RecyclerView has laid
        // out, and the listener removes itself first so it fires once per call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FaceGridView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
                if (llm != null) {
                    // Offset 0 puts the target column at the left edge, matching the SNAP_TO_START
                    // used by the smooth scroller.
                    llm.scrollToPositionWithOffset(mPageOffset, 0);
                    if (mIFaceListener == null) return;
                    mIFaceListener.onCurrentPage(FaceGridView.this.lastPage);
                }
            }
        });
    }

    public void setIFaceClickListener(IOnClickFaceListener faceClickListener) {
        this.mOnClickFaceListener = faceClickListener;
    }


    public void dispatchDel() {
        // Builds a single ACTION_DOWN DEL key event flagged as coming from the soft keyboard,
        // which is handed to the EditText as a backspace press.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        if (mEditText == null) return;
        mEditText.dispatchKeyEvent(event);
    }

    private void dispatchAdd(int characters) {
        // Records the code point in the saved history first, then converts it to a String of one
        // or two chars (two for supplementary code points) and inserts it.
        saveFace(characters);
        String str = new String(Character.toChars(characters));
        dispatchAdd(str);
    }

    private void dispatchAdd(String str) {
        // The click listener is told even when no EditText is set.
        if (mOnClickFaceListener != null) mOnClickFaceListener.onClick(str);
        if (mEditText == null) return;
        // Inserts at the selection start, so any selected text is kept and the face lands before
        // it.
        int index = mEditText.getSelectionStart();
        Editable editable = mEditText.getText();
        if (editable != null) editable.insert(index, str);
    }

    /**
     * 保存表情
     */
    private void saveFace(int characters) {
        // Builds the new history most recent first: the clicked code point, then the old entries
        // in order with zeros and earlier copies of this value dropped, capped at 12. Example: old
        // [128512,128514], click 128514 → old text becomes [128512,0] → saved [128514,128512].
        String oldFaceConfig = BaseUserConfig.ins().getFaceConfig();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(characters);
            try {
                String objCharacters = String.valueOf(characters);
                // Earlier copies are removed by replacing the whole number with "0", and zeros are
                // skipped on reload. Word boundaries keep a longer number containing these digits
                // intact.
                boolean hasCharacters = oldFaceConfig.contains(objCharacters);
                if (hasCharacters) {
                    oldFaceConfig = oldFaceConfig.replaceAll("\\b" + objCharacters + "\\b", "0");
                }
                // If the old text cannot be parsed, the inner catch leaves the array with just the
                // new code point, and that is still saved.
                JSONArray cartHistory = new JSONArray(oldFaceConfig);
                for (int i = 0; i < cartHistory.length(); i++) {
                    int optInt = cartHistory.optInt(i);
                    if (optInt != 0) {
                        jsonArray.put(optInt);
                    }
                }
                // Keeps only the first 12 entries, which are the most recent.
                if (jsonArray.length() > 12) {
                    JSONArray newJsonArray = new JSONArray();
                    for (int i = 0; i < 12; i++) {
                        newJsonArray.put(jsonArray.optInt(i));
                    }
                    jsonArray = newJsonArray;
                }
            } catch (Exception ignored) {

            }
        } catch (Exception ignored) {

        }
        BaseUserConfig.ins().setFaceConfig(jsonArray.toString());
    }


    /**
     * 获取表情
     */
    private int[] getHistoricalFace() {
        // Entry i of the saved list is placed at cell toGridPosition(i), and cells without an
        // entry stay 0; text that cannot be parsed yields twelve zeros.
        String oldFaceConfig = BaseUserConfig.ins().getFaceConfig();
        int[] cartHistory = new int[12];
        int waste = 0;
        try {
            JSONArray jsonArray = new JSONArray(oldFaceConfig);
            final int size = jsonArray.length();
            if (size > 12) {//超出12,按照当前数量计算
                waste = size;
            } else {
                waste = 12;
            }
            for (int i = 0; i < waste; i++) {
                // optInt returns 0 past the end of the array, so a short list leaves 0 in the
                // remaining cells.
                int characters = jsonArray.optInt(i);
                cartHistory[toGridPosition(i)] = characters;
            }
        } catch (Exception ignored) {
        }
        return cartHistory;
    }

    /**
     * 坐标转换
     */
    private int toGridPosition(int position) {
        // Converts a history index into a grid position so that the list reads row by row across
        // the 4 history columns. Indices 0–3 go to row 0 (positions 0, 3, 6, 9), 4–7 go to row 1
        // (1, 4, 7, 10) and 8–11 go to row 2 (2, 5, 8, 11). Any other index returns 0.
        if (position == 0 || position == 11) {
            return position;
        } else if (position == 1) {
            return 3;
        } else if (position == 2) {
            return 6;
        } else if (position == 3) {
            return 9;
        } else if (position == 4) {
            return 1;
        } else if (position == 5) {
            return 4;
        } else if (position == 6) {
            return 7;
        } else if (position == 7) {
            return 10;
        } else if (position == 8) {
            return 2;
        } else if (position == 9) {
            return 5;
        } else if (position == 10) {
            return 8;
        } else {
            return 0;
        }
    }


    /**
     * Maps positions to three cell kinds: 0–11 are history underline cells, 12–14 are blank cells,
     * and 15 onward are face cells read from ints, with the last position showing delete.
     */
    private class FaceAdapter extends RecyclerView.Adapter {

        private final int FACE_ITEM = 0;
        private final int BLANK_ITEM = 1;
        private final int UNDERLINE_ITEM = 2;
        private final LayoutInflater mLayoutInflater;
        private final int[] ints;

        FaceAdapter(int[] ints) {
            mLayoutInflater = LayoutInflater.from(getContext());
            this.ints = ints;
            // Example: 90 code points → ceil(105 / 24) = 5 → 5 * 24 - 9 = 111 items. Positions
            // 15..104 show faces, 105..109 fall past the end of ints, and 110 is delete.
            mCount = (int) Math.ceil((ints.length + STOCK_COUNT) / 24.0F) * 24 - displacementCount;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder;
            View inflate;
            switch (viewType) {
                case UNDERLINE_ITEM:
                    inflate = mLayoutInflater.inflate(R.layout.face_underline_item_layout, parent, false);
                    baseViewHolder = new UnderlineItemViewHolder(inflate);
                    break;
                case BLANK_ITEM:
                    inflate = mLayoutInflater.inflate(R.layout.face_blank_item_layout, parent, false);
                    baseViewHolder = new BlankItemViewHolder(inflate);
                    break;
                default:
                    inflate = mLayoutInflater.inflate(R.layout.face_item_layout, parent, false);
                    baseViewHolder = new FaceImageViewHolder(inflate);
                    break;
            }
            return baseViewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof UnderlineItemViewHolder) {
                UnderlineItemViewHolder underlineItemViewHolder = (UnderlineItemViewHolder) holder;
                underlineItemViewHolder.onBind(position);
            } else if (holder instanceof FaceImageViewHolder) {
                FaceImageViewHolder faceImageViewHolder = (FaceImageViewHolder) holder;
                faceImageViewHolder.onBind(ints, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= 0 && position <= 11) {
                return UNDERLINE_ITEM;
            } else if (position >= 12 && position <= 14) {
                return BLANK_ITEM;
            } else {
                return FACE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        class BaseViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout rootView;

            BaseViewHolder(View itemView) {
                super(itemView);
                // Every layout inflated here must contain a LinearLayout with id rootView, which
                // is set to the column width.
                rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.width = LINE_WIDTH;
                rootView.setLayoutParams(layoutParams);
            }
        }

        class FaceImageViewHolder extends BaseViewHolder {
            private final BaseTextView faceView;
            private final View deleteImageView;

            FaceImageViewHolder(View itemView) {
                super(itemView);
                faceView = (BaseTextView) itemView.findViewById(R.id.faceView);
                deleteImageView = itemView.findViewById(R.id.deleteImageView);
            }

            public void onBind(int[] value, int position) {
                try {
                    deleteImageView.setOnClickListener(onBaseClickListener);
                    faceView.setOnClickListener(onBaseClickListener);
                  // The last adapter position shows the delete button whatever ints holds.
                  if (position == mCount - 1) {
                        deleteImageView.setVisibility(VISIBLE);
                        faceView.setVisibility(GONE);
                    } else {
                        int index = position - STOCK_COUNT;
                        // Positions past the end of ints throw here and are caught below, leaving
                        // the cell INVISIBLE so that it still takes its space.
                        int characters = value[index];
                        // -1 hides both views, 0 shows a delete button, and any other value is
                        // drawn as a code point.
                        if (characters == -1) {
                            deleteImageView.setVisibility(GONE);
                            faceView.setVisibility(GONE);
                        } else if (characters == 0) {
                            deleteImageView.setVisibility(VISIBLE);
                            faceView.setVisibility(GONE);
                        } else {
                            deleteImageView.setVisibility(GONE);
                            faceView.setVisibility(VISIBLE);
                            String str = new String(Character.toChars(characters));
                            faceView.setText(str);
                            // The tag carries the code point to the click handler.
                            faceView.setTag(characters);
                        }
                    }
                } catch (Exception e) {
                    deleteImageView.setVisibility(INVISIBLE);
                    faceView.setVisibility(INVISIBLE);
                }

            }
        }

        class UnderlineItemViewHolder extends BaseViewHolder {
            private final BaseTextView underlineView;

            UnderlineItemViewHolder(View itemView) {
                super(itemView);
                underlineView = (BaseTextView) itemView.findViewById(R.id.underlineView);
                underlineView.setWidth(LINE_WIDTH);
            }


            public void onBind(int position) {
                try {
                    // mFaceConfig stays null until setData has loaded the history.
                    if (mFaceConfig != null){
                        // A stored 0 is an empty slot: no text and no click tag.
                        int characters = mFaceConfig[position];
                        if (characters == 0) {
                            underlineView.setText("");
                            // A null tag makes a click on a recycled cell do nothing even if it
                            // still has a listener from an earlier bind.
                            underlineView.setTag(null);
                            return;
                        }
                        String str = new String(Character.toChars(characters));
                        underlineView.setText(str);
                        underlineView.setOnClickListener(onBaseClickListener);
                        underlineView.setTag(characters);
                    }else {
                        underlineView.setText("");
                    }
                } catch (Exception e) {
                    underlineView.setText("");
                }


            }

            /**
             * Handles only underlineView clicks; re-inserting a history face also moves it to the
             * front of the saved history.
             */
            private final OnClickListener onBaseClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.underlineView:
                            Object tag = v.getTag();
                            if (tag instanceof Integer) {
                                int characters = (int) tag;
                                dispatchAdd(characters);
                            }
                            break;
                    }
                }
            };

        }

        class BlankItemViewHolder extends BaseViewHolder {


            BlankItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Shared by the face and delete views of face cells: delete sends a backspace, and a face
         * inserts the code point held in its tag.
         */
        private final OnClickListener onBaseClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.deleteImageView:
                        dispatchDel();
                        break;
                    case R.id.faceView:
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            int characters = (int) tag;
                            dispatchAdd(characters);
                        }
                        break;
                }
            }
        };
    }

}
