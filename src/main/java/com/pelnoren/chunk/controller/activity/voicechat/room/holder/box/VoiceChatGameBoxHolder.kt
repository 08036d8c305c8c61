/*
 * Shows the game box panel of a voice chat room as the view side of an MVP trio, where the
 * presenter pushes loading, empty, failed, success and subject-state callbacks. Each callback
 * switches the NestedStateFrameLayout to a numbered state, sets the More and Edit buttons'
 * visibility and feeds a lazily built subject holder. User clicks on those buttons, the popup and
 * the state pages go back to the presenter. When the presenter asks for animation, attach slides
 * the panel in and detach slides it out, and the base detach runs only after the exit animation
 * ends.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.property.VoiceChatGameBoxSubjectHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.SimpleVoiceChatBoxHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.party.R

class VoiceChatGameBoxHolder : BaseMVPFrameHolder<VoiceChatGameBoxContract.IView, VoiceChatGameBoxContract.IPresenter, VoiceChatGameBoxContract.IModel>, VoiceChatGameBoxContract.IView {

    private var mClVoiceChatBoxRoot: ConstraintLayout? = null
    private var mNflVoiceChatBoxContainer: NestedStateFrameLayout? = null
    private var mClVoiceChatBoxContainer: ConstraintLayout? = null
    private var mBtvVoiceChatBoxMore: BaseTextView? = null
    private var mBtvVoiceChatBoxEdit: BaseTextView? = null
    /**
     * Built on first use by getVoiceChatBoxSubjectHolder and kept for the holder's lifetime.
     */
    private var mVoiceChatGameBoxSubjectHolder: VoiceChatGameBoxSubjectHolder? = null
    /**
     * The holder currently added to the box container; detach resets it, removes it and sets this
     * back to null.
     */
    private var mVoiceChatGameBoxPropertyHolder: VoiceChatGameBoxPropertyHolder? = null

    private val mConsole: VoiceChatRoomConsole
    private val mListener: SimpleVoiceChatBoxHolderListener

    /**
     * Enter and exit animations are stored so a later attach or detach can cancel an animation
     * still running.
     */
    private var mStartAnimSet: AnimatorSet? = null
    private var mEndAnimSet: AnimatorSet? = null
    private var isAttach = false
    /**
     * Forwards the popup's three choices (clear, choose question, close) straight to the
     * presenter.
     */
    private val mIVoiceChatGameBoxHintListener = object : VoiceChatGameBoxHintPopupWindow.IVoiceChatGameBoxHintListener {
        override fun onGameBoxChooseSubjectClear() {
            getMPresenter().onGameBoxClear()
        }

        override fun onGameBoxChooseSubjectQuestion() {
            getMPresenter().onGameBoxChooseSubject()
        }

        override fun onGameBoxChooseSubjectClose() {
            getMPresenter().onGameBoxClose()
        }
    }

    /**
     * Both constructors keep the console and listener; the console reaches the model through
     * provideModel.
     */
    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole, listener: SimpleVoiceChatBoxHolderListener) : super(dependencyActivity, container, intent) {
        mConsole = console
        mListener = listener
    }

    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole, listener: SimpleVoiceChatBoxHolderListener) : super(dependencyFragment, container, intent) {
        mConsole = console
        mListener = listener
    }

    /**
     * Both buttons share one click listener that dispatches by view id, and the state layout's
     * empty and failed pages route to the presenter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.holder_voice_chat_box_layout, container, false)
        this.supportTitleView(rootView, true)
        mClVoiceChatBoxRoot = rootView.findViewById(R.id.mClVoiceChatBoxRoot)
        mNflVoiceChatBoxContainer = rootView.findViewById(R.id.mNflVoiceChatBoxContainer)
        mClVoiceChatBoxContainer = rootView.findViewById(R.id.mClVoiceChatBoxContainer)
        mBtvVoiceChatBoxMore = rootView.findViewById(R.id.mBtvVoiceChatBoxMore)
        mBtvVoiceChatBoxEdit = rootView.findViewById(R.id.mBtvVoiceChatBoxEdit)
        mBtvVoiceChatBoxMore?.setOnClickListener(mOnBaseClickListener)
        mBtvVoiceChatBoxEdit?.setOnClickListener(mOnBaseClickListener)
        mNflVoiceChatBoxContainer?.apply {
            setEmptyPageClickedListener(mEmptyPageClickedListener)
            setFailedPageClickedListener(mFailedPageClickedListener)
        }
        return rootView
    }

    override fun providePresenter(): VoiceChatGameBoxPresenter {
        return VoiceChatGameBoxPresenter()
    }

    override fun provideModel(): VoiceChatGameBoxModel {
        return VoiceChatGameBoxModel(mConsole)
    }

    /**
     * The pending exit set loses its listener before it is cancelled, because a cancelled running
     * animator still reports its end, and that end would post a base detach right after this
     * re-attach.
     */
    override fun attach() {
        super.attach()
        mEndAnimSet?.apply {
            removeListener(mAnimatorListener)
            cancel()
        }
        isAttach = true
        if (getMPresenter().isShowAnime()) {
            // Alpha is zeroed before animating so the panel does not show at full opacity before
            // the first frame.
            mClVoiceChatBoxRoot?.alpha = 0F
            animateIn()
        } else {
            mClVoiceChatBoxRoot?.alpha = 1F
        }
    }

    /**
     * With animation, the base detach is left to mAnimatorListener once animateOut finishes;
     * without it, the base detach runs at once.
     */
    override fun detach() {
        mVoiceChatGameBoxPropertyHolder?.apply {
            reset()
            removeFromContainer()
        }
        mVoiceChatGameBoxPropertyHolder = null
        if (getMPresenter().isShowAnime()) {
            animateOut()
        } else {
            super.detach()
        }
        isAttach = false
    }

    /**
     * Scale goes 0.6 to 1 and translationY goes 1000 to 0, both linear over 400 ms, while alpha
     * rises 0 to 0.25. Alpha then goes 0.25 to 1 in a further 100 ms, so the set lasts 500 ms
     * before mListener.onAnimEnd fires.
     */
    private fun animateIn() {
        if (mClVoiceChatBoxRoot == null) return
        // Cancelling a start set that is still running also ends it, so its listener reports
        // onAnimEnd for that set too.
        mStartAnimSet?.cancel()
        mStartAnimSet = AnimatorSet()
        val start_st = ObjectAnimator.ofPropertyValuesHolder(mClVoiceChatBoxRoot!!,
                PropertyValuesHolder.ofFloat("scaleX", 0.6F, 1F),
                PropertyValuesHolder.ofFloat("scaleY", 0.6F, 1F),
                PropertyValuesHolder.ofFloat("translationY", 1000F, 0F))
        start_st.duration = 400L
        start_st.interpolator = LinearInterpolator()
        val start_a1 = ObjectAnimator.ofFloat(mClVoiceChatBoxRoot!!, "alpha", 0F, 0.25F)
        val start_a2 = ObjectAnimator.ofFloat(mClVoiceChatBoxRoot!!, "alpha", 0.25F, 1F)
        start_a1.duration = 400L
        start_a2.duration = 100L
        mStartAnimSet?.play(start_st)?.with(start_a1)?.before(start_a2)
        mStartAnimSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mListener.onAnimEnd()
            }
        })
        mStartAnimSet?.start()
    }

    /**
     * Runs in parallel: scale and slide over 400 ms, alpha 1 to 0 in 120 ms. The panel is already
     * invisible for the last 280 ms, and the set's end at 400 ms triggers the deferred detach.
     */
    private fun animateOut() {
        if (mClVoiceChatBoxRoot == null) return
        mEndAnimSet?.apply {
            removeListener(mAnimatorListener)
            cancel()
        }
        mEndAnimSet = AnimatorSet()
        val end_st = ObjectAnimator.ofPropertyValuesHolder(mClVoiceChatBoxRoot!!,
                PropertyValuesHolder.ofFloat("scaleX", 1F, 0.6F),
                PropertyValuesHolder.ofFloat("scaleY", 1F, 0.6F),
                PropertyValuesHolder.ofFloat("translationY", 0F, 1000F))
        end_st.duration = 400L
        end_st.interpolator = LinearInterpolator()
        val end_a1 = ObjectAnimator.ofFloat(mClVoiceChatBoxRoot!!, "alpha", 1F, 0F)
        end_a1.duration = 120L
        mEndAnimSet?.play(end_st)?.with(end_a1)
        mEndAnimSet?.addListener(mAnimatorListener)
        mEndAnimSet?.start()
    }

    override fun onReceivedBrowserBottomSheetDialogDismissed() {
        mListener.onBrowserBottomDialogDismissed()
    }

    /**
     * Any previous property holder is removed first, then the shared subject holder, cast to the
     * property type, is added to the box container.
     */
    override fun onReceivedShowVoiceChatSubjectState() {
        mVoiceChatGameBoxPropertyHolder?.removeFromContainer()
        mVoiceChatGameBoxPropertyHolder = getVoiceChatBoxSubjectHolder() as VoiceChatGameBoxPropertyHolder?
        mVoiceChatGameBoxPropertyHolder?.addToContainer(mClVoiceChatBoxContainer)
    }

    /**
     * Example: a manager viewing another user's classified subject gets More visible, Edit gone
     * and changeTag passed as the reminder. On their own subject Edit shows and the reminder is
     * null.
     */
    override fun onReceivedShowVoiceChatSubjectSuccess(isOwnerOrManager: Boolean, data: VoiceChatRoomGameBoxPanelEntity, changeTag: Array<String>?) {
        mNflVoiceChatBoxContainer?.setState(3)
        mBtvVoiceChatBoxMore?.visibility = if (isOwnerOrManager) View.VISIBLE else View.GONE
        val isOwn = data.userId == BaseUserConfig.ins().getUserIdInt()
        mBtvVoiceChatBoxEdit?.visibility = if (data.hasClassify() && isOwn) View.VISIBLE else View.GONE
        // Without a classification the empty path takes over. It resets the subject holder, moves
        // the layout to its empty state and hides Edit again.
        if (!data.hasClassify()) {
            onReceivedShowVoiceChatSubjectEmpty(isOwnerOrManager)
            return
        }
        val activity = getActivity()
        // If no activity is available the subject holder is not updated, though the layout state
        // and buttons have already changed.
        activity?.also {
            getVoiceChatBoxSubjectHolder()?.notifyFragment(activity,
                    isOwn, isOwnerOrManager, data.contentText, data.contentResources, data.answer, data.describe)
            getVoiceChatBoxSubjectHolder()?.notifyTitleAndPosition(data.title, LangManager.instance().findValidText(data.classify), isOwnerOrManager, isOwn)
            getVoiceChatBoxSubjectHolder()?.notifyRemind(if (isOwn) null else changeTag)
        }
    }

    /**
     * Loading, empty and fail all reset the subject holder first so no earlier subject content is
     * left showing.
     */
    override fun onReceivedShowVoiceChatSubjectLoading() {
        getVoiceChatBoxSubjectHolder()?.reset()
        mNflVoiceChatBoxContainer?.setState(1)
        mBtvVoiceChatBoxMore?.visibility = View.GONE
        mBtvVoiceChatBoxEdit?.visibility = View.GONE
    }

    /**
     * The success path passes isOwnerOrManager here, so managers also see the choose-subject
     * button. The lookup is null-safe if the state layout has no such view.
     */
    override fun onReceivedShowVoiceChatSubjectEmpty(isOwner: Boolean) {
        getVoiceChatBoxSubjectHolder()?.reset()
        mNflVoiceChatBoxContainer?.apply {
            setState(4)
            findViewById<View>(R.id.mBtvVoiceChatBoxChooseSubjectBtn)?.visibility = if (isOwner) View.VISIBLE else View.GONE
        }
        mBtvVoiceChatBoxMore?.visibility = if (isOwner) View.VISIBLE else View.GONE
        mBtvVoiceChatBoxEdit?.visibility = View.GONE
    }

    override fun onReceivedShowVoiceChatSubjectFail() {
        getVoiceChatBoxSubjectHolder()?.reset()
        mNflVoiceChatBoxContainer?.setState(2)
        mBtvVoiceChatBoxMore?.visibility = View.GONE
        mBtvVoiceChatBoxEdit?.visibility = View.GONE
    }

    /**
     * Built once against whatever container is bound at the first call, so the first call should
     * come after onCreateView. Its listener fetches the activity fresh on every request instead of
     * holding it.
     */
    private fun getVoiceChatBoxSubjectHolder(): VoiceChatGameBoxSubjectHolder? {
        if (mVoiceChatGameBoxSubjectHolder == null) {
            mVoiceChatGameBoxSubjectHolder = VoiceChatGameBoxSubjectHolder(layoutInflater, mClVoiceChatBoxContainer, object : VoiceChatGameBoxSubjectHolder.Listener {
                override fun offerActivity(): FragmentActivity? {
                    return getActivity()
                }

            })
        }
        return mVoiceChatGameBoxSubjectHolder
    }

    /**
     * Tapping the empty page opens subject choosing, and tapping the failed page asks the
     * presenter to request the box again.
     */
    private val mEmptyPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
        override fun onClicked() {
            getMPresenter().onGameBoxChooseSubject()
        }
    }

    private val mFailedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
        override fun onClicked() {
            getMPresenter().onRequestGameBox()
        }
    }

    /**
     * Attached only to the exit set, and removed again before that set is cancelled in attach or
     * animateOut.
     */
    private val mAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // The real detach is deferred until the exit animation has finished
            if (mClVoiceChatBoxRoot != null) {
                // Posting runs the base detach on a later main-loop pass, outside the animator
                // callback.
                mClVoiceChatBoxRoot?.post { super@VoiceChatGameBoxHolder.detach() }
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mBtvVoiceChatBoxEdit -> getMPresenter().onGameBoxEdit()
                R.id.mBtvVoiceChatBoxMore -> {
                    getActivity()?.apply {
                        // The popup is anchored to the More button and receives the presenter's
                        // onNeedClear result along with the hint listener.
                        VoiceChatGameBoxHintPopupWindow(this, mBtvVoiceChatBoxMore, getMPresenter().onNeedClear(), mIVoiceChatGameBoxHintListener).show()
                    }
                }
            }
        }
    }

    /**
     * Public entry point to reload; results return through the onReceived callbacks above.
     */
    fun notifySubject() {
        getMPresenter().onRequestGameBox()
    }
}
