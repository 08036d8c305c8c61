/*
 * Shows the login-method picker as an overlay activity. A dimmed background fades in while the
 * content panel slides up, and closing reverses that animation before finishing. Login-type taps
 * go to the presenter, while the agreement and privacy links open a web page and are logged. The
 * companion keeps a lock-guarded count of launched instances. open() uses it to skip a launch over
 * a login or logo screen, to kill a counted instance before starting a new one, and to retry with
 * FLAG_ACTIVITY_NEW_TASK; finish() lowers the count.
 */
package com.pelnoren.chunk.controller.activity.users.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ApiConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.logo.LogoActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.adapter.login.LoginTypeAdapter
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LoginCheckActivity : BaseMVPFrameActivity<LoginCheckContract.IPresenter, LoginCheckContract.IModel>(), LoginCheckContract.IView {

    /**
     * Shared by the background, close icon, agreement and privacy views; the background and close
     * icon both run the exit animation.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.loginCheckActivity_v_bgView,
                R.id.loginCheckActivity_iv_closeIv -> {
                    finishWithAnimator()
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginDialog, XLogHelper.loginClickName.close)
                }
                R.id.tvAgreement -> {
                    // Each link tap is logged under both the login view and the login dialog view,
                    // around opening the web page.
                    XLogHelper.reportClick(XLogHelper.loginViewName.login, XLogHelper.loginClickName.agreement, null)
                    XLogHelper.reportView(XLogHelper.loginViewName.agreement)
                    val bundle = Bundle()
                    bundle.putString("url", ApiConfig.getAgreementUri())
                    bundle.putString("title", getString(R.string.str_user_agreement))
                    startEnterActivity(WebViewActivityCompat::class.java, bundle)
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginDialog, XLogHelper.loginClickName.agreement)
                }
                R.id.tvPrivacy -> {
                    XLogHelper.reportClick(XLogHelper.loginViewName.login, XLogHelper.loginClickName.privacy, null)
                    XLogHelper.reportView(XLogHelper.loginViewName.privacy)
                    val bundle = Bundle()
                    bundle.putString("url", ApiConfig.getPrivacyUri())
                    bundle.putString("title", getString(R.string.str_user_privacy))
                    startEnterActivity(WebViewActivityCompat::class.java, bundle)
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginDialog, XLogHelper.loginClickName.privacy)
                }
            }
        }
    }

    private var bgView: View? = null
    internal var contentLayout: View? = null
    /**
     * Set once the exit animation starts, so repeated back presses or taps neither start a second
     * animation nor finish twice.
     */
    private var isFinishingWithAnimator = false

    private var mLoadingDialog: DialogHint? = null

    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.layout_login_check)

        bgView = findViewById<View?>(R.id.loginCheckActivity_v_bgView)?.apply {
            setOnClickListener(mClickListener)
        }
        contentLayout = findViewById<View?>(R.id.loginCheckActivity_ll_contentLayout)?.apply {
            // A clickable panel consumes taps itself, so they are not handled as taps on the
            // background view, which closes the screen.
            isClickable = true
        }
        findViewById<View>(R.id.loginCheckActivity_iv_closeIv).setOnClickListener(mClickListener)

        findViewById<RecyclerView>(R.id.loginCheckActivity_rv_recycler).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            adapter = LoginTypeAdapter().apply {
                setData(mPresenter.provideLoginTypeList())
                setListener(object : LoginTypeAdapter.ILoginTypeAdapterListener {
                    override fun onItemClick(loginType: OtherConfig.LoginType) {
                        mPresenter.onBindClick(loginType)
                    }
                })
            }

            // start the enter animation once the list has been laid out
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Waits for the list to have a non-zero height, then removes itself, so the
                    // enter animation starts only once.
                    if (height > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        startEnterAnim()
                    }
                }
            })
        }

        findViewById<View>(R.id.tvAgreement).setOnClickListener(mClickListener)
        findViewById<View>(R.id.tvPrivacy).setOnClickListener(mClickListener)
    }

    override fun providePresenter(): LoginCheckContract.IPresenter = LoginCheckPresenter()

    override fun provideModel(): LoginCheckContract.IModel = LoginCheckModel()

    internal fun startEnterAnim() {
        val alphaAnim = bgView?.let { ObjectAnimator.ofFloat(it, "alpha", 0f, 1f).setDuration(350) }
        // The panel starts one full height below its resting place. For a 600px panel,
        // translationY runs from 600 to 0 over 350 ms while the background alpha runs from 0 to 1.
        val moveAnim = contentLayout?.let { ObjectAnimator.ofFloat(it, "translationY", 1f * it.height, 0f).setDuration(350) }
        // Posting to bgView runs the set from the message queue rather than inside the current
        // layout callback.
        bgView?.post {
            AnimatorSet().apply {
                play(alphaAnim).with(moveAnim)
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // The panel is made fully opaque when the slide begins, whatever alpha the
                        // layout gave it.
                        contentLayout?.alpha = 1f
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeListener(this)
                    }
                })
                start()
            }
        }
    }

    fun finishWithAnimator() {
        if (isFinishing || isFinishingWithAnimator) return
        isFinishingWithAnimator = true
        val alphaAnim = bgView?.let { ObjectAnimator.ofFloat(it, "alpha", 1f, 0f) }
        // Reverse of the enter animation: the panel slides down by its own height while the
        // background fades out. finish() runs only when the set ends.
        val moveAnim = contentLayout?.let { ObjectAnimator.ofFloat(it, "translationY", 0f, 1f * it.height) }
        AnimatorSet().apply {
            duration = 350
            play(alphaAnim).with(moveAnim)
            interpolator = AccelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    finish()
                }
            })
            start()
        }
    }

    override fun onBackPressed() {
        // super is not called, so back goes through the exit animation instead of closing at once.
        finishWithAnimator()
    }

    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        // The dialog is created lazily and shown only when not already showing, so repeated
        // display requests keep a single dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogHint.makeLoadingDialog(this)
        }
        mLoadingDialog?.let {
            if (it.isShowing) {
                return
            }
            it.show()
        }
    }

    override fun onReceivedDismissLoadingInstructions() {
        super.onReceivedDismissLoadingInstructions()
        val mDialogLoadingDialog = mLoadingDialog
        // The field is cleared before dismissing, so the next display request builds a new dialog.
        mLoadingDialog = null
        mDialogLoadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun initData() {
    }

    override fun finish() {
        super.finish()
        // The decrement happens under the shared lock and is clamped at zero, so extra finish
        // calls cannot make the count negative.
        locker.withLock {
            count--
            if (count < 0) {
                count = 0
            }
        }
    }

    companion object {
        /**
         * Counts successful open() launches minus finish() calls, floored at 0; open() and
         * finish() change it only while holding locker.
         */
        @Volatile
        internal var count = 0
        private val locker = ReentrantLock()

        fun getCount(): Int {
            return count
        }

        fun setCount(count: Int) {
            this.count = count
        }

        fun getLocker(): ReentrantLock {
            return locker
        }

        @JvmStatic
        fun open(context: Context?, interfaceName: String?) {
            if (context == null) return
            val top = ActivityStack.getTop()
            // No new picker is opened on top of an existing picker or the logo screen.
            if (top is LoginCheckActivity || top is LogoActivity) {
                return
            }
            getLocker().withLock {
                val count = getCount()
                if (count > 0) {
                    // If an instance is still counted, it is killed first. When killActivity
                    // returns false the launch is abandoned and the count is left as it is.
                    if (!ActivityStack.killActivity(LoginCheckActivity::class.java,
                                    true)) {
                        return@withLock
                    } else {
                        setCount(0)
                    }
                }
                val intent = Intent(context, LoginCheckActivity::class.java)
                if (interfaceName != null) intent.putExtra("interfaceName", interfaceName)
                // Every launch from here sets isBindAccount to true.
                intent.putExtra("isBindAccount", true)
                try {
                    context.startActivity(intent)
                    setCount(getCount() + 1)
                } catch (e: Exception) {
                    val message = e.message
                    // Starting from a non-activity context fails with a message naming
                    // FLAG_ACTIVITY_NEW_TASK. That case is retried once with the flag, and the
                    // count rises only after a start succeeds. Any other failure is rethrown
                    // without changing the count.
                    if (message != null && message.contains("FLAG_ACTIVITY_NEW_TASK")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        setCount(getCount() + 1)
                    } else {
                        throw e
                    }
                }
            }
        }
    }
}
