/*
 * Shows a non-cancellable prompt asking a visitor to bind an account, with a button that opens
 * LoginCheckActivity and a cancel button; every dialog outcome finishes the page. open refuses to
 * start when a hint page or the login page is already on top. It keeps a lock-guarded count of
 * pages started and not yet finished, and kills existing hint pages before starting a new one.
 * finish lowers that count, never below zero. The message comes from the intent extra when it is
 * not empty, otherwise from a string resource.
 */
package com.pelnoren.chunk.controller.activity

import android.content.Context
import android.content.Intent

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity
import com.pelnoren.party.R

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@Deprecated("3.3.20")
class VisitorsDisabledHintActivity: BaseActivity() {
    /**
     * Passed on to LoginCheckActivity.open when the user chooses to bind.
     */
    private var interfaceName: String? = null
    private var hintStr: String? = null

    override fun receiveParam() {
        interfaceName = intent?.getStringExtra("interfaceName")
        hintStr = intent?.getStringExtra("visitors_disabled_hint_str")
    }

    override fun initViews() {
    }

    override fun initData() {
        // Holds whether show() reported success; on false the page finishes instead of staying
        // open with no dialog.
        var result = false

        val hintStr = hintStr
        if (!hintStr.isNullOrEmpty()) {
            // Custom message branch, used when the caller sent a non-empty hint string.
            result = DialogHint.make(DialogConfig.Type.UnCancelable, 4, this@VisitorsDisabledHintActivity,
                hintStr,
                getString(R.string.account_bind_hint_bind),
                {
                    // The page finishes before login opens, so the count drops before the next
                    // page starts.
                    finish()
                    LoginCheckActivity.open(this@VisitorsDisabledHintActivity, interfaceName)
                },
                getString(R.string.cancel),
                {
                    finish()
                })
                .extraSetOutsideCancelListener{
                    finish()
                }
                .extraSetDismissListener{
                    finish()
                }
                .show()
        } else {
            // Fallback branch with resource texts when the extra is null or empty.
            result = DialogHint.make(DialogConfig.Type.UnCancelable, 4, this, R.string.account_bind_hint,
                R.string.account_bind_hint_bind,
                {
                    finish()
                    LoginCheckActivity.open(this@VisitorsDisabledHintActivity, interfaceName)
                },
                R.string.cancel,
                {
                    finish()
                })
                .extraSetOutsideCancelListener{
                    finish()
                }
                .extraSetDismissListener{
                    finish()
                }
                .show()
        }

        if (!result) {
            finish()
        }
    }

    /**
     * Several listeners here call finish, and a page can be finished more than once, so the count
     * is clamped at zero instead of going negative.
     */
    override fun finish() {
        super.finish()
        locker.withLock {
            count -= 1
            if (count < 0) {
                count = 0
            }
        }
    }

    companion object {

        // Number of hint pages started and not yet finished
        @Volatile
        var count = 0
        /**
         * Guards count across open and finish, which may run on different threads.
         */
        val locker = ReentrantLock()

        @JvmStatic
        @JvmOverloads
        fun open(context: Context?, interfaceName: String? = null, hintStr: String? = null) {
            context ?: return
            val top = ActivityStack.getTop()
            // Avoids a duplicate prompt when a hint page or the login page is already in front.
            if (top is VisitorsDisabledHintActivity || top is LoginCheckActivity) {
                return
            }

            locker.withLock {
                // A positive count means a hint page may still be live; those pages are killed
                // first, and if killActivity returns false the call returns without starting a new
                // page. Example: count 1, kill succeeds, count becomes 0, then the start below
                // makes it 1.
                if (count > 0) {
                    val visitorsDisabledHintActivities = ActivityStack.killActivity(VisitorsDisabledHintActivity::class.java, true)
                    if (!visitorsDisabledHintActivities) {
                        return
                    }
                    count = 0
                }
                val intent = Intent(context, VisitorsDisabledHintActivity::class.java)

                interfaceName?.apply {
                    intent.putExtra("interfaceName", this)
                }
                hintStr?.apply {
                    intent.putExtra("visitors_disabled_hint_str", this)
                }
                // count goes up only after startActivity returns without throwing.
                try {
                    context.startActivity(intent)
                    count++
                }catch (e: Exception) {
                    val message = e.message
                    // Start is retried with FLAG_ACTIVITY_NEW_TASK only when the error message
                    // names that flag; any other exception is rethrown.
                    if ((message != null) && message.contains("FLAG_ACTIVITY_NEW_TASK")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        count++
                    }else {
                        throw e
                    }
                }
            }
        }
    }
}
