/*
 * Shows a list of CompereBGSEntity items as clickable tiles, each with a name, a background colour
 * and a download indicator. setData or clearAllData replaces the contents of mBGS, which
 * onBindViewHolder reads by position and passes to HostEffectViewHolder.onBindUI. The holder
 * stores the entity and its position as tags on its root view, so the one shared click listener
 * can read them back and forward them to ChatRoomCompereBGSAdapterListener. Each holder also
 * subscribes to its entity's DOWNLOAD_STATE, and onDownloadStatusChanged switches the indicator
 * between downloading, downloaded and not yet downloaded.
 */
package com.pelnoren.chunk.controller.adapter.guess.effect

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

class HostEffectAdapter(val listener: ChatRoomCompereBGSAdapterListener?) :
    BaseRecyclerViewAdapter<HostEffectAdapter.HostEffectViewHolder>() {

    /**
     * Backing list; the item count and binding both read it, and only setData and clearAllData
     * change it.
     */
    private val mBGS = ArrayList<CompereBGSEntity>()
    /**
     * One listener instance is shared by every holder; it finds the item from the clicked view's
     * tags rather than from a holder, so it reports whatever was bound last to that view.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            // A view without a position tag yields 0, and the callback fires only when the plain
            // tag holds an entity.
            val position = v?.getTag(R.id.tag_0) as Int? ?: 0
            if (tag is CompereBGSEntity) {
                listener?.onBGSClicked(position, tag)
            }
        }
    }
    /**
     * Corner radius in pixels, computed once and handed to each new holder for its outline.
     */
    private val dip14 = DipPxConversion.dip2px(14f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HostEffectViewHolder {
        return HostEffectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_host_effect_single_layout, parent, false), dip14, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mBGS.size
    }

    override fun onBindViewHolder(holder: HostEffectViewHolder, position: Int) {
        holder.onBindUI(position, mBGS[position])
    }

    /**
     * A null or empty list leaves the adapter empty; the item count is read before clearing so
     * that notify receives the old size.
     */
    fun setData(list: List<CompereBGSEntity>?) {
        val count = itemCount
        mBGS.clear()
        if (!CollectionUtils.isEmpty(list)) {
            // The elements are copied into the internal list, so later adding or removing in the
            // caller's list does not change this adapter.
            mBGS.addAll(list!!)
        }
        notify(count)
    }

    /**
     * Captures the old size before emptying so that notify receives it, as setData does.
     */
    fun clearAllData() {
        val count = itemCount
        mBGS.clear()
        notify(count)
    }

    class HostEffectViewHolder(itemView: View, dip14: Int, mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView),
        CompereBGSEntity.CompereBGSDownloadStatusBinder {
        private val llHostEffectSingleRoot = itemView.findViewById<LinearLayout>(R.id.llHostEffectSingleRoot)
        private val flHostEffectSingleDownloadImg = itemView.findViewById<FrameLayout>(R.id.flHostEffectSingleDownloadImg)
        private val ivHostEffectSingleDownload = itemView.findViewById<ImageView>(R.id.ivHostEffectSingleDownload)
        private val irvHostEffectSingleDownloading = itemView.findViewById<InfiniteRotateImageView>(R.id.irvHostEffectSingleDownloading)
        private val tvHostEffectSingleName = itemView.findViewById<BaseTextView>(R.id.tvHostEffectSingleName)
        /**
         * Subscription to the bound entity's download state, kept so it can be released when the
         * holder is rebound.
         */
        private var subscription: DataBindingSubscription? = null
        private var doTouchAnimator = false

        init {
            llHostEffectSingleRoot.setOnClickListener(mOnBaseClickListener)
            // Clips the root to rounded corners of dip14 pixels; done once here because the
            // outline does not depend on the item.
            ViewHelper.setViewOutline(llHostEffectSingleRoot, dip14, 0)
        }

        fun onBindUI(position: Int, bgs: CompereBGSEntity?) {
            // A recycled holder drops its previous entity's subscription first, otherwise that
            // entity's download changes would keep updating this view.
            subscription?.unbind()
            if (bgs != null) {
                tvHostEffectSingleName.text = LangManager.instance().findValidText(bgs.name)
                llHostEffectSingleRoot.setBackgroundColor(bgs.color)
                llHostEffectSingleRoot.tag = bgs
                // This position tag is what the click listener sends as the first argument of
                // onBGSClicked.
                llHostEffectSingleRoot.setTag(R.id.tag_0, position)
                subscription = bgs.bind(CompereBGSEntity.DOWNLOAD_STATE, this, true)
            } else {
                tvHostEffectSingleName.text = ""
            }
        }

        /**
         * Three states: downloading shows the spinner; a finished download whose local file exists
         * hides the whole indicator; anything else, including a null or missing file, shows the
         * download icon.
         */
        override fun onDownloadStatusChanged(bgs: CompereBGSEntity, isDownloading: Boolean) {
            if (isDownloading) {
                flHostEffectSingleDownloadImg.visibility = View.VISIBLE
                irvHostEffectSingleDownloading.visibility = View.VISIBLE
                ivHostEffectSingleDownload.visibility = View.GONE
                doTouchAnimator = false
            } else {
                irvHostEffectSingleDownloading.visibility = View.GONE
                val file = bgs.localFile
                if (file != null && file.exists()) {
                    flHostEffectSingleDownloadImg.visibility = View.GONE
                    ivHostEffectSingleDownload.visibility = View.GONE
                    doTouchAnimator = true
                } else {
                    flHostEffectSingleDownloadImg.visibility = View.VISIBLE
                    ivHostEffectSingleDownload.visibility = View.VISIBLE
                    ivHostEffectSingleDownload.visibility = View.VISIBLE
                    ivHostEffectSingleDownload.setImageResource(R.drawable.public_icn_download_white_24)
                    ivHostEffectSingleDownload.background = null
                    doTouchAnimator = false
                }
            }
        }

        /**
         * Does nothing unless the spinner's background is an AnimationDrawable.
         */
        fun playOrStopAnimation(play: Boolean) {
            val drawable = irvHostEffectSingleDownloading.background
            if (drawable is AnimationDrawable) {
                if (play) {
                    drawable.start()
                } else {
                    drawable.stop()
                }
            }
        }
    }

    interface ChatRoomCompereBGSAdapterListener {
        fun onBGSClicked(position: Int, bgs: CompereBGSEntity)
    }
}
