/*
 * Shows a waiting page while the SingerDuel game resources are checked and downloaded. When the
 * download finishes it enters the room, and it finishes the host activity on every exit path.
 * onViewCreated reads the EnterRoomConfig argument and starts the check through
 * VoiceChatRoomGameResourceManager. The lazy callback then drives the progress bar, the success
 * step and the failure, storage and version dialogs. At the same time a seven-card carousel runs:
 * after layout the card centers are recorded, notifyNextCardAnim plays one slide, animatorListener
 * re-skins the cards, and an InnerHandler message starts the next slide. onDestroyView unregisters
 * the callback, releases the message sender and ends the animator.
 */
package com.pelnoren.chunk.game.singerduel.resource

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class SingerDuelResourceDownloadPageFragment : BaseFragment() {

    private var flSingerDuelResDownloadBack: FrameLayout? = null

    private var clSingerDuelResDownloadFrame: ConstraintLayout? = null
    private var ivSingerDuelResDownloadOne: View? = null
    private var ivSingerDuelResDownloadLeft: ImageView? = null
    private var ivSingerDuelResDownloadCenter: ImageView? = null
    private var ivSingerDuelResDownloadRight: ImageView? = null
    private var ivSingerDuelResDownloadRightGround: ImageView? = null
    private var tvSingerDuelResDownloadDesc: BaseTextView? = null
    private var sbSingerDuelResDownloadBottomProgress: SeekBar? = null
    private var tvSingerDuelResDownloadBottomProgress: BaseTextView? = null

    /**
     * Card images and descriptions are parallel arrays. getNextPosition wraps using
     * drawableRes.size alone, so strRes must have the same length, or the description lookup goes
     * out of range.
     */
    private val drawableRes: Array<Int> = arrayOf(
        R.drawable.music_killers_icn_card03,
        R.drawable.music_killers_icn_card06,
        R.drawable.music_killers_icn_card04,
        R.drawable.music_killers_icn_card07,
        R.drawable.music_killers_icn_card01,
        R.drawable.music_killers_icn_card05,
        R.drawable.music_killers_icn_card02
    )

    private val strRes: Array<Int> = arrayOf(
        R.string.singer_duel_download_card_desc_one,
        R.string.singer_duel_download_card_desc_two,
        R.string.singer_duel_download_card_desc_three,
        R.string.singer_duel_download_card_desc_four,
        R.string.singer_duel_download_card_desc_five,
        R.string.singer_duel_download_card_desc_six,
        R.string.singer_duel_download_card_desc_seven
    )

    /**
     * Index of the card that last advanced. -1 means no slide has played yet. It is read from
     * animatorListener and InnerHandler callbacks as well as from onViewCreated.
     */
    @Volatile
    private var currentPosition = -1

    private var roomConfig: EnterRoomConfig? = null

    private val messageSender = MessageSender()

    private var cardAnimatorSet: AnimatorSet? = null

    /**
     * Window-coordinate centers of the left, center and right cards. They are filled once in the
     * global layout callback and used as translation targets when the animator set is first built.
     */
    internal var leftImgPointX: Int = 0
    internal var leftImgPointY: Int = 0
    internal var rightImgPointX: Int = 0
    internal var rightImgPointY: Int = 0
    internal var centerImgPointX: Int = 0
    internal var centerImgPointY: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_singer_duel_resource_download_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // InnerHandler must be installed before notifyNextCardAnim runs from the layout callback,
        // because that method immediately posts MSG_START_ANIM through messageSender.
        messageSender.initial(InnerHandler(this))

        // The key must match the one written by instance(). If the arguments are missing,
        // roomConfig stays null and processSucceed simply finishes the activity.
        arguments?.let { args ->
            roomConfig = args.getParcelableCompat("room_config", EnterRoomConfig::class.java)
        }

        flSingerDuelResDownloadBack = view.findViewById(R.id.flSingerDuelResDownloadBack)
        flSingerDuelResDownloadBack?.let {
            // The back button is moved down by the status bar height so it is not drawn under the
            // status bar. The cast assumes the parent gives margin layout params.
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(it.context)
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, statusBarHeight, 0, 0)
            it.requestLayout()
        }

        clSingerDuelResDownloadFrame = view.findViewById(R.id.clSingerDuelResDownloadFrame)
        ivSingerDuelResDownloadOne = view.findViewById(R.id.ivSingerDuelResDownloadOne)
        ivSingerDuelResDownloadLeft = view.findViewById(R.id.ivSingerDuelResDownloadLeft)
        ivSingerDuelResDownloadCenter = view.findViewById(R.id.ivSingerDuelResDownloadCenter)
        ivSingerDuelResDownloadRight = view.findViewById(R.id.ivSingerDuelResDownloadRight)
        ivSingerDuelResDownloadRightGround = view.findViewById(R.id.ivSingerDuelResDownloadRightGround)
        tvSingerDuelResDownloadDesc = view.findViewById(R.id.tvSingerDuelResDownloadDesc)
        sbSingerDuelResDownloadBottomProgress = view.findViewById(R.id.sbSingerDuelResDownloadBottomProgress)
        tvSingerDuelResDownloadBottomProgress = view.findViewById(R.id.tvSingerDuelResDownloadBottomProgress)

        sbSingerDuelResDownloadBottomProgress?.let {
            // The SeekBar is only a progress display, so all touch interaction is switched off.
            it.isFocusable = false
            it.isClickable = false
            it.isEnabled = false
        }

        flSingerDuelResDownloadBack?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                finishDependencyActivity()
            }
        })

        activity?.let {
            // The check starts before any animation setup. notifyCardSrcByPosition(-1) then shows
            // cards 0, 1 and 2 as left, center and right, with card 3 hidden behind the right one.
            startDownload()
            notifyCardSrcByPosition(currentPosition)
            clSingerDuelResDownloadFrame?.also { container ->
                // Once laid out, record the card centers and start the card animation
                container.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Layout can run before the container has a size. The listener stays
                        // registered until the width is positive and then removes itself, so the
                        // centers are measured only once.
                        if (0 < container.width) {
                            container.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            val leftImgLoc = CommonUtils.getLocationInWindow(ivSingerDuelResDownloadLeft)
                            val centerImgLoc = CommonUtils.getLocationInWindow(ivSingerDuelResDownloadCenter)
                            val rightImgLoc = CommonUtils.getLocationInWindow(ivSingerDuelResDownloadRight)
                            ivSingerDuelResDownloadLeft?.also { imgView ->
                                leftImgPointX = leftImgLoc[0] + imgView.width / 2
                                leftImgPointY = leftImgLoc[1] + imgView.height / 2
                            }

                            ivSingerDuelResDownloadCenter?.also { imgView ->
                                centerImgPointX = centerImgLoc[0] + imgView.width / 2
                                centerImgPointY = centerImgLoc[1] + imgView.height / 2
                            }

                            ivSingerDuelResDownloadRight?.also { imgView ->
                                rightImgPointX = rightImgLoc[0] + imgView.width / 2
                                rightImgPointY = rightImgLoc[1] + imgView.height / 2
                            }

                            // First slide: currentPosition goes from -1 to 0, and the set is built
                            // from the centers just measured.
                            notifyNextCardAnim()
                        }
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering the lazy callback here stops download events from reaching views that no
        // longer belong to this fragment.
        VoiceChatRoomGameResourceManager.removeGameResourceCheckCallback(_resourceCheckCallback)
        messageSender.release()
        // Listeners are removed before end(), because end() would otherwise report onAnimationEnd
        // and re-skin views after the view is destroyed.
        cardAnimatorSet?.removeAllListeners()
        cardAnimatorSet?.end()
        cardAnimatorSet = null
    }

    /**
     * Used both for the first check and again after the cache-clear screen returns. It does
     * nothing when the fragment has no activity.
     */
    private fun startDownload() {
        activity?.also {
            VoiceChatRoomGameResourceManager.checkGameResource(
                it,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                roomConfig?.provideVoiceChatRoomResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel),
                _resourceCheckCallback
            )
        }
    }

    /**
     * Advances currentPosition and plays one slide: left fades out, center moves to the left slot
     * and shrinks, right moves to the center slot and grows, and the hidden right card fades in.
     * The set is created only on the first call and reused afterwards, so its translation targets
     * stay fixed at the first measured centers.
     */
    internal fun notifyNextCardAnim() {
        currentPosition = getNextPosition(currentPosition)
        if (null == cardAnimatorSet) {
            val leftAnim = ObjectAnimator.ofPropertyValuesHolder(
                ivSingerDuelResDownloadLeft,
                PropertyValuesHolder.ofFloat("alpha", 0.4f, 0.0f)
            ).also {
                // All four animators share the same 320 ms duration, so they start and end
                // together under one interpolator.
                it.duration = 320L
            }

            val centerAnim = ObjectAnimator.ofPropertyValuesHolder(
                ivSingerDuelResDownloadCenter,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.4f),
                PropertyValuesHolder.ofFloat("translationX", 0f, (leftImgPointX - centerImgPointX).toFloat()),
                PropertyValuesHolder.ofFloat("translationY", 0f, (leftImgPointY - centerImgPointY).toFloat()),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f)
            ).also {
                it.duration = 320L
            }

            val rightAnim = ObjectAnimator.ofPropertyValuesHolder(
                ivSingerDuelResDownloadRight,
                PropertyValuesHolder.ofFloat("alpha", 0.4f, 1.0f),
                PropertyValuesHolder.ofFloat("translationX", 0f, (centerImgPointX - rightImgPointX).toFloat()),
                PropertyValuesHolder.ofFloat("translationY", 0f, (centerImgPointY - rightImgPointY).toFloat()),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4319727f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4319727f)
            ).also {
                it.duration = 320L
            }

            val bgAnim = ObjectAnimator.ofPropertyValuesHolder(
                ivSingerDuelResDownloadRightGround,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.4f)
            ).also {
                it.duration = 320L
            }

            val set = AnimatorSet()
            set.interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            set.playTogether(leftAnim, centerAnim, rightAnim, bgAnim)
            // Removing before adding keeps exactly one registration of animatorListener. On a
            // freshly built set this is a no-op.
            set.removeListener(animatorListener)
            set.addListener(animatorListener)

            cardAnimatorSet = set
        } else {
            // A set that is still running is cut short by cancel. Android's Animator then also
            // calls onAnimationEnd, so animatorListener resets the cards before the restart below.
            cardAnimatorSet?.cancel()
        }

        cardAnimatorSet?.start()

        // Both calls use MSG_START_ANIM, which InnerHandler turns back into notifyNextCardAnim.
        // The carousel therefore keeps cycling only while that message keeps arriving, until
        // messageSender is released in onDestroyView.
        messageSender.r(InnerHandler.MSG_START_ANIM)
        messageSender.sd(InnerHandler.MSG_START_ANIM, 1960L)
    }

    /**
     * Resets the transforms of all four card views and skins them with the cards following
     * position. After a slide has moved the views, this makes them look unchanged while really
     * sitting back in their original slots. Example: position 0 gives left 1, center 2, right 3,
     * hidden 4, and the description of card 2.
     */
    private fun notifyCardSrcByPosition(position: Int) {
//        正常情况： 0 -> 1 -> 2
        val posL = getNextPosition(position)
        ivSingerDuelResDownloadLeft?.let {
            it.translationX = 0f
            it.translationY = 0f
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 0.4f
            // Alpha 0.4 for the side cards and 0 for the hidden card are the same start values the
            // animators begin from, so the next slide starts without a jump.
            it.setImageResource(drawableRes[posL])
        }

        val posM = getNextPosition(posL)
        tvSingerDuelResDownloadDesc?.also {
            it.text = it.context.getString(strRes[posM])
        }

        ivSingerDuelResDownloadCenter?.let {
            it.translationX = 0f
            it.translationY = 0f
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 1f
            it.setImageResource(drawableRes[posM])
        }

        val posR = getNextPosition(posM)
        ivSingerDuelResDownloadRight?.also {
            it.translationX = 0f
            it.translationY = 0f
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 0.4f
            it.setImageResource(drawableRes[posR])
        }

        val posRB = getNextPosition(posR)
        ivSingerDuelResDownloadRightGround?.also {
            it.translationX = 0f
            it.translationY = 0f
            it.scaleX = 1f
            it.scaleY = 1f
            it.alpha = 0.0f
            it.setImageResource(drawableRes[posRB])
        }
    }

    /**
     * Steps one card forward and wraps after the last index. Example with 7 cards: -1 gives 0, 2
     * gives 3, and 6 gives 0. Any value at or above 6 also wraps to 0.
     */
    private fun getNextPosition(position: Int): Int {
        var pt = position
        if (pt >= drawableRes.size - 1) {
            pt = -1
        }
        pt++
        return pt
    }

    /**
     * Last whole percent shown in the text. It is used to skip redundant text updates.
     */
    private var _downloadingPercentValue = 0
    /**
     * Created lazily and kept as one instance, so the same object is passed to the retry call and
     * later removed in onDestroyView.
     */
    private val _resourceCheckCallback: VoiceChatRoomGameResourceCheckCallbackWithDownloadState by lazy {
        object : VoiceChatRoomGameResourceCheckCallbackWithDownloadState {
            override fun onDownloadProgress(manager: VoiceChatRoomGameResourceManager, progress: Int, max: Int) {
                notifyProgress(progress, max)
            }

            override fun onResourcePrepared(
                manager: VoiceChatRoomGameResourceManager,
                isDownloadSucceed: Boolean,
                resourceConfig: VoiceChatRoomGameResourceConfigEntity?
            ) {
                processSucceed(resourceConfig)
            }

            override fun onResourceMismatched(
                manager: VoiceChatRoomGameResourceManager,
                resourceConfig: VoiceChatRoomGameResourceConfigEntity,
                @VoiceChatRoomGameResourceManager.ResourceMismatchedState resourceMismatchedState: Int
            ) {
                // Only this state shows a dialog; other mismatch states do nothing here. The
                // dialog cannot be dismissed, so the user must either open the cache clearing
                // screen, whose result restarts the download, or cancel and close the activity.
                if (resourceMismatchedState == 1) {
                    activity?.let { act ->
                        DialogHint.make(
                            DialogConfig.Type.UnCancelable, 4, act,
                            act.resources.getString(
                                R.string.voice_chat_game_download_resource_no_storage_space_normal,
                                act.resources.getString(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.name)
                            ),
                            R.string.singer_duel_download_resource_no_storage_space_clear,
                            {
                                val intent = Intent(act, CacheClearActivity::class.java)
                                intent.putExtra("is", "1")
                                _cleanCacheActivityLauncher.launch(intent)
                            },
                            R.string.cancel,
                            {
                                act.finish()
                            }
                        ).show()
                    }
                }
            }

            override fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager) {
                //应用版本过低 需要升级
                val act = activity
                // The dialog is built from activity, which may be null at this point. Every way of
                // dismissing the dialog ends by finishing the host activity.
                val dialog = DialogHint.make(
                    DialogConfig.Type.Cancelable, 4, act,
                    R.string.voice_chat_room_game_resource_need_higher_app_ver,
                    R.string.confirm,
                    null
                )
                dialog.extraSetDismissListener {
                    finishDependencyActivity()
                }.show()
            }

            override fun onResourceCheckFailed(
                manager: VoiceChatRoomGameResourceManager,
                isDownloadFailed: Boolean,
                errno: Int,
                errMsg: String?
            ) {
                processFailed()
            }
        }
    }

    /**
     * Example: 512 of 2048 gives max 2048, progress 512 and a percent of 25. The max is only
     * written when it changes.
     */
    internal fun notifyProgress(downloaded: Int, total: Int) {
        sbSingerDuelResDownloadBottomProgress?.also {
            if (it.max != total) {
                it.max = total
            }
            it.progress = downloaded
        }

        val percentValue: Int = ((downloaded / total.toFloat()) * 100f).roundToInt()
        // The text is updated only when the rounded percent changes, so many small progress events
        // cause few text updates.
        if (_downloadingPercentValue != percentValue) {
            _downloadingPercentValue = percentValue
            tvSingerDuelResDownloadBottomProgress?.also {
                // The post goes through the view's message queue, so the text is set on the UI
                // thread. The runnable reads the field when it runs, so queued posts all show the
                // newest value.
                it.post(_updatePercentTextTask)
            }
        }
    }

    private val _updatePercentTextTask: Runnable by lazy {
        Runnable {
            tvSingerDuelResDownloadBottomProgress?.also {
                it.text = it.context.getString(R.string.percent, _downloadingPercentValue)
            }
        }
    }

    /**
     * The prepared config is merged into roomConfig before entering the room. The activity is
     * finished whether entering succeeds or fails, and also at once when roomConfig is null.
     */
    internal fun processSucceed(config: VoiceChatRoomGameResourceConfigEntity?) {
        roomConfig?.also {
            it.appendVoiceChatRoomResourceConfig(config)
            val enterRoomUtils = EnterRoomUtils(activity)
            enterRoomUtils.enterRoom(roomConfig, object : EnterRoomUtils.IEnterRoomListener {
                override fun onSuccess(roomId: String?, roomType: RoomConfig.RoomTypeEnum?) {
                    finishDependencyActivity()
                }

                override fun onFailed(errno: Int, errMsg: String?, roomId: String?) {
                    finishDependencyActivity()
                }
            })
        } ?: finishDependencyActivity()
    }

    internal fun processFailed() {
        activity?.let { act ->
            DialogHint.make(
                DialogConfig.Type.UnCancelable, 4, act,
                R.string.singer_duel_download_resource_fail,
                R.string.voie_chat_game_download_resource_fail_room_button,
                {
                    // The bar and percent are reset to zero before retrying. If the bar is
                    // missing, 1 is used as the total so the division has a non-zero divisor.
                    notifyProgress(0, sbSingerDuelResDownloadBottomProgress?.max ?: 1)
                    // The retry reuses the same callback object, so later events arrive in the
                    // same handlers as the first attempt.
                    VoiceChatRoomGameResourceManager.checkGameResource(
                        act,
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                        roomConfig?.provideVoiceChatRoomResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel),
                        _resourceCheckCallback
                    )
                },
                R.string.cancel,
                {
                    finishDependencyActivity()
                }
            ).show()
        }
    }

    /**
     * Registered during field initialisation, as the Activity Result API requires before the
     * fragment is created. Any result, whether OK or cancelled, starts the check again.
     */
    internal val _cleanCacheActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        startDownload()
    }

    internal fun finishDependencyActivity() {
        activity?.finish()
    }

    private val animatorListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // The slide has ended, so the views are re-skinned for the position that
            // notifyNextCardAnim already advanced to.
            notifyCardSrcByPosition(currentPosition)
        }
    }

    /**
     * Runs on the main looper so notifyNextCardAnim touches views on the UI thread. The weak
     * reference lets a pending message arrive after the fragment is gone without keeping it alive;
     * the message is then ignored.
     */
    class InnerHandler(fragment: SingerDuelResourceDownloadPageFragment) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_START_ANIM = 0x01
        }

        private val mModelReference = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = mModelReference.get() ?: return
            when (msg.what) {
                MSG_START_ANIM -> {
                    fragment.notifyNextCardAnim()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun instance(
            roomConfig: EnterRoomConfig?
        ): SingerDuelResourceDownloadPageFragment {
            // Stores roomConfig under the "room_config" key, which onViewCreated reads back. A
            // null config is stored as well.
            return SingerDuelResourceDownloadPageFragment().also {
                val args = Bundle()
                args.putParcelable("room_config", roomConfig)
                it.arguments = args
            }
        }
    }
}
