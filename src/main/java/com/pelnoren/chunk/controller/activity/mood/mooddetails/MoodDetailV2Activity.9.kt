package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type.FROM_CHORUS
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.party.R

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(),
        MoodDetailV2Console.IView, MediaPlayListener {
    companion object {
        /**
         * 启动心情详情页
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        @JvmStatic
        fun startMoodDetailV2Activity(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mMoodVideoProgress: Int = 0
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            // A non-Activity context such as an Application or Service has no task to join, so
            // startActivity needs FLAG_ACTIVITY_NEW_TASK there.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // "mood_key" is always written even when the info is null, so the receiver must handle
            // a null extra. Here there is no "mood_id", so a null info leaves the page with no
            // mood to show.
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodId 心情ID（没有心情实例时，需要心情ID）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentsBean 引用心情分享进入需要
         * @param mCommentId 心情评论ID，为了快速定位到评论
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        fun startMoodDetailV2Activity(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentsBean: MoodHomeInfo.CommentsBean? = null,
            mCommentId: String? = null,
            mMoodVideoProgress: Int
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Both "mood_key" and "mood_id" are sent. Per the docs above, the mood instance takes
            // priority and the ID is only needed when no instance is given.
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_comment", mCommentsBean)
            intent.putExtra("mood_commentID", mCommentId)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页
         * @param mMoodId 心情ID
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentId 心情评论ID，为了快速定位到评论
         */
        @JvmStatic
        fun startMoodDetailV2Activity(
            context: Context,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentId: String?
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // This variant sends no "mood_key" and no "mood_video_progress", so the page must load
            // by ID and starts without a video progress value.
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_commentID", mCommentId)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        @JvmStatic
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mMoodVideoProgress: Int = 0,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            // A result can only be delivered back to an Activity, so any other context is rejected
            // before the intent is used.
            if (context !is ComponentActivity) {
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            // With no launcher the page starts normally and no result comes back to the caller.
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodId 心情ID（没有心情实例时，需要心情ID）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentsBean 引用心情分享进入需要
         * @param mCommentId 心情评论ID，为了快速定位到评论
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentsBean: MoodHomeInfo.CommentsBean? = null,
            mCommentId: String? = null,
            mMoodVideoProgress: Int,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            // A result can only be delivered back to an Activity, so any other context is rejected
            // before the intent is used.
            if (context !is ComponentActivity) {
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_comment", mCommentsBean)
            intent.putExtra("mood_commentID", mCommentId)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            // With no launcher the page starts normally and no result comes back to the caller.
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mMoodId 心情ID
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentId 心情评论ID，为了快速定位到评论
         */
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentId: String?,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            // A result can only be delivered back to an Activity, so any other context is rejected
            // before the intent is used.
            if (context !is ComponentActivity) {
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_commentID", mCommentId)
            // With no launcher the page starts normally and no result comes back to the caller.
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }
    }

    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null
    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null

    // 观看人数总Layout
    private var moodDetailV2PresentUserNumRoot: ConstraintLayout? = null

    // 人数栏箭头
    private var moodDetailV2PresentUserRightIcon: ImageView? = null
    private val mPermissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils()

    override fun onSendEffectGift(moodId: String, giftSendEntities: ArrayList<GiftSendEntity>) {
        // Without the track view there is nowhere to play the send animation, so nothing happens,
        // not even dismissing the dialog.
        moodDetailV2GiftTrackView2.let { giftTrackView2 ->
            if (null == giftTrackView2) return
            // The gift dialog is closed before the send animation starts, so the two animations
            // are never shown together.
            mMoodVideoGiftAnimateDialog?.dismiss()
            MoodGiftAnimationController.get()
                .playSendGiftAnim(moodId, giftTrackView2, giftSendEntities, true, mEffectAnimationListener)
        }
    }
    override fun onResumeGift(moodId: String) {
        MoodGiftAnimationController.get().let { instance ->
            if (instance.getCurrentGiftInfo()?.isSend == true) {
                // 判断当前动画正在播放的礼物是不是发送礼物动画
                instance.resumeAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
            } else {
                // This branch handles a received (not sent) gift. If the gift dialog is visible it
                // owns the animation and is resumed; otherwise the controller resumes the
                // animation on the track view.
                mMoodVideoGiftAnimateDialog.let { dialog ->
                    if (dialog != null && dialog.isShowing) {
                        dialog.resume()
                    } else {
                        instance.resumeAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
                    }
                }
            }
        }
    }

    /**
     * 获取存储权限
     */
    override fun onReceivedCheckPermission(task: Runnable) {
        // Below Android Q, the storage-permission notice dialog must be accepted before the task
        // runs, and dismissing it drops the task. From Q on, the task runs at once with no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_VIDEO, object : SimpleIonDialogClickListener() {
                override fun onPositiveClick() {
                    task.run()
                }
            })
        } else {
            task.run()
        }
    }
    override fun onIViewStopped(moodId: String) {
        MoodGiftAnimationController.get().let { instance ->
            if (instance.getCurrentGiftInfo()?.isSend == true) {
                // 判断当前动画正在播放的礼物是不是发送礼物动画
                instance.clearSendAnimation()
                mMoodVideoGiftAnimateDialog?.dismiss() // 关闭礼物dialog
            } else {
                // A received-gift animation is paused on both the controller and the dialog, so
                // onResumeGift can continue it from the same point.
                instance.pauseAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
                mMoodVideoGiftAnimateDialog?.pause()
            }
        }
    }

    private val mEffectAnimationListener = object : AnimationManager.IEffectAnimationListener {

    }

    /**
     * Music Player ext
     */
    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {
    }

    override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {
    }

    /**
     * 设置观看人数状态
     *
     * @param enable * true，设置观看人数点击有效
     *               * false，设置观看人数点击无效
     */
    private fun setPresentUserNumState(enable: Boolean) {
        // The root view is the only null check here. Once it is known to exist, a null arrow icon
        // is still skipped safely.
        if (null == moodDetailV2PresentUserNumRoot) return
        if (!enable) {
            // Clearing the arrow icon and removing the click listener together show that the
            // viewer count cannot be tapped.
            moodDetailV2PresentUserRightIcon?.setImageDrawable(null)
            moodDetailV2PresentUserNumRoot?.setOnClickListener(null)
        } else {
            moodDetailV2PresentUserRightIcon?.setImageResource(R.drawable.public_icn_arrow_minimum_gray)
            moodDetailV2PresentUserNumRoot?.setOnClickListener(mOnBaseClickListener)
        }
    }

    override fun hasTryContentFrameLayout(): Boolean {
        return true
    }

    override fun moodModifyFail() {
    }

    override fun moodDeleteFail() {
    }

    override fun moodLikeFail() {
    }

    override fun onMoodCommentLikeFail(errno: Int, errMsg: String?) {
    }
}
