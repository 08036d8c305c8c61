/*
 * Runs the six-seat member area of a guess-song voice room round. It inflates one layout and wraps
 * each seat's views in a GuessSongSingleMemberHolder kept in mMemberHolders, then applies
 * presenter callbacks (member lists, stage, identity, grab and answer countdowns, scores) to those
 * seats and to the centre controls. Seat clicks and follow requests go back to the presenter
 * through mSingleMemberHolderListener, and other events go to the outer
 * GuessSongMemberAreaHolderListener. Stage, auto-start flag, identity and manage permission are
 * cached so refreshCenterButtonStatus can decide which centre controls stay attached to the root.
 * A random-team seat change holds back member rebinding while its animation runs.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.RectF
import android.graphics.Typeface
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeSubscriber
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member.popup.GuessSongAnsweredSingleSubjectHint
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.VoiceChatRoomOfflineReconnectHint
import com.pelnoren.chunk.model.guess.GuessSongGrabUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.chunk.model.guess.song.GuessSongScoreStatisticEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSeatEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * The console is handed only to the model and the listener only to the presenter, apart from the
 * direct calls made here. The into-mic container is used as the host for popup hints, both the
 * answered-subject popup and each seat's into-mic hint.
 */
class GuessSongMemberAreaHolder(dependencyActivity: FragmentActivity,
                                container: ViewGroup?,
                                intent: Intent?,
                                console: VoiceChatRoomConsole,
                                activitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider,
                                intoMicHintContainer: ViewGroup?,
                                listener: GuessSongMemberAreaHolderListener) :
        BaseMVPFrameHolder<GuessSongMemberContract.IView, GuessSongMemberContract.IPresenter, GuessSongMemberContract.IModel>(dependencyActivity, container, intent), GuessSongMemberContract.IView {

    /**
     * Used only in provideModel; the holder never calls the console directly.
     */
    private val mConsole: VoiceChatRoomConsole = console
    /**
     * Subscribed in onCreateView so that a keyboard input change can dismiss the answer popup, and
     * queried in showPopupHint so the popup is not shown while the soft keyboard is open.
     */
    internal val mActivitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider = activitySoftKeyboardInputTypeProvider
    private val mListener: GuessSongMemberAreaHolderListener = listener
    /**
     * Parent for the answered-subject popup and for the per-seat into-mic hints; may be null, and
     * it is passed on as-is.
     */
    private val mIntoMicHintContainer: ViewGroup? = intoMicHintContainer

    /**
     * Root constraint layout: its alpha and transform are animated in animateIn, and
     * refreshCenterButtonStatus adds and removes the centre controls as its direct children.
     */
    private var mClGuessSongMemberAreaRoot: ConstraintLayout? = null

    /**
     * Frame around the preparing buttons; startPrepareAnimator pulses its scale and
     * refreshCenterButtonStatus attaches or detaches it from the root.
     */
    private var guessSongMemberHolder_fl_stateButton: FrameLayout? = null
    /**
     * This space and blueMiddleEndSpace are always toggled together by handMiddleEndSpace, visible
     * while some centre control is shown.
     */
    private var redMiddleEndSpace: Space? = null
    private var blueMiddleEndSpace: Space? = null

    /**
     * The answer popup currently shown, if any. Its tag holds the member it was shown for, so a
     * later member list can move the popup to that member's new seat.
     */
    internal var mAnsweredSingleSubjectHint: GuessSongAnsweredSingleSubjectHint? = null

    /**
     * 显示开始游戏
     */
    private var guessSongMemberHolder_preparingButtonBg: ImageFilterView? = null
    /**
     * Image layered over the button background; each state callback swaps its drawable and adjusts
     * its saturation and alpha.
     */
    private var guessSongMemberHolder_preparingButtonText: ImageFilterView? = null
    /**
     * Leave-mic countdown text, shown only while onReceivedNoPrepareLeaveMicCountDownSeconds
     * receives a non-negative value.
     */
    private var guessSongMemberHolder_preparingButtonTimeCountDown: TextView? = null

    /**
     * 显示抢答按钮
     */
    private var guessSongMemberHolder_playingButton: ImageView? = null
    /**
     * Latest pop-in animator of the grab button; its end listener checks identity against this
     * field so that only the newest animator clears the shine image.
     */
    private var guessSongMemberHolder_playingButtonObjectAnimator: ObjectAnimator? = null
    /**
     * Overlay that fades and rocks while grabbing is open; see showAnimationRob and
     * clearAnimationRob.
     */
    private var guessSongMemberHolder_rob: ImageFilterView? = null
    private var guessSongMemberHolder_robAnimator: ObjectAnimator? = null
    /**
     * Left (blue) and right (red) team frames whose backgrounds switch between plain and
     * highlighted when a side starts answering.
     */
    private var guessSongMemberHolder_left: View? = null
    private var guessSongMemberHolder_right: View? = null

    /**
     * Per-team answer countdown blocks; at most one of the two is visible at a time, chosen by
     * onReceivedMemberAnswerStartRed or onReceivedMemberAnswerStartBlue.
     */
    private var mItvGuessSong_fl_blue: View? = null
    private var mItvGuessSong_fl_red: View? = null
    private var mItvGuessSong_progressRed: SimpleCircleProgressBar? = null
    private var mItvGuessSong_progressRedText: TextView? = null
    private var mItvGuessSong_progressBlue: SimpleCircleProgressBar? = null
    private var mItvGuessSong_progressBlueText: TextView? = null

    /**
     * Stub for the voice recognition hint; it is set to null after its single inflation, and the
     * inflated view and text are then kept in the next two fields.
     */
    private var guessSongMemberHolder_vs_voiceRecognitionHintArea: ViewStub? = null
    private var guessSongMemberHolder_v_voiceRecognitionHintArea: View? = null
    private var guessSongMemberHolder_tv_voiceRecognitionHint: TextView? = null

    /**
     * Kept for reference; the random seats animation works through mRandomTeamAreaHolder, which
     * wraps the same stub.
     */
    private var guessSongMemberHolder_vs_randomSeatsArea: ViewStub? = null
    /**
     * Created only when the layout contains the random seats stub; if it is null, a random-team
     * change is bound like any other member list.
     */
    private var mRandomTeamAreaHolder: RandomTeamAreaHolder? = null

    /**
     * Avatar options with the default head drawable, shared by all six seat holders.
     */
    private val mAvatarDisplayOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    /**
     * Gif options used only for the grab button gif in onReceivedStateGrabPlayGif.
     */
    private var gifBuildOptions: DisplayImageOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(true).gifDisplayer(SimpleGifDisplayer(1)).build()

    /**
     * Six fixed slots filled by bindMemberHolders. Slot index is the seat number minus 1, so seat
     * 1 lives at index 0.
     */
    private val mMemberHolders = arrayOfNulls<GuessSongSingleMemberHolder>(6)
    /**
     * Forwards seat clicks and follow actions from every seat holder straight to the presenter,
     * without touching any view state here.
     */
    private val mSingleMemberHolderListener = object : GuessSongRoomSingleMemberHolderListener {
        override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
            mPresenter.processSeatClicked(seatIndex, member, lockSeat)
        }

        override fun onFollowUser(userEntity: BaseUserEntity, reasonType: String?) {
            mPresenter.followUser(userEntity, reasonType)
        }
    }

    /**
     * 自动开始游戏时间倒计时区域，展示时移除开始游戏按钮和抢答按钮
     */
    private var mAutoStartGameTimeCountDownHolder: AutoStartGameTimeCountDownHolder? = null
    /**
     * Guide views are inflated lazily by startPrepareGuideAnimator and nulled again by
     * cancelPrepareAnimator once removed from their parent.
     */
    private var guessSongMemberHolder_preparingGuide: View? = null
    private var guessSongMemberHolder_preparingGuideRipple: ImageView? = null
    private var guessSongMemberHolder_preparingGuideFinger: ImageView? = null
    /**
     * Remembers that the finger guide was requested, even while the playing stage suppresses it,
     * so onGameStage can start it once the stage changes away from playing.
     */
    private var isGuideAniRunning = false

    /**
     * 显示禁麦成员提示
     */
    private var viewMicOffPrompt: View? = null
    /**
     * Time in milliseconds of the latest speaking signal; zero until the first one arrives.
     */
    private var vocalizeTime: Long = 0

    /**
     * Last stage string from onGameStage. Only the value "playing" is tested here; null means no
     * stage has arrived yet.
     */
    private var mCurrentStage: String? = null
    /**
     * Auto-start flag from onGameStage; it selects the first branch of refreshCenterButtonStatus.
     */
    private var isAutoStartGame = false
    /**
     * Entry animation set, kept so that a repeated animateIn cancels the running one first.
     */
    private var mStartAnimSet: AnimatorSet? = null

    /**
     * Pulse on the state button, and the finger guide set; both are cancelled and cleared together
     * by cancelPrepareAnimator.
     */
    private var mPrepareAnimator: ObjectAnimator? = null
    private var mPrepareGuideAnimator: AnimatorSet? = null

    @VoiceChatRoomIdentity
    private var mCurrentIdentity: Int? = null
    /**
     * Checked only for identities other than 1, and only outside the playing stage: a manager then
     * gets the state button.
     */
    private var hasManagePermission = false

    /**
     * Any input type other than 0 dismisses and drops the answer popup, so it never stays over the
     * keyboard input.
     */
    private var activitySoftKeyboardInputTypeSubscriber: ActivitySoftKeyboardInputTypeSubscriber = object : ActivitySoftKeyboardInputTypeSubscriber {
        override fun onActivitySoftKeyboardInputTypeChanged(inputType: Int) {
            if (inputType != 0) {
                dismissGuessSongPopupHint()
            }
        }
    }

    //随机分队相关
    internal var isRandomTeamAnimationRunning = false
    /**
     * Newest member list and locked seats received during the animation; each new list replaces
     * the previous one.
     */
    internal var waitingResetMembers: Array<VoiceChatRoomMemberEntity?>? = null
    internal var waitingResetLockSeats: List<Int>? = null
    /**
     * Reset to false each time a new waiting list is stored.
     */
    internal var hasReplaceWaitingMembersAvatar = false


    /**
     * Inflates the layout without attaching it, caches every centre view, builds the six seat
     * holders and subscribes to keyboard changes. All later callbacks rely on the fields set here,
     * so none of them may run before this method.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.holder_guess_song_member_layout, container, false)
        mClGuessSongMemberAreaRoot = contentView.findViewById(R.id.mClGuessSongMemberAreaRoot)
        guessSongMemberHolder_fl_stateButton = contentView.findViewById<FrameLayout>(R.id.guessSongMemberHolder_fl_stateButton)
        redMiddleEndSpace = contentView.findViewById<Space>(R.id.redMiddleEndSpace)
        blueMiddleEndSpace = contentView.findViewById<Space>(R.id.blueMiddleEndSpace)

        guessSongMemberHolder_preparingButtonBg = contentView.findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonBg)
        guessSongMemberHolder_preparingButtonText = contentView.findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonText)
        guessSongMemberHolder_preparingButtonTimeCountDown = contentView.findViewById<TextView>(R.id.guessSongMemberHolder_preparingButtonTimeCountDown)

        guessSongMemberHolder_playingButton = contentView.findViewById<ImageView>(R.id.guessSongMemberHolder_playingButton)
        guessSongMemberHolder_rob = contentView.findViewById(R.id.guessSongMemberHolder_rob)
        guessSongMemberHolder_left = contentView.findViewById(R.id.guessSongMemberHolder_left)
        guessSongMemberHolder_right = contentView.findViewById(R.id.guessSongMemberHolder_right)
        mItvGuessSong_fl_blue = contentView.findViewById(R.id.mItvGuessSong_fl_blue)
        mItvGuessSong_fl_red = contentView.findViewById(R.id.mItvGuessSong_fl_red)

        // One typeface instance loaded from the app assets is shared by both countdown texts.
        val typeface = Typeface.createFromAsset(activity?.assets, "fonts/Kelson Sans Bold.ttf")
        mItvGuessSong_progressBlueText = contentView.findViewById(R.id.mItvGuessSong_progressBlueText)
        mItvGuessSong_progressBlueText?.typeface = typeface
        mItvGuessSong_progressBlue = contentView.findViewById(R.id.mItvGuessSong_progressBlue)
        mItvGuessSong_progressRedText = contentView.findViewById(R.id.mItvGuessSong_progressRedText)
        mItvGuessSong_progressRedText?.typeface = typeface
        mItvGuessSong_progressRed = contentView.findViewById(R.id.mItvGuessSong_progressRed)

        guessSongMemberHolder_vs_voiceRecognitionHintArea = contentView.findViewById<ViewStub>(R.id.guessSongMemberHolder_vs_voiceRecognitionHintArea)

        // Looks for the random seats stub first, so the holder is created only when the layout
        // provides it.
        val vsRandomTeamArea = contentView.findViewById<ViewStub>(R.id.guessSongMemberHolder_vs_randomSeatsArea)
        if (vsRandomTeamArea != null) {
            mRandomTeamAreaHolder = RandomTeamAreaHolder(vsRandomTeamArea)
        }
        guessSongMemberHolder_vs_randomSeatsArea = vsRandomTeamArea


        viewMicOffPrompt = contentView.findViewById(R.id.viewMicOffPrompt)

        // Seat holders are built before subscribing, so every callback that loops over
        // mMemberHolders finds all six slots filled.
        bindMemberHolders(contentView)

        mActivitySoftKeyboardInputTypeProvider.subscribeInputType(activitySoftKeyboardInputTypeSubscriber)

        // The countdown holder needs a ViewGroup; if the inflated root is not one, the field stays
        // null and the auto-start callbacks have no effect.
        if (contentView is ViewGroup) {
            mAutoStartGameTimeCountDownHolder = AutoStartGameTimeCountDownHolder(contentView)
        }

        return contentView
    }

    /**
     * Presenter and model are created by the base MVP holder; the listener goes to the presenter
     * and the console to the model.
     */
    override fun providePresenter(): GuessSongMemberPresenter {
        return GuessSongMemberPresenter(mListener)
    }

    override fun provideModel(): GuessSongMemberModel {
        return GuessSongMemberModel(mConsole)
    }

    /**
     * When the presenter asks for the entry animation, the root starts fully transparent so it
     * does not flash before animateIn fades it in. hideShowAnime is called afterwards in both
     * cases, so later attaches take the plain path unless the presenter turns it back on.
     */
    override fun attach() {
        super.attach()
        if (mPresenter.isShowAnime()) {
            mClGuessSongMemberAreaRoot?.alpha = 0f
            animateIn()
        } else {
            mClGuessSongMemberAreaRoot?.alpha = 1f
        }
        mPresenter.hideShowAnime()
    }

    /**
     * Tells the outer listener once the base class has finished its own view setup.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        mListener.onViewCreated()
    }

    /**
     * Each of the six blocks looks up the same fifteen views using seat-numbered IDs (1 to 6) and
     * builds a holder whose index is one less than that number. All holders share the avatar
     * options and the click listener, so a seat's behaviour differs only by its index.
     */
    private fun bindMemberHolders(contentView: View) {
        val memberHolders = mMemberHolders
        val displayOptions = mAvatarDisplayOptions

        val mGssvGuessSongSeat1Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat1Speak)
        val mPavGuessSongSeat1Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat1Avatar)
        val mPavGuessSongSeat1AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat1AvatarWaiting)
        val mPavGuessSongSeat1AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat1AvatarWaitingSpace)
        val mItvGuessSongSeat1Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat1Nickname)
        val mItvGuessSongSeat1MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView1)
        val mItvGuessSongSeat1Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat1Mic)
        val mItvGuessSongSeat1MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat1MicGrab)
        val mItvGuessSongSeat1Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat1Grab)
        val mClGuessSongSeat1BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat1BgLight)
        val mPavGuessSongSeat1InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat1InBlacklist)
        val mPavGuessSongSeat1Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat1Score)
        val mIvGuessSongSeat1Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat1Prepared)
        val seat1RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat1Right)
        val mItvGuessSongSeat1Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat1Follow)
        // The first argument is the 0-based slot index, matching the position in mMemberHolders.
        val seat1 = GuessSongSingleMemberHolder(0, displayOptions, mGssvGuessSongSeat1Speak, mPavGuessSongSeat1Avatar, mPavGuessSongSeat1AvatarWaiting, mPavGuessSongSeat1AvatarWaitingSpace, mItvGuessSongSeat1Nickname, mItvGuessSongSeat1MedalWallView, mItvGuessSongSeat1Mic, mItvGuessSongSeat1MicGrab, mItvGuessSongSeat1Grab, mClGuessSongSeat1BgLight, mPavGuessSongSeat1InBlacklist, mPavGuessSongSeat1Score, mIvGuessSongSeat1Prepared, seat1RightView, mItvGuessSongSeat1Follow, mSingleMemberHolderListener)
        memberHolders[0] = seat1

        val mGssvGuessSongSeat2Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat2Speak)
        val mPavGuessSongSeat2Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat2Avatar)
        val mPavGuessSongSeat2AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat2AvatarWaiting)
        val mPavGuessSongSeat2AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat2AvatarWaitingSpace)
        val mItvGuessSongSeat2Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat2Nickname)
        val mItvGuessSongSeat2MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView2)
        val mItvGuessSongSeat2Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat2Mic)
        val mItvGuessSongSeat2MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat2MicGrab)
        val mItvGuessSongSeat2Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat2Grab)
        val mClGuessSongSeat2BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat2BgLight)
        val mPavGuessSongSeat2InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat2InBlacklist)
        val mPavGuessSongSeat2Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat2Score)
        val mIvGuessSongSeat2Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat2Prepared)
        val seat2RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat2Right)
        val mItvGuessSongSeat2Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat2Follow)
        val seat2 = GuessSongSingleMemberHolder(1, displayOptions, mGssvGuessSongSeat2Speak, mPavGuessSongSeat2Avatar, mPavGuessSongSeat2AvatarWaiting, mPavGuessSongSeat2AvatarWaitingSpace, mItvGuessSongSeat2Nickname, mItvGuessSongSeat2MedalWallView, mItvGuessSongSeat2Mic, mItvGuessSongSeat2MicGrab, mItvGuessSongSeat2Grab, mClGuessSongSeat2BgLight, mPavGuessSongSeat2InBlacklist, mPavGuessSongSeat2Score, mIvGuessSongSeat2Prepared, seat2RightView, mItvGuessSongSeat2Follow, mSingleMemberHolderListener)
        memberHolders[1] = seat2

        val mGssvGuessSongSeat3Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat3Speak)
        val mPavGuessSongSeat3Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat3Avatar)
        val mPavGuessSongSeat3AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat3AvatarWaiting)
        val mPavGuessSongSeat3AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat3AvatarWaitingSpace)
        val mItvGuessSongSeat3Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat3Nickname)
        val mItvGuessSongSeat3MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView3)
        val mItvGuessSongSeat3Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat3Mic)
        val mItvGuessSongSeat3MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat3MicGrab)
        val mItvGuessSongSeat3Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat3Grab)
        val mClGuessSongSeat3BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat3BgLight)
        val mPavGuessSongSeat3InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat3InBlacklist)
        val mPavGuessSongSeat3Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat3Score)
        val mIvGuessSongSeat3Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat3Prepared)
        val seat3RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat3Right)
        val mItvGuessSongSeat3Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat3Follow)
        val seat3 = GuessSongSingleMemberHolder(2, displayOptions, mGssvGuessSongSeat3Speak, mPavGuessSongSeat3Avatar, mPavGuessSongSeat3AvatarWaiting, mPavGuessSongSeat3AvatarWaitingSpace, mItvGuessSongSeat3Nickname, mItvGuessSongSeat3MedalWallView, mItvGuessSongSeat3Mic, mItvGuessSongSeat3MicGrab, mItvGuessSongSeat3Grab, mClGuessSongSeat3BgLight, mPavGuessSongSeat3InBlacklist, mPavGuessSongSeat3Score, mIvGuessSongSeat3Prepared, seat3RightView, mItvGuessSongSeat3Follow, mSingleMemberHolderListener)
        memberHolders[2] = seat3

        val mGssvGuessSongSeat4Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat4Speak)
        val mPavGuessSongSeat4Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat4Avatar)
        val mPavGuessSongSeat4AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat4AvatarWaiting)
        val mPavGuessSongSeat4AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat4AvatarWaitingSpace)
        val mItvGuessSongSeat4Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat4Nickname)
        val mItvGuessSongSeat4MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView4)
        val mItvGuessSongSeat4Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat4Mic)
        val mItvGuessSongSeat4MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat4MicGrab)
        val mItvGuessSongSeat4Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat4Grab)
        val mClGuessSongSeat4BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat4BgLight)
        val mPavGuessSongSeat4InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat4InBlacklist)
        val mPavGuessSongSeat4Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat4Score)
        val mIvGuessSongSeat4Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat4Prepared)
        val seat4RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat4Right)
        val mItvGuessSongSeat4Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat4Follow)
        val seat4 = GuessSongSingleMemberHolder(3, displayOptions, mGssvGuessSongSeat4Speak, mPavGuessSongSeat4Avatar, mPavGuessSongSeat4AvatarWaiting, mPavGuessSongSeat4AvatarWaitingSpace, mItvGuessSongSeat4Nickname, mItvGuessSongSeat4MedalWallView, mItvGuessSongSeat4Mic, mItvGuessSongSeat4MicGrab, mItvGuessSongSeat4Grab, mClGuessSongSeat4BgLight, mPavGuessSongSeat4InBlacklist, mPavGuessSongSeat4Score, mIvGuessSongSeat4Prepared, seat4RightView, mItvGuessSongSeat4Follow, mSingleMemberHolderListener)
        memberHolders[3] = seat4

        val mGssvGuessSongSeat5Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat5Speak)
        val mPavGuessSongSeat5Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat5Avatar)
        val mPavGuessSongSeat5AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat5AvatarWaiting)
        val mPavGuessSongSeat5AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat5AvatarWaitingSpace)
        val mItvGuessSongSeat5Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat5Nickname)
        val mItvGuessSongSeat5MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView5)
        val mItvGuessSongSeat5Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat5Mic)
        val mItvGuessSongSeat5MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat5MicGrab)
        val mItvGuessSongSeat5Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat5Grab)
        val mClGuessSongSeat5BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat5BgLight)
        val mPavGuessSongSeat5InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat5InBlacklist)
        val mPavGuessSongSeat5Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat5Score)
        val mIvGuessSongSeat5Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat5Prepared)
        val seat5RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat5Right)
        val mItvGuessSongSeat5Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat5Follow)
        val seat5 = GuessSongSingleMemberHolder(4, displayOptions, mGssvGuessSongSeat5Speak, mPavGuessSongSeat5Avatar, mPavGuessSongSeat5AvatarWaiting, mPavGuessSongSeat5AvatarWaitingSpace, mItvGuessSongSeat5Nickname, mItvGuessSongSeat5MedalWallView, mItvGuessSongSeat5Mic, mItvGuessSongSeat5MicGrab, mItvGuessSongSeat5Grab, mClGuessSongSeat5BgLight, mPavGuessSongSeat5InBlacklist, mPavGuessSongSeat5Score, mIvGuessSongSeat5Prepared, seat5RightView, mItvGuessSongSeat5Follow, mSingleMemberHolderListener)
        memberHolders[4] = seat5

        val mGssvGuessSongSeat6Speak = contentView.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvGuessSongSeat6Speak)
        val mPavGuessSongSeat6Avatar = contentView.findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat6Avatar)
        val mPavGuessSongSeat6AvatarWaiting = contentView.findViewById<ImageView>(R.id.mPavGuessSongSeat6AvatarWaiting)
        val mPavGuessSongSeat6AvatarWaitingSpace = contentView.findViewById<Space>(R.id.mPavGuessSongSeat6AvatarWaitingSpace)
        val mItvGuessSongSeat6Nickname = contentView.findViewById<NicknameView>(R.id.mItvGuessSongSeat6Nickname)
        val mItvGuessSongSeat6MedalWallView = contentView.findViewById<MedalWallView>(R.id.medalWallView6)
        val mItvGuessSongSeat6Mic = contentView.findViewById<BaseTextView>(R.id.mItvGuessSongSeat6Mic)
        val mItvGuessSongSeat6MicGrab = contentView.findViewById<View>(R.id.mItvGuessSongSeat6MicGrab)
        val mItvGuessSongSeat6Grab = contentView.findViewById<View>(R.id.mItvGuessSongSeat6Grab)
        val mClGuessSongSeat6BgLight = contentView.findViewById<View>(R.id.mClGuessSongSeat6BgLight)
        val mPavGuessSongSeat6InBlacklist = contentView.findViewById<View>(R.id.mPavGuessSongSeat6InBlacklist)
        val mPavGuessSongSeat6Score = contentView.findViewById<StrokeTextView>(R.id.mPavGuessSongSeat6Score)
        val mIvGuessSongSeat6Prepared = contentView.findViewById<View>(R.id.mIvGuessSongSeat6Prepared)
        val seat6RightView = contentView.findViewById<View>(R.id.mItvGuessSongSeat6Right)
        val mItvGuessSongSeat6Follow = contentView.findViewById<View>(R.id.mItvGuessSongSeat6Follow)
        val seat6 = GuessSongSingleMemberHolder(5, displayOptions, mGssvGuessSongSeat6Speak, mPavGuessSongSeat6Avatar, mPavGuessSongSeat6AvatarWaiting, mPavGuessSongSeat6AvatarWaitingSpace, mItvGuessSongSeat6Nickname, mItvGuessSongSeat6MedalWallView, mItvGuessSongSeat6Mic, mItvGuessSongSeat6MicGrab, mItvGuessSongSeat6Grab, mClGuessSongSeat6BgLight, mPavGuessSongSeat6InBlacklist, mPavGuessSongSeat6Score, mIvGuessSongSeat6Prepared, seat6RightView, mItvGuessSongSeat6Follow, mSingleMemberHolderListener)
        memberHolders[5] = seat6
    }

    /**
     * Does nothing if the root has not been inflated yet.
     */
    private fun animateIn() {
        val view = mClGuessSongMemberAreaRoot ?: return

        // Cancelling the old set stops two sets from driving the same properties at once. On
        // Android, cancelling an AnimatorSet also calls onAnimationEnd, so the old set's onAnimEnd
        // still fires.
        if (mStartAnimSet != null) {
            mStartAnimSet?.cancel()
        }

        mStartAnimSet = AnimatorSet()
        // Over 400 ms the root grows from 60% to full size and slides up by 1000 px to its
        // laid-out place.
        val animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.0f),
                PropertyValuesHolder.ofFloat("translationY", 1000.0f, 0.0f))
        animator.setDuration(400)
        animator.setInterpolator(LinearInterpolator())

        // Alpha goes from 0 to 0.25 during the 400 ms slide, then from 0.25 to 1 in a further 100
        // ms, so the whole set lasts 500 ms and the root is mostly transparent while it moves.
        val objectFrom = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.25f)
        val objectTo = ObjectAnimator.ofFloat(view, "alpha", 0.25f, 1f)

        objectFrom.duration = 400
        objectTo.duration = 100
        // play with before: the slide and first fade run together, and the last fade starts after
        // them.
        mStartAnimSet?.play(animator)?.with(objectFrom)?.before(objectTo)
        mStartAnimSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The listener hears about the entry only once the last fade has ended.
                mListener.onAnimEnd()
            }
        })
        mStartAnimSet?.start()
    }

    /**
     * Binds a full member list to the six seats. The first seat-change reason decides whether the
     * list starts the random-team animation or is bound right away.
     */
    override fun onReceivedMemberListChanged(members: Array<VoiceChatRoomMemberEntity?>,
                                             @VoiceChatRoomSeatChangeReason seatChangeReasonArray: IntArray?,
                                             lockSeats: List<Int>,
                                             playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, gameMemberStateArray: Array<VoiceChatRoomMemberState>?) {
        // 4: 随机分队
        if (mRandomTeamAreaHolder != null && seatChangeReasonArray?.firstOrNull() == 4) {
            // Random-team change: the list is stored rather than bound, and the animation clears
            // the seats and shows copied avatars while it runs.
            isRandomTeamAnimationRunning = true
            waitingResetMembers = members
            waitingResetLockSeats = lockSeats
            hasReplaceWaitingMembersAvatar = false
            playRandomSeatsAnimation(mRandomTeamAreaHolder!!, lockSeats)
        } else {
            // A normal list that arrives during the animation only replaces the stored one; no
            // seat is rebound until the stored list is consumed.
            if (isRandomTeamAnimationRunning) {
                waitingResetMembers = members
                waitingResetLockSeats = lockSeats
                hasReplaceWaitingMembersAvatar = false
                return
            }
            // refreshGrabAndScoreChangeUserInformation receives the whole array, so it runs once,
            // on the first non-null holder, rather than once per seat.
            var pkTeamCountInitialized = false
            var maxValidSeatIndex = -1
            for (seatIndex in members.indices) {
                if (seatIndex < mMemberHolders.size) {
                    val holder = mMemberHolders[seatIndex]
                    if (holder != null) {
                        if (!pkTeamCountInitialized) {
                            pkTeamCountInitialized = true
                            holder.refreshGrabAndScoreChangeUserInformation(members)
                        }
                        val memberEntity = members[seatIndex]
                        // A missing reason array or a short one counts as reason 0. Only reasons 2
                        // and 3 pass true as the second bind argument.
                        val seatChangeReason = seatChangeReasonArray?.getOrNull(seatIndex) ?: 0
                        // lockSeats holds 1-based seat numbers, so slot 2 is locked when the list
                        // contains 3.
                        holder.bind(memberEntity, seatChangeReason == 2 || seatChangeReason == 3, lockSeats.contains(seatIndex + 1))
                        // If the member this seat now shows is the one tagged on the answer popup,
                        // the popup is re-anchored to the popup view of that member's own seat
                        // (seat number minus 1).
                        if (mAnsweredSingleSubjectHint != null && memberEntity != null && mAnsweredSingleSubjectHint?.getTag() is VoiceChatRoomMemberEntity && (mAnsweredSingleSubjectHint?.getTag() as? VoiceChatRoomMemberEntity)?.getUserId() == memberEntity.getUserId()) {
                            val newSeatIndex = memberEntity.getSeatNo() - 1
                            val memberHolder = mMemberHolders[newSeatIndex]
                            memberHolder?.getPopupHintView()?.let { mAnsweredSingleSubjectHint?.updatePopupHint(it) }
                        }
                    }

                    // Ends as the last index below six that was visited; an empty list leaves it
                    // at -1.
                    maxValidSeatIndex = seatIndex
                }
            }
            // Seats beyond the list are cleared and unlocked. For example, four members give
            // maxValidSeatIndex 3, so slots 4 and 5 are bound to null; an empty list clears all
            // six.
            if (maxValidSeatIndex < mMemberHolders.size - 1) {
                for (seatIndex in (maxValidSeatIndex + 1) until mMemberHolders.size) {
                    val holder = mMemberHolders[seatIndex]
                    holder?.bind(null, false, false)
                }
            }
        }
    }

    /**
     * Shows or hides both middle spacers at once, so the two team sides stay symmetric.
     */
    private fun handMiddleEndSpace(isShow: Boolean) {
        blueMiddleEndSpace?.visibility = if (isShow) View.VISIBLE else View.GONE
        redMiddleEndSpace?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A non-negative value updates and shows the countdown; any negative value dismisses it.
     * Nothing happens when the countdown holder was never created.
     */
    override fun onReceivedStateAutoStart(remainSeconds: Int) {
        mAutoStartGameTimeCountDownHolder?.let {
            if (remainSeconds >= 0) {
                it.updateTimeSeconds(remainSeconds)
                blueMiddleEndSpace?.visibility = View.VISIBLE
                it.show()
                handMiddleEndSpace(true)
            } else {
                it.dismiss()
                handMiddleEndSpace(false)
            }
        }

    }

    /**
     * When starting is not available the button stays clickable but is drawn fully desaturated,
     * with the text also at 70% alpha. Any pulse or finger guide left from the prepared state is
     * stopped.
     */
    override fun onReceivedStateChangeBeginGame(isStartGameAvailable: Boolean, onBaseClickListener: View.OnClickListener) {
        guessSongMemberHolder_preparingButtonBg?.run {
            this.saturation = if (isStartGameAvailable) 1f else 0f
            this.setOnClickListener(onBaseClickListener)
            this.visibility = View.VISIBLE
            this.foreground = null
        }
        guessSongMemberHolder_preparingButtonText?.run {
            this.alpha = if (isStartGameAvailable) 1f else 0.7f
            this.saturation = if (isStartGameAvailable) 1f else 0f
            this.setImageResource(R.drawable.songquiz_btn_start_the_game)
            this.foreground = null
        }
        cancelPrepareAnimator()

    }

    /**
     * Cancel state: the background stays in colour, and the text image is desaturated with a mask
     * drawn over it as foreground.
     */
    override fun onReceivedStateChangeCancelGame(onBaseClickListener: View.OnClickListener) {
        guessSongMemberHolder_preparingButtonBg?.run {
            this.saturation = 1f
            this.setOnClickListener(onBaseClickListener)
            this.visibility = View.VISIBLE
        }
        guessSongMemberHolder_preparingButtonText?.run {
            this.saturation = 0f
            this.alpha = 1f
            this.setImageResource(R.drawable.songquiz_btn_cancel)
            this.foreground = ContextCompat.getDrawable(this.context, R.drawable.songquiz_btn_mask_bg)
        }
        cancelPrepareAnimator()

    }

    /**
     * Prepared state: both layers are in full colour without a mask, the state frame starts
     * pulsing, and the finger guide may be shown.
     */
    override fun onReceivedStateChangePreparedGame(onBaseClickListener: View.OnClickListener) {
        guessSongMemberHolder_preparingButtonBg?.run {
            this.saturation = 1f
            this.setOnClickListener(onBaseClickListener)
            this.visibility = View.VISIBLE
            this.foreground = null
        }
        guessSongMemberHolder_preparingButtonText?.run {
            this.saturation = 1f
            this.alpha = 1f
            this.foreground = null
            this.setImageResource(R.drawable.songquiz_btn_get_ready)
        }
        startPrepareAnimator()
        checkNeedShowPrepareGuide()
    }

    /**
     * The old pulse is cancelled before a new one starts. Scale goes 1 to 0.9 and back over 1750
     * ms and repeats forever; because the keyframes are symmetric, reverse mode gives the same
     * visible motion each cycle.
     */
    private fun startPrepareAnimator() {
        mPrepareAnimator?.cancel()
        val animator = ObjectAnimator.ofPropertyValuesHolder(guessSongMemberHolder_fl_stateButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f, 1.0f)
        )
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.interpolator = LinearInterpolator()
        animator.duration = 1750L
        animator.start()
        mPrepareAnimator = animator
    }

    /**
     * The guide runs only when the presenter allows it. During the playing stage it is merely
     * flagged, and onGameStage starts it when the stage changes.
     */
    private fun checkNeedShowPrepareGuide() {
        if (mPresenter.isShowFinger()) {
            isGuideAniRunning = true
            if (mCurrentStage != "playing") {
                startPrepareGuideAnimator()
            }
        }
    }

    /**
     * If a set already exists it is restarted. Otherwise the guide layout is inflated into the
     * root the first time, and a new set is built.
     */
    private fun startPrepareGuideAnimator() {
        if (mPrepareGuideAnimator == null) {
            if (guessSongMemberHolder_preparingGuide == null) {
                mClGuessSongMemberAreaRoot?.let {
                    val contentView = LayoutInflater.from(it.context).inflate(R.layout.part_guess_song_prepare_guide, it, false)
                    guessSongMemberHolder_preparingGuide = contentView?.findViewById(R.id.guessSongMemberHolder_preparingGuide)
                    guessSongMemberHolder_preparingGuideRipple = contentView?.findViewById(R.id.guessSongMemberHolder_preparingGuideRipple)
                    guessSongMemberHolder_preparingGuideFinger = contentView?.findViewById(R.id.guessSongMemberHolder_preparingGuideFinger)
                }
            }
            // With no parent the guide is added to the root. With a parent it is removed and added
            // again, which moves it to the end of that parent's children so it draws above the
            // buttons.
            when (val viewParent = guessSongMemberHolder_preparingGuide?.parent) {
                null -> mClGuessSongMemberAreaRoot?.addView(guessSongMemberHolder_preparingGuide)
                is ViewGroup -> {
                    viewParent.removeView(guessSongMemberHolder_preparingGuide)
                    viewParent.addView(guessSongMemberHolder_preparingGuide)
                }
            }
            val animatorSet = AnimatorSet()
            // Thirteen keyframes are spread evenly over each 1625 ms cycle. The first eight are 0,
            // so the ripple stays invisible for most of the cycle, then rises to 1 and fades back
            // to 0; the decelerate interpolator warps that timing.
            val ripple_alpha_animator = ObjectAnimator.ofFloat(guessSongMemberHolder_preparingGuideRipple, "alpha", 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.33f, 0.66f, 1f, 0.5f, 0f)
            ripple_alpha_animator.duration = 1625
            ripple_alpha_animator.interpolator = DecelerateInterpolator()
            ripple_alpha_animator.repeatCount = ObjectAnimator.INFINITE
            ripple_alpha_animator.repeatMode = ObjectAnimator.RESTART
            // With linear timing the first seven zero keyframes hold the ripple at zero size for
            // half the cycle, about 812 ms. It then grows from 0.4 to 1.2 in even steps of 0.16
            // over the remaining half.
            val ripple_scale_animator = ObjectAnimator.ofPropertyValuesHolder(guessSongMemberHolder_preparingGuideRipple,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.4f, 0.56f, 0.72f, 0.88f, 1.04f, 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.4f, 0.56f, 0.72f, 0.88f, 1.04f, 1.2f))
            ripple_scale_animator.duration = 1625
            ripple_scale_animator.interpolator = LinearInterpolator()
            ripple_scale_animator.repeatCount = ObjectAnimator.INFINITE
            ripple_scale_animator.repeatMode = ObjectAnimator.RESTART
            // The finger fades in once over 500 ms and does not repeat, unlike the other three
            // animators.
            val finger_alpha_animator = ObjectAnimator.ofFloat(guessSongMemberHolder_preparingGuideFinger, "alpha", 0f, 1f)
            finger_alpha_animator.duration = 500
            finger_alpha_animator.interpolator = DecelerateInterpolator()
            // Each 1750 ms cycle the finger moves 17 dp up and 10 dp left and back, converted to
            // pixels, which suggests a tap.
            val finger_translate_animator = ObjectAnimator.ofPropertyValuesHolder(guessSongMemberHolder_preparingGuideFinger,
                    PropertyValuesHolder.ofFloat("translationY", 0f, -DipPxConversion.dip2px(17f).toFloat(), 0f),
                    PropertyValuesHolder.ofFloat("translationX", 0f, -DipPxConversion.dip2px(10f).toFloat(), 0f))
            finger_translate_animator.duration = 1750
            finger_translate_animator.repeatCount = ObjectAnimator.INFINITE
            finger_translate_animator.repeatMode = ObjectAnimator.RESTART
            finger_translate_animator.interpolator = LinearInterpolator()
            animatorSet.playTogether(ripple_alpha_animator, ripple_scale_animator, finger_alpha_animator, finger_translate_animator)
            animatorSet.start()

            mPrepareGuideAnimator = animatorSet
        } else {
            mPrepareGuideAnimator?.start()
        }
    }

    /**
     * Stops the pulse and the guide. The scale is reset to 1 because cancel leaves the frame at
     * whatever scale it had reached. The guide view is detached and nulled, so the next start
     * re-inflates it.
     */
    private fun cancelPrepareAnimator() {
        mPrepareAnimator?.cancel()
        mPrepareAnimator = null
        guessSongMemberHolder_fl_stateButton?.scaleX = 1f
        guessSongMemberHolder_fl_stateButton?.scaleY = 1f

        mPrepareGuideAnimator?.cancel()
        mPrepareGuideAnimator = null
        isGuideAniRunning = false
        val guideViewParent: ViewParent? = guessSongMemberHolder_preparingGuide?.parent
        if (guideViewParent != null && guideViewParent is ViewGroup) {
            guideViewParent.removeView(guessSongMemberHolder_preparingGuide)
            guessSongMemberHolder_preparingGuide = null
        }
    }

    /**
     * The argument is used directly as a drawable resource for the button image. Every update
     * restarts a 250 ms fade and shrink from 110%, which gives each new number a small pop.
     */
    override fun onSubjectGrabCountdownTimeUpdated(songquizCountdown: Int) {
        val holderView = guessSongMemberHolder_playingButton
        if (holderView != null) {
            val animator = ObjectAnimator.ofPropertyValuesHolder(holderView,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f)
            )
            animator.duration = 250
            animator.start()
            holderView.setBackgroundResource(0)
            holderView.setImageResource(songquizCountdown)
            holderView.visibility = View.VISIBLE
        }
    }

    /**
     * Opens grabbing: the button pops in from 50% through 120% to full size over 500 ms with a
     * shine image, gets the supplied touch listener, and the rob overlay starts animating.
     */
    override fun onReceivedStateGrabStart(touch: View.OnTouchListener) {
        val holderView = guessSongMemberHolder_playingButton
        if (holderView != null) {
            val animator = ObjectAnimator.ofPropertyValuesHolder(holderView,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.2f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.2f, 1.0f)
            )
            guessSongMemberHolder_playingButtonObjectAnimator = animator
            animator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only the newest animator clears the shine. An animator replaced by a later
                    // call ends without touching the image the later call set.
                    if (animation == guessSongMemberHolder_playingButtonObjectAnimator) {
                        holderView.setImageResource(0)
                        guessSongMemberHolder_playingButtonObjectAnimator = null
                    }
                }
            })
            animator?.duration = 500
            animator?.start()

            holderView.setClickable(true)
            holderView.setOnTouchListener(touch)

            holderView.setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            holderView.setImageResource(R.drawable.songquiz_rob_shine_220)
            holderView.visibility = View.VISIBLE
            showAnimationRob()
        }
        // The spacers are shown even if the button view is missing.
        handMiddleEndSpace(true)
    }

    /**
     * The fade animator is stored so that a previous one is cancelled before a new one starts, and
     * clearAnimationRob cancels it along with the rotation.
     */
    fun showAnimationRob() {
        guessSongMemberHolder_rob?.visibility = View.VISIBLE
        guessSongMemberHolder_robAnimator?.cancel()
        val animator = ObjectAnimator.ofPropertyValuesHolder(guessSongMemberHolder_rob,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f, 0f)
        )
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.duration = 2000
        animator.start()
        guessSongMemberHolder_robAnimator = animator
        guessSongMemberHolder_rob?.clearAnimation()
        // The rock is a view Animation, not an animator. It turns between 0 and 10 degrees around
        // the view centre, one second each way, and fillAfter keeps the last angle; clearAnimation
        // beforehand drops any earlier rotation.
        val animation = RotateAnimation(0f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.repeatMode = ValueAnimator.REVERSE
        animation.repeatCount = ValueAnimator.INFINITE
        animation.duration = 1000
        animation.fillAfter = true
        animation.interpolator = AccelerateDecelerateInterpolator()
        guessSongMemberHolder_rob?.animation = animation
    }

    /**
     * Stops both the fade and the rotation and hides the overlay. Unlike the refresh paths, it
     * does not remove the overlay from the root.
     */
    private fun clearAnimationRob() {
        guessSongMemberHolder_robAnimator?.cancel()
        guessSongMemberHolder_robAnimator = null
        guessSongMemberHolder_rob?.clearAnimation()
        guessSongMemberHolder_rob?.visibility = View.GONE
    }

    /**
     * Closes grabbing: touch and click are removed and both drawables cleared.
     */
    override fun onReceivedStateGrabHide() {
        val holderView = guessSongMemberHolder_playingButton
        if (holderView != null) {
            holderView.setOnTouchListener(null)
            holderView.setClickable(false)
            holderView.setBackgroundResource(0)
            holderView.setImageResource(0)
            holderView.visibility = View.GONE
        }
        // Listeners are removed before end(); end() jumps to the final values and would otherwise
        // call onAnimationEnd on a listener that no longer matters.
        guessSongMemberHolder_playingButtonObjectAnimator?.run {
            this.removeAllListeners()
            this.end()
        }
        guessSongMemberHolder_playingButtonObjectAnimator = null
        clearAnimationRob()
        handMiddleEndSpace(false)
    }

    /**
     * Shows the touch gif over the grab background. The static image is cleared first so the gif
     * loader has an empty image view.
     */
    override fun onReceivedStateGrabPlayGif() {
        val holderView = guessSongMemberHolder_playingButton
        if (holderView != null) {
            holderView.setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            holderView.setImageResource(0)
            ImageLoader.ins().displayGifImage2(R.raw.guess_song_touch_image, holderView, gifBuildOptions, null)
            holderView.visibility = View.VISIBLE
        }
    }

    override fun onReceivedShouldShowVoiceRecognitionHint(shouldShowVoiceRecognitionHint: Boolean) {
        //显示语音识别提示
        showOrHideVoiceRecognitionHintArea(shouldShowVoiceRecognitionHint)
    }

    /**
     * Red side starts answering: the right frame is highlighted, the blue frame is reset, and only
     * the red countdown block is shown.
     */
    override fun onReceivedMemberAnswerStartRed() {
        guessSongMemberHolder_left?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame)
        guessSongMemberHolder_right?.setBackgroundResource(R.drawable.songquiz_bg_red_frame_highlight)
        mItvGuessSong_fl_red?.visibility = View.VISIBLE
        mItvGuessSong_fl_blue?.visibility = View.GONE
    }

    /**
     * Mirror of the red case: the left frame is highlighted and only the blue block is shown.
     */
    override fun onReceivedMemberAnswerStartBlue() {
        guessSongMemberHolder_left?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame_highlight)
        guessSongMemberHolder_right?.setBackgroundResource(R.drawable.songquiz_bg_red_frame)
        mItvGuessSong_fl_red?.visibility = View.GONE
        mItvGuessSong_fl_blue?.visibility = View.VISIBLE
    }

    /**
     * time is in milliseconds and is rounded up to whole seconds: 4200 gives 4.2 and then 5, 4000
     * gives 4, and 0 gives 0. Both rings get the same max and progress, and only the block made
     * visible by the start callbacks is seen.
     */
    override fun onSubjectAnswerCountdownTimeUpdated(maxTime: Long, time: Long) {
        val millis = 1f * time
        val secondsTime = millis / 1000
        val formatSeconds = Math.ceil(secondsTime.toDouble()).toFloat().toInt()

        mItvGuessSong_progressBlueText?.text = formatSeconds.toString()
        mItvGuessSong_progressBlue?.apply {
            this.setMax(maxTime)
            this.setProgress(time)
            this.visibility = View.VISIBLE
        }
        mItvGuessSong_progressRedText?.text = formatSeconds.toString()
        mItvGuessSong_progressRed?.apply {
            this.setMax(maxTime)
            this.setProgress(time)
            this.visibility = View.VISIBLE
        }
        // The voice hint text is set only if its stub was inflated earlier.
        guessSongMemberHolder_tv_voiceRecognitionHint?.run {
            this.text = this.context.resources.getString(R.string.guess_song_voice_recognition_hint_format, formatSeconds)
        }
    }

    /**
     * Clears both countdown texts, hides both rings and both team blocks, and hides the voice
     * recognition hint.
     */
    override fun onSubjectAnswerScores() {
        mItvGuessSong_progressBlueText?.text = ""
        mItvGuessSong_progressRedText?.text = ""
        mItvGuessSong_progressRed?.run {
            this.visibility = View.GONE
        }
        mItvGuessSong_progressBlue?.run {
            this.visibility = View.GONE
        }
        mItvGuessSong_fl_red?.visibility = View.GONE
        mItvGuessSong_fl_blue?.visibility = View.GONE

        showOrHideVoiceRecognitionHintArea(false)
    }

    /**
     * A new subject resets the countdowns, both team frames and every seat's follow guide.
     */
    override fun onSubjectAnswerSubjectChanged() {
        onSubjectAnswerScores()
        guessSongMemberHolder_right?.setBackgroundResource(R.drawable.songquiz_bg_red_frame)
        guessSongMemberHolder_left?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame)
        mMemberHolders.forEach { holder -> holder?.hideFollowGuideView() }
    }

    /**
     * Each seat gets the grabbing user and decides for itself whether it is affected.
     */
    override fun onSubjectAnswerResultsAnswerStart(user: GuessSongGrabUserEntity?) {
        mMemberHolders.forEach { holder -> holder?.onHideHands(user) }
    }

    override fun onSubjectHideHighlightSlices() {
        mMemberHolders.forEach { holder -> holder?.playShowRadiusNone(null) }
    }

    /**
     * The same array and remaining show time are passed to every seat.
     */
    override fun onReceivedGuessSongSeizeUsers(randomGrabUsers: Array<GuessSongSeatEntity>?, leftShowTimeMs: Long) {
        mMemberHolders.forEach { holder -> holder?.onReceivedGuessSongSeizeUsers(randomGrabUsers, leftShowTimeMs) }
    }

    override fun grabStartPlay() {
        mListener.grabStartPlay()
    }

    /**
     * Builds a cancelable dialog but does not show it. Returns null when the holder has no
     * activity.
     */
    override fun onReceivedOpenDialog(title: Int, subTitle: Int, strHint: HintAction, cancelText: Int, cancelHint: HintAction): DialogHint? {
        return activity?.let {
            return DialogHint.make(DialogConfig.Type.Cancelable, it,
                    title,
                    cancelText, cancelHint,
                    subTitle, strHint)
        }
    }

    /**
     * Stops at the first seat whose follow tag is a user with the same id, so only one follow
     * guide is hidden per call.
     */
    override fun onRefreshFollowBtnStatus(userEntity: BaseUserEntity) {
        for (holder in mMemberHolders) {
            val leaderId = holder?.getItvGuessSongSeatFollowTag()
            if (leaderId != null && leaderId is BaseUserEntity && leaderId.getUserId() == userEntity.getUserId()) {
                holder?.hideFollowGuideView()
                break
            }
        }
    }

    /**
     * The reconnect hint is not shown when the activity is finishing or destroyed, and the
     * optional action is passed into the hint. 10000 is the value given to show.
     */
    override fun onReceivedSelfOfflineReconnectAllowed(action: Runnable?) {
        activity?.run {
            if (!this.isFinishing && !this.isDestroyed) {
                val immersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.Hint, this, VoiceChatRoomOfflineReconnectHint(action))
                immersiveHint.show(10000)
            }
        }
    }

    /**
     * Every seat receives the whole score map and picks out its own entry.
     */
    override fun onSubjectAnswerResultsChangeScores(users: SparseArray<GuessSongScoreStatisticEntity>) {
        mMemberHolders.forEach { holder -> holder?.onScoreChange(users) }
    }

    /**
     * Decides which centre controls are attached to the root. Auto-start outside playing shows
     * only the auto-start countdown; auto-start while playing shows the grab controls to identity
     * 1 and nothing to others. Without auto-start, identity 1 gets the grab controls while playing
     * and the state button otherwise, and other identities get the state button only when they
     * have manage permission and are not playing.
     */
    private fun refreshCenterButtonStatus() {
        if (isAutoStartGame) {
            if (mCurrentStage == "playing") {
                mAutoStartGameTimeCountDownHolder?.detach()
                // Identities other than 1 see no grab controls during an auto-start round, so the
                // views are removed and the spacers hidden.
                if (mCurrentIdentity == null || mCurrentIdentity != 1) {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_fl_stateButton)
                        removeView(guessSongMemberHolder_playingButton)
                        guessSongMemberHolder_rob?.clearAnimation()
                        removeView(guessSongMemberHolder_rob)
                        handMiddleEndSpace(false)
                    }
                } else {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_fl_stateButton)
                        val ropParent = guessSongMemberHolder_rob?.parent
                        // A view is added only when it is not already a child of the root. Any
                        // other parent must let go of it first, since adding a view that still has
                        // a parent throws an IllegalStateException.
                        if (ropParent != this) {
                            if (ropParent is ViewGroup) {
                                ropParent.removeView(guessSongMemberHolder_rob)
                            }
                            this.addView(guessSongMemberHolder_rob)
                        }
                        val playingParent = guessSongMemberHolder_playingButton?.parent
                        if (playingParent != this) {
                            if (playingParent is ViewGroup) {
                                playingParent.removeView(guessSongMemberHolder_playingButton)
                            }
                            this.addView(guessSongMemberHolder_playingButton)
                        }
                    }
                    // Identity 1 keeps the spacers even if no grab is open at that moment.
                    handMiddleEndSpace(true)
                }
            } else {
                // Before an auto-start round starts, the countdown holder owns the centre, so
                // every button is removed.
                mClGuessSongMemberAreaRoot?.run {
                    removeView(guessSongMemberHolder_fl_stateButton)
                    removeView(guessSongMemberHolder_playingButton)
                    guessSongMemberHolder_rob?.clearAnimation()
                    removeView(guessSongMemberHolder_rob)
                }
                mAutoStartGameTimeCountDownHolder?.attach()
            }
        } else {
            // Without auto-start the countdown is never shown.
            mAutoStartGameTimeCountDownHolder?.detach()
            if (mCurrentIdentity == null || mCurrentIdentity != 1) {
                // Stops the prepare pulse and guide for every identity other than 1.
                cancelPrepareAnimator()
                // A manager outside playing gets the state button alone, with the grab controls
                // removed.
                if (hasManagePermission && mCurrentStage != "playing") {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_playingButton)
                        guessSongMemberHolder_rob?.clearAnimation()
                        removeView(guessSongMemberHolder_rob)

                        val btnParent = guessSongMemberHolder_fl_stateButton?.parent
                        if (btnParent != this) {
                            if (btnParent is ViewGroup) {
                                btnParent.removeView(guessSongMemberHolder_fl_stateButton)
                            }
                            this.addView(guessSongMemberHolder_fl_stateButton)
                        }
                    }
                    handMiddleEndSpace(true)
                } else {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_playingButton)
                        removeView(guessSongMemberHolder_fl_stateButton)
                        guessSongMemberHolder_rob?.clearAnimation()
                        removeView(guessSongMemberHolder_rob)
                    }
                    handMiddleEndSpace(false)
                }
            } else {
                // Identity 1 while playing: the state button is replaced by the rob overlay and
                // the grab button, each re-attached only if it is not already a child of the root.
                if (mCurrentStage == "playing") {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_fl_stateButton)
                        val ropParent = guessSongMemberHolder_rob?.parent
                        if (ropParent != this) {
                            if (ropParent is ViewGroup) {
                                ropParent.removeView(guessSongMemberHolder_rob)
                            }
                            this.addView(guessSongMemberHolder_rob)
                        }
                        val playingParent = guessSongMemberHolder_playingButton?.parent
                        if (playingParent != this) {
                            if (playingParent is ViewGroup) {
                                playingParent.removeView(guessSongMemberHolder_playingButton)
                            }
                            this.addView(guessSongMemberHolder_playingButton)
                        }
                    }
                } else {
                    mClGuessSongMemberAreaRoot?.run {
                        removeView(guessSongMemberHolder_playingButton)
                        guessSongMemberHolder_rob?.clearAnimation()
                        removeView(guessSongMemberHolder_rob)

                        val btnParent = guessSongMemberHolder_fl_stateButton?.parent
                        if (btnParent != this) {
                            if (btnParent is ViewGroup) {
                                btnParent.removeView(guessSongMemberHolder_fl_stateButton)
                            }
                            this.addView(guessSongMemberHolder_fl_stateButton)
                        }

                    }
                }
                // For identity 1 without auto-start, the spacers are shown in both stages.
                handMiddleEndSpace(true)
            }
        }
    }

    /**
     * Acts only when the stage or the auto-start flag actually changes, so a repeated callback
     * does not re-attach views or restart the guide.
     */
    override fun onGameStage(isAutoStart: Boolean, stage: String) {
        if (stage != mCurrentStage || isAutoStartGame != isAutoStart) {
            mCurrentStage = stage
            isAutoStartGame = isAutoStart
            refreshCenterButtonStatus()
            // A guide requested while playing resumes here once the stage leaves playing.
            if (isGuideAniRunning && stage != "playing") {
                startPrepareGuideAnimator()
            }
            val memberHolders = mMemberHolders
            if (memberHolders.isNotEmpty()) {
                memberHolders.forEach { holder -> holder?.onGameStage(stage) }
            }
        }
    }

    /**
     * The null check forces a refresh on the first identity even before a stage has arrived.
     */
    override fun onReceivedIdentityChanged(@VoiceChatRoomIdentity identity: Int) {
        if (mCurrentIdentity == null || identity != mCurrentIdentity) {
            mCurrentIdentity = identity
            refreshCenterButtonStatus()
        }
    }

    /**
     * Refreshes only on a real change of permission.
     */
    override fun onReceivedManagePermissionChanged(hasManagePermission: Boolean) {
        if (this.hasManagePermission != hasManagePermission) {
            this.hasManagePermission = hasManagePermission
            refreshCenterButtonStatus()
        }
    }

    /**
     * Seat numbers are 1-based. An out-of-range number, such as 0 (index -1), throws inside the
     * try and is ignored, so no popup appears.
     */
    override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity?, answer: String) {
        if (member != null) {
            try {
                val seatIndex = member.getSeatNo() - 1
                val holder = mMemberHolders[seatIndex]
                val popHintView = holder?.getPopupHintView()
                if (popHintView != null) {
                    showPopupHint(popHintView, answer, member)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Any previous popup is dismissed before the new one replaces it, and the member is stored as
     * its tag. When the anchor has no size yet, showing waits for a global layout pass. When the
     * keyboard is open, the popup is kept but not shown.
     */
    private fun showPopupHint(view: View, text: String, member: VoiceChatRoomMemberEntity) {
        mAnsweredSingleSubjectHint?.dismiss()
        mAnsweredSingleSubjectHint = GuessSongAnsweredSingleSubjectHint.make(activity, mIntoMicHintContainer, view, text)
        mAnsweredSingleSubjectHint?.setTag(member)
        if (view.width <= 0 && view.height <= 0) {
            view.viewTreeObserver?.addOnGlobalLayoutListener(ShowPopupHintLayoutListener(view, this))
        } else if (!mActivitySoftKeyboardInputTypeProvider.isSoftKeyboardOpened()) {
            mAnsweredSingleSubjectHint?.show()
        }
    }

    /**
     * Dismisses and forgets the popup, so the member-list update no longer re-anchors it.
     */
    override fun dismissGuessSongPopupHint() {
        mAnsweredSingleSubjectHint?.dismiss()
        mAnsweredSingleSubjectHint = null
    }

    /**
     * A null message shows nothing. Confirming the dialog tells the outer listener that the member
     * escaped midway.
     */
    override fun onReceivedGuessSongEscapeMidway(errMsg: String?) {
        if (errMsg != null) {
            activity?.run {
                DialogHint.make(this, errMsg, R.string.confirm) {
                    mListener.onMemberEscapeMidway()
                }.show()
            }
        }
    }

    /**
     * seatIndex here is a 1-based seat number. Seat 1 reads slot 0, while seat 0 or seat 7 finds
     * no holder and returns false, leaving location unchanged.
     */
    override fun onReceivedRequestSeatLocation(seatIndex: Int, location: IntArray): Boolean {
        val holder = mMemberHolders.getOrNull(seatIndex - 1)
        if (holder != null) {
            holder.getRootViewLocation(location)
            return true
        }
        return false
    }

    /**
     * Same 1-based lookup as the location request; the rect is filled only when true is returned.
     */
    override fun onReceivedRequestSeatAvatarRectF(seatIndex: Int, rectF: RectF): Boolean {
        val memberHolder = mMemberHolders.getOrNull(seatIndex - 1)
        if (memberHolder != null) {
            memberHolder.findSeatRectF(rectF)
            return true
        }
        return false
    }

    /**
     * Null when the seat number is outside 1 to 6.
     */
    override fun onReceivedRequestAvatarViewSize(seatIndex: Int): IntArray? {
        return mMemberHolders.getOrNull(seatIndex - 1)?.getAvatarViewSize()
    }

    /**
     * Unlike the request methods, this index is 0-based and used directly.
     */
    fun onReceivedShowIntoMicHint(intoMicHintSeatIndex: Int) {
        val holder = mMemberHolders.getOrNull(intoMicHintSeatIndex)
        holder?.showIntoMicHint(mIntoMicHintContainer)
    }

    fun onReceivedDismissIntoMicHint() {
        mMemberHolders.forEach { holder -> holder?.dismissIntoMicHint() }
    }

    /**
     * The rob fade repeats forever, so it is cancelled before the presenter and base class detach.
     */
    override fun detach() {
        guessSongMemberHolder_robAnimator?.cancel()
        guessSongMemberHolder_robAnimator = null
        mPresenter.detach()
        super.detach()
    }

    /**
     * Every seat receives the same room-wide mic permission.
     */
    fun onReceivedMicPermissionChanged(permission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) {
        mMemberHolders.forEach { holder -> holder?.updateMicPermission(permission) }
    }

    fun hideMicOffPrompt() {
        if (viewMicOffPrompt != null) viewMicOffPrompt?.visibility = View.GONE
    }

    /**
     * A speaking signal shows the prompt and records the time. A silent signal hides it only once
     * at least 3000 ms have passed since the last speaking signal: speaking at t and silence at
     * t+1000 keeps it, while silence at t+3500 hides it.
     */
    fun onReceivedMicOffPromptStatusChanged(speaking: Boolean) {
        val currentTimeMillis = vocalizeTime
        if (speaking) {
            vocalizeTime = System.currentTimeMillis()
            viewMicOffPrompt?.visibility = View.VISIBLE
        } else {
            if (System.currentTimeMillis() - currentTimeMillis >= 3000) {
                hideMicOffPrompt()
            }
        }
    }

    /**
     * Negative seconds hide the countdown; zero is still shown.
     */
    fun onReceivedNoPrepareLeaveMicCountDownSeconds(seconds: Int) {
        if (seconds >= 0) {
            guessSongMemberHolder_preparingButtonTimeCountDown?.run {
                this.text = this.context.resources.getString(R.string.room_time_formatter, seconds)
                this.visibility = View.VISIBLE
            }
        } else {
            guessSongMemberHolder_preparingButtonTimeCountDown?.run {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Mode switches have no effect on this holder.
     */
    override fun switchToChatNormalMode(isInitial: Boolean) {

    }

    override fun switchToChatGameBoxMode(isInitial: Boolean) {

    }

    /**
     * Each seat's current avatar and pendant are copied into a temporary view laid over the seat
     * with the same layout params. The seat is then cleared but keeps its lock, and a 3000 ms
     * linear animator drives the copies through the random team holder. Every slot is assigned in
     * the loop, so requireNoNulls does not throw.
     */
    private fun playRandomSeatsAnimation(randomTeamAreaHolder: RandomTeamAreaHolder, lockSeats: List<Int>) {
        val seatCount = mMemberHolders.size
        val avatarViewArray = arrayOfNulls<PendantAvatarView>(seatCount)
        for (seatIndex in 0 until seatCount) {
            val randomTempAvatarView = PendantAvatarView(randomTeamAreaHolder.vs.context)
            val memberHolder = mMemberHolders.getOrNull(seatIndex)
            if (memberHolder != null) {
                val memberAvatarView = memberHolder.getPendantAvatarView()
                randomTempAvatarView.copyAvatarAndPendant(memberAvatarView)
                memberHolder.bind(null, false, lockSeats.contains(seatIndex + 1))
                // Index -1 appends the copy, so it draws above the existing seat views.
                mClGuessSongMemberAreaRoot?.addView(randomTempAvatarView, -1, memberAvatarView.layoutParams)
            }
            avatarViewArray[seatIndex] = randomTempAvatarView
        }
        // The animator runs from 0 to 1; the end listener receives the same temporary views, and
        // the update listener also receives the random team holder and this holder.
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.addListener(PlayRandomSeatsEndListener(avatarViewArray.requireNoNulls()))
        animator.addUpdateListener(PlayRandomSeatsUpdateListener(randomTeamAreaHolder, avatarViewArray.requireNoNulls(), this))
        animator.duration = 3000
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Shows the voice recognition hint, inflating its stub the first time. The null parent check
     * and the nulled field make sure the stub is inflated once, since ViewStub removes itself from
     * its parent on inflate and cannot be inflated again.
     */
    private fun showOrHideVoiceRecognitionHintArea(show: Boolean) {
        if (show) {
            guessSongMemberHolder_vs_voiceRecognitionHintArea?.run area@{
                if (this.parent == null) {
                    return@area
                }
                guessSongMemberHolder_v_voiceRecognitionHintArea = this.inflate()
                guessSongMemberHolder_tv_voiceRecognitionHint = guessSongMemberHolder_v_voiceRecognitionHintArea?.findViewById(R.id.guessSongMemberHolder_tv_voiceRecognitionHint)
                guessSongMemberHolder_vs_voiceRecognitionHintArea = null
            }
            // Each show resets the text to the static hint; answer countdown updates then replace
            // it with the seconds format.
            guessSongMemberHolder_tv_voiceRecognitionHint?.run {
                this.setText(R.string.guess_song_voice_recognition_hint)
            }
            guessSongMemberHolder_v_voiceRecognitionHintArea?.run {
                this.visibility = View.VISIBLE
            }
        } else {
            // Hiding before the first show does nothing, because the area has not been inflated
            // yet.
            guessSongMemberHolder_v_voiceRecognitionHintArea?.run {
                this.visibility = View.GONE
            }
        }
    }
}
