/*
 * Base holder for the background tiles in the edit grid, combining state binding, tap feedback and
 * shared click handling. bind stores the position, drops the three subscriptions left from the
 * previous item and resets any feedback animation. It then subscribes to the new entity's
 * download, edit and favorites state and fills in the name and colour. Download state decides
 * whether a tap plays the shrink-and-bounce animation. onTouch consumes events while no item
 * animation runs, and it calls the open processTouch hooks first so subclasses can take over
 * release, move and cancel handling.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

/**
 * bgCorner is the background corner radius in pixels. bgsClickListener goes on the whole tile and
 * othersClickListener on the delete/add icon; both are shared, so the tags set in bind identify
 * the item.
 */
abstract class AbsItemHolder(
    view    : View,
    private val itemAnimator: RecyclerView.ItemAnimator?,
    bgCorner: Float,
    bgsClickListener: View.OnClickListener,
    othersClickListener: View.OnClickListener
) : RecyclerView.ViewHolder(view),
    CompereBGSEntity.CompereBGSDownloadStatusBinder,
    CompereBGSEntity.CompereBGSEditStatusBinder,
    CompereBGSEntity.CompereBGSFavoritesStatusBinder,
    View.OnTouchListener {

    private val itemCompereBGSEdit_v_bg: View                = view.findViewById(R.id.itemCompereBGSEdit_v_bg)
    private val itemCompereBGSEdit_v_bgMongolia: View        = view.findViewById(R.id.itemCompereBGSEdit_v_bgMongolia)
    private val itemCompereBGSEdit_iv_download: ImageView    = view.findViewById(R.id.itemCompereBGSEdit_iv_download)
    private val itemCompereBGSEdit_iv_downloading: ImageView = view.findViewById(R.id.itemCompereBGSEdit_iv_downloading)
    /**
     * Protected so subclasses can change the delete-or-add icon; its click listener is attached in
     * init.
     */
    protected val itemCompereBGSEdit_iv_deleteOrAddIcon: ImageView = view.findViewById(R.id.itemCompereBGSEdit_iv_deleteOrAddIcon)
    private val itemCompereBGSEdit_tv_name: TextView         = view.findViewById(R.id.itemCompereBGSEdit_tv_name)

    /**
     * One drawable reused across binds: the radius is set once in init and bind only changes its
     * colour.
     */
    private val mBgDrawable = GradientDrawable()
    /**
     * Slots 0, 1 and 2 hold the download, edit and favorites subscriptions, in that order.
     */
    private val mSubscriptions = arrayOfNulls<DataBindingSubscription>(3)

    /**
     * Position given to the last bind, -1 until the first bind; read from outside, for example by
     * the drag callback's bounds check.
     */
    var mHolderPosition = -1
        private set

    /**
     * True only when the entity is not downloading and its local file exists; gates the tap
     * animation and the reset on cancel.
     */
    private var doTouchAnimator = false
    private var isDragging = false
    /**
     * Tap animation now playing, or null; resetState cancels it.
     */
    private var mTouchAnimator: AnimatorSet? = null

    init {
        mBgDrawable.cornerRadius = bgCorner
        itemCompereBGSEdit_v_bg.background = mBgDrawable
        itemView.apply {
            // onTouch consumes events and calls performClick itself on ACTION_UP, so the click
            // listener still fires.
            setOnTouchListener(this@AbsItemHolder)
            setOnClickListener(bgsClickListener)
        }
        itemCompereBGSEdit_iv_deleteOrAddIcon.setOnClickListener(othersClickListener)
    }

    internal fun bind(position: Int, bgsDelegate: RoomCompereEditBGSAdapter.CompereBGSDelegate) {
        mHolderPosition = position

        // Unbind the previous entity first; otherwise a recycled holder would keep receiving that
        // entity's state changes.
        mSubscriptions[0]?.unbind()
        mSubscriptions[1]?.unbind()
        mSubscriptions[2]?.unbind()

        // The view may come from another position mid-animation, so scale and alpha are restored
        // before rebinding.
        resetState()

        // Both clickable views carry the delegate, so the shared listeners can tell which item was
        // clicked.
        itemView.tag = bgsDelegate
        itemCompereBGSEdit_iv_deleteOrAddIcon.tag = bgsDelegate

        // Each call registers this holder as the binder for one state of the new entity; the
        // returned subscriptions are kept for the next unbind.
        mSubscriptions[0] = bgsDelegate.bgs.bind(CompereBGSEntity.DOWNLOAD_STATE, this, true)
        mSubscriptions[1] = bgsDelegate.bgs.bind(CompereBGSEntity.EDIT_STATE, this, true)
        mSubscriptions[2] = bgsDelegate.bgs.bind(CompereBGSEntity.FAVORITES_STATE, this, true)

        itemCompereBGSEdit_tv_name.text = LangManager.instance().findValidText(bgsDelegate.bgs.name)
        mBgDrawable.setColor(bgsDelegate.bgs.color)
    }

    /**
     * Downloading shows the spinner and disables the tap animation. Otherwise the download icon
     * shows when the local file is missing, and an existing file hides both icons and enables the
     * animation.
     */
    override fun onDownloadStatusChanged(bgs: CompereBGSEntity, isDownloading: Boolean) {
        if (isDownloading) {
            itemCompereBGSEdit_iv_downloading.visibility = View.VISIBLE
            itemCompereBGSEdit_iv_download.visibility = View.GONE
            doTouchAnimator = false
        } else {
            itemCompereBGSEdit_iv_downloading.visibility = View.GONE
            val bgsLocalFile = bgs.localFile
            if (bgsLocalFile == null || !bgsLocalFile.exists()) {// 本地文件不存在
                itemCompereBGSEdit_iv_download.visibility = View.VISIBLE
                doTouchAnimator = false
            } else {
                itemCompereBGSEdit_iv_download.visibility = View.GONE
                doTouchAnimator = true
            }
        }
    }

    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        // While the item animator runs, or with no event, return false so the view falls back to
        // its default touch handling.
        if (itemAnimator?.isRunning == true || e == null) {
            return false
        }
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                processTouchDown(e)
            }

            MotionEvent.ACTION_UP   -> {
                // A true result means the subclass handled the release, so neither the click nor
                // the animation happens.
                if (!processTouchUp(e)) {
                    // onTouch returns true for the events it handles, so the view's own click
                    // detection never runs and the click is fired here instead.
                    v?.performClick()
                    if (doTouchAnimator) {
                        // Phase one, 90 ms: the tile shrinks from 1 to 0.8 while the overlay alpha
                        // follows the fraction from 0 to 1.
                        val scaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(
                            itemView,
                            PropertyValuesHolder.ofFloat("scaleX", 1F, .8F),
                            PropertyValuesHolder.ofFloat("scaleY", 1F, .8F)
                        ).apply {
                            addUpdateListener { itemCompereBGSEdit_v_bgMongolia.alpha = it.animatedFraction }
                            interpolator = LinearInterpolator()
                            duration = 90
                        }
                        // Phase two, 90 ms: scale goes from 0.8 to 1.1 and back to 1; the overlay
                        // is hidden and the background starts at 0.5 alpha.
                        val scaleOutAnimator = ObjectAnimator.ofPropertyValuesHolder(
                            itemView,
                            PropertyValuesHolder.ofFloat("scaleX", .8F, 1.1F, 1F),
                            PropertyValuesHolder.ofFloat("scaleY", .8F, 1.1F, 1F)
                        ).apply {
                            interpolator = LinearInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationStart(animation: Animator) {
                                    itemCompereBGSEdit_v_bgMongolia.alpha = 0F
                                    itemCompereBGSEdit_v_bg.alpha = .5F
                                }
                            })
                            addUpdateListener {
                                val fraction = it.animatedFraction
                                // Background alpha climbs over the first fifth and then stays at
                                // 1: a fraction of 0.1 gives 0.75, and 0.2 gives 1.0.
                                if (fraction < .2F) {
                                    itemCompereBGSEdit_v_bg.alpha = fraction * 2.5F + .5F
                                } else {
                                    itemCompereBGSEdit_v_bg.alpha = 1F
                                }
                            }
                            duration = 90
                        }
                        AnimatorSet().apply {
                            playSequentially(scaleInAnimator, scaleOutAnimator)
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    animation.removeAllListeners()
                                    // Clear the field only if this set is still current, so an
                                    // older set ending late does not drop a newer one.
                                    if (animation == mTouchAnimator) {
                                        mTouchAnimator = null
                                    }
                                }
                            })
                            // Stored before start so resetState can cancel it.
                            mTouchAnimator = this
                            start()
                        }
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                processTouchMove(e)
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                // Reset only when the subclass did not handle the event and animation was enabled,
                // since only the tap animation changes scale and alpha.
                if (!processTouchCancelOrOutside(e) && doTouchAnimator) {
                    resetState()
                }
            }
        }

        // Consuming the event keeps the rest of the gesture coming to this listener.
        return true
    }

    private fun resetState() {
        val touchAnimator = mTouchAnimator
        // The field is cleared before cancel, so the end listener that cancel triggers sees a
        // mismatch and leaves the field alone.
        mTouchAnimator = null
        if (touchAnimator != null && touchAnimator.isRunning) {
            touchAnimator.cancel()
        }
        itemView.scaleX = 1F
        itemView.scaleY = 1F
        itemCompereBGSEdit_v_bgMongolia.alpha = 0F
        itemCompereBGSEdit_v_bg.alpha = 1F
    }

    /**
     * Hooks for subclasses; by default they do nothing.
     */
    protected open fun processTouchDown(e: MotionEvent) {

    }

    /**
     * Return true to consume the release; onTouch then skips performClick and the tap animation.
     */
    protected open fun processTouchUp(e: MotionEvent): Boolean {
        return false
    }

    protected open fun processTouchMove(e: MotionEvent) {

    }

    /**
     * Return true to skip the reset that onTouch would otherwise do on cancel or outside.
     */
    protected open fun processTouchCancelOrOutside(e: MotionEvent): Boolean {
        return false
    }
}
