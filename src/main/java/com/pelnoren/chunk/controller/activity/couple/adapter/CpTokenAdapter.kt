/*
 * Lists couple tokens in a RecyclerView, drawing each one with its background color and sliceImage
 * and marking the worn one. setData replaces the list, the worn token id and whether the owner is
 * viewing, then refreshes. onReceivedRefreshWearToken moves the mark by refreshing only the rows
 * of the old and the new token. Each holder's root view carries its entity as a tag, so the one
 * shared click listener can pass that entity to previewToken.
 */
package com.pelnoren.chunk.controller.activity.couple.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.party.R

/**
 * 徽章--库
 *
 * @property mList List<CoupleTokenEntity>?
 * @property isMySelf Boolean
 * @property mUseTokenId String?
 * @property mOnBaseClickListener OnBaseClickListener
 */
class CpTokenAdapter(var context: Context, tokenListener: CpTokenListener?) : BaseRecyclerViewAdapter<CpTokenAdapter.InnerHolder>() {
    private var mList: List<CoupleTokenEntity>? = null
    private var isMySelf: Boolean = false
    private var mUseTokenId: String? = null
    /**
     * One instance is handed to every holder. It reads the entity from the clicked view's tag_0
     * tag, which onBindView sets.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id: Int? = v?.id
            if (id != null) {
                when (id) {
                    R.id.cpTokenRootView -> {
                        val tag: Any? = v.getTag(R.id.tag_0)
                        if (tag is CoupleTokenEntity) {
                            tokenListener?.previewToken(tag)
                        }
                    }
                }
            }
        }
    }

    fun setData(list: ArrayList<CoupleTokenEntity>?, useTokenId: String?, isSelf: Boolean) {
        // The count is taken before mList is swapped, so notify receives the old size along with
        // the new list.
        val itemCount: Int = itemCount
        mList = list
        mUseTokenId = useTokenId
        isMySelf = isSelf
        notify(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(LayoutInflater.from(context).inflate(R.layout.item_cp_token_layout, parent, false), mOnBaseClickListener)
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        holder.onBindView(position, getItemEntity(position), mUseTokenId)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    fun getItemEntity(position: Int): CoupleTokenEntity? {
        // With getOrNull, a position out of range or a null list gives null instead of throwing.
        return mList?.getOrNull(position)
    }

    fun onReceivedRefreshWearToken(tokenId: String) {
        var oldMementoId: String? = mUseTokenId
        if (oldMementoId != tokenId) {
            // The new id is stored even when mList is null and the method returns, so later binds
            // still mark it.
            mUseTokenId = tokenId
            val list: List<CoupleTokenEntity> = mList ?: return
            // Index after the newly worn token; the old one is searched from there if not yet found
            var startIndex: Int = list.size
            // The pass stops at the new token. For ids [a, b, c] with old c and new a, index 0 is
            // refreshed and startIndex becomes 1, and the second loop then finds c at index 2.
            // With old a and new c, index 0 is refreshed and the old id is cleared, then index 2
            // is refreshed and the loop ends.
            for (index in list.indices) {
                val entity: CoupleTokenEntity = list[index]
                // The old id is checked first; when it is null, TextUtils.equals matches only an
                // entity whose id is also null.
                if (TextUtils.equals(oldMementoId, entity.getMementoId())) {
                    oldMementoId = null
                    notifyItemChanged(index)
                } else if (TextUtils.equals(entity.getMementoId(), tokenId)) {
                    notifyItemChanged(index)
                    startIndex = index + 1
                    break
                }
            }
            // This is reached only when the old token did not appear before the new one.
            if (oldMementoId != null) {
                for (index in startIndex until list.size) {
                    val entity: CoupleTokenEntity = list[index]
                    if (TextUtils.equals(oldMementoId, entity.getMementoId())) {
                        notifyItemChanged(index)
                        break
                    }
                }
            }
        }
    }

    inner class InnerHolder(itemView: View, mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
        /**
         * Computed once per holder and used as the outline value for both images in init.
         */
        private val dipValue5: Int = DipPxConversion.dip2px(5f)

        private val cpTokenRootView: View = itemView.findViewById(R.id.cpTokenRootView)
        private val cpTokenIvBg: ImageView = itemView.findViewById(R.id.cpTokenIvBg)
        private val cpTokenIvToken: ImageView = itemView.findViewById(R.id.cpTokenIvToken)
        private val cpTokenIvSelect: ImageView = itemView.findViewById(R.id.cpTokenIvSelect)
        private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder().build()

        init {
            cpTokenRootView.setOnClickListener(mOnBaseClickListener)
            ViewHelper.setViewOutline(cpTokenIvBg, dipValue5, 0)
            ViewHelper.setViewOutline(cpTokenIvToken, dipValue5, 0)
        }

        fun onBindView(position: Int, entity: CoupleTokenEntity?, usingMementoId: String?) {
            if (entity == null) {
                return
            }
            cpTokenRootView.setTag(R.id.tag_0, entity)
            cpTokenIvBg.setBackgroundColor(entity.backgroundColor)
            ImageLoader.ins().displayImage(entity.sliceImage, cpTokenIvToken, mOptions)
            // The mark appears only on the worn token and only when isMySelf is true, which is
            // read from the adapter at bind time. A null worn id hides the mark on every row.
            if (usingMementoId != null && TextUtils.equals(usingMementoId, entity.getMementoId()) && isMySelf) {
                cpTokenIvSelect.visibility = View.VISIBLE
            } else {
                cpTokenIvSelect.visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the host to receive the token that was tapped.
     */
    interface CpTokenListener {
        fun previewToken(entity: CoupleTokenEntity)
    }
}
