/*
 * Plays a gift video animation as an overlay view added to a given parent, with a close button in
 * the top end corner. show() attaches the overlay and plays the video from a local file,
 * downloading the file first when it is missing; dismiss() detaches the overlay. The close button
 * appears once playback starts. The overlay is removed when playback ends, when the download
 * fails, or when the close button is tapped in send mode. Instances come only from the companion
 * factories, which set type, mode, margin and listener before show() is called.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.download.core.DownloadCallback
import com.pelnoren.chunk.app.common.download.core.DownloadTask
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FileUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoAnimationView
import java.io.File
import java.lang.ref.WeakReference

/**
 * The constructor is private so every instance goes through make; mUrl is the video loaded on each
 * show().
 */
class MoodVideoGiftAnimateDialog private constructor(parent: ViewGroup, private val mUrl: String) {

    private var mListener: OnVideoGiftListener? = null

    /**
     * The parent is held weakly so the overlay does not keep it alive; once it is cleared, show()
     * attaches nothing.
     */
    private val mParentRef: WeakReference<ViewGroup> = WeakReference(parent)
    private val mVideoGiftView: MCVideoAnimationView = MCVideoAnimationView(parent.context)
    /**
     * mRoot is the view added to the parent, and whether it has a parent is what isShowing()
     * reports.
     */
    private val mRoot: FrameLayout = FrameLayout(parent.context)
    private val mCloseView: ImageView = ImageView(parent.context)
    /**
     * mType picks the close icon in setCloseViewStatus: MOOD_CARD gets the black icon, any other
     * value the white one.
     */
    private var mType: Int = 0
    /**
     * mMode is passed back through onVideoGiftClose and decides whether a close tap dismisses the
     * overlay.
     */
    private var mMode: Int = MOOD_SEND
    /**
     * This is the default in pixels; make overwrites it when a closeTopMargin is given.
     */
    private var mTopMargin = DipPxConversion.dip2px(10F)

    init {
        mCloseView.visibility = View.INVISIBLE
        // -1 is MATCH_PARENT for width and height, so the video fills the overlay.
        mRoot.addView(mVideoGiftView, -1, -1)
        val params = FrameLayout.LayoutParams(dp30, dp30)
        params.gravity = Gravity.END
        // The factory has not yet set mTopMargin here, so this uses the default;
        // setCloseViewStatus applies it again at show time.
        params.setMargins(0, mTopMargin, DipPxConversion.dip2px(22F), 0)
        mCloseView.setPadding(dp3, dp3, dp3, dp3)
        mCloseView.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mListener?.onVideoGiftClose(mMode)
                // In MOOD_RECEIVE mode the overlay stays attached and the listener alone handles
                // the close.
                if (mMode == MOOD_SEND) {
                    dismiss()
                }
            }
        })
        mRoot.addView(mCloseView, params)
    }

    /**
     * This runs on every show because mType and mTopMargin are assigned after the constructor; for
     * example, makeByCard with closeTopMargin 40 gives a black icon 40px from the top.
     */
    private fun setCloseViewStatus() {
        if (mType == MOOD_CARD) {
            mCloseView.setImageResource(R.drawable.mood_details_icn_close_black)
        } else {
            mCloseView.setImageResource(R.drawable.feed_icn_close_white)
        }
        // The cast holds because init added the close view with FrameLayout.LayoutParams.
        val params = mCloseView.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, mTopMargin, DipPxConversion.dip2px(22F), 0)
        mCloseView.requestLayout()
    }

    private fun showVideoGift(url: String?) {
        // A null url shows nothing and fires no callbacks.
        url ?: return
        setCloseViewStatus()
        // The path joins a fixed directory prefix with a part taken from the URL, so the same URL
        // maps to the same file and a later show skips the download.
        val fileName = SDCardConfig.MOOD_GIFT_ANIM + FileUtils.splitUrl(url)
        val videoGiftUrl = File(fileName)
        if (SDCardUtils.isFileExist(videoGiftUrl)) {
            showInVideoGift(videoGiftUrl.absolutePath)
        } else {
            // Download start is reported only when the file is missing.
            mListener?.onVideoGiftDownloadStart()
            downloadVideoGift(url, videoGiftUrl, object : OnVideoGiftDownloadListener {
                override fun onVideoGiftDownloadSuccess() {
                    showInVideoGift(videoGiftUrl.absolutePath)
                }

                override fun onVideoGiftDownloadFailure() {
                    // A failed download removes the overlay and is reported as a load failure,
                    // then as completion, which lets the effect queue move on.
                    dismiss()
                    mListener?.onVideoGiftLoadFailure()
                    mListener?.onVideoGiftComplete()
                }
            })
        }
    }

    /**
     * pause, stop and resume go straight to the video view and never attach or detach the overlay.
     */
    fun pause() {
        mVideoGiftView.pause()
    }

    fun stop() {
        mVideoGiftView.stop()
    }

    fun resume() {
        mVideoGiftView.resume()
    }

    /**
     * When playback starts, the close button appears and load success is reported; when it ends,
     * the overlay is removed and completion is reported.
     */
    private fun showInVideoGift(localUrl: String) {
        mVideoGiftView.start(localUrl, object : MCVideoAnimationView.Callback {
            override fun onAnimationEnded() {
                dismiss()
                mListener?.onVideoGiftComplete()
            }

            override fun onAnimationStarted() {
                mCloseView.visibility = View.VISIBLE
                mListener?.onVideoGiftLoadSuccess()
            }
        })
    }

    /**
     * Only success and failure are forwarded; the prepare, start and progress callbacks are left
     * empty.
     */
    private fun downloadVideoGift(
            url: String,
            target: File,
            listener: OnVideoGiftDownloadListener?
    ) {
        DownloadTask(url, target, object : DownloadCallback {
            override fun onPrepare() {}

            override fun onStart(totalLength: Long) {}

            override fun onDownloading(
                    totalLength: Long,
                    totalFinish: Long
            ) {
            }

            override fun onSuccess(file: File) {
                listener?.onVideoGiftDownloadSuccess()
            }

            override fun onFailure(errorCode: Int, errorStr: String) {
                listener?.onVideoGiftDownloadFailure()
            }
        }).submit2multiTask()
    }

    /**
     * The root is added only when it is not already attached, so a repeated show() does not add it
     * twice, but playback starts again each time.
     */
    fun show() {
        if (mRoot.parent == null) {
            mParentRef.get()?.addView(mRoot)
        }
        showVideoGift(mUrl)
    }

    /**
     * This does nothing when the overlay is not attached.
     */
    fun dismiss() {
        val parent = mRoot.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(mRoot)
        }
    }

    fun isShowing(): Boolean {
        return mRoot.parent != null
    }

    /**
     * MOOD_CARD and MOOD_DETAIL are private type values, while MOOD_SEND and MOOD_RECEIVE are the
     * public mode values callers pass.
     */
    companion object {
        private const val MOOD_CARD = 0

        private const val MOOD_DETAIL = 1

        const val MOOD_SEND = 0
        const val MOOD_RECEIVE = 1

        /**
         * These sizes are computed once, when the companion is first loaded.
         */
        private val dp3 = DipPxConversion.dip2px(3F)
        private val dp30 = DipPxConversion.dip2px(30F)

        @JvmStatic
        fun makeByCard(
                parent: ViewGroup,
                url: String,
                mode: Int,
                closeTopMargin: Int? = null,
                listener: SimpleOnVideoGiftListener? = null
        ): MoodVideoGiftAnimateDialog {
            return make(parent, url, MOOD_CARD, mode, closeTopMargin, listener)
        }

        @JvmStatic
        fun makeByDetail(
                parent: ViewGroup,
                url: String,
                mode: Int,
                closeTopMargin: Int? = null,
                listener: SimpleOnVideoGiftListener? = null
        ): MoodVideoGiftAnimateDialog {
            return make(parent, url, MOOD_DETAIL, mode, closeTopMargin, listener)
        }

        /**
         * A null closeTopMargin keeps the 10dp default, and a given value is used as pixels in
         * setMargins.
         */
        @JvmStatic
        private fun make(
                parent: ViewGroup,
                url: String,
                type: Int,
                mode: Int,
                closeTopMargin: Int? = null,
                listener: SimpleOnVideoGiftListener? = null
        ): MoodVideoGiftAnimateDialog {
            val dialog = MoodVideoGiftAnimateDialog(parent, url)
            closeTopMargin?.let {
                dialog.mTopMargin = it
            }
            dialog.mType = type
            dialog.mMode = mode
            dialog.mListener = listener
            return dialog
        }
    }

    /**
     * For a missing file, calls come in the order download start, then load success, then
     * complete; after a failed download, load failure comes before complete. A close tap reports
     * the mode each time.
     */
    interface OnVideoGiftListener {
        fun onVideoGiftDownloadStart()
        fun onVideoGiftLoadSuccess()
        fun onVideoGiftLoadFailure()
        fun onVideoGiftComplete()
        fun onVideoGiftClose(mode: Int)
    }

    /**
     * This links DownloadCallback results back to showVideoGift.
     */
    internal interface OnVideoGiftDownloadListener {
        fun onVideoGiftDownloadSuccess()
        fun onVideoGiftDownloadFailure()
    }
}
