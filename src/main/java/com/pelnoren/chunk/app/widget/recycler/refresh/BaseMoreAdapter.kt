/*
 * Keeps a list of items plus an optional trailing footer row whose look follows a load-more state:
 * idle, loading or no more. Item count, view type, holder creation and binding all go through
 * hasMoreView to decide whether the last position is the footer. Each mutation therefore changes
 * mData or mMoreState first, then sends notifications based on the count taken before the change.
 * The setData, addData and remove methods report results to an optional OnDataCompleteListener,
 * and moreComplete and loadingMore move the footer between its states.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter

abstract class BaseMoreAdapter<T> : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Rows 0 until this list's size map to items; any footer row comes after them.
     */
    protected open val mData: MutableList<T> = ArrayList()
    /**
     * Created from the first parent's context, then reused for every later inflation.
     */
    private var mLayoutInflater: LayoutInflater? = null


    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The footer type gets a BaseMoreHolder on the more layout. Other types go to createHolder
        // with either the parent itself, when useParamViewGroup is true, or the inflated layout
        // for that view type.
        return if (viewType == getMoreItemType())
            BaseMoreHolder(getLayoutView(parent, getMoreLayoutId()))
        else createHolder(if (useParamViewGroup()) ( parent as View) else getLayoutView(parent, getLayoutId(viewType)), viewType)
    }

    /**
     * 创建view
     * @param parent  父视图
     * @param id 布局id
     * @return
     */
    protected open fun getLayoutView(parent: ViewGroup, id: Int): View {
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself.
        return mLayoutInflater!!.inflate(id, parent, false)
    }

    /**
     * 是否使用viewGroup, true 省略inflate
     */
    protected open fun useParamViewGroup():  Boolean{
        // Subclasses that return true receive the parent ViewGroup in createHolder and must build
        // their own item view.
        return false
    }

    public abstract fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    public abstract fun getLayoutId(viewType: Int): Int

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer binds only the load-more state. Item rows get getItem(position), which is
        // null past the end of mData.
        if (holder.itemViewType == getMoreItemType()) {
            convertMore(holder)
        } else {
            convert(holder, position, getItem(position))
        }
    }

    final override fun getItemCount(): Int {
        // The footer adds exactly one row; for example, 10 items with the footer shown gives 11.
        return if (hasMoreView()) getNorItemCount() + 1 else getNorItemCount()
    }

    protected open fun getMoreLayoutId(): Int {
        // -1 means there is no footer layout, which hides the footer and makes loadingMore and
        // noMoreData return early.
        return -1
    }

    open fun getItem(position: Int): T? {
        return mData.getOrNull(position)
    }

    private fun hasMoreView(): Boolean {
        // The footer needs data, a non-idle state and a footer layout. In the loading state it
        // also depends on showLoading, while the no-more state always shows it.
        if (mData.isEmpty() || mMoreState == STATE_IDLE || -1 == getMoreLayoutId()) return false
        return if (STATE_MORE_LOADING == mMoreState) showLoading else true
    }

    /**
     * When false, the loading footer stays hidden and loadingMore returns early.
     */
    protected open var showLoading = true
    /**
     * Only forwards to the listener; the adapter's rows and state are unchanged.
     */
    fun setCanLoadMore(canLoadMore: Boolean) {
        this.onMoreCompleteListener?.onAdapterChangCanLoadMore(canLoadMore);
    }

    fun setRefreshing(refresh: Boolean) {
        this.onMoreCompleteListener?.onAdapterChangRefreshing(refresh);
    }

    open fun getNorItemCount(): Int {
        return mData.size
    }

    final override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer, and only while hasMoreView holds.
        return if (hasMoreView() && position == itemCount - 1) getMoreItemType() else getNorItemType(position)
    }

    protected open fun getNorItemType(position: Int): Int {

        // Subclasses may return other types, but the value from getMoreItemType would be treated
        // as the footer.
        return TYPE_DEF
    }

    protected open fun getMoreItemType(): Int {
        return TYPE_MORE
    }

    abstract fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: T?)

    protected open fun convertMore(holder: RecyclerView.ViewHolder) {
        // Any other holder type is left unbound.
        val baseMoreHolder = (if (holder is BaseMoreHolder) holder else null)
        baseMoreHolder?.bindUi(mMoreState)

    }

    open fun setData(index: Int, data: T) {
        // Indices at or past the end are ignored, and the footer is not touched.
        if (index >= mData.size) return
        mData[index] = data
        notifyItemChanged(index)
    }

    fun setData(data: Collection<T>?) {
        setData(data, true)
    }

    open fun setData(data: Collection<T>?, hasMore: Boolean = true) {
        // preCount includes any footer row, so notify also covers a footer that disappears or
        // stays.
        val preCount = itemCount
        mData.clear()
        // Null or empty data resets the state to idle, which hides the footer; non-empty data
        // keeps the previous state.
        if (data.isNullOrEmpty()) mMoreState = STATE_IDLE else mData.addAll(data)
        notify(preCount)
        // hasMore is reported as false whenever the new list is empty.
        this.onMoreCompleteListener?.onRefreshComplete(!mData.isEmpty() && hasMore);
    }
    
    fun setDataFooter(data: Collection<T>?, footer: T) {
        setDataFooter(data, footer, true);
    }

    open fun setDataFooter(data: Collection<T>?, footer: T?, hasMore: Boolean = true) {
        val preCount = itemCount
        mData.clear();
        if (data.isNullOrEmpty()) mMoreState = STATE_IDLE else mData.addAll(data);
        // Removing and then re-adding moves the first equal element to the end, or appends the
        // footer, so it ends up last. This runs even when data is empty, leaving a one-item list.
        footer?.let {
            mData.remove(it)
            mData.add(it)
        }
        notify(preCount);
        this.onMoreCompleteListener?.onRefreshComplete(hasMore && mData.isNotEmpty());
    }


    open fun setDataForChatDefaultAdapter(data: Collection<T>?, hasMore: Boolean) {
        val preCount = itemCount
        mData.clear();
        if (data.isNullOrEmpty()) mMoreState = STATE_IDLE else mData.addAll(data);
        notify(preCount);
        // Unlike setData, hasMore is passed on unchanged even for an empty list.
        this.onMoreCompleteListener?.onRefreshComplete(hasMore);
    }

    fun addDataFooter(newData: Collection<T>?, footer: T?) {
        addDataFooter(newData, footer, true);
    }

    open fun addDataFooter(newData: Collection<T>?, footer: T?, hasMore: Boolean = true) {
        val preCount = itemCount
        if (newData.isNullOrEmpty()) {

        } else {
            // With an empty list preCount is 0 because no footer shows, so notify inserts every
            // row.
            if (mData.isEmpty()) {
                mData.addAll(newData)
                footer?.let {
                    mData.remove(it)
                    mData.add(it)
                }
                notify(preCount);
            } else {
                mData.addAll(newData)
                footer?.let {
                    mData.remove(it)
                    mData.add(it)
                }
                // The inserted range is counted back from the end; for example, 10 items plus 3
                // new gives start 10, count 3.
                notifyItemRangeInserted(mData.size - newData.size, newData.size);
            }
        }
        // A null or empty page reports no more data to the listener.
        notifyMoreComplete(hasMore && !newData.isNullOrEmpty());
    }


    fun addData(newData: Collection<T>?) {
        addData(newData, true);
    }


    open fun addData(newData: Collection<T>?, hasMore: Boolean = true) {
        val preCount = itemCount
        if (newData.isNullOrEmpty()) {

        } else {
            // Same split as addDataFooter: a full notify when the list was empty, a range insert
            // otherwise.
            if (mData.isEmpty()) {
                mData.addAll(newData)
                notify(preCount);
            } else {
                mData.addAll(newData)
                notifyItemRangeInserted(mData.size - newData.size, newData.size);
            }
        }
        notifyMoreComplete(hasMore && !newData.isNullOrEmpty());
    }

    fun addData(newData: T?) {
        addData(newData, true);
    }


    open fun addData(newData: T?, hasMore: Boolean = true) {
        val preCount = itemCount
        newData?.let {
            mData.add(newData)
            // The first item is announced through notify(preCount); later ones are announced as
            // one insert at the last index.
            if (1 == mData.size) notify(preCount) else notifyItemInserted(mData.size - 1)
        }
        // hasMore is reported even when newData is null and nothing was added.
        notifyMoreComplete(hasMore)
    }

    open fun addData(index: Int, newData: T?) {
        val preCount = itemCount
        newData?.let {
            // The index is clamped to the size; for example, index 7 on 5 items inserts at 5.
            val insertIndex = Math.min(index, mData.size)
            mData.add(insertIndex, newData)
            if (1 == mData.size) notify(preCount) else notifyItemInserted(insertIndex)
        }
        // This always reports that more data is available.
        notifyMoreComplete(true)
    }

    private fun notifyMoreComplete(hasMore: Boolean) {
        this.onMoreCompleteListener?.onMoreComplete(hasMore);
    }

    fun moreComplete(hasMore: Boolean) {
        // hasMore hides the footer; otherwise the footer switches to the no-more look.
        if (hasMore) {
            removeMore(); //都有更多
        } else {
            noMoreData() //没有更多
        }
    }

    open fun remove(position: Int) {
        //记录当前数据量
        val preCount = itemCount
        // preCount is taken first so it still includes the footer. Out-of-range positions are
        // ignored.
        if (position >= mData.size || position < 0) return
        mData.removeAt(position)
        if (mData.isEmpty()) {
            //最后一项直接刷新
            mMoreState = STATE_IDLE
            // Emptying the list also drops the footer, so notify removes every row; for example, 1
            // item plus the footer removes 2 rows.
            notify(preCount)
        } else {
            notifyItemRemoved(position)
        }


    }

    private fun removeMore() {
        // For example, with 10 items and the footer, itemCount is 11 before the state change and
        // 10 after, which is the footer's index.
        if (!hasMoreView()) return
        mMoreState = STATE_IDLE
        // State is changed first, so itemCount is the old footer position.
        notifyItemRemoved(itemCount)
    }


    fun loadingMore() {
        // Skipped when there is no footer layout, when the loading footer would stay hidden, when
        // already loading, or when there is no data.
        if (-1 == getMoreLayoutId() || !showLoading) return
        if (STATE_MORE_LOADING == mMoreState) return
        if (mData.isEmpty()) return
        val preState = mMoreState
        mMoreState = STATE_MORE_LOADING
        // From idle the footer row is new, so it is inserted; from the no-more state it already
        // exists and is only rebound.
        if (preState == STATE_IDLE) {
            notifyItemInserted(itemCount - 1);
        } else {
            notifyItemChanged(itemCount - 1)
        }
    }

    private fun noMoreData() {
        if (-1 == getMoreLayoutId()) return
        // Works like loadingMore: nothing happens if the state is already no-more or the list is
        // empty.
        if (STATE_MORE_NO != mMoreState && mData.isNotEmpty()) {
            val preState = mMoreState
            mMoreState = STATE_MORE_NO;
            if (preState == STATE_IDLE) {
                notifyItemInserted(itemCount - 1);
            } else {
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    private class BaseMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The footer layout must contain views with android.R.id.progress and android.R.id.empty.
         */
        private val loading: View = itemView.findViewById(android.R.id.progress)
        private val empty: View = itemView.findViewById(android.R.id.empty)

        fun bindUi(state: Int) {
            // Loading shows the progress view; any other state, idle included, shows the empty
            // view.
            if (STATE_MORE_LOADING == state) {
                loading.visibility = View.VISIBLE
                empty.visibility = View.GONE
            } else {
                empty.visibility = View.VISIBLE
                loading.visibility = View.GONE
            }
        }

    }


    private var onItemClickListener: OnItemClickListener? = null;

    /**
     * Holds one of the STATE_ constants and starts idle; hasMoreView reads it on every count and
     * type query.
     */
    protected open var mMoreState = 0;

    public interface OnItemClickListener {
        fun onClick(position: Int);
    }

    companion object {
        const val TYPE_DEF = 0
        /**
         * Footer view type, distinct from the default item type 0.
         */
        const val TYPE_MORE = 0xf01
        const val STATE_IDLE = 0
        const val STATE_MORE_LOADING = 1
        const val STATE_MORE_NO = -1
    }

    var onMoreCompleteListener: OnDataCompleteListener? = null

    /**
     * Receives the adapter's results, such as page loads and refresh completion, and its requests
     * to change the refreshing or load-more switches.
     */
    abstract class OnDataCompleteListener {
        abstract fun onMoreComplete(hasMore: Boolean)
        abstract fun onAdapterChangRefreshing(refresh: Boolean);
        abstract fun onAdapterChangCanLoadMore(canLoadMore: Boolean);

        abstract fun onRefreshComplete(hasMore: Boolean)
        
        /**
         * Kept for the listener's own use; the adapter never reads it.
         */
        var bindRecyclerView: RecyclerView? = null;
    }
}
