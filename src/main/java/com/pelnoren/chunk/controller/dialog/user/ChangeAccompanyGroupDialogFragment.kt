/*
 * Shows a dialog with one text field for naming an accompaniment group, either for a new group or
 * for renaming an existing one. The two factory methods build the fragment and store the listener,
 * and only the rename factory adds arguments, which onViewCreated reads to set the title and
 * prefill the field. A text watcher rewrites the input while typing. Confirm runs the name check,
 * shows the loading view and passes the text to the listener without closing the dialog, so the
 * caller later calls cancelLoading or dismisses it.
 */
package com.pelnoren.chunk.controller.dialog.user

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.party.R

/**
 * Description:
 *  伴奏组名称输入窗口
 */
class ChangeAccompanyGroupDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    companion object {
        /**
         * Computed once per process as the pixel size of 15dp and passed to
         * ViewHelper.setViewOutline for the dialog root.
         */
        private val dp15 = DipPxConversion.dip2px((15).toFloat())

        @JvmStatic
        fun newInstanceCreateAccompanyGroup(activity: FragmentActivity, mListener: OnInputAccompanyGroupListener?): ChangeAccompanyGroupDialogFragment {
            val changeAccompanyGroupDialogFragment = ChangeAccompanyGroupDialogFragment()
            changeAccompanyGroupDialogFragment.setDependentActivity(activity)
            changeAccompanyGroupDialogFragment.mListener = mListener
            return changeAccompanyGroupDialogFragment
        }

        @JvmStatic
        fun newInstanceChangeAccompanyGroupName(activity: FragmentActivity, str: String?, mListener: OnInputAccompanyGroupListener?): ChangeAccompanyGroupDialogFragment {
            val changeAccompanyGroupDialogFragment = ChangeAccompanyGroupDialogFragment()
            val args = Bundle()
            // The "type" flag set to true is what makes onViewCreated switch to the rename title
            // and prefill "text"; a null str leaves the field empty.
            args.putBoolean("type", true)
            args.putString("text", str)
            changeAccompanyGroupDialogFragment.arguments = args
            changeAccompanyGroupDialogFragment.setDependentActivity(activity)
            changeAccompanyGroupDialogFragment.mListener = mListener
            return changeAccompanyGroupDialogFragment
        }

        /**
         * Upper limit measured with FormatRulesUtils.getWordSize, not with String.length, so it
         * need not equal the character count.
         */
        private val maxCount = 14

    }
    interface OnInputAccompanyGroupListener {
        fun onInputStr(str: String)
    }

    private var mTvTitle: BaseTextView? = null
    private var mEtAccompanyGroup: BaseEditText? = null
    private var mTvAccompanyGroupCancel: BaseTextView? = null
    private var mTvAccompanyGroupConfirm: BaseTextView? = null
    private var mIrvAccompanyGroupLoading: View? = null
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_create_accompany_group, container, false)
        val mClRoot = view.findViewById<View>(R.id.mClRoot)
        ViewHelper.setViewOutline(mClRoot, dp15, 0)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvTitle = view.findViewById<View>(R.id.mTvTitle) as BaseTextView?
        mEtAccompanyGroup = view.findViewById<View>(R.id.mEtAccompanyGroup) as BaseEditText?
        mTvAccompanyGroupCancel = view.findViewById<View>(R.id.mTvAccompanyGroupCancel) as BaseTextView?
        mTvAccompanyGroupConfirm = view.findViewById<View>(R.id.mTvAccompanyGroupConfirm) as BaseTextView?
        mIrvAccompanyGroupLoading = view.findViewById(R.id.mIrvAccompanyGroupLoading)
        val bundle = arguments
        if (bundle != null) {
            val type = bundle.getBoolean("type")
            val old = bundle.getString("text")
            if (type) {
                //修改名称
                mTvTitle!!.setText(R.string.accompany_group_change_name)
                mEtAccompanyGroup!!.setText(old)
            }
        }
        mTvAccompanyGroupCancel!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupConfirm!!.setOnClickListener(mOnBaseClickListener)
        mEtAccompanyGroup!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // setText below calls this watcher again. The b1 || b2 guard rewrites the text
                // only when a rule fired, so a pass where neither fires changes nothing and the
                // cycle stops.
                var str = s.toString()
                val b1: Boolean = FormatRulesUtils.findBr(str)
                if (b1) {
                    str = FormatRulesUtils.replaceBr(str)
                }
                val b2: Boolean = FormatRulesUtils.getWordSize(str) > maxCount
                if (b2) {
                    str = FormatRulesUtils.cutString(str, maxCount)
                }
                if (b1 || b2) {
                    // The cursor is read before setText, which moves it, and is then clamped to
                    // the new length. For example, a cursor at 16 after the text is cut to 14
                    // characters becomes 14.
                    val selectionStart = mEtAccompanyGroup!!.selectionStart
                    mEtAccompanyGroup!!.setText(str)
                    mEtAccompanyGroup!!.setSelection(if (selectionStart > str.length) str.length else selectionStart)
                }
            }
        })
        // Focus is requested after the listeners are attached so the keyboard opens on a field
        // that is ready for input.
        mEtAccompanyGroup!!.isFocusable = true
        mEtAccompanyGroup!!.isFocusableInTouchMode = true
        mEtAccompanyGroup!!.requestFocus()
        SoftKeyboardUtils.showSoftInput(mEtAccompanyGroup!!.context, mEtAccompanyGroup)
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == mTvAccompanyGroupCancel) {
                dismissAllowingStateLoss()
            } else if (v == mTvAccompanyGroupConfirm) {
                // Reads the text as it is after the watcher has run, so line breaks and overflow
                // were already handled while typing.
                val inputStr = mEtAccompanyGroup?.text.toString()
                try {
                    // If the check returns false, nothing happens. If it throws NickRuleException,
                    // the catch below shows that exception's message resource as a toast.
                    if (FormatRulesUtils.isAccompanyGroupNameValid(inputStr)) {
                        if(mIrvAccompanyGroupLoading!=null){
                            mIrvAccompanyGroupLoading!!.visibility = View.VISIBLE
                        }
                        if (mListener != null) {
                            // The dialog stays open here. The listener decides when to dismiss it
                            // or to call cancelLoading.
                            mListener!!.onInputStr(inputStr)
                        }
                    }
                } catch (e: FormatRulesUtils.NickRuleException) {
                    ToastUtils.showText(CommonUtils.fromHtml(requireActivity(), e.msgResId))
                }
            }
        }
    }
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView so the field still exists when the keyboard is closed.
        // When the field has focus, the field itself is passed to closeSoftKeyBoard; otherwise
        // only its context is passed.
        hindSoftInput()
        super.onDestroyView()
    }

    override fun provideTag(): String {
        return ChangeAccompanyGroupDialogFragment::class.java.simpleName
    }

    private fun hindSoftInput() {
        val mEtAccompanyGroup = mEtAccompanyGroup
        if (mEtAccompanyGroup != null) {
            val focus = mEtAccompanyGroup.hasFocus()
            if (focus) {
                SoftKeyboardUtils.closeSoftKeyBoard(mEtAccompanyGroup.context, mEtAccompanyGroup)
            } else {
                SoftKeyboardUtils.closeSoftKeyBoard(mEtAccompanyGroup.context)
            }
        }
    }

    private var mListener: OnInputAccompanyGroupListener? = null

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * Hides the loading view that confirm made visible. It does nothing if the views were never
     * created.
     */
    fun cancelLoading() {
        if(mIrvAccompanyGroupLoading!=null){
            mIrvAccompanyGroupLoading!!.visibility = View.GONE
        }
    }

    override fun providePriority(): Int {
        return 200
    }
}
