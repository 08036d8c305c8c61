/*
 * Shows a top hint card in the guess-draw game with the chosen subject's title and, when a word is
 * given, the word itself. The two make factories pack the subject entity, the localized word, a
 * width and a hint mode into the arguments Bundle, and onViewCreated reads them back to choose the
 * title, the hint line, the card width and the texts. Tapping the backdrop or the close icon, or
 * releasing the back key, runs doAnimationAndFinish. That method shrinks the card and slides it
 * toward a point from the location provider over 360 ms, then calls the listener and dismisses.
 * The listener and the location provider are plain fields set in make and are not in the
 * arguments, so a fragment re-created from its arguments alone has neither.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.party.R

/**
 * @className: GuessDrawSubjectTopDialogFragment
 * @packageName: com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog
 * @description: 猜画的结果提示，分词完成的时候，任何身份都可拿到此toast
 * 1、词语的提示语
 * 2、是否是画手显示，操作权限时显示
 */
class GuessDrawSubjectTopDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, DialogInterface.OnKeyListener {

    companion object {
        /**
         * Builds the word-phase variant: isPainting picks mode 1 (the painter hint) or mode 2 (the
         * teammate hint), and mListener is the only way to hear when the fly-out animation has
         * finished.
         */
        @JvmStatic
        fun make(activity: FragmentActivity,entity: GuessDrawSubjectsEntity?, desc: GuessDrawWordEntity?,width : Int, isPainting : Boolean = false,subjectLocationProvider: ViewLocationProvider?,mListener : IOnGuessDrawSubjectListener? = null): DialogHint {
            return DialogHint.make(GuessDrawSubjectTopDialogFragment().apply {
                this.mListener = mListener
                this._subjectLocationProvider = subjectLocationProvider
                setDependentActivity(activity)
                arguments = Bundle().apply {
                    putParcelable(KEY_DATA, entity)
                    // desc may be null, and whatever findValidText returns is stored as the word;
                    // an empty result later selects the subject-chosen title and hides the word
                    // line.
                    val text = LangManager.instance().findValidText("", desc?.text)
                    putString(KEY_TEXT, text)
                    putInt(KEY_PARAM1, width)
                    putInt(KEY_PARAM2, if(isPainting) GuessDrawSubjectTopDialogFragment.GUESS_DRAW_HINT_PAINTER else GuessDrawSubjectTopDialogFragment.GUESS_DRAW_HINT_TEAMMATE)
                }
            })
        }

        /**
         * Builds the whole-process variant in mode 3, so the hint line stays hidden; no listener
         * is set here, so the end of the animation only dismisses.
         */
        @JvmStatic
        fun make(activity: FragmentActivity, entity: GuessDrawSubjectsEntity?, desc: GuessDrawWordEntity?,width : Int, subjectLocationProvider: ViewLocationProvider?): DialogHint {
            return DialogHint.make(GuessDrawSubjectTopDialogFragment().apply {
                this._subjectLocationProvider = subjectLocationProvider
                setDependentActivity(activity)
                arguments = Bundle().apply {
                    putParcelable(KEY_DATA, entity)
                    val text = LangManager.instance().findValidText("", desc?.text)
                    putString(KEY_TEXT, text)
                    putInt(KEY_PARAM1, width)
                    putInt(KEY_PARAM2, GUESS_DRAW_HINT_ENTIRE)
                }
            })
        }

        /**
         * KEY_PARAM1 carries the card's layout width and KEY_PARAM2 carries the hint mode as an
         * Int (1, 2 or 3), not a boolean.
         */
        private const val KEY_DATA = "data"
        private const val KEY_TEXT = "text"
        private const val KEY_PARAM1 = "key_1"
        private const val KEY_PARAM2 = "key_2"

        //提示整个过信息
        private const val GUESS_DRAW_HINT_ENTIRE = 3
        //提示找画手
        private const val GUESS_DRAW_HINT_PAINTER = 1
        //提示找队友
        private const val GUESS_DRAW_HINT_TEAMMATE = 2
    }

    //动画结束监听
    private var mListener : IOnGuessDrawSubjectListener? = null

    /**
     * Filled in onViewCreated and nullable throughout, so every use goes through ?. and does
     * nothing if the layout lacks that id.
     */
    private var mClGuessDrawSubjectResultBg: ConstraintLayout? = null
    private var mClGuessDrawSubjectResultRoot: ConstraintLayout? = null
    private var mTvGuessDrawSubjectResultTitle: BaseTextView? = null
    private var mTvGuessDrawSubjectResultTip: BaseTextView? = null
    private var mTvGuessDrawSubjectResultName: BaseTextView? = null
    private var mTvGuessDrawSubjectResultNameHint: BaseTextView? = null
    private var mIvGuessDrawSubjectResultClose: ImageView? = null
    /**
     * Keeps the last started fly-out so that a second tap or back press during it can be ignored.
     */
    private var mMoveAnimSet: AnimatorSet? = null
    /**
     * Supplies the target point for the fly-out; when it is null, or gives no usable point,
     * closing skips the animation and dismisses at once.
     */
    private var _subjectLocationProvider : ViewLocationProvider? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_guess_draw_subject_top_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        mClGuessDrawSubjectResultBg = view.findViewById(R.id.mClGuessDrawSubjectResultBg)
        mClGuessDrawSubjectResultRoot = view.findViewById(R.id.mClGuessDrawSubjectResultRoot)
        mTvGuessDrawSubjectResultTitle = view.findViewById(R.id.mTvGuessDrawSubjectResultTitle)
        mTvGuessDrawSubjectResultTip = view.findViewById(R.id.mTvGuessDrawSubjectResultTip)
        mTvGuessDrawSubjectResultName = view.findViewById(R.id.mTvGuessDrawSubjectResultName)
        mTvGuessDrawSubjectResultNameHint = view.findViewById(R.id.mTvGuessDrawSubjectResultNameHint)
        mIvGuessDrawSubjectResultClose = view.findViewById(R.id.mIvGuessDrawSubjectResultClose)

        // The backdrop and the close icon share one listener, so a tap anywhere on the backdrop
        // closes the card the same way the icon does.
        mClGuessDrawSubjectResultBg?.setOnClickListener(mOnBaseClickListener)
        mIvGuessDrawSubjectResultClose?.setOnClickListener(mOnBaseClickListener)

        val entity = arguments?.getParcelableCompat(KEY_DATA, GuessDrawSubjectsEntity::class.java)
        val desc = arguments?.getString(KEY_TEXT)
        // Missing arguments fall back to width 0 and mode 3; in ConstraintLayout a width of 0
        // means match-constraint, so the root then sizes to its constraints.
        val  width  = arguments?.getInt(KEY_PARAM1,0) ?:0
        // Despite its name, this holds the mode: 1 painter, 2 teammate, 3 whole process.
        val  isPainting = arguments?.getInt(KEY_PARAM2,GUESS_DRAW_HINT_ENTIRE)?:GUESS_DRAW_HINT_ENTIRE

        //校验 如果没有描述词语   ==》就是选择主题的时候显示
        if (TextUtils.isEmpty(desc)) {
            mTvGuessDrawSubjectResultTitle?.let {
                it.setText(it.context.getString(R.string.room_guess_draw_choose_subject_result))
            }
            //有词语  ==》就是开始作画的时候显示
        } else {
            mTvGuessDrawSubjectResultTitle?.let {
                it.setText(it.context.getString(R.string.room_guess_draw_painting_you_word_witch_tip))
            }
        }
        //如果是整个猜画过程中的事件 则不显示词语提示
        if(isPainting == GUESS_DRAW_HINT_ENTIRE){
            mTvGuessDrawSubjectResultNameHint?.visibility = View.GONE
        }else{
            // Mode 1 shows the find-painter hint, and any other value that is not 3 shows the
            // find-teammate hint.
            mTvGuessDrawSubjectResultNameHint?.let {
                it.visibility = View.VISIBLE
                it.setText(if(isPainting == GUESS_DRAW_HINT_PAINTER) it.context.getString(R.string.room_guess_draw_find_painting_hint) else it.context.getString(R.string.room_guess_draw_find_partner_hint))
            }
        }

        // Width and texts are applied last, after the title and hint line are chosen; both need
        // the views looked up above.
        onReceivedDrawHolderWidth(width)
        onReceivedSetCurrentSubject(entity, desc)
    }

    /**
     * Registers onKey on the dialog, so that back key releases reach doAnimationAndFinish.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setOnKeyListener(this)
    }

    /**
     * The cast requires the root's parent to be a ConstraintLayout and otherwise throws
     * ClassCastException; requestLayout makes the new width take effect.
     */
    private fun onReceivedDrawHolderWidth(width: Int) {

        mClGuessDrawSubjectResultRoot?.let {
            val rootLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            rootLayoutParams.width = width
            it.requestLayout()
        }
    }

    /**
     * The tip always shows the subject title, and a null entity passes a null title to
     * findValidText; the word line is hidden whenever desc is null or empty.
     */
    private fun onReceivedSetCurrentSubject(entity: GuessDrawSubjectsEntity?, desc: String?) {
        mTvGuessDrawSubjectResultTip?.let {
            var text = LangManager.instance().findValidText(entity?.title)
            it.text = text
        }
        mTvGuessDrawSubjectResultName?.let {
            it.visibility = if (TextUtils.isEmpty(desc)) View.GONE else View.VISIBLE
            it.text  = desc
        }
    }


    private val mOnBaseClickListener = object  : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            doAnimationAndFinish()
        }
    }
    private fun doAnimationAndFinish(){
        val location = _subjectLocationProvider?.provideViewCenterLocationInWindow(null)?:null
        // Only a two-element [x, y] array starts the fly-out; a null provider, a null result or
        // any other length falls to the else branch and dismisses straight away.
        if (location != null && location.size == 2) {
            //隐藏界面
            mTvGuessDrawSubjectResultNameHint?.visibility = View.GONE
            mIvGuessDrawSubjectResultClose?.visibility = View.GONE

            // While a previous set is started or running, the call does nothing, so repeated taps
            // during the 360 ms do not restart or stack the animation.
            if (mMoveAnimSet?.isStarted == true || mMoveAnimSet?.isRunning == true) {

            } else {
                mMoveAnimSet?.cancel()
                val holderView = mClGuessDrawSubjectResultRoot ?: return
                val rootLocation = IntArray(2)
                holderView.getLocationInWindow(rootLocation)

                // The offset is from the target centre to the card centre. For example, a root at
                // left 100 with width 400 has its centre at 300; with a target at 50, x = 250, and
                // translating to -250 moves the centre onto 50.
                val x = rootLocation[0] + holderView.width / 2 - location[0]
                val y = rootLocation[1] + holderView.height / 2 - location[1]

                val animSet = AnimatorSet()
                // Scaling uses the view's default pivot, its centre, so the centre moves only by
                // the translation and lands on the target.
                val scaleXAnimator = ObjectAnimator.ofFloat(holderView, "scaleX", 1.0f, 0f)
                val scaleYAnimator = ObjectAnimator.ofFloat(holderView, "scaleY", 1.0f, 0f)
                val transXAnimator = ObjectAnimator.ofFloat(holderView, "translationX", 0f, -x.toFloat())
                val transYAnimator = ObjectAnimator.ofFloat(holderView, "translationY", 0f, -y.toFloat())
                scaleXAnimator.duration = 360
                scaleYAnimator.duration = 360
                transXAnimator.duration = 360
                transYAnimator.duration = 360
                animSet.setInterpolator(LinearInterpolator())
                // Order on finish: notify the listener, detach this listener, then dismiss.
                // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after
                // state has been saved.
                animSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mListener?.onGuessDrawSubjectAnimaEnd()
                        animSet.removeListener(this);
                        dismissAllowingStateLoss()
                    }
                })
                // All four animators run together under the one linear interpolator set on the
                // AnimatorSet.
                animSet.play(scaleXAnimator).with(scaleYAnimator).with(transXAnimator).with(transYAnimator)
                animSet.start()
                // Stored after start, so the check at the top of this branch sees it on the next
                // call.
                mMoveAnimSet = animSet
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun provideTag(): String {
        return "GuessDrawScoreRankingDialogFragment"
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }


    /**
     * Implemented by the caller passed to make; it is called once the fly-out ends, just before
     * dismissal.
     */
    interface IOnGuessDrawSubjectListener{
        //猜画词语提示显示完成动画后回调
        fun onGuessDrawSubjectAnimaEnd()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up is consumed and returns true, so the release runs the fly-out instead of
        // the dialog's default back handling; the key-down returns false below.
        if(keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP){ //如果返回键抬起
            doAnimationAndFinish()
            return true
        }
        return false
    }

}
