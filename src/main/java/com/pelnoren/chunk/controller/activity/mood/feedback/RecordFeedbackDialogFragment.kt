/*
 * Shows a feedback picker dialog in which the user picks a problem type and then either submits
 * it, types a remark first, or is handed off elsewhere. newInstance stores the parameter and an
 * optional title in the arguments. onViewCreated reads them back, binds the views and loads one of
 * four preset lists into the adapter, chosen by the parameter's kind. Each tap writes the chosen
 * type into the shared mParameter, which is then submitted through RecordFeedbackManager,
 * completed with a remark, shown as a hint, or passed to mIMoodEditListener. mListener closes the
 * loop by hiding the loading view and dismissing the dialog on success.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.adapter.mood.feedback.RecordFeedbackAdapter
import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.party.R

class RecordFeedbackDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {


    /**
     * Lazy, so the fragment's resources are first read when a list below is built, which happens
     * in onViewCreated once the fragment is attached; Fragment.resources throws if read while
     * detached.
     */
    private val getResources: Resources by lazy {
        resources
    }
    private var title: String? = null
    /**
     * Shown when the parameter is an accompany-detail one. It is the only list with type 20, which
     * opens a hint dialog instead of submitting. List order is display order, and each number is
     * the type written to mParameter.type on tap.
     */
    private val mAccompanyDetailData: List<RecordFeedbackData> by lazy {
        mutableListOf<RecordFeedbackData>(
            RecordFeedbackData(3, getResources.getString(R.string.singing_related_volume_is_low)),
            RecordFeedbackData(1, getResources.getString(R.string.singing_related_name_mistake)),
            RecordFeedbackData(2, getResources.getString(R.string.singing_related_Lyric_error)),
            RecordFeedbackData(12, getResources.getString(R.string.singing_related_lyrics_include_bad_content)),
            RecordFeedbackData(13, getResources.getString(R.string.singing_related_scoring_channel_error)),
            RecordFeedbackData(6, getResources.getString(R.string.singing_related_inaccurate_score)),
            RecordFeedbackData(4, getResources.getString(R.string.singing_related_sound_quality_poor_and_other)),
            RecordFeedbackData(20, getResources.getString(R.string.accompany_detail_report_copyright_infringement)),
            RecordFeedbackData(11, getResources.getString(R.string.singing_related_other_issues))
        )
    }

    /**
     * Fallback list for any parameter that is not mood-edit, room or accompany-detail. Compared
     * with mAccompanyDetailData it adds type 5 and drops type 20.
     */
    private val mRecordAndSongRoomData: List<RecordFeedbackData> by lazy {
        mutableListOf<RecordFeedbackData>(
            RecordFeedbackData(3, getResources.getString(R.string.singing_related_volume_is_low)),
            RecordFeedbackData(5, getResources.getString(R.string.singing_related_delayed_ear)),
            RecordFeedbackData(1, getResources.getString(R.string.singing_related_name_mistake)),
            RecordFeedbackData(2, getResources.getString(R.string.singing_related_Lyric_error)),
            RecordFeedbackData(12, getResources.getString(R.string.singing_related_lyrics_include_bad_content)),
            RecordFeedbackData(13, getResources.getString(R.string.singing_related_scoring_channel_error)),
            RecordFeedbackData(6, getResources.getString(R.string.singing_related_inaccurate_score)),
            RecordFeedbackData(4, getResources.getString(R.string.singing_related_sound_quality_poor_and_other)),
            RecordFeedbackData(11, getResources.getString(R.string.singing_related_other_issues))
        )
    }
    /**
     * Mood-edit list. Types 7 to 10 exist only here, and onViewClick routes them to
     * mIMoodEditListener instead of submitting; type 6 and type 11 follow the normal paths.
     */
    private val mEditWorkData: List<RecordFeedbackData> by lazy {
        mutableListOf<RecordFeedbackData>(
            RecordFeedbackData(6, getResources.getString(R.string.singing_related_inaccurate_score)),
            RecordFeedbackData(7, getResources.getString(R.string.edit_related_voice_too_small)),
            RecordFeedbackData(8, getResources.getString(R.string.edit_related_voice_too_small_accompaniment_misalignment)),
            RecordFeedbackData(9, getResources.getString(R.string.edit_related_poor_recording_sound_quality)),
            RecordFeedbackData(10, getResources.getString(R.string.edit_related_work_cannot_received)),
            RecordFeedbackData(11, getResources.getString(R.string.singing_related_other_issues))
        )
    }

    /**
     * Room list: the fallback list without types 13 and 6.
     */
    private val mRoomData: List<RecordFeedbackData> by lazy {
        mutableListOf<RecordFeedbackData>(
            RecordFeedbackData(3, getResources.getString(R.string.singing_related_volume_is_low)),
            RecordFeedbackData(5, getResources.getString(R.string.singing_related_delayed_ear)),
            RecordFeedbackData(1, getResources.getString(R.string.singing_related_name_mistake)),
            RecordFeedbackData(2, getResources.getString(R.string.singing_related_Lyric_error)),
            RecordFeedbackData(12, getResources.getString(R.string.singing_related_lyrics_include_bad_content)),
            RecordFeedbackData(4, getResources.getString(R.string.singing_related_sound_quality_poor_and_other)),
            RecordFeedbackData(11, getResources.getString(R.string.singing_related_other_issues))
        )
    }

    /**
     * View references stay null if onViewCreated dismisses early for a missing parameter, which is
     * why the callbacks outside onViewCreated reach them with safe calls.
     */
    private var mMlRecordFeedbackRoot: MotionLayout? = null
    private var mTvRecordFeedbackListTitle: BaseTextView? = null
    private var mTvRecordFeedbackListCancel: BaseTextView? = null
    private var mRvRecordFeedbackListView: RecyclerView? = null

    private var mClRecordFeedbackCustomize: ConstraintLayout? = null
    private var mTvRecordFeedbackCustomizeCancel: BaseTextView? = null
    private var mTvRecordFeedbackCustomizeConfirm: BaseTextView? = null
    private var mEtRecordFeedbackCustomizeInput: BaseEditText? = null

    /**
     * Made visible by startFeedback and hidden again by both callbacks in mListener.
     */
    private var mIVRecordFeedbackLoading: View? = null

    /**
     * 监听编辑作品反馈
     */
    interface IMoodEditListener {
        /**
         * 上传分轨
         * @param mParameter 参数
         */
        fun onFeedbackTypeChooseUploadDrySound(mParameter: BeatFeedbackParameter)
    }

    companion object {
        //构造方法
        @JvmStatic
        fun newInstance(activity: FragmentActivity, mParameter: BeatFeedbackParameter?): RecordFeedbackDialogFragment {
            // Omits the "title" key, so getString returns null in onViewCreated and the default
            // title and cancel texts are used. From Kotlin, a two-argument call resolves to this
            // overload rather than the one with a defaulted title.
            val dialogFragment = RecordFeedbackDialogFragment()
            dialogFragment.setDependentActivity(activity)
            val bundle = Bundle()
            // The key "data" must match the one read in onViewCreated; a null parameter makes the
            // dialog dismiss itself on creation.
            bundle.putParcelable("data", mParameter)
            dialogFragment.arguments = bundle
            return dialogFragment
        }

        @JvmStatic
        fun newInstance(activity: FragmentActivity, mParameter: BeatFeedbackParameter?, title: String? = null
        ): RecordFeedbackDialogFragment {
            val dialogFragment = RecordFeedbackDialogFragment()
            dialogFragment.setDependentActivity(activity)
            val bundle = Bundle()
            bundle.putParcelable("data", mParameter)
            // A non-empty title replaces the default list title and also switches the cancel
            // button to the skip text; null or empty keeps both defaults.
            bundle.putString("title",title)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    /**
     * Assigned directly by the caller rather than through arguments; when it is null, picking an
     * edit type 7 to 10 in mood-edit mode does nothing.
     */
    var mIMoodEditListener: IMoodEditListener? = null

    /**
     * Shared, mutable state: onViewClick sets type, the confirm click sets remark, and the same
     * object is then passed to RecordFeedbackManager or the edit listener.
     */
    private var mParameter: BeatFeedbackParameter? = null


    override fun provideTag(): String {
        return "RecordFeedbackDialogFragment"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_record_feedback, container, false)
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //获取arguments 参数
        arguments?.let { bundle ->
            mParameter = bundle.getParcelableCompat("data",BeatFeedbackParameter::class.java)
            // A missing title yields null, which the TextUtils.isEmpty checks below treat as "use
            // defaults".
            title = bundle.getString("title")
        }
        //参数为空，dismiss
        if (mParameter == null) {
            dismissAllowingStateLoss()
            return
        }
        mMlRecordFeedbackRoot = view.findViewById(R.id.mMlRecordFeedbackRoot)
        mTvRecordFeedbackListTitle = view.findViewById(R.id.mTvRecordFeedbackListTitle)
        mTvRecordFeedbackListCancel = view.findViewById(R.id.mTvRecordFeedbackListCancel)
        mRvRecordFeedbackListView = view.findViewById(R.id.mRvRecordFeedbackListView)
        mClRecordFeedbackCustomize = view.findViewById(R.id.mClRecordFeedbackCustomize)
        mTvRecordFeedbackCustomizeCancel = view.findViewById(R.id.mTvRecordFeedbackCustomizeCancel)
        mTvRecordFeedbackCustomizeConfirm = view.findViewById(R.id.mTvRecordFeedbackCustomizeConfirm)
        mEtRecordFeedbackCustomizeInput = view.findViewById(R.id.mEtRecordFeedbackCustomizeInput)
        mIVRecordFeedbackLoading = view.findViewById(R.id.mIVRecordFeedbackLoading)

        // Enables the confirm button only while the trimmed input is non-empty, e.g. "  " keeps it
        // unclickable and dimmed. The watcher only fires on changes, so the initial disabled state
        // is set separately below.
        mEtRecordFeedbackCustomizeInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                mTvRecordFeedbackCustomizeConfirm?.run {
                    if (!TextUtils.isEmpty(s!!.trim())) {
                        this.isFocusable = true
                        this.isClickable = true
                        this.setTextColor(ContextCompat.getColor(this.context, R.color.yc_main))
                    } else {
                        this.isFocusable = false
                        this.isClickable = false
                        this.setTextColor(ContextCompat.getColor(this.context, R.color.yc_20b))
                    }
                }
            }

        })
        // Clips the custom input panel to rounded corners
        val provider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Radius is 10dp converted to pixels, and the rect uses the view's current size,
                // so the clip follows layout changes.
                outline.setRoundRect(0, 0, view.width, view.height, DipPxConversion.dip2px(10f).toFloat())
            }
        }
        mClRecordFeedbackCustomize!!.outlineProvider = provider
        // Without clipToOutline the rounded outline would only shape the shadow and not clip the
        // panel's children.
        mClRecordFeedbackCustomize!!.clipToOutline = true

        mTvRecordFeedbackListCancel!!.setOnClickListener(mOnBaseClickListener)
        mTvRecordFeedbackCustomizeCancel!!.setOnClickListener(mOnBaseClickListener)
        mTvRecordFeedbackCustomizeConfirm!!.setOnClickListener(mOnBaseClickListener)
        // Starts disabled to match an empty input, since the TextWatcher has not fired yet.
        mTvRecordFeedbackCustomizeConfirm!!.isFocusable = false
        mTvRecordFeedbackCustomizeConfirm!!.isClickable = false
        // Taps on the root outside the panels dismiss the dialog; taps on child views are handled
        // by those children instead.
        mMlRecordFeedbackRoot!!.setOnClickListener(mOnBaseClickListener)

        val decoration = DividerItemDecoration(this.mRvRecordFeedbackListView!!.context, DividerItemDecoration.VERTICAL)
        val divider = GradientDrawable()
        divider.setColor(ContextCompat.getColor(this.mRvRecordFeedbackListView!!.context, R.color.color_e2e2e2))    //设置分隔线的颜色
        divider.setSize(RecyclerView.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(0.5f))    //设置分隔线的尺寸
        divider.setGradientType(GradientDrawable.LINEAR_GRADIENT)
        decoration.setDrawable(divider)
        mRvRecordFeedbackListView!!.addItemDecoration(decoration)
        mRvRecordFeedbackListView!!.adapter = mAdapter
        // Checks run in this order, so a parameter that satisfies several predicates gets the
        // first matching list, e.g. a mood-edit room parameter gets mEditWorkData. Every branch
        // applies the same title rule; only the default title and the list differ.
        when {
            mParameter!!.isMoodEdit() -> {
                if (TextUtils.isEmpty(title)){
                    mTvRecordFeedbackListTitle!!.setText(R.string.edit_related_hint_other_issues)
                    mTvRecordFeedbackListCancel!!.setText(R.string.cancel)
                }else{
                    mTvRecordFeedbackListTitle!!.setText(title)
                    mTvRecordFeedbackListCancel!!.setText(R.string.singing_related_accompaniment_skip)
                }
                mAdapter.setData(mEditWorkData)
            }
            mParameter!!.isRoom() -> {
                if (TextUtils.isEmpty(title)){
                    mTvRecordFeedbackListTitle!!.setText(R.string.singing_related_accompaniment_problem_feedback)
                    mTvRecordFeedbackListCancel!!.setText(R.string.cancel)
                }else{
                    mTvRecordFeedbackListTitle!!.setText(title)
                    mTvRecordFeedbackListCancel!!.setText(R.string.singing_related_accompaniment_skip)
                }
                mAdapter.setData(mRoomData)
            }
            mParameter!!.isAccompanyDetail() ->{
                if (TextUtils.isEmpty(title)){
                    mTvRecordFeedbackListTitle!!.setText(R.string.singing_related_accompaniment_problem_feedback)
                    mTvRecordFeedbackListCancel!!.setText(R.string.cancel)
                }else{
                    mTvRecordFeedbackListTitle!!.setText(title)
                    mTvRecordFeedbackListCancel!!.setText(R.string.singing_related_accompaniment_skip)
                }
                mAdapter.setData(mAccompanyDetailData)

            }
            else -> {
                if (TextUtils.isEmpty(title)){
                    mTvRecordFeedbackListTitle!!.setText(R.string.singing_related_accompaniment_problem_feedback)
                    mTvRecordFeedbackListCancel!!.setText(R.string.cancel)
                }else{
                    mTvRecordFeedbackListTitle!!.setText(title)
                    mTvRecordFeedbackListCancel!!.setText(R.string.singing_related_accompaniment_skip)
                }

                mAdapter.setData(mRecordAndSongRoomData)
            }
        }

    }

    override fun onDestroyView() {
        // Hides the keyboard while the input view is still attached, before super tears the view
        // down.
        hindSoftInput()
        super.onDestroyView()
    }

    /**
     * Passed to RecordFeedbackManager by startFeedback. On success it confirms with a toast and
     * closes the dialog. On failure it only hides the loading view and shows the server message,
     * leaving the dialog open for another try.
     */
    private val mListener = object : RecordFeedbackManager.IBeatFeedbackListener {

        override fun onBeatFeedbackSuccess() {
            ToastUtils.showText(R.string.singing_related_feedback_success)
            mIVRecordFeedbackLoading?.visibility = View.GONE
            dismissAllowingStateLoss()
        }

        override fun onBeatFeedbackFailed(errno: Int, errMsg: String?) {
            mIVRecordFeedbackLoading?.visibility = View.GONE
            ToastUtils.showText(errMsg)
        }

    }

    /**
     * Shared by both cancel buttons, the root and the confirm button; ids not listed here are
     * ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mTvRecordFeedbackListCancel,
                R.id.mTvRecordFeedbackCustomizeCancel,
                R.id.mMlRecordFeedbackRoot -> {
                    dismissAllowingStateLoss()
                }
                R.id.mTvRecordFeedbackCustomizeConfirm -> {
                    val inputText = (mEtRecordFeedbackCustomizeInput?.text ?: null).toString()
                    // Repeats the emptiness check from the TextWatcher, so blank or
                    // whitespace-only input never reaches the request.
                    if (TextUtils.isEmpty(inputText.trim())) {
                        return
                    }
                    hindSoftInput()
                    mParameter?.run {
                        // type was already set when the user tapped item 11 or 12 to reach this
                        // panel, so the request carries both the type and the trimmed remark.
                        this.remark = inputText.trim()
                        startFeedback(this)
                    }
                }
            }
        }
    }

    private fun animateToInput() {
        // Animates a plain float from 0 to 1 over 300ms and copies it into the MotionLayout
        // progress, moving the layout from its start to its end constraint set.
        val valueAnimator: ValueAnimator = ObjectAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener({ animation ->
            val progress = animation.animatedValue as Float
            mMlRecordFeedbackRoot?.progress = progress
            // ValueAnimator delivers the exact end value on its last frame, so this runs once,
            // after the panel has settled. Only then does the input become focusable, take focus
            // and open the keyboard.
            if (progress == 1f) {
               mEtRecordFeedbackCustomizeInput?.run {
                   isFocusable = true
                   isFocusableInTouchMode = true
                   requestFocus()
                   SoftKeyboardUtils.showSoftInput(this.context, this)
                 }
            }
        })
        valueAnimator.start()
    }

    private fun startFeedback(mParameter: BeatFeedbackParameter) {
        // The loading view stays up until mListener reports success or failure.
        mIVRecordFeedbackLoading?.visibility = View.VISIBLE
            provideActivity()?.run {
               RecordFeedbackManager.requestBeatFeedback(this, mListener, mParameter)
        }
    }

    private fun hindSoftInput() {
        mEtRecordFeedbackCustomizeInput?.run {
            // A focused input is passed to closeSoftKeyBoard along with the context; otherwise
            // only the context is passed.
            if (this.hasFocus()) {
                SoftKeyboardUtils.closeSoftKeyBoard(this.context, this)
            } else {
                SoftKeyboardUtils.closeSoftKeyBoard(this.context)
            }
        }
    }

    /**
     * Declared before the init block because Kotlin runs property initializers and init blocks in
     * textual order. Moving the init block above this line would make it see an uninitialized
     * adapter.
     */
    private val mAdapter = RecordFeedbackAdapter()

    init {
        // Installed in the constructor so the listener is already in place when onViewCreated
        // attaches the adapter and sets its data.
        mAdapter.mIRecordFeedbackListener = (object : RecordFeedbackAdapter.IRecordFeedbackListener {
            override fun onViewClick(data: RecordFeedbackData) {
                this@RecordFeedbackDialogFragment.mParameter?.run {
                    this.type = data.type
                    // Types 11 and 12 need free text, so tapping them only opens the input panel;
                    // submission waits for the confirm button.
                    if (this.type == 11 || this.type == 12) {
                        animateToInput()
                    } else if (this.type == 20) {
                        this@RecordFeedbackDialogFragment.activity?.let { activity ->
                            if (activity.isFinishing) {
                                return
                            }
                            // An empty link picks the message variant that takes no format
                            // argument; otherwise the link is inserted into the other message.
                            val msg = if (TextUtils.isEmpty(this.link)) {
                                activity.getString(R.string.accompany_detail_report_copyright_infringement_content2)
                            } else {
                                activity.getString(R.string.accompany_detail_report_copyright_infringement_content, this.link)
                            }
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, msg, R.string.confirm, null).priority(200).show()
                        }
                    } else {
                        // Only in mood-edit mode are types 7 to 10 passed to the edit listener,
                        // with the same mutated parameter. Every other type, including 6 and any
                        // type in other modes, is submitted directly.
                        if (this.isMoodEdit() && (this.type == 7 || this.type == 8 || this.type == 9 || this.type == 10)) {
                            mIMoodEditListener?.onFeedbackTypeChooseUploadDrySound(this)
                        } else {
                            startFeedback(this)
                        }
                    }
                }
            }

        })
    }


}
