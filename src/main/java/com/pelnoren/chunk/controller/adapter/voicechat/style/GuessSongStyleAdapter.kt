/*
 * Shows a RecyclerView list that mixes category headings with style items the user can pick,
 * choosing the row layout from each element's runtime class. Which styles are selected is tracked
 * in a SparseArray keyed by styleId. It starts from the constructor argument and is later replaced
 * as a whole by whatever the click listener returns. A tap on a style row goes to
 * IOnItemClickListener, and if that reports a change, every row is refreshed with the select
 * payload so that only the check marks update. setData does not notify, so the caller has to
 * trigger a refresh after it.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.style

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.putAll
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.guess.style.GuessSongStyleClassifyInfo
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.party.R

/**
 * When mCanSelect is false, taps on style rows are dropped before the listener is asked.
 */
class GuessSongStyleAdapter(private val mCanSelect: Boolean, selectStyle: SparseArray<GuessSongStyleV2Entity>?) :
    RecyclerView.Adapter<GuessSongStyleAdapter.BaseViewHolder>() {
    companion object {
        const val VIEW_TYPE_CLASSIFY_TITLE = 0;
        const val VIEW_TYPE_CLASSIFY_STYLE = 1;
        /**
         * This is the payload value sent by notifyItemRangeChanged. It equals
         * VIEW_TYPE_CLASSIFY_STYLE, but it is only ever compared against payloads, never against
         * view types.
         */
        const val playLoad_select = 1;
    }

    /**
     * item 点击事件
     */
    interface IOnItemClickListener {
        /**
         * @return first:是否发生改变了
         */
        fun onItemClick(style: GuessSongStyleV2Entity): Pair<Boolean, SparseArray<GuessSongStyleV2Entity>>
    }

    /**
     * Holds GuessSongStyleClassifyInfo headings and GuessSongStyleV2Entity styles in display
     * order. Any other element gets the style layout, but its check mark is hidden and nothing
     * else is bound.
     */
    private val mList = mutableListOf<Any>();
    /**
     * A styleId being present as a key means that style is selected; here the stored value is only
     * checked for null.
     */
    private val mSelectStyle = SparseArray<GuessSongStyleV2Entity>()

    /**
     * Copies the entries into the adapter's own array, so adding or removing keys in the caller's
     * array later has no effect here.
     */
    init {
        if (selectStyle != null) {
            mSelectStyle.clear()
            mSelectStyle.putAll(selectStyle)
        }
    }

    fun setData(list: List<Any>?) {
        // A null list keeps the current contents.
        if (list == null) return;
        mList.clear()
        mList.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder;
        if (viewType == VIEW_TYPE_CLASSIFY_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_guess_song_style_classify, parent, false)
            holder = ClassifyViewHolder(view);
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_guess_song_style, parent, false)
            holder = StyleViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(mList[position], position)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is checked. A heading row given the select payload returns
        // without doing anything, and any other payload falls through to super, which does a full
        // bind.
        if (payloads.size > 0) {
            if (payloads[0] == playLoad_select) {
                val data = mList[position]
                if (data is GuessSongStyleV2Entity) {
                    val entity = mSelectStyle.get(data.styleId)
                    holder.selectChanged(entity != null)
                }
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The result of super is ignored; only the element's class decides the view type.
        super.getItemViewType(position)
        return if (mList[position] is GuessSongStyleClassifyInfo)
            VIEW_TYPE_CLASSIFY_TITLE
        else
            VIEW_TYPE_CLASSIFY_STYLE
    }

    inner class ClassifyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val classifyName: BaseTextView = itemView.findViewById(R.id.classifyName)

        override fun bindData(item: Any, position: Int) {
            if (item is GuessSongStyleClassifyInfo) classifyName.text =
                LangManager.instance().findValidText(item.classifyName)
        }

        override fun selectChanged(isSelect: Boolean) {
        }
    }

    /**
     * One listener is shared by all style rows, and it reads the entity that bindData stored in
     * the row's tag.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            val tag = v.tag
            if (!mCanSelect) return
            if (tag is GuessSongStyleV2Entity) {
                val listener = onItemClickListener;
                // If no listener is set, pair is null and the selection stays as it was.
                val pair = listener?.onItemClick(tag)
                if (pair != null && pair.first) {
                    mSelectStyle.clear()
                    mSelectStyle.putAll(pair.second)
                    // For example, with 12 rows all 12 get the payload: headings ignore it, and
                    // each style row shows its mark only if its styleId is in the new set.
                    notifyItemRangeChanged(0, itemCount, playLoad_select);
                }
            }
        }
    }

    /**
     * Built once, on the first cover load, and shared by every style row.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.shape_round_10_262a45).build()
    }


    inner class StyleViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val ivStyleCover: ImageView = itemView.findViewById(R.id.ivStyleCover)
        private val tvStyleName: BaseTextView = itemView.findViewById(R.id.tvStyleName)
        private val ivSelected: ImageView = itemView.findViewById(R.id.ivSelected)
        private var styleEntity: GuessSongStyleV2Entity? = null
        override fun bindData(item: Any, position: Int) {
            if (item is GuessSongStyleV2Entity) {
                styleEntity = item;
                val entity = item
                ImageLoader.ins().displayImage(entity.cover, ivStyleCover, mOptions)
                tvStyleName.text = LangManager.instance().findValidText(entity.name)
                val selectEntity = mSelectStyle.get(entity.styleId)
                ivSelected.visibility = if (selectEntity != null) View.VISIBLE else View.GONE;
                // The onClickListener reads this tag to find out which style was tapped.
                itemView.tag = item
                itemView.run {
                    setTag(R.id.tag_0, position)
                }
            } else {
                ivSelected.visibility = View.GONE;
                styleEntity = null
            }

        }

        override fun selectChanged(isSelect: Boolean) {
            ivSelected.visibility = if (isSelect) View.VISIBLE else View.GONE;
        }

        init {
            itemView.setOnClickListener(onClickListener)
        }
    }

    private var onItemClickListener: IOnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: IOnItemClickListener?) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * bindData is used for full binds; selectChanged is the lighter path used by the select
     * payload.
     */
    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(item: Any, position: Int);
        abstract fun selectChanged(isSelect: Boolean);
    }

}
