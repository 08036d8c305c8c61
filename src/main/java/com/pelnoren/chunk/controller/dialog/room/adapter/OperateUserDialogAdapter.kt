/*
 * Backs a RecyclerView of user operation entries, each drawn from a UserMoreOperateEntity with its
 * background, title, title color, icon and optional description. setData replaces the whole list.
 * refreshDataChanged copies new display fields onto the first entry of the same type, and
 * removeData deletes the first entry of a given type; each notifies only what changed. Clicks go
 * through one shared listener that reads the entity stored as the row's tag and forwards it to the
 * IOperateListener set by setOperateListener. Each view holder picks the title block's direction
 * from the item count at the moment it is created.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.dialog.room.info.UserMoreOperateEntity
import com.pelnoren.party.R

class OperateUserDialogAdapter : BaseRecyclerViewAdapter<OperateUserDialogAdapter.OperateUserViewHolder>() {
    /**
     * Owned by the adapter: setData copies the caller's items into it, so later changes to the
     * caller's list itself are not seen.
     */
    private val provideDataList = ArrayList<UserMoreOperateEntity>()
    private var mListener: IOperateListener? = null
    fun setOperateListener(listener: IOperateListener) {
        this.mListener = listener
    }

    fun interface IOperateListener {
        fun onClickItem(userMoreOperateEntity: UserMoreOperateEntity)
    }

    /**
     * One instance is shared by every row. bindData stores the entity as the root view's tag, so a
     * click on a row with no entity tag, or before a listener is set, does nothing.
     */
    private val mClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v?.also {
                val tag = v.tag
                if (tag is UserMoreOperateEntity) {
                    mListener?.onClickItem(tag)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperateUserViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.user_more_dialog_adapter_item_layout, parent,false)
        return OperateUserViewHolder(rootView)
    }


    override fun onBindViewHolder(holder: OperateUserViewHolder, position: Int) {
        holder.bindData(provideDataList[position])
    }

    override fun getItemCount(): Int {
        return provideDataList.size
    }

    fun setData(dataList: List<UserMoreOperateEntity>?) {
        // The count is read before clearing so notify receives the old size; a null list leaves
        // the adapter empty.
        val oldCount = itemCount
        provideDataList.clear()
        dataList?.also {
            provideDataList.addAll(it)
        }
        notify(oldCount)

    }

    /**
     * Matches by type with TextUtils.equals, so two null types also match. Only the first match is
     * changed, in place, keeping the same object and position. Example: types a, b, c and an
     * entity of type b update index 1 and call notifyItemChanged(1). With no match nothing changes
     * and nothing is notified.
     */
    fun refreshDataChanged(forbidMuteGuessEntity: UserMoreOperateEntity) {
        var changedPosition = -1
        for (index in provideDataList.indices) {
            val userMoreOperateEntity = provideDataList[index]
            if (TextUtils.equals(forbidMuteGuessEntity.type, userMoreOperateEntity.type)) {
                userMoreOperateEntity.titleColorRes = forbidMuteGuessEntity.titleColorRes
                userMoreOperateEntity.titleRes = forbidMuteGuessEntity.titleRes
                userMoreOperateEntity.iconRes = forbidMuteGuessEntity.iconRes
                userMoreOperateEntity.backgroundRes = forbidMuteGuessEntity.backgroundRes
                userMoreOperateEntity.desc = forbidMuteGuessEntity.desc
                changedPosition = index
                break
            }
        }
        if (changedPosition >= 0) {
            notifyItemChanged(changedPosition)
        }
    }

    /**
     * Uses the same first-match lookup by type. Example: removing b from a, b, c removes index 1,
     * and c moves up to index 1. A type that is not present is ignored.
     */
    fun removeData(type: String) {
        var changedPosition = -1
        for (index in provideDataList.indices) {
            val userMoreOperateEntity = provideDataList[index]
            if (TextUtils.equals(type, userMoreOperateEntity.type)) {
                changedPosition = index
                break
            }
        }
        if (changedPosition >= 0) {
            provideDataList.removeAt(changedPosition)
            notifyItemRemoved(changedPosition)
        }
    }

    inner class OperateUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mClOperateUserRootView : View = itemView.findViewById(R.id.mClOperateUserRootView)
        private val mLlOperateUserTitleView : LinearLayout = itemView.findViewById(R.id.mLlOperateUserTitleView)
        private val mTvOperateUserTitleView : BaseTextView = itemView.findViewById(R.id.mTvOperateUserTitleView)
        private val mIvOperateUserIconView : ImageView = itemView.findViewById(R.id.mIvOperateUserIconView)
        private val mTvOperateUserDescView : BaseTextView = itemView.findViewById(R.id.mTvOperateUserDescView)

        init {
            mClOperateUserRootView.setOnClickListener(mClickListener)
            // Reads the adapter's item count when the holder is built. With 2 or fewer items, the
            // title block is laid out horizontally and the title gets a 5dp left margin. With 3 or
            // more, it is vertical and the title gets a 5dp top margin. Holders that already exist
            // keep their direction after later data changes.
            if (itemCount <= 2) {
                mLlOperateUserTitleView.orientation = LinearLayout.HORIZONTAL
                mLlOperateUserTitleView.requestLayout()
                // Margins change only when the title's params are LinearLayout params; otherwise
                // the layout file's margins stay.
                when (val layoutParams = mTvOperateUserTitleView.layoutParams) {
                    is LinearLayout.LayoutParams -> {
                        layoutParams.topMargin = 0
                        layoutParams.leftMargin = DipPxConversion.dip2px(5f)
                        mTvOperateUserTitleView.layoutParams = layoutParams
                    }
                }
            } else {
                mLlOperateUserTitleView.orientation = LinearLayout.VERTICAL
                mLlOperateUserTitleView.requestLayout()
                when (val layoutParams = mTvOperateUserTitleView.layoutParams) {
                    is LinearLayout.LayoutParams -> {
                        layoutParams.topMargin = DipPxConversion.dip2px(5f)
                        layoutParams.leftMargin = 0
                        mTvOperateUserTitleView.layoutParams = layoutParams
                    }
                }
            }

        }


        /**
         * A null entity returns early, so the holder keeps its previous tag and content.
         */
        fun bindData(entity: UserMoreOperateEntity?) {
            val context = mTvOperateUserTitleView.context ?: return
            if (entity == null) {
                return
            }
            mClOperateUserRootView.tag = entity
            mClOperateUserRootView.setBackgroundResource(entity.backgroundRes)
            mTvOperateUserTitleView.text = context.getString(entity.titleRes)
            mTvOperateUserTitleView.setTextColor(
                context.getColor(
                    entity.titleColorRes
                )
            )
            mIvOperateUserIconView.setImageResource(entity.iconRes)
            // An empty or null description hides the view with INVISIBLE rather than GONE, so it
            // still takes up its space and the other views do not shift.
            if (TextUtils.isEmpty(entity.desc)) {
                mTvOperateUserDescView.text = ""
                mTvOperateUserDescView.visibility = View.INVISIBLE
            } else {
                mTvOperateUserDescView.text = entity.desc
                mTvOperateUserDescView.visibility = View.VISIBLE
            }
        }

    }
}
