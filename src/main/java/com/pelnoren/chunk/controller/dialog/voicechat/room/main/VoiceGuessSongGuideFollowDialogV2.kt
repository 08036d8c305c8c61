/*
 * Shows a slide-up panel that invites the user to follow one or two song-quiz players, inflated
 * straight into a parent ViewGroup instead of a window. makeDialog picks the first two users and
 * builds the views. show() attaches the root, grows the content height from 0 to its measured
 * height, and starts a 6-second timer that calls dismiss(). Tapping close, tapping follow or the
 * timer running out calls dismiss(), which plays the same animator in reverse. The end listener
 * removes the root only after that reverse run, using the shared isInAnim flag to tell the two
 * directions apart.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.ArrayList

class VoiceGuessSongGuideFollowDialogV2 private constructor(
    parent: ViewGroup,
    followUser1: SongquizUserInformationEntity?,
    followUser2: SongquizUserInformationEntity?,
    mListener: IVoiceGuideFollowDialogListener
) : DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    companion object {
        @JvmStatic
        fun makeDialog(
            parent: ViewGroup,
            userList: ArrayList<SongquizUserInformationEntity>,
            listener: IVoiceGuideFollowDialogListener
        ): VoiceGuessSongGuideFollowDialogV2 {
            // The list must hold at least one entry, or this index throws; entries after the
            // second are ignored.
            val followUser1 = userList[0]
            var followUser2: SongquizUserInformationEntity? = null
            if (userList.size > 1) {
                followUser2 = userList[1]
            }
            return VoiceGuessSongGuideFollowDialogV2(parent, followUser1, followUser2, listener)
        }
    }

    private val followUser1: SongquizUserInformationEntity?
    private val followUser2: SongquizUserInformationEntity?

    private val mListener: IVoiceGuideFollowDialogListener
    private var mParentRef: WeakReference<ViewGroup>? = null
    private var root: View? = null
    private var contentView: View? = null
    /**
     * Natural height of the content measured at construction, used as the full height the grow
     * animation reaches.
     */
    private var mTranslationY = 0f
    /**
     * Set to true when the grow animation starts and back to false when the shrink starts, so the
     * end listener knows which direction just finished.
     */
    private var isInAnim = false
    private var mDestroyTimeCount: TimeCountDown? = null

    /**
     * The follow button passes both users, the second possibly null, then dismisses; avatar taps
     * read the user entity stored in the view tag and leave the panel open.
     */
    private val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v.id == R.id.ivClose) {
                this@VoiceGuessSongGuideFollowDialogV2.dismiss()
            } else if (v.id == R.id.tvGuideFollow) {
                mListener.onFollowUser(followUser1, followUser2)
                this@VoiceGuessSongGuideFollowDialogV2.dismiss()
            } else if (v.id == R.id.imgPlayerAvatarMe || v.id == R.id.imgPlayerAvatarMe2) {
                val tag = v.tag
                if (tag is BaseUserEntity) {
                    mListener.onOpenUserPanel(tag)
                }
            }
        }
    }

    /**
     * onAnimationEnd fires after both the forward and the reversed run; the view is detached and
     * the timer cancelled only after the reversed run, when isInAnim is already false.
     */
    private val mReleaseAnimListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (!this@VoiceGuessSongGuideFollowDialogV2.isInAnim) {
                val parent = root?.parent
                if (parent is ViewGroup) {
                    parent.removeView(root)
                }
                mDestroyTimeCount?.cancel()
                mDestroyTimeCount = null
            }
        }
    }

    private val mAnim: ValueAnimator

    init {
        this.followUser1 = followUser1
        this.followUser2 = followUser2
        this.mListener = mListener
        mParentRef = WeakReference(parent)
        root = LayoutInflater.from(parent.context).inflate(R.layout.dialog_voice_guess_song_guide_follow_v2, parent, false)
        root?.setOnClickListener(onBaseClickListener)
        contentView = findViewById<View>(R.id.contentView)
        contentView?.setOnClickListener(onBaseClickListener)
        // Measuring with 0 for both specs (UNSPECIFIED) gives the content's natural size before it
        // is attached to any parent.
        contentView?.measure(0, 0)
        mTranslationY = contentView?.measuredHeight?.toFloat() ?: 0f
        // Height follows the animated fraction: with a measured height of 300 px, a fraction of
        // 0.5 gives 150 px; during reverse the fraction runs back toward 0, so the panel shrinks.
        val animProgressListener by lazy {
            ValueAnimator.AnimatorUpdateListener { animation ->
                val animRate = animation.animatedFraction
                val params = contentView?.layoutParams
                if (params != null) {
                    params.height = (mTranslationY * animRate).toInt()
                    if (animRate == 1f) {
                        // 进入动画完成，动态内容多余的部分内容会被隐藏，所以这里高度设置成wrap_content
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    contentView?.requestLayout()
                }
            }
        }
        // One animator from 0 to 1 serves both directions: start() grows the panel and reverse()
        // shrinks it.
        mAnim = ValueAnimator.ofFloat(0f, 1f)
        mAnim.addUpdateListener(animProgressListener)
        mAnim.addListener(mReleaseAnimListener)

        // 初始化赋值
        val option = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
        val tvGuideFollowTitle1ForOne = findViewById<TextView>(R.id.tvGuideFollowTitle1)
        val tvGuideFollowTitle2ForMore = findViewById<TextView>(R.id.tvGuideFollowTitle2)
        val tvGuideFollowTitle3ForZeroWithSongQuiz = findViewById<TextView>(R.id.tvGuideFollowTitle3)
        tvGuideFollowTitle1ForOne?.setText(R.string.guess_song_follow_guide_str1)
        tvGuideFollowTitle2ForMore?.setText(R.string.guess_song_follow_guide_str2)
        tvGuideFollowTitle3ForZeroWithSongQuiz?.setText(R.string.guess_song_follow_guide_str3)
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(onBaseClickListener)

        // The beginner icon is sized to 13 dp square and is loaded only if the title view is found
        // to supply a context; otherwise it stays null and no extra icon appears.
        var beginnerIcons: Drawable? = null
        tvGuideFollowTitle3ForZeroWithSongQuiz?.context?.also {
            beginnerIcons = ContextCompat.getDrawable(it, R.drawable.public_icn_tiro_seedling)
            beginnerIcons?.setBounds(0, 0, DipPxConversion.dip2px(13.0f), DipPxConversion.dip2px(13.0f))
        }

        if (followUser1 != null) {
            findViewById<View>(R.id.userLayout)?.visibility = View.VISIBLE
            // The entity stored in the tag is what the click listener hands to onOpenUserPanel.
            val imgPlayerAvatarMe = findViewById<ImageView>(R.id.imgPlayerAvatarMe)?.apply {
                setOnClickListener(onBaseClickListener)
                tag = followUser1
            }
            findViewById<NicknameView>(R.id.userNicknameMe)?.apply {
                setNickname(followUser1)
                // The extra icon is cleared explicitly for non-beginners so that no icon is shown
                // next to their name.
                if (followUser1.isSongquizBeginner) {
                    setExtraIcon(beginnerIcons)
                } else {
                    setExtraIcon(null)
                }
            }
            ImageLoader.ins().displayImage(followUser1.portrait, imgPlayerAvatarMe, option)
        } else {
            findViewById<View>(R.id.userLayout)?.visibility = View.GONE
        }

        // Same setup as the first user; when only one user is passed, this row is hidden.
        if (followUser2 != null) {
            findViewById<View>(R.id.userLayout2)?.visibility = View.VISIBLE
            val imgPlayerAvatarMe2 = findViewById<ImageView>(R.id.imgPlayerAvatarMe2)?.apply {
                setOnClickListener(onBaseClickListener)
                tag = followUser2
            }
            findViewById<NicknameView>(R.id.userNicknameMe2)?.apply {
                setNickname(followUser2)
                if (followUser2.isSongquizBeginner) {
                    setExtraIcon(beginnerIcons)
                } else {
                    setExtraIcon(null)
                }
            }
            ImageLoader.ins().displayImage(followUser2.portrait, imgPlayerAvatarMe2, option)
        } else {
            findViewById<View>(R.id.userLayout2)?.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvGuideFollow)?.setOnClickListener(onBaseClickListener)
    }

    /**
     * Returns null when the id is NO_ID, root is null or no view matches; the cast is unchecked,
     * so asking for the wrong view type fails only where the result is used.
     */
    fun <T : View> findViewById(id: Int): T? {
        var view: View? = null
        if (id != View.NO_ID && this.root != null) {
            view = root?.findViewById(id)
        }
        return view as T?
    }

    /**
     * Acts only while the root is detached and the parent is still reachable; if the weak
     * reference has been cleared, nothing is shown and the listener is not told.
     */
    override fun show() {
        if (root?.parent == null) {
            val parent = mParentRef?.get()
            if (parent != null) {
                parent.addView(root)
                startInAnim()
                mListener.onDialogShow()
                startTimeCountDown(6000L)
            }
        }
    }

    /**
     * The isInAnim guard keeps a second call from restarting the grow animation.
     */
    private fun startInAnim() {
        if (!isInAnim) {
            isInAnim = true
            mAnim.start()
        }
    }

    /**
     * Guarded by isInAnim, so repeated dismiss calls during the shrink do not reverse the
     * animation again.
     */
    private fun startOutAnim() {
        if (isInAnim) {
            isInAnim = false
            mAnim.reverse()
        }
    }

    /**
     * Any earlier countdown is cancelled first, so only one timer is active; ticks come every 1000
     * ms and are ignored, and only onFinish matters.
     */
    private fun startTimeCountDown(destroyTime: Long) {
        mDestroyTimeCount?.cancel()
        mDestroyTimeCount = null
        mDestroyTimeCount = TimeCountDown(destroyTime, 1000L)
        mDestroyTimeCount?.setOnTimeCountListener(object : TimeCountDown.ITimeCount {
            override fun onFinish() {
                this@VoiceGuessSongGuideFollowDialogV2.dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {}
        })
        mDestroyTimeCount?.start()
    }

    /**
     * onDialogDismiss is called on every call, even when the panel is not attached; the view
     * itself leaves only when the reverse animation ends.
     */
    override fun dismiss() {
        if (root?.parent != null) {
            startOutAnim()
        }
        mListener.onDialogDismiss()
    }

    /**
     * Stays true through the shrink animation, until the end listener removes the root.
     */
    override fun isShowing(): Boolean {
        return root?.parent != null
    }

    override fun provideActivity(): Activity {
        // Throws if the root's context is not an Activity.
        return (root?.context as? Activity)!!
    }

    override fun providePriority(): Int {
        return 200
    }

    /**
     * Callbacks raised by this panel: show() calls onDialogShow, each dismiss() calls
     * onDialogDismiss, avatar taps call onOpenUserPanel, and the follow button calls onFollowUser.
     */
    interface IVoiceGuideFollowDialogListener {
        /**
         * 弹窗开始显示
         */
        fun onDialogShow()

        /**
         * 弹窗开始隐藏或销毁
         */
        fun onDialogDismiss()

        /**
         * 跳转到个人面板
         * @param user
         */
        fun onOpenUserPanel(user: BaseUserEntity)

        /**
         * 点击了关注
         */
        fun onFollowUser(user1: BaseUserEntity?, user2: BaseUserEntity?)
    }
}
