/*
 * Shows a popup that names the drawer of a guess-and-draw round, grows it onto the screen, and
 * later shrinks it away toward that drawer's seat. The views are bound at construction, and
 * onReceivedDrawHolderSize sizes the holder. addToContainer starts the grow-in animation. One of
 * the two onReceivedSetCurrent methods fills the content, records the seat, and posts a delayed
 * hide timed against the server clock. The hide asks the Listener where the seat is in the window,
 * flies the view there while it scales down, and reports the dismissal through the same Listener.
 * Only one AnimatorSet is kept, and each new show or hide cancels the one before it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class GuessDrawArtistNoticeHolder(inflater: LayoutInflater, parent: ViewGroup?, val listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_artist_notice_layout) {

    private lateinit var mIvGuessDrawArtistNoticeTopImg: ImageView
    private lateinit var mIvGuessDrawArtistNoticeContent: ConstraintLayout
    private lateinit var mIvGuessDrawArtistNoticeTitle: BaseTextView
    private lateinit var mIvGuessDrawArtistNoticeCenterImg: ImageView
    private lateinit var mCivGuessDrawArtistNoticeCenterHead: CircleImageView
    private lateinit var mTvGuessDrawArtistNoticeCenterNickname: BaseTextView
    private lateinit var mTvGuessDrawArtistNoticeCenterSeatNo: BaseTextView

    /**
     * Portrait loads use this option, with the default head drawable as the image it was built
     * from.
     */
    private val mOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    /**
     * Holds the running show or hide animation so that the next one can cancel it before it
     * animates the same properties.
     */
    private var mArtistNoticeAnimatorSet: AnimatorSet? = null

    /**
     * Stays 0 until a setCurrent call stores a seat. With a seat of 0 or less, the hide only ends
     * the current animation and never calls the Listener.
     */
    private var mSeatNo: Int = 0

    private val dp6: Int = DipPxConversion.dip2px(6F)

    /**
     * Binds every lateinit view here, so none of them is read before the constructor finishes.
     */
    init {
        initView(mLayout)
    }

    override fun initView(view: View) {
        mIvGuessDrawArtistNoticeTopImg = view.findViewById(R.id.mIvGuessDrawArtistNoticeTopImg)
        mIvGuessDrawArtistNoticeContent = view.findViewById(R.id.mIvGuessDrawArtistNoticeContent)
        mIvGuessDrawArtistNoticeTitle = view.findViewById(R.id.mIvGuessDrawArtistNoticeTitle)
        mIvGuessDrawArtistNoticeCenterImg = view.findViewById(R.id.mIvGuessDrawArtistNoticeCenterImg)
        mCivGuessDrawArtistNoticeCenterHead = view.findViewById(R.id.mCivGuessDrawArtistNoticeCenterHead)
        mTvGuessDrawArtistNoticeCenterNickname = view.findViewById(R.id.mTvGuessDrawArtistNoticeCenterNickname)
        mTvGuessDrawArtistNoticeCenterSeatNo = view.findViewById(R.id.mTvGuessDrawArtistNoticeCenterSeatNo)
    }

    /**
     * Clears the content and puts back the scale, alpha and translation left by the animations, so
     * a reused holder starts blank and untransformed.
     */
    override fun reset() {
        mIvGuessDrawArtistNoticeTopImg.setImageResource(0)
        mIvGuessDrawArtistNoticeContent.setBackgroundResource(0)
        mIvGuessDrawArtistNoticeTitle.text = ""
        mIvGuessDrawArtistNoticeCenterImg.setImageResource(0)
        mIvGuessDrawArtistNoticeCenterImg.visibility = View.VISIBLE
        mCivGuessDrawArtistNoticeCenterHead.visibility = View.GONE
        mTvGuessDrawArtistNoticeCenterNickname.visibility = View.GONE
        mTvGuessDrawArtistNoticeCenterSeatNo.visibility = View.GONE

        mLayout.let {
            it.translationX = 0F
            it.translationY = 0F
            it.scaleX = 1F
            it.scaleY = 1F
            it.alpha = 1F
        }
    }

    /**
     * The grow-in starts only after super has attached the view, because it animates that view.
     */
    override fun addToContainer(container: ViewGroup?) {
        super.addToContainer(container)
        doArtistNoticeAnimatorShow()
    }

    /**
     * The top offset becomes a margin inside a ConstraintLayout and top padding in any other
     * parent. The width is narrowed by 6dp: at density 3, a width of 1080 px gives 1080 - 18 =
     * 1062.
     */
    fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
        val layoutParams = mLayout.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = topMargin
        } else {
            mLayout.setPadding(0, topMargin, 0, 0)
        }
        layoutParams.width = width - dp6
        layoutParams.height = height
        mLayout.requestLayout()
    }

    /**
     * Fills the popup with the fixed drawer illustration and hides the portrait, nickname and seat
     * views that the other variant shows.
     */
    fun onReceivedSetCurrentArtist(seatNo: Int, finishDisplayTimestamp: Long) {
        mSeatNo = seatNo
        mIvGuessDrawArtistNoticeTopImg.setImageResource(R.drawable.drawguess_popups_img_ordinary)
        mIvGuessDrawArtistNoticeContent.setBackgroundResource(R.drawable.shape_solid_ffed77_stroke_black_1_5dp_radius_20dp)
        mIvGuessDrawArtistNoticeTitle.text = mIvGuessDrawArtistNoticeTitle.context.getString(R.string.room_guess_draw_painter_the_round)

        mIvGuessDrawArtistNoticeCenterImg.setImageResource(R.drawable.drawguess_img_ip_painter)
        mIvGuessDrawArtistNoticeCenterImg.visibility = View.VISIBLE
        mCivGuessDrawArtistNoticeCenterHead.visibility = View.GONE
        mTvGuessDrawArtistNoticeCenterNickname.visibility = View.GONE
        mTvGuessDrawArtistNoticeCenterSeatNo.visibility = View.GONE

        // start hiding 240 ms early so the hide animation ends at finishDisplayTimestamp
        val delayMillis = finishDisplayTimestamp - VoiceChatRoomConfig.provideServerTimeMillis() - 240
        // Example: with finish at 10,000 and server time 9,500, the delay is 500 - 240 = 260 ms.
        // At server time 9,900 the delay works out to -140 and is raised to 0.
        mLayout.postDelayed({ doArtistNoticeAnimatorHide() }, delayMillis.coerceAtLeast(0L))
    }

    /**
     * Fills the popup with the given portrait, nickname and formatted seat number instead of the
     * fixed illustration.
     */
    fun onReceivedSetCurrentAudience(portraitUrl: String?,
                                     nickName: String?,
                                     seatNo: Int,
                                     finishDisplayTimestamp: Long) {
        mSeatNo = seatNo
        mIvGuessDrawArtistNoticeTopImg.setImageResource(R.drawable.drawguess_popups_img_painter)
        mIvGuessDrawArtistNoticeContent.setBackgroundResource(R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp)
        mIvGuessDrawArtistNoticeTitle.text = mIvGuessDrawArtistNoticeTitle.context.getString(R.string.room_guess_draw_painter_the_round_title)

        // Clears the drawer illustration so that a reused holder does not keep it behind the
        // portrait.
        mIvGuessDrawArtistNoticeCenterImg.setImageResource(0)
        mIvGuessDrawArtistNoticeCenterImg.visibility = View.GONE
        mCivGuessDrawArtistNoticeCenterHead.visibility = View.VISIBLE
        ImageLoader.ins().displayImage(portraitUrl, mCivGuessDrawArtistNoticeCenterHead, mOption)
        mTvGuessDrawArtistNoticeCenterNickname.visibility = View.VISIBLE
        mTvGuessDrawArtistNoticeCenterNickname.text = nickName
        mTvGuessDrawArtistNoticeCenterSeatNo.visibility = View.VISIBLE
        mTvGuessDrawArtistNoticeCenterSeatNo.text =
                mTvGuessDrawArtistNoticeCenterSeatNo.context.getString(R.string.voice_cha_guess_draw_painter_num,
                        seatNo)


        // The hide starts 240 ms before finishDisplayTimestamp, matching the 240 ms hide duration,
        // so the notice is gone at that time by the server clock. If less than 240 ms remain, the
        // hide starts at once.
        val delayMillis = finishDisplayTimestamp - VoiceChatRoomConfig.provideServerTimeMillis() - 240L
        mLayout.postDelayed({ doArtistNoticeAnimatorHide() }, delayMillis.coerceAtLeast(0L))
    }

    private fun doArtistNoticeAnimatorShow() {
        // Cancels a show or hide that is still running, so two sets do not fight over scale and
        // alpha.
        mArtistNoticeAnimatorSet?.cancel()
        mLayout.let {
            // Zeroes the translation because an earlier hide may have left the view moved onto a
            // seat.
            it.translationY = 0F
            it.translationX = 0F
        }
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(mLayout, "scaleX", 0F, 1F)
        val scaleY = ObjectAnimator.ofFloat(mLayout, "scaleY", 0F, 1F)
        val alpha = ObjectAnimator.ofFloat(mLayout, "alpha", 0F, 1F)


        scaleX.duration = 280
        scaleY.duration = 280
        alpha.duration = 280
        // An interpolator set on the AnimatorSet applies to every child animator it plays.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(scaleX, scaleY, alpha)
        mArtistNoticeAnimatorSet = animatorSet
        animatorSet.start()
    }

    private fun doArtistNoticeAnimatorHide() {
        // Without a valid seat there is no target to fly to, so the running show jumps to its end
        // state and the method stops.
        if (mSeatNo <= 0) {
            mArtistNoticeAnimatorSet?.end()
            return
        }
        mArtistNoticeAnimatorSet?.cancel()
        // The returned array must hold at least two entries, read as x and y in window
        // coordinates.
        val seatLocation = listener.onReceivedCurrentArtistLocation(mSeatNo)
        val selfLocation = IntArray(2)
        mLayout.getLocationInWindow(selfLocation)

        // The distance is taken from the view's centre to the seat point. Example: a view at (100,
        // 300) sized 400x200 and a seat at (60, 900) give 240 and -500. Animating to -240 and +500
        // moves the centre from (300, 400) to (60, 900).
        val translationX = selfLocation[0] + mLayout.width / 2 - seatLocation[0]
        val translationY = selfLocation[1] + mLayout.height / 2 - seatLocation[1]
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(mLayout, "scaleX", 1F, 0F)
        val scaleY = ObjectAnimator.ofFloat(mLayout, "scaleY", 1F, 0F)
        val translationXObj = ObjectAnimator.ofFloat(mLayout, "translationX", 0F, -translationX.toFloat())
        val translationYObj = ObjectAnimator.ofFloat(mLayout, "translationY", 0F, -translationY.toFloat())


        scaleX.duration = 240
        scaleY.duration = 240
        translationXObj.duration = 240
        translationYObj.duration = 240
        animatorSet.interpolator = LinearInterpolator()
        // onAnimationEnd also runs after cancel(), so a hide cut short by a later show still
        // reports the dismissal. The listener removes itself after it runs.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // mSeatNo is read when the hide ends, not when it starts, so a seat stored during
                // the animation is the one reported.
                listener.onReceivedCurrentArtistDismiss(mSeatNo)
                animatorSet.removeListener(this)
            }
        })
        animatorSet.playTogether(scaleX, scaleY, translationXObj, translationYObj)
        mArtistNoticeAnimatorSet = animatorSet
        animatorSet.start()
    }


    /**
     * The host supplies seat positions in window coordinates and is told when the popup has left,
     * with the seat number passed back.
     */
    interface Listener {

        fun onReceivedCurrentArtistLocation(seatNo: Int): IntArray

        fun onReceivedCurrentArtistDismiss(seatNo: Int)
    }
}
