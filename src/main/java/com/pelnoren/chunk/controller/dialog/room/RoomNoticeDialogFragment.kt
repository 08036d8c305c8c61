/*
 * Shows a room's announcement in a full-width dialog at the top of the window, with an arrow image
 * placed under an anchor point. The companion methods turn an anchor view or raw coordinates into
 * a top/left pair and store them with the text in the fragment arguments. onViewCreated reads them
 * back to place the arrow and fill in the text, then sizes the scroll area once layout has
 * measured the text. A tap anywhere on the root view dismisses it.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class RoomNoticeDialogFragment: BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider{
    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }


    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideTag(): String {
        return "RoomNoticeDialogFragment"
    }

    /**
     * Filled from the "text" argument. It stays empty when that argument is missing, which later
     * brings in the no-announcement text.
     */
    private var mStr = ""
    /**
     * Anchor y in px from "key_1". When opened through openWithView, this is the anchor view's
     * bottom edge.
     */
    private var top = 0
    /**
     * Anchor x in px from "key_2". When opened through openWithView, this is the anchor's
     * horizontal centre, and it is used to shift the arrow.
     */
    private var left = 0
    /**
     * Maximum scroll-area height: 260dp, converted to px once when the fragment is constructed.
     */
    private val dip260 = DipPxConversion.dip2px(260f)

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_room_notice_layout, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            it.getString("text")?.let {
                mStr = it
            }

            top = it.getInt("key_1", 0)
            left = it.getInt("key_2", 0)
        }
        view.setOnClickListener(object : OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
        val topView = view.findViewById<ImageView>(R.id.mIvRoomNoticeTopView)
        val scrollView = view.findViewById<NestedScrollView>(R.id.mNsvRoomNoticeScroll)
        val contentView = view.findViewById<BaseTextView>(R.id.mTvRoomNoticeContent)

        // Moves the arrow 4.5dp left of the anchor x. If 4.5dp converts to 14 px, a left of 300
        // gives a translationX of 286.
        topView.translationX = (left - DipPxConversion.dip2px(4.5f)).toFloat()
        val params = topView.layoutParams as LinearLayout.LayoutParams
        // Places the arrow 5dp below top after statusBarHeight is subtracted. With top 400, a 60
        // px status bar and 5dp at 15 px, the top margin is 355 px. The cast requires the arrow's
        // parent to be a LinearLayout.
        params.setMargins(0, top - statusBarHeight + DipPxConversion.dip2px(5f), 0, 0)
        topView.requestLayout()


        // mStr is never null, so this only catches empty or whitespace text. The placeholder is
        // centred, while real text keeps the layout's gravity.
        if (mStr.isNullOrBlank()){
            mStr = getString(R.string.room_setting_no_announcement)
            contentView.gravity = Gravity.CENTER
        }
        contentView.text = mStr
        contentView.run {
            // Once the text is laid out, cap the scroll area at 260dp
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Waits for a pass in which the text has a real height, then unregisters so
                    // the sizing runs only once. Inside run, the bare height below is
                    // contentView's height.
                    if (contentView.height > 0){
                        this@run.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val params = scrollView.layoutParams as LinearLayout.LayoutParams
                        // Text taller than 260dp scrolls inside a fixed 260dp box; shorter text
                        // lets the scroll view wrap it.
                        if (height > dip260){
                            params.height = dip260
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        scrollView.requestLayout()
                    }
                }
            })
        }

    }

    override fun onDialogCreated(dialog: Dialog) {
        // The dialog closes on back and on outside taps. Its window spans the full width and has
        // gravity TOP, which is where the arrow margin is measured from.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val params = attributes
            params.gravity = Gravity.TOP
            attributes = params

        }
    }

    companion object{
        @JvmStatic
        fun openWithView(activity: FragmentActivity, mView: View?, str: String): DialogHint{
            // A null view gives 0 for both values. Otherwise top is the view's top plus its
            // height, and left is its left plus half its width. For example, top 100, height 40,
            // left 20 and width 60 give top 140 and left 50. View.top and View.left are relative
            // to the view's parent.
            var top = 0
            mView?.let {
                top = mView.top + mView.height
            }
            var left= mView?.left?.plus(mView.width / 2) ?: 0

            return make(activity, top, left, str)

        }

        @JvmStatic
        fun openWithLocation(activity: FragmentActivity, top: Int, left: Int, str: String): DialogHint{
            return make(activity, top, left, str)
        }

        /**
         * The text and coordinates go into a Bundle under "text", "key_1" and "key_2", the keys
         * onViewCreated reads back. The fragment is wrapped in a DialogHint for the caller to
         * show.
         */
        private fun make(activity: FragmentActivity, top: Int, left: Int, str: String): DialogHint{
            val dialogFragment = RoomNoticeDialogFragment()
            dialogFragment.setDependentActivity(activity)
            val bundle = Bundle()
            bundle.putString("text", str)
            bundle.putInt("key_1", top)
            bundle.putInt("key_2", left)
            dialogFragment.arguments = bundle
            return DialogHint.make(dialogFragment)
        }
    }


    /**
     * Returned to DialogHint through AutoPriorityProvider. It is higher than the 150 used by
     * RoomWantPlayDialog.
     */
    override fun providePriority(): Int {
        return 200
    }

}
