/*
 * Login authorization screen: it checks a scanned authorization request, shows the logged-in user,
 * and lets them confirm. initData and the retry listener ask the presenter to check. The presenter
 * then calls the IView callbacks, which switch the outer and inner StateFrameLayouts and set up
 * the confirm button. A click either confirms or reopens scanning, as isCanConfirm decides. After
 * confirmation succeeds, a delayed runnable tells the presenter to resume the browser and then
 * leaves the screen. onIViewDestroyed cancels that runnable.
 */
package com.pelnoren.chunk.controller.activity.qrcode

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanAuthorizationContract
import com.pelnoren.chunk.controller.activity.qrcode.model.ScanAuthorizationModel
import com.pelnoren.chunk.controller.activity.qrcode.presenter.ScanAuthorizationPresenter
import com.pelnoren.party.R

/**
 * 登录授权
 */
class ScanAuthorizationActivity : BaseMVPFrameActivity<ScanAuthorizationContract.IPresenter, ScanAuthorizationContract.IModel>(), ScanAuthorizationContract.IView {

    private var scanAuthorizationMainStateLayout: StateFrameLayout? = null
    private var scanAuthorizationStateLayout: StateFrameLayout? = null
    private var confirmButton: TextView? = null

    // lifecycle

    override fun initViews() {
        setContentView(R.layout.layout_scan_authorization)

        val topView: TopView = findViewById(R.id.scanAuthorizationTitle)
        supportStatusBar(true)
        supportTitleView(topView, true)
        topView.initCommonTop(R.string.scan_authorization_submit)

        scanAuthorizationMainStateLayout = findViewById(R.id.scanAuthorizationMainStateLayout)
        // Retry sends the same check request that initData sends on first load.
        scanAuthorizationMainStateLayout?.resetOnRetryListener{
            mPresenter.requestCheckAuthorization()
        }

        scanAuthorizationStateLayout = findViewById(R.id.scanAuthorizationStateLayout)
        confirmButton = findViewById(R.id.scanAuthorizationConfirm)
    }

    override fun initData() {
        this.mPresenter.requestCheckAuthorization()
    }

    override fun providePresenter(): ScanAuthorizationContract.IPresenter? {
        return ScanAuthorizationPresenter()
    }

    override fun provideModel(): ScanAuthorizationContract.IModel? {
        return ScanAuthorizationModel()
    }

    //provide method

    companion object {

        @JvmStatic
        fun open(context: Context, uuid: String) {
            val intent = Intent(context, ScanAuthorizationActivity::class.java)
            // The uuid is stored under the "userId" key. open and buildIntent must keep the same
            // key so both ways of launching give the same extras.
            intent.putExtra("userId", uuid)
            context.startActivity(intent)
        }

        @JvmStatic
        fun buildIntent(context: Context, uuid: String): Intent {
            val intent = Intent(context, ScanAuthorizationActivity::class.java)
            intent.putExtra("userId", uuid)
            return intent
        }
    }

    // IView

    override fun onReceivedCheckAuthorizationStart() {
        this.scanAuthorizationMainStateLayout?.setState(1)
    }

    override fun onReceivedCheckAuthorizationSuccess() {
        this.scanAuthorizationMainStateLayout?.setState(3)
        // An expired request and a valid one both put the outer layout in state 3. Only the inner
        // layout and the button show which case it was.
        this.onAuthorizationLoading()
    }

    override fun onReceivedCheckAuthorizationFailExpired() {
        this.scanAuthorizationMainStateLayout?.setState(3)
        this.onAuthorizationFail()
    }

    override fun onReceivedCheckAuthorizationFail() {
        // A plain failure stays on the outer layout with state 2, where its retry listener can
        // check again.
        this.scanAuthorizationMainStateLayout?.setState(2)
    }

    override fun onReceivedConfirmAuthorizationSuccess() {
        this.onAuthorizationSuccess()
    }

    override fun onIViewDestroyed() {
        // Cancels the runnable posted in onAuthorizationSuccess so it cannot call the presenter or
        // onBackPressed after the view is gone.
        this.confirmButton?.removeCallbacks(delayToDismissRunnable)
    }

    // method

    private val delayToDismissRunnable = Runnable {
        // Runs 1500 ms after a confirmed authorization. It first notifies the presenter and then
        // closes the screen.
        this.mPresenter.onResumeOpenBrowser()
        this.onBackPressed()
    }

    private fun onAuthorizationLoading() {
        this.scanAuthorizationStateLayout?.setState(1)
        val userConfig = BaseUserConfig.ins()
        // A null config and a false isLogin() both land here. The placeholder avatar and empty
        // nickname are shown, and the click listener is cleared so the confirm button does
        // nothing.
        if (userConfig?.isLogin() != true) {
            this.findViewById<ImageView>(R.id.scanAuthorizationContentAvatar).setImageResource(R.drawable.public_default_head)
            this.findViewById<TextView>(R.id.scanAuthorizationContentNickname).text = ""

            this.confirmButton?.setOnClickListener(null)
        } else {
            // userConfig is non-null here because isLogin() returned true.
            ImageLoader.ins().displayImage(userConfig.getUserPortrait(), this.findViewById<ImageView>(R.id.scanAuthorizationContentAvatar),
                    LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(CircleBitmapDisplayer()).build())
            this.findViewById<TextView>(R.id.scanAuthorizationContentNickname).text = userConfig.getUserNickname()

            this.confirmButton?.setOnClickListener(onClickListener)
        }
    }

    private fun onAuthorizationSuccess() {
        this.scanAuthorizationStateLayout?.setState(3)
        // The button is hidden so it cannot be pressed again while the dismiss is pending.
        this.confirmButton?.visibility = View.GONE

        // The runnable is posted on the button so that removeCallbacks on the same view can cancel
        // it.
        this.confirmButton?.postDelayed(delayToDismissRunnable, 1500L)
    }

    private fun onAuthorizationFail() {
        this.scanAuthorizationStateLayout?.setState(2)
        // The expired case reuses the shared listener. Whether a click confirms or rescans still
        // depends on the presenter's isCanConfirm.
        this.confirmButton?.setText(R.string.scan_authorization_fail_rescan)
        this.confirmButton?.setOnClickListener(onClickListener)
    }

    // onClickListener

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            // Confirms through the presenter when it allows this; otherwise it opens the scan
            // screen again.
            if (mPresenter.isCanConfirm()) {
                mPresenter.requestConfirmAuthorization()
            } else {
                mPresenter.onOpenScanActivity()
            }
        }
    }
}
