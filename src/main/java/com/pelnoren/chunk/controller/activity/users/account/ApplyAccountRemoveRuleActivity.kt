/*
 * Shows the account-removal rules screen, where the check box (or a tap on its label) must be
 * checked before the remove button is enabled. Tapping remove either sends the removal request at
 * once or, when BaseUserConfig.isPrivateYacht is true for the current time, first shows
 * ApplyAccountRemoveDialogFragment, whose continue callback sends the same request. The reason
 * from the launching intent is the request's only argument. Outcomes go back to the caller through
 * setResult with applySuccess, coolDownTime or errnoCode extras, while cancel returns
 * RESULT_CANCELED.
 */
package com.pelnoren.chunk.controller.activity.users.account

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.users.dialog.ApplyAccountRemoveDialogFragment
import com.pelnoren.chunk.controller.activity.users.setting.FeedbackActivity
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.party.R

class ApplyAccountRemoveRuleActivity : BaseActivity() {

    /**
     * Read from the "reason" extra in receiveParam; when it is null, applyRemove sends nothing and
     * the screen stays open.
     */
    private var reason: String? = null
    private var top_view: TopView? = null
    private var remove_account_btn: BaseTextView? = null
    private var cancel_remove_btn: BaseTextView? = null
    private var check_box: CheckBox? = null
    private var approve_tv: BaseTextView? = null

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.check_box -> {
                    // A click on the box comes after it has already toggled itself, so the button
                    // state and label colour just follow its new value.
                    remove_account_btn?.isEnabled = check_box!!.isChecked
                    approve_tv?.setTextColor(ContextCompat.getColor(this@ApplyAccountRemoveRuleActivity, if (check_box!!.isChecked) R.color.yc_80b else R.color.yc_20b))
                }
                R.id.approve_tv -> {
                    // The label flips the box by hand, then applies the same enable and colour
                    // update as the box branch.
                    check_box?.isChecked = !check_box!!.isChecked
                    remove_account_btn?.isEnabled = check_box!!.isChecked
                    approve_tv?.setTextColor(ContextCompat.getColor(this@ApplyAccountRemoveRuleActivity, if (check_box!!.isChecked) R.color.yc_80b else R.color.yc_20b))
                }
                R.id.cancel_remove_btn -> {
                    setResult(RESULT_CANCELED)
                    finish()
                }
                R.id.remove_account_btn -> {
                    // The check is given the time from TimeFormat.getServerTimeMillisByLocal, so
                    // the same account can take either path at different moments.
                    if (BaseUserConfig.ins().isPrivateYacht(TimeFormat.getServerTimeMillisByLocal())) {
                        showDialog()
                    } else {
                        applyRemove()
                    }
                }
            }
        }
    }

    override fun receiveParam() {
        reason = intent.getStringExtra("reason")
    }

    override fun initData() {

    }

    override fun initViews() {
        setContentView(R.layout.apply_account_remove_rule)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        top_view = findViewById(R.id.top_view)
        remove_account_btn = findViewById(R.id.remove_account_btn)
        cancel_remove_btn = findViewById(R.id.cancel_remove_btn)
        check_box = findViewById(R.id.check_box)
        approve_tv = findViewById(R.id.approve_tv)

        top_view?.initCommonTop(R.string.account_manage_delete_account)
        // Listeners are attached only after every view is found, which keeps the force-unwraps of
        // check_box in clickListener from meeting null.
        check_box?.setOnClickListener(clickListener)
        approve_tv?.setOnClickListener(clickListener)
        cancel_remove_btn?.setOnClickListener(clickListener)
        remove_account_btn?.setOnClickListener(clickListener)
    }

    fun applyRemove() {
        val loginData = LoginData(this)
        reason?.let {
            loginData.applyAccountRemove(it, object : LoginData.IAccountRemoveApplyListener {
                override fun onSuccess(coolDownTime: Long) {
                    val intent = Intent()
                    intent.putExtra("coolDownTime", coolDownTime)
                    intent.putExtra("applySuccess", true)
                    // Success and a handled failure both return RESULT_OK, so the caller tells
                    // them apart by the applySuccess extra.
                    setResult(RESULT_OK, intent)
                    finish()
                }

                override fun onFailed(errno: Int, errMsg: String?) {
                    // When the code counts as a base network error, no result is set and the
                    // activity stays open, so the user can tap remove again.
                    if (!ErrorCodeConfig.hasBaseNetError(errno)) {
                        val intent = Intent()
                        intent.putExtra("applySuccess", false)
                        intent.putExtra("errnoCode", errno)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }

            })
        }
    }

    fun showDialog() {
        val dialogFragment = ApplyAccountRemoveDialogFragment.newInstance(this)
        // The listener is set before show. Continue reuses applyRemove, while feedback opens
        // FeedbackActivity on top of this screen without finishing it.
        dialogFragment.mListener = object : ApplyAccountRemoveDialogFragment.OnApplyAccountRemoveListener {
            override fun onContinue() {
                applyRemove()
            }

            override fun onOpenFeedback() {
                startActivity(Intent(this@ApplyAccountRemoveRuleActivity, FeedbackActivity::class.java))
            }

        }
        DialogHint.make(dialogFragment).show()
    }
}
