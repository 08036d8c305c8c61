/*
 * Shows a bottom dialog that puts the profile from a login platform (avatar, gender, nickname) on
 * the left and the current profile in this app on the right, and asks the user whether to replace
 * one with the other. setData and setListener must be called before the view is created, because
 * onViewCreated reads the fields only once to fill the views. Confirm reports onReplaceClick and
 * leaves the dialog open, while cancel and close dismiss it. Every view lookup is null-safe, so a
 * view missing from the layout is skipped.
 */
package com.pelnoren.chunk.controller.dialog.user.login

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.view.isVisible

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

import kotlin.text.toIntOrNull

/**
 * Description:用户信息替换样式
 */
class UserInfoChangeFromPlatformDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    /**
     * When this is null, the left platform icon is hidden and the tip keeps the text set in the
     * layout.
     */
    private var loginType: OtherConfig.LoginType? = null
    private var portrait: String? = null
    private var gender: Int? = null
    private var nickname: String? = null
    private var platformPortrait: String? = null
    private var platformGender: Int? = null
    private var platformNickname: String? = null
    private var replaceListener: IUserInfoChangeFromPlatformDialog? = null

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        // Makes the window as wide as the screen, as tall as its content, and places it at the
        // bottom.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_userinfo_change_from_platform, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        findViewById<View>(R.id.userInfoChangeFromPlatformDialog_iv_close)?.setOnClickListener(onClickListener)
        // clipToOutline clips each side panel's children to the panel's outline.
        findViewById<View>(R.id.userInfoChangeFromPlatformDialog_cl_left)?.clipToOutline = true
        findViewById<View>(R.id.userInfoChangeFromPlatformDialog_cl_right)?.clipToOutline = true

        //左侧平台信息
        findViewById<ImageView>(R.id.userInfoChangeFromPlatformDialog_iv_leftPlatform)?.let { iv ->
            if (loginType == null) {
                iv.isVisible = false
            } else {
                iv.setImageResource(loginType!!.BIND_ICON)
                iv.isVisible = true
            }
        }
        findViewById<CircleImageView>(R.id.userInfoChangeFromPlatformDialog_iv_leftAvatar)?.let { iv ->
            ImageLoader.ins().displayImage(platformPortrait, iv)
        }
        findViewById<ImageView>(R.id.userInfoChangeFromPlatformDialog_iv_leftGender)?.let { iv ->
            when (platformGender) {
                1 -> {
                    iv.setImageResource(R.drawable.public_sex_male)
                    iv.isVisible = true
                }
                2 -> {
                    iv.setImageResource(R.drawable.public_sex_female)
                    iv.isVisible = true
                }
                else -> iv.isVisible = false
            }
        }
        findViewById<TextView>(R.id.userInfoChangeFromPlatformDialog_tv_leftNickname)?.let { tv ->
            tv.text = platformNickname
        }

        //右侧本应用信息
        findViewById<ImageView>(R.id.userInfoChangeFromPlatformDialog_iv_rightPlatform)?.let { iv ->
            iv.setImageResource(R.drawable.guide_logo)
            iv.isVisible = true

        }
        findViewById<CircleImageView>(R.id.userInfoChangeFromPlatformDialog_iv_rightAvatar)?.let { iv ->
            ImageLoader.ins().displayImage(portrait, iv)
        }
        findViewById<ImageView>(R.id.userInfoChangeFromPlatformDialog_iv_rightGender)?.let { iv ->
            when (gender) {
                1 -> {
                    iv.setImageResource(R.drawable.public_sex_male)
                    iv.isVisible = true
                }
                2 -> {
                    iv.setImageResource(R.drawable.public_sex_female)
                    iv.isVisible = true
                }
                else -> iv.isVisible = false
            }
        }
        findViewById<TextView>(R.id.userInfoChangeFromPlatformDialog_tv_rightNickname)?.let { tv ->
            tv.text = nickname
        }

        //提示文案
        findViewById<TextView>(R.id.userInfoChangeFromPlatformDialog_tv_tip)?.let { tv ->
            if (loginType != null) {
                @StringRes val strId = loginType!!.STR_RES
                // Builds the tip from a format string, using the login type's STR_RES string as
                // its argument.
                tv.text = tv.resources.getString(R.string.user_bind_replace_info_dialog_tip, tv.resources.getString(strId))
            }
        }

        findViewById<View>(R.id.userInfoChangeFromPlatformDialog_tv_confirm)?.setOnClickListener(onClickListener)
        findViewById<View>(R.id.userInfoChangeFromPlatformDialog_tv_cancel)?.setOnClickListener(onClickListener)

        // Reported each time the view is created, so a recreated dialog logs a second view.
        XLogHelper.reportView(XLogHelper.loginHistoryViewName.loginReplace)
    }

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.userInfoChangeFromPlatformDialog_tv_cancel -> {
                    // Cancel and close both dismiss, but they log their clicks with names from
                    // different groups: loginHistoryClickName.cancel and loginClickName.close.
                    dismiss()
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginReplace, XLogHelper.loginHistoryClickName.cancel)
                }

                R.id.userInfoChangeFromPlatformDialog_iv_close -> {
                    dismiss()
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginReplace, XLogHelper.loginClickName.close)
                }

                R.id.userInfoChangeFromPlatformDialog_tv_confirm -> {
                    // Does not dismiss; the listener decides what happens next. Nothing is called
                    // when no listener was set.
                    replaceListener?.onReplaceClick()
                    XLogHelper.reportClick(XLogHelper.loginHistoryViewName.loginReplace, XLogHelper.loginHistoryClickName.confirm)
                }
            }
        }

    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * Priority value returned to DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }

    fun setListener(listener: IUserInfoChangeFromPlatformDialog) {
        this.replaceListener = listener
    }

    /**
     * The app's gender arrives as an Int but the platform's as a String. A platform value that is
     * not numeric, such as "", becomes null, which hides the left gender icon.
     */
    fun setData(
        loginType: OtherConfig.LoginType,
        portrait: String,
        gender: Int,
        nickname: String,
        platformPortrait: String,
        platformGender: String,
        platformNickname: String
    ) {
        this.loginType = loginType
        this.portrait = portrait
        this.gender = gender
        this.nickname = nickname

        this.platformPortrait = platformPortrait
        this.platformGender = platformGender.toIntOrNull()
        this.platformNickname = platformNickname
    }

    override fun provideTag(): String {
        // Uses the fully qualified class name as the tag.
        return UserInfoChangeFromPlatformDialog::class.java.name
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Called only from the confirm button.
     */
    fun interface IUserInfoChangeFromPlatformDialog {
        fun onReplaceClick()
    }
}
