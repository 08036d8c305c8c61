package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IPresenter
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IView
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import com.pelnoren.party.R
import java.util.Locale

class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<IPresenter, IModel>(),
    IView {

    private val avatarUrls = mutableListOf<String>()
    private val uiHandle: ITaskHandler
    private var onClickListener: View.OnClickListener? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // While the input panel is showing, Back only hides it and restores the input bar;
                // the teaching exit runs only when the panel is already hidden, and Back is always
                // consumed.
                if (mLlInputContent?.visibility == View.VISIBLE) {
                    mInputView?.visibility = View.VISIBLE
                    rootLayout?.setOnClickListener(null)
                    // The panel is hidden 100 ms later rather than at once, and made INVISIBLE,
                    // not GONE, so it keeps its layout space during the switch.
                    mLlInputContent?.postDelayed({
                        mLlInputContent?.visibility = View.INVISIBLE
                    }, 100)
                } else {
                    mPresenter.onExitTeaching()
                }
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    private fun processTextChanged(text: CharSequence?) {
        mTvInputCount?.let {
            it.text = String.format(
                Locale.ENGLISH,
                resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                text?.length ?: 0,
                50
            )
        }
    }

    private fun initUserInfo() {
        val userEntity = BaseUserConfig.ins().newUserEntity()
        val pendantUrl = BaseUserConfig.ins().userDressPendantUri
        if (pendantUrl != null) {
            mPavGuessSongSeat2Avatar?.displayPendant(pendantUrl)
        }

        // The avatar list is filled only when a portrait exists, as three entries with the
        // portrait between two drawable entries; with no portrait it stays empty.
        BaseUserConfig.ins().userPortrait?.let {
            mPavGuessSongSeat2Avatar?.displayAvatar(it)
            avatarUrls.add("drawable://2131231413")
            avatarUrls.add(it)
            avatarUrls.add("drawable://2131231414")
        }

        mItvGuessSongSeat2Nickname.setNickname(userEntity)
    }

    private fun initRecyclerview() {
        mRvChat?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
    }

    override fun providePresenter(): GuessSongNoviceTeachingPresenter = GuessSongNoviceTeachingPresenter()

    override fun provideModel(): GuessSongNoviceTeachingModel = GuessSongNoviceTeachingModel()


    override fun onRequestGuessSongNoviceTeachingSuccess(information: SongquizUserInformationEntity?) {
        loadingCircleView?.visibility = View.GONE
        clTeachingContent?.visibility = View.VISIBLE
        mItvGuessSongSeat2Nickname?.run {
            // The seedling icon is shown only when the entity is non-null and reports a beginner;
            // a null entity clears the icon like a non-beginner.
            if (information?.isSongquizBeginner() == true) {
                val size = DipPxConversion.dip2px(13F)
                setExtraIcon(ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)?.apply {
                    // Bounds must be set by hand because a drawable used as an extra icon has no
                    // size of its own; both sides are 13 dp converted to pixels.
                    setBounds(0, 0, size, size)
                })
            }else {
                setExtraIcon(null)
            }
        }
    }

    override fun onRequestGuessSongNoviceTeachingFailed(errno: Int, errMsg: String?) {
        loadingCircleView?.visibility = View.GONE
        tvDownloadFailed?.visibility = View.VISIBLE
        tvRetry?.visibility = View.VISIBLE
    }


    override fun onReceivedShowEmote(seatNo: Int, emote: VoiceRoomChatEmoteMessage) {
        loadEmote(seatNo, emote)
    }

    override fun onReceiveTeachingPreparing() {
        // Task id 1 is handled by uiHandle one second later on the UI thread.
        Task(1, uiHandle).postToUI(1000)
    }

    private fun showPrepareGuide() {
        mIfvPreparingButtonBg?.run {
            visibility = View.VISIBLE
            saturation = 1f
            foreground = null
        }
        mIfvPreparingButtonText?.run {
            visibility = View.VISIBLE
            saturation = 1f
            alpha = 1f
            foreground = null
            setImageResource(R.drawable.songquiz_btn_get_ready)
        }
        //出现手势动画
        startGuideAlphaAnim(lottieGuideClick)
        startGuideAlphaAnim(tvTeachingGuideClick)
        // The preparing button becomes clickable only here, after the guide animations start; the
        // cancel state sets its listener back to null.
        mIfvPreparingButtonBg?.setOnClickListener(onClickListener)
        tvTeachingGuideClick?.text = mPresenter.providePromptText(1)
        mPresenter.playPrepareGuideAudio()
        lottieGuideClick?.playAnimation()
        startPrepareAnimator()
    }

    override fun showHint(text: String, seatNo: Int) {
        when (seatNo) {
            1 -> {
                mClAvatar1Prompt?.visibility = View.VISIBLE
                mTvAvatar1Prompt?.text = text
                // Each seat hint hides itself after 2.8 s; a second hint for the same seat within
                // that window is hidden by the first one's timer. Seats other than 1, 3, 5 and 6
                // are ignored.
                mClAvatar1Prompt?.postDelayed({
                    mClAvatar1Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            3 -> {
                mClAvatar3Prompt?.visibility = View.VISIBLE
                mTvAvatar3Prompt?.text = text
                mClAvatar3Prompt?.postDelayed({
                    mClAvatar3Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            5 -> {
                mClAvatar5Prompt?.visibility = View.VISIBLE
                mTvAvatar5Prompt?.text = text
                mClAvatar5Prompt?.postDelayed({
                    mClAvatar5Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            6 -> {
                mClAvatar6Prompt?.visibility = View.VISIBLE
                mTvAvatar6Prompt?.text = text
                mClAvatar6Prompt?.postDelayed({
                    mClAvatar6Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
        }
    }

    override fun dismissBeforeStartHint() {
        // Only seat 1's prompt is removed, and as GONE, unlike the timed INVISIBLE used in
        // showHint.
        mClAvatar1Prompt?.visibility = View.GONE
    }

    override fun onReceivedStopAllPrompt() {
        // Wrapped in runOnUiThread because this callback may arrive off the main thread while
        // every step touches views.
        runOnUiThread {
            //停止所有教学动画
            cancelGuideAlphaAnim(tvTeachingGuideClick)
            cancelGuideAlphaAnim(lottieGuideClick)
            lottieGuideClick.cancelAnimation()
            cancelGuideAlphaAnim(tvTeachingCorrectAnswer)
            cancelGuideAlphaAnim(lottieCorrectAnswer)
            lottieCorrectAnswer.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideInput)
            cancelGuideAlphaAnim(tvTeachingGuideInput)
            lottieGuideInput?.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideAnswer1)
            cancelGuideAlphaAnim(tvTeachingGuideAnswer1)
            lottieGuideAnswer1?.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideAnswer2)
            cancelGuideAlphaAnim(tvTeachingGuideAnswer2)
            lottieGuideAnswer2?.cancelAnimation()
        }
    }

    override fun onReceivedStateChangeCancelGame() {
        // Prompts and the prepare animator are stopped before the button is switched, so no
        // running guide animation redraws it in its old state.
        mPresenter.stopAllPrompt()
        cancelPrepareAnimator()
        mIvGuessSongSeat2Prepared?.visibility = View.VISIBLE
        cancelGuideAlphaAnim(lottieGuideClick)
        cancelGuideAlphaAnim(tvTeachingGuideClick)
        lottieGuideClick?.cancelAnimation()

        mIfvPreparingButtonBg?.run {
            saturation = 1f
            setOnClickListener(null)
            visibility = View.VISIBLE
        }
        mIfvPreparingButtonText?.run {
            // Zero saturation and the mask foreground give the cancel button a greyed look; the
            // "cancel" tag marks this state on the view.
            saturation = 0f
            alpha = 1f
            setImageResource(R.drawable.songquiz_btn_cancel)
            foreground = ContextCompat.getDrawable(
                context,
                R.drawable.songquiz_btn_mask_bg
            )
            tag = "cancel"
        }
        // Tasks 2 and 3 run 1 s and 4 s after the cancel, in that order.
        Task(2, uiHandle).postToUI(1000)
        Task(3, uiHandle).postToUI(4000)
    }

}
