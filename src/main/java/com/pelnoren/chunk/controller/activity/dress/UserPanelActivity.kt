/*
 * Shows a user panel dialog for a user passed in through the launch intent, then stays behind it
 * as a transparent host. buildIntent stores the entity under "base_user_entity", which
 * receiveParam reads back. The activity finishes at once when that extra is missing.
 */
package com.pelnoren.chunk.controller.activity.dress

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.BaseUserEntity

class UserPanelActivity : BaseActivity() {
    private var userEntity: BaseUserEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate with zero resources, so the activity opens with no enter
        // animation and the dialog seems to appear over the previous screen.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
    }

    override fun receiveParam() {
        // This key must match the one buildIntent uses; a null entity passed to buildIntent leaves
        // the extra out, so this yields null and the activity finishes.
        userEntity = intent.getParcelableExtra("base_user_entity")
        if (userEntity == null) {
            finish()
            return
        }
        // Clearing the translucent flags and drawing the system bar background with a transparent
        // colour lets the layout extend under a see-through status bar.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        userEntity?.let {
            UserPanelDialog.show(
                this@UserPanelActivity,
                "link",
                it.userId,
                it,
                false,
                null
            )
        }
    }


    override fun initData() {
    }

    override fun initViews() {
    }


    companion object {
        @JvmStatic
        fun buildIntent(context: Context, userEntity: BaseUserEntity?): Intent {
            return Intent(context, UserPanelActivity::class.java).apply {
                userEntity?.let {
                    putExtra("base_user_entity", it)
                }
            }
        }
    }


}
