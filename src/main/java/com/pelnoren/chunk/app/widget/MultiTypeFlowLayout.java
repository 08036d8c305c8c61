/*
 * Arranges views supplied by an adapter into horizontal rows, starting a new row when the next
 * view does not fit the content width. When any measure flag in mFlags is set, onMeasure returns
 * the shown holders to the pool, then obtains or creates, binds and measures a holder for each
 * adapter position. allocationHolder places each holder in a Line, and the layout's own size is
 * worked out from the rows. onLayout then places each row's views, but only when FLAG_LAYOUT_AGAIN
 * is set. Edit mode runs adapter hooks over the displayed holders and asks for a new layout.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 多类型且大小不固定的数据的流式布局<br/>
 * 只能水平排列<br/>
 * <p><br/>
 * 	属性<br/>
 * 	<ol><br/>
 * 		<li>mHorizontalPadding:水平间距;	  单位:像素</li><br/>
 * 		<li>mVerticalPadding:垂直间距;	  单位:像素</li><br/>
 * 		<li>maxLines:最大行数;	  类型:int;		 小于等于0时不限制</li><br/>
 * 		<li>fillMode:填充模式;	  类型:boolean.每个子view从第一行开始寻找能容下它的行</li><br/>
 * 		<li>dividerStartAndEnd:行首是否留出一个水平间距</li><br/>
 * 	</ol><br/>
 * 		<br/>
 * 	注意:<br/>
 * 		如果要更好的效果:需要子View设置margin.慎重设置水平间距,如果太大可能会导致view不足以显示，协同maxLines使用.<br/>
 */
public class MultiTypeFlowLayout extends ViewGroup {
	/**
	 * 左对齐 
	 */
	public static final int LEFT = 0;
	/**
	 * 右对齐 
	 */
	public static final int RIGHT = 1;
	/**
	 * 居中对齐
	 */
	public static final int CENTER = 2;
	/**
	 * Only values above zero limit the rows; allocationHolder refuses any row index at or beyond
	 * this count.
	 */
	protected int maxLines = -1;//最大行数
	//对齐方式
	protected int mGravity = LEFT;
	//填充模式, 每个子View从第一行开始寻找能容下它的行
	protected boolean fillMode = false;
	//第一行的开始位置是否有分割线空间[不需要第一个位置的childView也要空出第一个分割线位置]
	protected boolean dividerStartAndEnd = false;
	/**
	 * Bit set that carries both the rebuild triggers and the edit-mode state; it starts with
	 * FLAG_NEVER_MEASURED so the first measure always builds rows.
	 */
	int mFlags = FLAG_NEVER_MEASURED;
	static final int FLAG_NEVER_MEASURED = 1;
	static final int FLAG_CONTENT_CHANGED = 2;	
	static final int FLAG_SPEC_CHANGED = 4;	
	/**
	 * Set after rows are rebuilt or edit mode changes; onLayout does nothing unless it is set, and
	 * clears it.
	 */
	static final int FLAG_LAYOUT_AGAIN = 8;
	/**
	 * While set, refresh only counts calls instead of rebuilding.
	 */
	static final int FLAG_INTERCEPT_REFRESH = 16;
	static final int FLAG_HAS_EDIT_MODE = 32;
	static final int FLAG_TOUCH_CANCEL_EDIT_MODE = 64;
	static final int FLAG_IN_EDIT_MODE = 128;
	//当任意一个测量标识有效时,需要进行测量.
	static final int MASK_MEASURE = FLAG_NEVER_MEASURED | FLAG_CONTENT_CHANGED | FLAG_SPEC_CHANGED;
	/**
	 * Rebuilt on each full measure pass and read by onLayout; both lock on it while they work.
	 */
	protected final ArrayList<Line> mLines = new ArrayList<>();//线集合
	private MultiTypeRecyclePool<MultiTypeFlowLayoutViewHolder> mRecycler;//复用池
	/**
	 * Holders whose views are currently children; reset drains it into the pool.
	 */
	protected final LinkedBlockingQueue<MultiTypeFlowLayoutViewHolder> mDisplayHolders = new LinkedBlockingQueue<>();
	protected MultiTypeFlowLayoutAdapter mAdapter;
	private EditModelListener mEditModeListener;
	public interface EditModelListener {
		void onEditModeStatusChanged(boolean isEditMode);
	}
	public void setEditModeListener(EditModelListener listener) {
		mEditModeListener = listener;
	}
	/**
	 * Requires edit mode enabled by the attribute, not already active, and an adapter, in that
	 * order. It flags a relayout and stops the parent intercepting touches so the children get
	 * them.
	 */
	public void openEditMode() {
		MultiTypeFlowLayoutAdapter adapter = mAdapter;
		if ((mFlags & FLAG_HAS_EDIT_MODE) == 0) return;
		if ((mFlags & FLAG_IN_EDIT_MODE) != 0) return;
		if (adapter == null) return;
		mFlags |= FLAG_IN_EDIT_MODE;
		for (MultiTypeFlowLayoutViewHolder holder : mDisplayHolders) {
			mAdapter.onPreProcessEditMode(holder, holder.position);
		}
		mFlags |= FLAG_LAYOUT_AGAIN;
		ViewParent parent = getParent();
		if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
		
		requestLayout();
		if (mEditModeListener != null) mEditModeListener.onEditModeStatusChanged(true);
	}
	/**
	 * Unlike openEditMode it does not check FLAG_HAS_EDIT_MODE; the parent's touch interception is
	 * released in onTouchEvent, not here.
	 */
	public void closeEditMode() {
		if ((mFlags & FLAG_IN_EDIT_MODE) == 0) return;
		if (mAdapter == null) return;
		mFlags = (mFlags & (~FLAG_IN_EDIT_MODE));
		for (MultiTypeFlowLayoutViewHolder holder : mDisplayHolders) {
			mAdapter.onPostProcessEditMode(holder, holder.position);
		}
		mFlags |= FLAG_LAYOUT_AGAIN;
		requestLayout();
		if (mEditModeListener != null) mEditModeListener.onEditModeStatusChanged(false);
	}
	/**
	 * dependent is set and cleared by setAdapter, so notifyDataSetChanged reaches only the layout
	 * currently using this adapter.
	 */
	public static abstract class MultiTypeFlowLayoutAdapter<T extends MultiTypeFlowLayoutViewHolder> {
		MultiTypeFlowLayout dependent;
		public void notifyDataSetChanged() {
			MultiTypeFlowLayout gridLayout = dependent;
			if (gridLayout != null) {
				gridLayout.refresh();
			}
		}
		protected void onPreProcessEditMode(T holder, int position) {};
		protected void onPostProcessEditMode(T holder, int position) {};
		protected abstract T onCreateViewHolder(ViewGroup container, final int type);
		protected abstract void onBindViewHolder(T holder, final int position);
		protected abstract int getCount();
		protected int getItemViewType(final int position) {
			return 0;
		}
		/**
		 * Stamps the type on the holder so reset can return it to the matching pool queue.
		 */
		private T createViewHolder(final int type, ViewGroup container) {
			T t = onCreateViewHolder(container, type);
			t.type = type;
			return t;
		}
		/**
		 * Stores the position that the edit-mode hooks later receive.
		 */
		private void bindViewHolder(T holder, final int position) {
			holder.position = position;
			onBindViewHolder(holder, position);
		}
	}
	
	public MultiTypeFlowLayout(Context context) {
		super(context);
		init(context, null);
	}

    public MultiTypeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiTypeFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public MultiTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
    	super(context, attrs, defStyleAttr, defStyleRes);
    	init(context, attrs);
    }
    
    /**
     * The current holders go back to the pool and the pool is then emptied, so holders made by the
     * old adapter are not given to the new one.
     */
    public void setAdapter(MultiTypeFlowLayoutAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.dependent = null;
		}
		if (mRecycler != null) {
			reset(true);
			mRecycler.clear();
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.dependent = this;
		}
		refresh();
	}
    /**
     * 获取当前布局的复用池<br/>
     */
    public MultiTypeRecyclePool<MultiTypeFlowLayoutViewHolder> getRecyclePool() {
    	return this.mRecycler;
    }
    
    /**
     * 自定义复用池，可与其他布局共享<br/>
     * @param recycler 复用池
     */
    public void setRecyclePool(MultiTypeRecyclePool<MultiTypeFlowLayoutViewHolder> recycler) {
    	// No pool is set by default; with none, every full measure creates new holders.
    	this.mRecycler = recycler;
    }
    
    /**
     * Only the width spec is compared, so a change to the height spec alone does not trigger a
     * rebuild.
     */
    protected int preWMeasureSpec; 
    //必须保证:有宽高才刷新.
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	checkMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    	// Without a measure flag the rows are kept and only their views are measured again.
    	if ((mFlags & MASK_MEASURE) > 0) {
    		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    		int elegWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec));
    		int elegHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec));
    		final int paddingLeft = getPaddingLeft();
    		final int paddingRight = getPaddingRight();
    		final int paddingTop = getPaddingTop();
    		final int paddingBottom = getPaddingBottom();
    		int pHorizontal = paddingLeft + paddingRight;
    		int pVertical = paddingTop + paddingBottom;

    		// MATCH_PARENT and WRAP_CONTENT serve as markers here: AT_MOST means grow up to the
    		// limit, UNSPECIFIED means no limit. A content width of WRAP_CONTENT turns off
    		// wrapping in allocationHolder.
    		if (widthMode == MeasureSpec.AT_MOST) {
    			mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    			mContentWidth = elegWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(0, elegWidth - pHorizontal);
    		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
    			mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    			mContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    		} else {//精确值
    			mWidth = elegWidth;
    			mContentWidth = Math.max(0, elegWidth - pHorizontal);
    		}

    		if (heightMode == MeasureSpec.AT_MOST) {
    			mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
    			mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    		} else {//精确值
    			mHeight = elegHeight;
    		}

    		{//测量的宽度和高度,如果有一个为0将不测量。
    			// A zero width or height skips the row build and reports a size from padding or
    			// the exact value. The measure flags stay set, so the next pass tries again.
    			if (mWidth == 0) {
    				if (mHeight >= 0) {
    					pVertical = mHeight;
    				} else if (mHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
    					pVertical = Math.min(elegHeight, pVertical);
    				}
    				mHeight = Math.max(0, pVertical);
    				
    			} else if (mHeight == 0) {
    				if (mWidth >= 0) {
    					pHorizontal = mWidth;
    				} else if (mWidth == ViewGroup.LayoutParams.MATCH_PARENT){
    					pHorizontal = Math.min(elegWidth, pHorizontal);
    				}
    				mWidth = Math.max(0, pHorizontal);
    				
				} else if (mContentWidth == 0) {
					if (mWidth >= 0) {
						pHorizontal = mWidth;
					} else if (mWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
						pHorizontal = Math.min(elegWidth, pHorizontal);
					}
					mWidth = Math.max(0, pHorizontal);
					
					if (mHeight >= 0) {
						pVertical = mHeight;
					} else if (mHeight == ViewGroup.LayoutParams.MATCH_PARENT){
						pVertical = Math.min(elegHeight, pVertical);
					}
					mHeight = Math.max(0, pVertical);
				
				} else {//数据准备UI刷新函数
					// Flags are cleared before the build.
					mFlags &= ~MASK_MEASURE;
					mMaxLineWidth = 0;
					final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();

					//重置已有Holder,line信息
					reset(false);
					//子view默认的测量规格, 没有LayoutParams时沿用上一次的规格
					int widthMeasureSpec2 = getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
					int heightMeasureSpec2 = widthMeasureSpec2;
					synchronized (mLines) {
						for (int i = 0; i < adapterCount; i++) {
							int viewType = mAdapter.getItemViewType(i);
							MultiTypeFlowLayoutViewHolder holder;
							//由Recycler池中取值
							if (mRecycler == null) {
								holder = null;
							} else {
								holder = mRecycler.obtain(viewType);
							}
							//新建一个
							if (holder == null) {
								holder = mAdapter.createViewHolder(viewType, this);
							}
							//新建里面还可以为空
							if (holder != null) {
								//确定数据
								mAdapter.bindViewHolder(holder, i);
								//重新测量
								ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
								if (layoutParams != null) {
									// Below API M a TextView gets an exact width from its text:
									// text 53.4 px plus padding 8 and 8 gives (int)(69.9 + 0.5) =
									// 70.
									if (holder.itemView instanceof TextView && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
										TextView textView = (TextView) holder.itemView;
										String text = textView.getText() == null ? "" : textView.getText().toString();
										float textWidth = textView.getPaint().measureText(text);
										int horizontalPadding = holder.itemView.getPaddingLeft() + holder.itemView.getPaddingRight();
										int childWidth = (int) (textWidth + horizontalPadding + 0.5f);
										widthMeasureSpec2 = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), 0, childWidth);
									} else {
										// Against an exact content-width parent spec, MATCH_PARENT
										// becomes exactly that width, WRAP_CONTENT at most that
										// width, and a fixed size stays exact.
										widthMeasureSpec2 = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.EXACTLY), 0, layoutParams.width);
									}
									// The parent height spec is UNSPECIFIED with size 0, so only a
									// fixed child height becomes exact.
									heightMeasureSpec2 = getChildMeasureSpec(0, 0, layoutParams.height);
								}
								holder.itemView.measure(widthMeasureSpec2, heightMeasureSpec2);
								// In fill mode the search starts at row 0 so earlier rows with
								// room get filled, otherwise at the last row. A false result means
								// maxLines is reached and later positions are left out.
								if (!allocationHolder(holder, fillMode ? 0 : mLines.size() - 1 < 0 ? 0 : mLines.size() - 1, i)) {
									break;//容不下当前holder
								}
							}
						}
						//最后一行不会在换行时被统计
						for (Line line : mLines) {
							if (line.width > mMaxLineWidth) {
								mMaxLineWidth = line.width;
							}
						}

						//wrap_content适配,计算布局的宽和高
						{
							// Each row height includes one vertical gap, so one is taken off.
							// Example: rows 40 and 30 with gap 10 give 50 + 40 - 10 = 80, plus
							// vertical padding, capped at the limit when there is one.
							mContentHeight = 0;
							if (mHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
								for (Line line : mLines) {
									mContentHeight += line.getHeight();
								}
								mContentHeight = mContentHeight - mVerticalPadding;
								if (mContentHeight < 0) mContentHeight = 0;
								int layoutHeight = mContentHeight + pVertical;
								if (elegHeight != 0) {
									mHeight = Math.min(layoutHeight, elegHeight);
								} else {
									mHeight = layoutHeight; 
								}
							} else if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
								for (Line line : mLines) {
									mContentHeight += line.getHeight();
								}
								mContentHeight = mContentHeight - mVerticalPadding;
								if (mContentHeight < 0) mContentHeight = 0;
								int layoutHeight = mContentHeight + pVertical;
								if (elegHeight != 0) {
									mHeight = Math.min(layoutHeight, elegHeight);
								} else {
									mHeight = layoutHeight;
								}
							}
							// AT_MOST caps the widest row plus padding at the limit; UNSPECIFIED
							// uses it uncapped.
							if (mWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
								int layoutWidth = mMaxLineWidth + pHorizontal;
								if (elegWidth != 0) {
									mWidth = Math.min(layoutWidth, elegWidth);
								} else {
									mWidth = layoutWidth;
								}
							} else if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
								mWidth = mMaxLineWidth + pHorizontal;
							}

						}
					}

					// Rows changed, so onLayout must place the views again.
					mFlags |= FLAG_LAYOUT_AGAIN;
				}
			}

    	} else {
			// Same child spec rules as the full pass, but the row widths and mWidth and mHeight
			// keep the values from the last full pass.
			int widthMeasureSpec2 = getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
			int heightMeasureSpec2 = widthMeasureSpec2;
			Iterator<Line> iterator = mLines.iterator();
			while (iterator.hasNext()) {
				Line line = iterator.next();
				int size = line.mHolders.size();
				for (int i = 0; i < size; i++) {
					MultiTypeFlowLayoutViewHolder viewHolder = line.mHolders.get(i);

					ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
					if (layoutParams != null) {
						if (viewHolder.itemView instanceof TextView && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							TextView textView = (TextView) viewHolder.itemView;
							String text = textView.getText() == null ? "" : textView.getText().toString();
							float textWidth = textView.getPaint().measureText(text);
							int horizontalPadding = viewHolder.itemView.getPaddingLeft() + viewHolder.itemView.getPaddingRight();
							int childWidth = (int) (textWidth + horizontalPadding + 0.5f);
							widthMeasureSpec2 = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), 0, childWidth);
						} else {
							widthMeasureSpec2 = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.EXACTLY), 0, layoutParams.width);
						}
						heightMeasureSpec2 = getChildMeasureSpec(0, 0, layoutParams.height);
					}
					viewHolder.itemView.measure(widthMeasureSpec2, heightMeasureSpec2);
				}
			}
		}
    	setMeasuredDimension(mWidth, mHeight);
	}
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if ((mFlags & FLAG_LAYOUT_AGAIN) == 0) {
			return;
		}
		//设置已计算过最新的数据
		mFlags = (mFlags & (~FLAG_LAYOUT_AGAIN));
		//实际有效的边。
		int paddingTop = getPaddingTop();
		synchronized (mLines) {
			for (int i = 0; i < mLines.size(); i++) {
				//贴靠位置
				Line line = mLines.get(i);
				if (line == null) continue;
				// Views are centred on the midpoint of the row's tallest view: top 10 and height
				// 40 give centre 30, so a 20-pixel view spans 20 to 40.
				float centerY = (paddingTop + paddingTop + line.getContentHeight()) / 2f;
				// RIGHT is measured from the content width plus the left padding. CENTER and
				// LEFT also count the leading gap when dividerStartAndEnd is set.
				int adjustLeft = mGravity == RIGHT ? (getPaddingLeft() + mContentWidth - mHorizontalPadding - line.getWidth()) 
						: mGravity == CENTER ? (int) (((dividerStartAndEnd ? mHorizontalPadding : 0) + getPaddingLeft()) 
								+ ((r - l - getPaddingRight()) - (dividerStartAndEnd ? mHorizontalPadding : 0) 
										- ((dividerStartAndEnd ? mHorizontalPadding : 0) + getPaddingLeft()) - line.getWidth()) / 2f + 0.5f) 
												: ((dividerStartAndEnd ? mHorizontalPadding : 0) + getPaddingLeft());
												
				// For CENTER with no leading gap, a 300 width, padding 10 and 10, and a 100 row
				// start at 10 + (290 - 10 - 100) / 2 = 100.
				line.mLaidArea.left = adjustLeft;
				line.mLaidArea.top = paddingTop;
				for (MultiTypeFlowLayoutViewHolder holder : line.mHolders) {
					int width = holder.itemView.getMeasuredWidth();
					float measureHeight = holder.itemView.getMeasuredHeight() / 2f;
					holder.itemView.layout(adjustLeft, (int) (centerY - measureHeight), adjustLeft + width, (int) (measureHeight + centerY));
					// Each next view starts one horizontal gap after the previous one.
					adjustLeft = adjustLeft + width + mHorizontalPadding;
				}
				// Right is the start of the line plus the line width, which is the end of the
				// children.
				line.mLaidArea.right = line.mLaidArea.left + line.width;
				// The next row's top includes this row's vertical gap, so the laid bottom includes
				// it too.
				paddingTop += line.getHeight();
				line.mLaidArea.bottom = paddingTop;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int flags = mFlags;
		// Any touch in edit mode, when touch-to-close is enabled, ends edit mode and is consumed.
		if ((flags & FLAG_IN_EDIT_MODE) != 0 && (flags & FLAG_TOUCH_CANCEL_EDIT_MODE) != 0) {
			closeEditMode();
			ViewParent parent = getParent();
			if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	
    //刷新当前的布局
	protected void refresh() {
		if (!isInterceptRefresh()) {
			this.reset(true);
			//请求布局
			requestLayout();
		} else {
			interceptedRefreshTimeCount ++;
		}
	}
	private int interceptedRefreshTimeCount;
	protected final boolean isInterceptRefresh() {
		return (mFlags & FLAG_INTERCEPT_REFRESH) != 0;
	}
	/**
	 * Clearing the flag runs a single refresh if any were held back, whatever their count.
	 */
	protected final void setInterceptRefresh(boolean intercept) {
		if (intercept) {
			mFlags |= FLAG_INTERCEPT_REFRESH;
		} else {
			mFlags &= ~FLAG_INTERCEPT_REFRESH;
			if (interceptedRefreshTimeCount > 0) {
				refresh();
			}
			interceptedRefreshTimeCount = 0;
		}
	}
	//全局持有的宽度和高度
	protected int mWidth, mHeight;//整个流式布局的宽度和高度
	protected int mContentWidth, mContentHeight;//内容的宽度和高度(内容的宽度受父布局或mWidth影响,需要去掉padding)
	protected int mHorizontalPadding, mVerticalPadding;//水平间距，垂直间距
	//初始化布局属性
	private void init(Context context, AttributeSet attrs) {
		boolean hasEditMode = false;
		boolean touchCancelEditMode = false;
		if (attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SingleTypeFlowLayout);
			if (arr != null) {
				mHorizontalPadding = arr.getDimensionPixelSize(4, 0);
				mVerticalPadding = arr.getDimensionPixelSize(7, 0);
				maxLines = arr.getInteger(5, -1);
				fillMode = arr.getBoolean(1, false);
				dividerStartAndEnd = arr.getBoolean(0, false);
				mGravity = arr.getInteger(2, LEFT);
				hasEditMode = arr.getBoolean(3, false);
				touchCancelEditMode = arr.getBoolean(6, false);
				arr.recycle();
			}
		}
		if (hasEditMode) {
			mFlags |= FLAG_HAS_EDIT_MODE;
		}
		if (touchCancelEditMode) {
			mFlags |= FLAG_TOUCH_CANCEL_EDIT_MODE;
		}
	}

	/**
	 * 分配holder
	 * @param holder 需要分配的holder
	 * @param currentRow //当前控件分配的行数
	 * @param startPosition 新建行时记录的起始位置
	 * @return 是否分配成功
	 */
	private boolean allocationHolder(MultiTypeFlowLayoutViewHolder holder, int currentRow, int startPosition) {
		// Rows are indexed from zero, so with maxLines 2 only rows 0 and 1 are accepted.
		if (maxLines > 0 && currentRow >= maxLines) return false;//容器满,返回false
		Line line = null;
		
		// currentRow never passes mLines.size(), so this appends exactly the next row.
		if (mLines.size() <= currentRow) {
			line = new Line(mHorizontalPadding, mVerticalPadding, startPosition);
			mLines.add(line);
		} else {
			line = mLines.get(currentRow);
		}
		
		//添加的当前行是没有view时,或者totalW+childView_W < vWidth
		//当前行的view 综合大于允许的宽度，返回
		if (line.getViewCount() != 0
				&& mContentWidth != ViewGroup.LayoutParams.WRAP_CONTENT 
				&& (line.getWidth() + holder.itemView.getMeasuredWidth() + (dividerStartAndEnd ? 3 * mHorizontalPadding : 1 * mHorizontalPadding)) > mContentWidth) { //不能添加视图，换行
			if (line.width > mMaxLineWidth) {
				mMaxLineWidth = line.width;
			}
			// Tries the next row, creating it if needed.
			allocationHolder(holder, currentRow + 1, startPosition);
			
		} else {
			// The view is added as a child, tracked for recycling, and counted in the row's size,
			// in that order.
			addView(holder.itemView);
			mDisplayHolders.offer(holder);
			line.addView(holder);
		}
		return true;
	}
	protected int mMaxLineWidth;
	//回复到初试状态
	private void reset(boolean layoutChanged) {
		if (mRecycler != null) {
			Iterator<MultiTypeFlowLayoutViewHolder> oIterator = mDisplayHolders.iterator();
			while(oIterator.hasNext()) {
				MultiTypeFlowLayoutViewHolder holder = oIterator.next();
				if (holder != null) {
					mRecycler.recycle(holder.type, holder);
				}
				oIterator.remove();
			}
		} else {
			mDisplayHolders.clear();
		}
		
		removeAllViews();
		mLines.clear();
		if (layoutChanged) {
			mFlags |= FLAG_CONTENT_CHANGED;
		}
	}
	private void checkMeasureSpec(int widthMeasureSpec, int heightMeasureSpec)  {
		if (this.preWMeasureSpec != widthMeasureSpec) {
			mFlags |= FLAG_SPEC_CHANGED;
			this.preWMeasureSpec = widthMeasureSpec;
		}
	}
	/**
	 * type and position are written by the adapter's create and bind helpers, not by subclasses.
	 */
	public static class MultiTypeFlowLayoutViewHolder {
		int type;
		final View itemView;
		int position;
		public MultiTypeFlowLayoutViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
	/**
	 * 一行的数据
	 *
	 */
	static class Line {
		ArrayList<MultiTypeFlowLayoutViewHolder> mHolders = new ArrayList<>();
		/**
		 * width is the sum of the view widths plus one gap between each neighbouring pair; height
		 * is the tallest view.
		 */
		int width = 0, height = 0;//宽度，一行的高度
		int horizontalPadding, verticalPadding;
		/**
		 * Filled in by onLayout with the row's position and extent.
		 */
		RectF mLaidArea;
		/**
		 * Adapter position of the holder whose placement created this row.
		 */
		final int startPosition;
		Line(int startPosition) {
			this(0, 0, startPosition);
		}
		Line(int hdPadding, int vtPadding, int startPosition) {
			horizontalPadding = hdPadding;
			verticalPadding = vtPadding;
			mLaidArea = new RectF();
			this.startPosition = startPosition;
		}
		void addView(MultiTypeFlowLayoutViewHolder holder) {
			if (mHolders.size() == 0) {
				width += holder.itemView.getMeasuredWidth();
			} else {
				width += (holder.itemView.getMeasuredWidth() + horizontalPadding);
			}
			height = Math.max(height, holder.itemView.getMeasuredHeight());
			mHolders.add(holder);
		}
		int getViewCount() { return mHolders.size();}
		int getWidth() {
			return width;
		}
		/**
		 * Removes the gaps between views: three views of 50 with gap 10 have width 170 and content
		 * width 150.
		 */
		int getContentWidth() {
			return width - (horizontalPadding * (getViewCount() - 1));
		}
		/**
		 * Includes the vertical gap below the row, which the layout's content height takes off
		 * once.
		 */
		int getHeight() {
			return height + verticalPadding;
		}
		int getContentHeight() {
			return height;
		}
	}

}
