/*
 * Presents extra login options in a cancelable dialog anchored to the bottom of the screen, with a
 * vertical list plus user agreement and privacy links. Each choice is handed to an
 * ILoginActivityMoreLoginTypeDialog callback before the dialog dismisses. The list data, callback
 * and log key arrive only through the secondary constructor and are kept in fields, not in
 * fragment arguments. onViewCreated configures the window, wires the back, list and link clicks,
 * and fills a LoginTypeAdapter. onResume reports a view event, and the back path reports a click
 * event, both under logKey.
 */
package com.pelnoren.chunk.controller.dialog.login

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.controller.adapter.login.LoginTypeAdapter
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

class LoginActivityMoreLoginTypeDialog :BaseDialogFragmentBizarreTypeDialog {

    private var loginTypes: List<OtherConfig.LoginType>? = null
    private var listener: ILoginActivityMoreLoginTypeDialog? = null
    /**
     * Names the screen in XLogHelper reports, and defaults to the home-more view name.
     */
    private var logKey: String = XLogHelper.loginViewName.homeMore

    interface ILoginActivityMoreLoginTypeDialog {
        fun onLoginTypeClick(loginType: OtherConfig.LoginType)

        fun onUserAgreementClick()

        fun onPrivatePrivacyClick()
    }

    /**
     * Framework recreation uses this constructor, which leaves loginTypes and listener null and
     * logKey at its default.
     */
    constructor()

    @JvmOverloads
    constructor(dependentActivity: FragmentActivity, loginTypes: List<OtherConfig.LoginType>?, listener: ILoginActivityMoreLoginTypeDialog?,xLogKey : String = XLogHelper.loginViewName.homeMore) : this() {
        this.loginTypes = loginTypes
        this.listener = listener
        this.logKey = xLogKey
        setDependentActivity(dependentActivity)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_login_more_login_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The dialog is configured before super is called. The window sticks to the bottom, and
        // its height wraps the content.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        if (window != null) {
            window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes.gravity = Gravity.BOTTOM
        }
        super.onViewCreated(view, savedInstanceState)

        // This local name shadows the callback field, so the item handler below reaches the field
        // through this@LoginActivityMoreLoginTypeDialog. The content area has an empty branch
        // because its click listener makes it consume taps, so touches inside the panel never
        // reach the root and close the dialog. The root and the close icon report a back click and
        // then dismiss.
        val listener: View.OnClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.loginActivityMoreLoginTypeDialog_cl_content -> {}
                    else ->{
                        XLogHelper.reportClick(logKey,XLogHelper.loginClickName.back,null)
                        dismiss()
                    }
                }
            }
        }

        view.setOnClickListener(listener)
        view.findViewById<View>(R.id.loginActivityMoreLoginTypeDialog_cl_content)
                .setOnClickListener(listener)
        view.findViewById<View>(R.id.loginActivityMoreLoginTypeDialog_iv_close)
                .setOnClickListener(listener)

        val mRecyclerView = view.findViewById<RecyclerView>(R.id.loginActivityMoreLoginTypeDialog_rv_recycler)
        if (mRecyclerView != null) {
            mRecyclerView.layoutManager =
                LinearLayoutManager(mRecyclerView.context, RecyclerView.VERTICAL, false)
            val adapter = LoginTypeAdapter()
            adapter.setListener(object : LoginTypeAdapter.ILoginTypeAdapterListener {
                override fun onItemClick(loginType: OtherConfig.LoginType) {
                    // Forwards the chosen type to the field callback, if one is set, and then
                    // closes the dialog.
                    this@LoginActivityMoreLoginTypeDialog.listener?.onLoginTypeClick(loginType)
                    dismiss()
                }
            })
            adapter.setData(loginTypes)
            mRecyclerView.adapter = adapter
        }
        //用户协议及隐私政策
        view.findViewById<View>(R.id.loginActivityMoreLoginTypeDialog_tv_userPrivacy)?.setOnClickListener(mClickListener)
        // Both links may be absent from the layout, in which case the ?. call skips them. They
        // share mClickListener, which tells them apart by id.
        view.findViewById<View>(R.id.loginActivityMoreLoginTypeDialog_tv_userAgreement)?.setOnClickListener(mClickListener)

    }

    /**
     * Initialized at construction, before onViewCreated attaches it. Each link first notifies the
     * callback, if any, and then dismisses. Any other id does nothing.
     */
    private val mClickListener : OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.loginActivityMoreLoginTypeDialog_tv_userAgreement -> {
                    listener?.onUserAgreementClick()
                    dismiss()
                }
                R.id.loginActivityMoreLoginTypeDialog_tv_userPrivacy  -> {
                    listener?.onPrivatePrivacyClick()
                    dismiss()
                }
                else -> {}
            }
        }
    }

    override fun provideTag(): String {
        // Uses the fully qualified class name, whereas the two room dialogs use the simple name.
        return LoginActivityMoreLoginTypeDialog::class.java.name
    }

    /**
     * Runs on every resume, so returning to the dialog from the background reports the view again.
     */
    override fun onResume() {
        super.onResume()

        XLogHelper.reportView(logKey)
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
