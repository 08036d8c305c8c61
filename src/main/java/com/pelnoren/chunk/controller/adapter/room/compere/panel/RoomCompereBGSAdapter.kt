/*
 * RecyclerView adapter that shows CompereBGSEntity items, each with a rounded coloured background,
 * a name and an icon driven by a live download-state subscription. Each row stores its entity as
 * the view tag, and a click passes that entity to the listener. For a downloaded item, pressing
 * shrinks the row to 0.8 scale while an overlay fades in, and releasing bounces it through 1.1
 * back to 1.0. The release animation waits until the press animation finishes. resetState stops
 * both animations and restores scale and alpha on every rebind and on cancel.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.panel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

class RoomCompereBGSAdapter(cornerRadius: Float, listener: RoomCompereBGSAdapterListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private val cornerRadius: Float

    interface RoomCompereBGSAdapterListener {
        fun onBGSClicked(bgs: CompereBGSEntity)
    }

    private val listener: RoomCompereBGSAdapterListener
    /**
     * Shared by all holders. The tag is set in InnerHolder.bind, so an empty slot with a null tag
     * sends no callback.
     */
    private val mClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val tag = view?.getTag()
            if (tag is CompereBGSEntity) {
                listener.onBGSClicked(tag)
            }
        }
    }

    /**
     * All rows use one layout, so viewType is ignored.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_compere_bgs, parent, false)
        return InnerHolder(view, cornerRadius, mClickListener)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InnerHolder) {
            holder.bind(position, getItem(position))
        }
    }

    public override fun getItemCount(): Int {
        // Before the first refresh the adapter shows zero rows.
        return mBGS?.size ?: 0
    }

    fun refresh(bgs: MutableList<CompereBGSEntity?>?) {
        // The old count is read before the list is swapped so the base class's notify receives
        // both the old size and the new list.
        val oldCount = itemCount
        mBGS = bgs
        notify(oldCount)
    }


    fun getItem(position: Int): CompereBGSEntity? {
        val bgs = mBGS
        // Returns null instead of throwing for a negative or out-of-range position or a missing
        // list. For example, with 3 entries, position 3 gives null. Entries themselves may also be
        // null.
        return if (position >= 0 && bgs != null && bgs.size > position) bgs.get(position) else null
    }

    /**
     * Kept as the same list object passed to refresh; entries may be null.
     */
    private var mBGS: MutableList<CompereBGSEntity?>? = null

    class InnerHolder(view: View, bgCorner: Float, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(view), View.OnTouchListener, CompereBGSEntity.CompereBGSDownloadStatusBinder {
        private val compereBGSItem_v_bg: View
        private val compereBGSItem_v_bgMongolia: View
        private val compereBGSItem_iv_download: ImageView
        private val compereBGSItem_iv_downloading: ImageView
        private val compereBGSItem_tv_name: TextView
        private val bgDrawable: GradientDrawable
        private var subscription: DataBindingSubscription? = null
        /**
         * The previous subscription is dropped and the animations are reset first, so a recycled
         * view keeps no old listener and no half-finished scale.
         */
        fun bind(position: Int, bgs: CompereBGSEntity?) {
            itemView.setTag(bgs)
            subscription?.unbind()
            resetState()
            if (bgs != null) {
                compereBGSItem_tv_name.setText(LangManager.instance().findValidText(bgs.name))
                bgDrawable.setColor(bgs.color)
                subscription = bgs.bind(CompereBGSEntity.DOWNLOAD_STATE, this, true)
            } else {
                compereBGSItem_tv_name.setText("")
            }
        }

        /**
         * Three states. While downloading, only the downloading icon shows. When the download is
         * done and the local file exists, both icons are hidden and the press animation is
         * enabled. Otherwise the download icon shows and the press animation stays off.
         */
        override fun onDownloadStatusChanged(bgs: CompereBGSEntity, isDownloading: Boolean) {
            if (isDownloading) {
                compereBGSItem_iv_downloading.visibility = View.VISIBLE
                compereBGSItem_iv_download.visibility = View.GONE
                doTouchAnimator = false
            } else {
                compereBGSItem_iv_downloading.visibility = View.GONE
                val file = bgs.localFile
                if (file != null && file.exists()) {
                    compereBGSItem_iv_download.visibility = View.GONE
                    doTouchAnimator = true
                } else {
                    compereBGSItem_iv_download.visibility = View.VISIBLE
                    doTouchAnimator = false
                }
            }
        }

        /**
         * Gates the press animation in onTouch. It is true only when no download is running and
         * the local file exists.
         */
        private var doTouchAnimator = false
        /**
         * Returns true for every event, so the row consumes the whole gesture, and the click is
         * fired by hand with performClick on ACTION_UP.
         */
        override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
            if (null == motionEvent) {
                return false
            }
            when (motionEvent.getAction()) {
                MotionEvent.ACTION_DOWN -> if (doTouchAnimator) {
                    // Drops the previous release animation so this press's end listener cannot
                    // start it.
                    touchUpAnimator = null
                    val downAnimator = ObjectAnimator.ofPropertyValuesHolder(itemView,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f)
                    )
                    // The overlay alpha follows the animated fraction, fading from 0 to 1 over the
                    // 90 ms shrink.
                    downAnimator.addUpdateListener({ animation -> compereBGSItem_v_bgMongolia.setAlpha(animation.getAnimatedFraction()) })
                    downAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            // Records that a press animation began; ACTION_UP needs this before it
                            // bounces back.
                            hasDoneTouchDownAnimator = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            downAnimator.removeAllListeners()
                            // Only the current press animation may start the release. resetState
                            // clears the field before cancelling, so a cancelled press also ends
                            // without starting it.
                            if (touchDownAnimator == downAnimator) {
                                touchDownAnimator = null
                                touchUpAnimator?.start()
                            }
                        }
                    })
                    downAnimator.setInterpolator(LinearInterpolator())
                    downAnimator.setDuration(90)
                    touchDownAnimator = downAnimator
                    downAnimator.start()
                }
                // Cancel or outside snaps straight back to the resting state, with no bounce.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> resetState()
                MotionEvent.ACTION_UP -> {
                    // The click is delivered on every up, downloaded or not; the click listener
                    // set in init then reports the tagged entity.
                    view?.performClick()
                    // Without a started press animation there is no release animation, as for
                    // items that are not downloaded.
                    if (hasDoneTouchDownAnimator) {
                        val upAnimator = ObjectAnimator.ofPropertyValuesHolder(itemView,
                                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.1f, 1.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.1f, 1.0f))
                        upAnimator.setInterpolator(LinearInterpolator())
                        upAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                // As the release starts, the overlay disappears and the background
                                // drops to half alpha, then fades back in.
                                compereBGSItem_v_bgMongolia.setAlpha(0.0f)
                                compereBGSItem_v_bg.setAlpha(0.5f)
                                hasDoneTouchDownAnimator = false
                            }
                        })
                        upAnimator.addUpdateListener({ animation ->
                            val fraction = animation.getAnimatedFraction()
                            // Background alpha rises linearly over the first 20% of the release:
                            // fraction 0 gives 0.5, fraction 0.1 gives 0.75 and fraction 0.2
                            // reaches 1.0, after which it stays at 1.
                            if (fraction < 0.2f) {
                                compereBGSItem_v_bg.setAlpha(fraction * 2.5f + 0.5f)
                            } else {
                                compereBGSItem_v_bg.setAlpha(1f)
                            }
                        })
                        upAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animator: Animator) {
                                upAnimator.removeAllListeners()
                                // The identity check stops an older release that finishes late
                                // from clearing a newer one.
                                if (touchUpAnimator == upAnimator) {
                                    touchUpAnimator = null
                                }
                            }
                        })
                        upAnimator.setDuration(90)
                        touchUpAnimator = upAnimator
                        // If the press animation is still running, the release is only stored, and
                        // the press's end listener starts it, so the bounce always follows the
                        // full shrink.
                        if (null == touchDownAnimator) {
                            upAnimator.start()
                        }
                    }
                }
            }
            return true
        }

        /**
         * Clears the press field before cancelling, so the press's end listener skips starting the
         * release. A running release jumps to its end. Scale and both alphas are then set to their
         * resting values in every case.
         */
        private fun resetState() {
            val downAnimator = touchDownAnimator
            touchDownAnimator = null
            if (null != downAnimator && downAnimator.isRunning()) {
                downAnimator.cancel()
            }
            hasDoneTouchDownAnimator = false
            val upAnimator = touchUpAnimator
            if (null != upAnimator && upAnimator.isRunning()) {
                upAnimator.end()
            }
            itemView.setScaleX(1f)
            itemView.setScaleY(1f)
            compereBGSItem_v_bgMongolia.setAlpha(0.0f)
            compereBGSItem_v_bg.setAlpha(1f)
        }

        private var touchDownAnimator: ObjectAnimator? = null
        var touchUpAnimator: ObjectAnimator? = null
        private var hasDoneTouchDownAnimator = false

        init {
            compereBGSItem_v_bg = view.findViewById(R.id.compereBGSItem_v_bg)
            compereBGSItem_v_bgMongolia = view.findViewById(R.id.compereBGSItem_v_bgMongolia)
            compereBGSItem_iv_download = view.findViewById(R.id.compereBGSItem_iv_download)
            compereBGSItem_iv_downloading = view.findViewById(R.id.compereBGSItem_iv_downloading)
            compereBGSItem_tv_name = view.findViewById(R.id.compereBGSItem_tv_name)
            // Each holder has its own drawable, so bind can recolour it per entity without
            // affecting other rows.
            bgDrawable = GradientDrawable()
            bgDrawable.setCornerRadius(bgCorner)
            compereBGSItem_v_bg.setBackground(bgDrawable)
            // The touch listener consumes every event, so clicks reach clickListener only through
            // the performClick call in onTouch.
            itemView.setOnTouchListener(this)
            itemView.setOnClickListener(clickListener)
        }
    }

    init {
        this.cornerRadius = cornerRadius
        this.listener = listener
    }
}
