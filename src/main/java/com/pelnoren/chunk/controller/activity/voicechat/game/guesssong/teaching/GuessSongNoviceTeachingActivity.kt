package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.R
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicGamingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongStartScenesHolder
import java.util.Locale

/**
 * Guided tutorial screen for the guess-song game. It plays a scripted round through staged
 * messages instead of live game data.
 */
class GuessSongNoviceTeachingActivity :
    BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(),
    GuessSongNoviceTeachingContract.IView {

    /**
     * Message codes for the teaching sequence. The values skip numbers (6 and 10 to 15 are
     * unused), so add new codes by picking an unused value. Each code must stay distinct from the
     * others so one message is never taken for another.
     */
    companion object {
        private const val MSG_PREPARE_GUIDE = 1
        private const val MSG_BEFORE_START = 2
        private const val MSG_START = 3
        private const val MSG_GAME_SUBJECT = 4
        private const val MSG_GAME_COUNT_DOWN_TIME = 5
        private const val MSG_GAME_SUBJECT_ANSWER = 7
        private const val MSG_GAME_SUBJECT_SECOND = 8
        private const val MSG_GAME_SECOND_SUBJECT_GUIDE = 9
        private const val MSG_PLAY_ANSWER_MEDIA = 16
        private const val MSG_GAME_OVER = 17
        private const val MSG_GOTO_RESULT_PAGE = 18
        private const val MSG_GAME_GRAB = 19

        @JvmStatic
        fun start(context: Context, source: String? = "sognquizDescription") {
            val intent = Intent(context, GuessSongNoviceTeachingActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }


    private val effectView1: View by bindView(R.id.iv_guess_song_seat1_effect)
    private val effectView3: View by bindView(R.id.iv_guess_song_seat3_effect)
    private val effectView4: View by bindView(R.id.iv_guess_song_seat4_effect)
    private val effectView5: View by bindView(R.id.iv_guess_song_seat5_effect)
    private val effectView6: View by bindView(R.id.iv_guess_song_seat6_effect)
    private val tvTeachingCorrectAnswer: View by bindView(R.id.tv_teaching_correct_answer)
    private val lottieCorrectAnswer: View by bindView(R.id.lottie_correct_answer)
    private val mLlInputContent: View by bindView(R.id.il_input_content)
    private val mEtInput: View by bindView(R.id.et_input)
    private val mTvInputCount: View by bindView(R.id.tv_input_count)
    private val mInputView: View by bindView(R.id.include_input)
    private val tvTeachingGuideInput: View by bindView(R.id.tv_teaching_guide_input)
    private val lottieGuideInput: View by bindView(R.id.lottie_guide_input)
    private val mPavGuessSongSeat2Score: View by bindView(R.id.pav_guess_song_seat2_score)
    private val mIvGuessSongTopicAnswerStateIcon: View by bindView(R.id.iv_guess_song_topic_answer_state_icon)
    private val mFlGuessSongTopicAnswerState: View by bindView(R.id.fl_guess_song_topic_answer_state)
    private val mClAvatar1Prompt: View by bindView(R.id.cl_avatar1_prompt)
    private val mTvAvatar1Prompt: View by bindView(R.id.tv_avatar1_prompt)
    private val mClAvatar3Prompt: View by bindView(R.id.cl_avatar3_prompt)
    private val mTvAvatar3Prompt: View by bindView(R.id.tv_avatar3_prompt)
    private val mClAvatar5Prompt: View by bindView(R.id.cl_avatar5_prompt)
    private val mTvAvatar5Prompt: View by bindView(R.id.tv_avatar5_prompt)
    private val mClAvatar6Prompt: View by bindView(R.id.cl_avatar6_prompt)
    private val mTvAvatar6Prompt: View by bindView(R.id.tv_avatar6_prompt)
    private val mGuessSongMemberHolderRight: View by bindView(R.id.ll_guess_song_member_holder_right)
    private val mGuessSongMemberHolderLeft: View by bindView(R.id.ll_guess_song_member_holder_left)

    private val mItvGuessSongSeat2Grab: View by bindView(R.id.itv_guess_song_seat2_grab)
    private val mItvGuessSongSeat2Right: View by bindView(R.id.itv_guess_song_seat2_right)

    private val mItvGuessSongSeat6Grab: View by bindView(R.id.itv_guess_song_seat6_grab)
    private val mGuessSongMemberHolderRob: View by bindView(R.id.ll_guess_song_member_holder_rob)
    private val mIvPlayButton: View by bindView(R.id.iv_play_button)
    private val mPkGuessSongTopicScoreProgress: View by bindView(R.id.pk_guess_song_topic_score_progress)
    private val mFlGuessSongTopicScoreProgress: View by bindView(R.id.fl_guess_song_topic_score_progress)
    private val mClTeachingMemberContent: View by bindView(R.id.cl_teaching_member_content)
    private val rootLayout: View by bindView(R.id.root_layout)
    private val tvTeachingGuideAnswer2: View by bindView(R.id.tv_teaching_guide_answer2)
    private val lottieGuideAnswer2: View by bindView(R.id.lottie_guide_answer2)
    private val tvTeachingGuideAnswer1: View by bindView(R.id.tv_teaching_guide_answer1)
    private val lottieGuideAnswer1: View by bindView(R.id.lottie_guide_answer1)
    private val tvTeachingGuideClick: View by bindView(R.id.tv_teaching_guide_click)
    private val lottieGuideClick: View by bindView(R.id.lottie_guide_click)
    private val mRvChat: View by bindView(R.id.rv_chat)
    private val mIfvPreparingButtonText: View by bindView(R.id.ifv_preparing_button_text)
    private val mIfvPreparingButtonBg: View by bindView(R.id.ifv_preparing_button_bg)
    private val mIvGuessSongSeat1Prepared: View by bindView(R.id.iv_guess_song_seat1_prepared)
    private val mIvGuessSongSeat2Prepared: View by bindView(R.id.iv_guess_song_seat2_prepared)
    private val mIvGuessSongSeat3Prepared: View by bindView(R.id.iv_guess_song_seat3_prepared)
    private val mIvGuessSongSeat4Prepared: View by bindView(R.id.iv_guess_song_seat4_prepared)
    private val mIvGuessSongSeat5Prepared: View by bindView(R.id.iv_guess_song_seat5_prepared)
    private val mIvGuessSongSeat6Prepared: View by bindView(R.id.iv_guess_song_seat6_prepared)
    private val mItvGuessSongSeat2Nickname: View by bindView(R.id.itv_guess_song_seat2_nickname)
    private val mPavGuessSongSeat2Avatar: View by bindView(R.id.pav_guess_song_seat2_avatar)
    /**
     * The avatars for seats 1, 3, 4, 5 and 6 are not bound by view id like seat 2. They stay null
     * until assigned, so every use needs a null check.
     */
    private var mPavGuessSongSeat6Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat5Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat4Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat3Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat1Avatar: PendantAvatarView? = null
    private val mClGuessSongSeat2Bg: View by bindView(R.id.cl_guess_song_seat2_bg)
    private val mItvGuessSongProgressRedText: View by bindView(R.id.itv_guess_song_progress_red_text)
    private val mItvGuessSongProgressRed: View by bindView(R.id.itv_guess_song_progress_red)
    private val mItvGuessSongProgressBlueText: View by bindView(R.id.itv_guess_song_progress_blue_text)
    private val mItvGuessSongProgressBlue: View by bindView(R.id.itv_guess_song_progress_blue)
    private val mItvGuessSongRed: View by bindView(R.id.itv_guess_song_red)
    private val mItvGuessSongBlue: View by bindView(R.id.itv_guess_song_blue)
    private val mClGuessSongTopicContainer: View by bindView(R.id.cl_guess_song_topic_container)
    private val mTvGuessSongTopicGamingTextCorrect: View by bindView(R.id.tv_guess_song_topic_gaming_text_correct)
    private val ivTeachingStyle: View by bindView(R.id.iv_teaching_style)
    private val ivExit: View by bindView(R.id.iv_exit)
    private val clTeachingContent: View by bindView(R.id.cl_teaching_content)
    private val tvDownloadFailed: View by bindView(R.id.tv_download_failed)
    private val tvRetry: View by bindView(R.id.tv_retry)
    private val loadingCircleView: View by bindView(R.id.loading_circle_view)
    private val mLottieRibbon: View by bindView(R.id.lottie_ribbon)
    private val mLottieLight: View by bindView(R.id.lottie_light)
    private val tvTeachingTitle: View by bindView(R.id.tv_teaching_title)

    /**
     * Null until options are built, so image loads that read it must handle the unset case.
     */
    private var gifBuildOptions: DisplayImageOptions? = null
    /**
     * Animator holders stay null until an animation is created. Keeping references lets a running
     * animation be cancelled before it is replaced or the screen goes away.
     */
    private var mBtnScaleAnimator: AnimatorSet? = null

    private var mAnswerAnimSet: AnimatorSet? = null
    private var scoreAnimator: AnimatorSet? = null
    private var guessSongMemberHolderPlayingButtonObjectAnimator: ObjectAnimator? = null

    /**
     * Null means nothing has been typed yet. Keep that distinct from an empty string when checking
     * input.
     */
    private var inputStr: String? = null


    /**
     * The whole-second and millisecond forms of the answer countdown are kept separately, and both
     * start at zero. They must be updated together, or they will disagree.
     */
    private var answerStateTimeRemainSeconds = 0
    private var answerStateTimeMilliseconds: Long = 0

    private var mGuessSongTopicGamingHolder: GuessSongTopicGamingHolder? = null
    private var mGuessSongStartScenesHolder: GuessSongStartScenesHolder? = null

    /**
     * Read once when the activity object is built, so a locale change while it is alive is not
     * reflected. Only the language is compared, so any English region (for example en_US or en_GB)
     * counts as English.
     */
    private val isEn = Locale.getDefault().language == Locale.ENGLISH.language


    /**
     * Starts empty. Code that picks an avatar by index must not assume any entries exist.
     */
    private val avatarUrls = mutableListOf<String>()


    // 10dp in pixels
    private val dp10 by lazy { (10 * resources.displayMetrics.density).toInt() }

    /**
     * Created on first access, so the adapter does not exist until something asks for it.
     */
    private val mAdapter by lazy { MAdapter() }

    /**
     * Must be assigned before first use. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uiHandle: ITaskHandler

    private var onClickListener: View.OnClickListener? = null

}
