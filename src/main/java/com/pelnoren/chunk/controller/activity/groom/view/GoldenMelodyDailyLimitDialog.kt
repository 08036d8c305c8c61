/*
 * Builds a centred, cancellable dialog that reports a daily ranking limit. The message is chosen
 * by DailyLimitType, and for the counted types a second line is formatted with limitNum.
 * Everything is built once in the constructor. If the activity is already finishing, or destroyed
 * on API 17 and later, dialog stays null and show, dismiss and isShowing do nothing. The activity
 * is held only weakly, and both close controls share one listener that just dismisses the dialog.
 */
package com.pelnoren.chunk.controller.activity.groom.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class GoldenMelodyDailyLimitDialog(activity: Activity, private val type: DailyLimitType, private val limitNum: Int) : DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private var dialog: Dialog? = null
    /**
     * A weak reference, so this object does not keep the activity alive; provideActivity asserts
     * it is still reachable.
     */
    private val activity: WeakReference<Activity> = WeakReference<Activity>(activity)
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.goldenMelodyDailyLimitDialog_positive, R.id.goldenMelodyDailyLimitDialog_negative -> {
                    dismiss()
                }
            }
        }
    }

    init {
        buildView()
    }

    private fun buildView() {
        val activity = provideActivity()
        // Activity.isDestroyed exists only from API 17, so older versions can check only
        // isFinishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { // 小于安卓4.2
            if (activity.isFinishing) {
                return
            }
        } else {
            // 安卓4.2及以上
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
        }

        val context: Context = activity
        val themeResId = R.style.dialog_loading
        dialog = Dialog(context, themeResId)
        dialog?.setOwnerActivity(activity)
        val contentView = R.layout.dialog_daily_limit
        dialog?.setContentView(contentView)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        dialog?.window?.let { window ->
            val px = DipPxConversion.dip2px(context, 35F)
            window.decorView.setPadding(px, 0, px, 0)
            val dialogAttributes = window.attributes
            dialogAttributes.gravity = Gravity.CENTER
            dialogAttributes.width = WindowManager.LayoutParams.MATCH_PARENT
            dialogAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = dialogAttributes

            dialog?.findViewById<ImageView>(R.id.goldenMelodyDailyLimitDialog_negative)?.setOnClickListener(clickListener)

            val contentText = dialog?.findViewById<BaseTextView>(R.id.goldenMelodyDailyLimitDialog_content)
            // hasCountNumber decides whether the tips line with limitNum appears; only NoCount
            // hides it.
            val (resourceId, hasCountNumber) = when (type) {
                DailyLimitType.Champion -> R.string.golden_melody_rank_list_limit_champion to true
                DailyLimitType.MVP -> R.string.golden_melody_rank_list_limit_mvp to true
                DailyLimitType.ChampionAndMvp -> R.string.golden_melody_rank_list_limit_champion_and_mvp to true
                DailyLimitType.NoCount -> R.string.golden_melody_rank_list_limit_no_count to false
            }
            contentText?.setText(resourceId)


            dialog?.findViewById<BaseTextView>(R.id.goldenMelodyDailyLimitDialog_tips)?.apply {
                if (hasCountNumber) {
                    visibility = View.VISIBLE
                    // limitNum fills the string's format argument; a limit of 5 is shown as 5 in
                    // that text.
                    text = activity.getString(R.string.golden_melody_rank_list_limit_num, limitNum)
                } else {
                    visibility = View.GONE
                }
            }

            dialog?.findViewById<BaseTextView>(R.id.goldenMelodyDailyLimitDialog_positive)?.setOnClickListener(clickListener)

        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun show() {
        dialog?.show()
    }

    override fun provideActivity(): Activity {
        // Throws if the activity has already been garbage collected; during construction the
        // caller's reference keeps it alive.
        return activity.get()!!
    }

    override fun isShowing(): Boolean {
        // Reports false when no dialog was built because the activity was already finishing.
        return dialog?.isShowing == true
    }

    override fun providePriority(): Int {
        // A constant priority of 200 is reported to DialogHint for every instance, whatever the
        // limit type.
        return 200
    }

    enum class DailyLimitType {
        Champion, MVP, ChampionAndMvp, NoCount
    }
}
