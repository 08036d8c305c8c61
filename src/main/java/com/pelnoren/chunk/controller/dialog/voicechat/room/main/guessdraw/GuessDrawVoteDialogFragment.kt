/*
 * Shows the drawings of a guess-draw round in up to six slots, lets the user vote for one, and
 * shows a round countdown. The caller passes the works and the voted flag through update() before
 * the view exists, because onViewCreated binds each slot from mPlayerArray only once. Taps on the
 * close button and the vote buttons go through one shared listener: close dismisses, and a vote
 * button hands its tagged entity to the holder. updateCountDownSeconds always writes the number,
 * and from 10 down it replays a one-second light-and-number animation each time the value changes.
 * dismiss stops the animation, clears the entities' observers and notifies the holder.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * 你画我猜的投票弹窗
 */
class GuessDrawVoteDialogFragment:BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    /**
     * These three views are looked up in onViewCreated and stay null before that. An earlier
     * countdown update therefore shows nothing, and buildCountdownAnimation returns null.
     */
    private var mGuessDrawDrawnPhotosPanelHolderTvCountdown:StrokeTextView? = null
    private var mGuessDrawDrawnPhotosPanelHolderIvLeftLight:View? = null
    private var mGuessDrawDrawnPhotosPanelHolderIvRightLight:View? = null

    /**
     * Holder set through setIGuessDrawDrawnPhotoDetailPanelHolder. It receives vote taps and the
     * dismiss notice, and if it is null both are dropped.
     */
    private var mIGuessDrawVoteDialogFragment:IGuessDrawVoteDialogFragment? = null

    /**
     * Array index picks the slot, 0 to 5. Entries at index 6 and above are never shown.
     */
    private var mPlayerArray:Array<VoiceChatGuessDrawWorkEntity>? = null
    /**
     * Only an explicit false shows vote buttons; null and true both hide them.
     */
    private var mHasVoted:Boolean? = null

    /**
     * Last countdown seen. Starting at -1 makes any first value other than -1 count as a change.
     */
    private var mTimeCountdown:Int = -1

    override fun onDialogCreated(dialog: Dialog) {
        supportStatusBar(false)
        super.onDialogCreated(dialog)
        // A tap outside the dialog does not cancel it; only the close button or a caller's dismiss
        // does.
        dialog.setCanceledOnTouchOutside(false)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, -1, Gravity.CENTER)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
            R.layout.layout_guess_draw_round_vote_photos_panel,
            container,
            false
        )
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // A tap on the root goes to the shared listener. No tag is set on it here, so the else
        // branch finds no entity and nothing happens.
        rootView?.setOnClickListener(mOnBaseClickListener)

        mGuessDrawDrawnPhotosPanelHolderIvLeftLight = findViewById(R.id.guessDrawDrawnPhotosPanelHolder_iv_leftLight)
        mGuessDrawDrawnPhotosPanelHolderIvRightLight = findViewById(R.id.guessDrawDrawnPhotosPanelHolder_iv_rightLight)

        mGuessDrawDrawnPhotosPanelHolderTvCountdown = findViewById(R.id.guessDrawDrawnPhotosPanelHolder_tv_countdown)


        findViewById<View?>(R.id.guessDrawDrawnPhotosPanelHolder_iv_close)?.setOnClickListener(mOnBaseClickListener)

        // Slots are bound only at this point. Calling update() after the view is created changes
        // the stored data but not what is on screen.
        mPlayerArray?.forEachIndexed { index, it ->
            initDrawnView(index, it)
        }
    }

    override fun dismiss() {
        // The animator is nulled as well as cancelled, so a later countdown update builds a fresh
        // one against the current views.
        mCountdownAnimator?.cancel()
        mCountdownAnimator = null

        mPlayerArray?.apply {
            forEach {
                it?.clearObservers()
            }
        }

        // The holder is told before the base dismiss runs.
        mIGuessDrawVoteDialogFragment?.onDismiss()

        super.dismiss()
    }

    override fun providePriority(): Int {
        return 150
    }

    override fun provideTag(): String {
        return "javaClass" //定义tag
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPanWindowSoftInputMode //自定义样式
    }

    /**
     * Maps an array index to the four view ids of its slot. An index outside 0..5 binds nothing,
     * and a null entity leaves the slot showing a placeholder.
     */
    private fun initDrawnView(index:Int, guessDrawPlayersEntity:VoiceChatGuessDrawWorkEntity?){
        when(index){
            0 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo1,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo1Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo1Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo1Frame,
                guessDrawPlayersEntity
            )
            1 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo2,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo2Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo2Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo2Frame,
                guessDrawPlayersEntity
            )
            2 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo3,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo3Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo3Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo3Frame,
                guessDrawPlayersEntity
            )
            3 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo4,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo4Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo4Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo4Frame,
                guessDrawPlayersEntity
            )
            4 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo5,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo5Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo5Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo5Frame,
                guessDrawPlayersEntity
            )
            5 -> bindData(
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo6,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo6Identity,
                R.id.guessDrawDrawnPhotosPanelHolder_tv_photo6Vote,
                R.id.guessDrawDrawnPhotosPanelHolder_iv_photo6Frame,
                guessDrawPlayersEntity
            )
        }
    }

    private fun bindData(phId:Int, phIdentity:Int, phVote:Int, phFrame:Int, itemData:VoiceChatGuessDrawWorkEntity?){
        // TextUtils.equals treats a null entity or a null role as not equal, so such a slot is
        // treated as a non-painter.
        val isPainter:Boolean = TextUtils.equals(itemData?.getRole(), "painter")

        findViewById<ImageView?>(phId)?.apply {
            clipToOutline = true
            // A missing entity gets the placeholder shape. A present entity shows its current
            // bitmap, which may be null and then leaves the image empty.
            if(null == itemData) setImageResource(R.drawable.shape_solid_20b_stroke_003656_1_5dp_radius_10dp) else setImageBitmap(itemData.bitmap?.value)
            // Later bitmap pushes replace the image only when the seat number passed in matches
            // this entity's seat, so updates for other seats are ignored. Observers added here are
            // cleared in dismiss.
            itemData?.setVoiceChatGuessDrawWorkBitmapChangeListener(object: VoiceChatGuessDrawWorkEntity.VoiceChatGuessDrawWorkBitmapChangeListener{
                override fun onBitmapUpdate(bitmap: Bitmap?, seatNo:Int?) {
                    if(itemData.getSeatNo() == seatNo) setImageBitmap(bitmap)
                }

            })
        }
        // The identity badge and the frame below are shown only on the painter's slot.
        findViewById<View?>(phIdentity)?.visibility = if(isPainter){
            View.VISIBLE
        }else{
            View.GONE
        }
        findViewById<View?>(phVote)?.apply {
            // The vote button needs a real entity, mHasVoted exactly false and a non-painter role.
            // For example, with hasVoted false a slot with role "painter" has its button hidden
            // while every other filled slot shows one. The entity goes into the tag so the click
            // listener can read it back.
            if(null != itemData && false == mHasVoted && !isPainter){
                tag = itemData
                setOnClickListener(mOnBaseClickListener)
                visibility = View.VISIBLE
            }else{
                // Clearing the tag and listener keeps a hidden button from voting with stale data.
                tag = null
                setOnClickListener(null)
                visibility = View.GONE
            }
        }
        findViewById<View?>(phFrame)?.visibility = if(isPainter){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    private val mOnBaseClickListener = object : OnBaseClickListener(){

        // A vote tap only forwards the entity. It does not change mHasVoted or hide any button;
        // that is left to the holder.
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.guessDrawDrawnPhotosPanelHolder_iv_close -> dismiss()
                else -> {
                    val data = v?.tag
                    if(data is VoiceChatGuessDrawWorkEntity){ mIGuessDrawVoteDialogFragment?.onVoteClick(data) }
                }
            }
        }
    }

    /**
     * Built on the first countdown update at or below 10, reused for later ones, and cancelled
     * (not nulled) when the count goes back above 10.
     */
    private var mCountdownAnimator: AnimatorSet? = null
    private fun buildCountdownAnimation():AnimatorSet?{
        // All three views are needed; without them the method returns null and the caller skips
        // starting.
        return if(null != mGuessDrawDrawnPhotosPanelHolderIvLeftLight && null != mGuessDrawDrawnPhotosPanelHolderIvRightLight && null != mGuessDrawDrawnPhotosPanelHolderTvCountdown){

            // The lights fade from 0 to 0.6 alpha over the first 240 ms. The end and cancel
            // handlers pin the final alpha.
            val flicker_0_6 = ValueAnimator.ofFloat(0f, 0.6f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                    }
                })
                addUpdateListener {
                    val value = it.animatedValue as Float
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = value
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = value
                }
                duration = 240
            }

            val flicker_0 = ValueAnimator.ofFloat(0.6f, 0f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0.6f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0.6f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = 0f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = 0f
                    }
                })
                addUpdateListener {
                    val value = it.animatedValue as Float
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.alpha = value
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.alpha = value
                }
                // Delayed by the fade-in's 240 ms so it starts as that ends. Fading to 0 over 760
                // ms makes the light cycle last 240 + 760 = 1000 ms.
                startDelay = flicker_0_6.duration
                duration = 760
            }

            // Both lights widen by 20% over the first 400 ms.
            val stretch_1_2 = ValueAnimator.ofFloat(1f, 1.2f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                    }
                })
                addUpdateListener {
                    val value = it.animatedValue as Float
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = value
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = value
                }
                duration = 400
            }

            val stretch_1 = ValueAnimator.ofFloat(1.2f, 1f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1.2f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1.2f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = 1f
                        mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = 1f
                    }
                })
                addUpdateListener {
                    val value = it.animatedValue as Float
                    mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.scaleX = value
                    mGuessDrawDrawnPhotosPanelHolderIvRightLight?.scaleX = value
                }
                // Starts at 400 ms and narrows back over 600 ms, so the width cycle also ends at
                // 1000 ms.
                startDelay = stretch_1_2.duration
                duration = 600
            }

            // The countdown number shrinks from double size to normal between 200 ms and 520 ms,
            // and is left at normal size on end or cancel.
            val stretch_num2_1 = ValueAnimator.ofFloat(2f, 1f).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleX = 2f
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleY = 2f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleX = 1f
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleY = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleX = 1f
                        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.scaleY = 1f
                    }
                })
                addUpdateListener {
                    mGuessDrawDrawnPhotosPanelHolderTvCountdown?.apply {
                        val value = it.animatedValue as Float
                        scaleX = value
                        scaleY = value
                    }
                }
                startDelay = 200
                duration = 320
            }

            AnimatorSet().apply {
                // The parts run at the same time, and their order comes only from each part's
                // startDelay. The whole set lasts 1000 ms.
                playTogether(flicker_0_6, flicker_0, stretch_1_2, stretch_1, stretch_num2_1)
            }
        }else null
    }

    /**
     * 画作展示详情面板持有者接口
     */
    interface IGuessDrawVoteDialogFragment {
        fun onVoteClick(data:VoiceChatGuessDrawWorkEntity)
        fun onDismiss()
    }

    /**
     * 设置 画作展示详情面板持有者接口
     */
    fun setIGuessDrawDrawnPhotoDetailPanelHolder(listener:IGuessDrawVoteDialogFragment):GuessDrawVoteDialogFragment{
        mIGuessDrawVoteDialogFragment = listener
        return this
    }

    /**
     * Only stores the values; nothing is redrawn here.
     */
    fun update(playerArray:Array<VoiceChatGuessDrawWorkEntity>?, hasVoted:Boolean?){
        mPlayerArray = playerArray
        mHasVoted = hasVoted
    }

    /**
     * The text is written on every call, but the light and animation logic runs only when the
     * value changes. For example, 12 then 11 keeps the lights hidden; 10 shows them and plays the
     * animation; a second 10 changes nothing; 9 cancels and replays it. Zero and negative values
     * also play.
     */
    fun updateCountDownSeconds(countdown:Int){
        mGuessDrawDrawnPhotosPanelHolderTvCountdown?.text = countdown.toString()

        if(mTimeCountdown != countdown){
            mTimeCountdown = countdown
            if(countdown > 10){
                mCountdownAnimator?.cancel()
                // Lights are made invisible, not gone, so the layout keeps their space when they
                // come back.
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.visibility = View.INVISIBLE
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.visibility = View.INVISIBLE
            }else{
                mGuessDrawDrawnPhotosPanelHolderIvLeftLight?.visibility = View.VISIBLE
                mGuessDrawDrawnPhotosPanelHolderIvRightLight?.visibility = View.VISIBLE
                // A run still in progress is cancelled first, so each changed value plays the
                // animation from its start.
                mCountdownAnimator?.cancel()
                // If the views are not ready this stays null, and the next changed value tries to
                // build it again.
                if (null == mCountdownAnimator) { mCountdownAnimator = buildCountdownAnimation() }
                mCountdownAnimator?.start()
            }
        }
    }
}
