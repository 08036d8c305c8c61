/*
 * The settings screen of the couple cottage. It has a dress switch, an exchange switch, a help row
 * and a disconnect row, and all clicks go to the presenter. Switch changes are optimistic: a click
 * flips the switch first and then sends its new state to the presenter. onSwitchFailed flips it
 * back, while onSwitchSucceed records the current switch state in a result intent. open packs the
 * couple settings into extras and starts the screen, through a launcher when one is given.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.activity.result.ActivityResultLauncher

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class CoupleCottageSettingActivity : BaseMVPFrameActivity<CoupleCottageSettingContract.IPresenter, CoupleCottageSettingContract.IModel>(),
        CoupleCottageSettingContract.IView {

    /**
     * Both switches stay null until initViews, so every later use checks for null first.
     */
    private var switchDress: SwitchView? = null
    private var switchExchange: SwitchView? = null
    /**
     * One intent is reused across successes, so extras from earlier switch changes stay in place.
     */
    private val resultIntent = Intent()

    private val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when (v.getId()) {
                    R.id.llDisconnect -> mPresenter.disconnect()
                    R.id.llHelp -> mPresenter.openHelpWeb()
                    // The flip happens before the call, so the presenter receives the new state.
                    // For example, off becomes on and updateSwitchStatus(true) runs, with exChange
                    // left null so only the dress setting is involved.
                    R.id.switchDress -> if (switchDress != null) {
                        switchDress!!.setSwitchOn(!switchDress!!.isSwitchOn())
                        mPresenter.updateSwitchStatus(switchDress!!.isSwitchOn())
                    }
                    R.id.switchExchange -> if (switchExchange != null) {
                        switchExchange!!.setSwitchOn(!switchExchange!!.isSwitchOn())
                        // The named argument leaves displayDress null, which marks this as an
                        // exchange-only update.
                        mPresenter.updateSwitchStatus(exChange = switchExchange!!.isSwitchOn())
                    }
                    else -> {
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context,
                 coupleId: Int,
                 dressSwitch: Boolean,
                 exChange: Boolean,
                 duration: Int,
                 tipDuration: Int,
                 helpWebUrl: String,
                 disconnectPrice: Int,
                 invitedUser: BaseUserEntity?,
                 inviteUser: BaseUserEntity?,
                 activityResultLauncher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(context, CoupleCottageSettingActivity::class.java)
            intent.putExtra("cp_id", coupleId)
            intent.putExtra("dress_switch", dressSwitch)
            intent.putExtra("excahnge_doll_switch", exChange)
            intent.putExtra("duration", duration)
            intent.putExtra("tip_duration", tipDuration)
            intent.putExtra("url", helpWebUrl)
            intent.putExtra("price", disconnectPrice)
            // The user extras are added only when non-null, so the receiving side must allow them
            // to be absent.
            inviteUser?.let {
                intent.putExtra("inviteUser", it)
            }
            invitedUser?.let {
                intent.putExtra("invitedUser", it)
            }
            // Without a launcher, startActivity is used, and no result reaches the caller.
            activityResultLauncher?.launch(intent) ?: context.startActivity(intent)

        }
    }

    override fun onInitFuture() {
        supportStatusBar(true)
    }

    override fun initViews() {
        setContentView(R.layout.activity_couple_cottage_setting)

        val topView = findViewById<TopView>(R.id.topView).apply {
            initCommonTop(
                    R.string.go_setting
            )
        }
        supportTitleView(topView, true)
        switchDress = findViewById(R.id.switchDress)
        switchExchange = findViewById(R.id.switchExchange)

        findViewById<View>(R.id.llHelp).setOnClickListener(onClickListener)
        findViewById<View>(R.id.llDisconnect).setOnClickListener(onClickListener)
        switchDress?.setOnClickListener(onClickListener)
        switchExchange?.setOnClickListener(onClickListener)
    }

    /**
     * Sets the shown state of both switches from the given values.
     */
    override fun setSwitch(dressSwitch: Boolean, exChangeDollSwitch: Boolean) {
        switchDress?.setSwitchOn(dressSwitch)
        switchExchange?.setSwitchOn(exChangeDollSwitch)

    }

    override fun initData() {
    }

    override fun providePresenter(): CoupleCottageSettingContract.IPresenter =
            CoupleCottageSettingPresenter()

    override fun provideModel(): CoupleCottageSettingContract.IModel =
            CoupleCottageSettingModel()

    /**
     * Only the nullness of each argument decides which key is written. The value written is the
     * switch's current state, or true when the switch view is missing. Example:
     * onSwitchSucceed(displayDress = false) still writes from_cp_set_dress = true if the dress
     * switch is now on.
     */
    override fun onSwitchSucceed(displayDress: Boolean?, exChange: Boolean?) {
        val intent = resultIntent
        displayDress?.let {
            intent.putExtra("from_cp_set_dress", switchDress?.isSwitchOn
                    ?: true)
        }
        exChange?.let {
            intent.putExtra("from_cp_set_exchange",
                    switchExchange?.isSwitchOn ?: true)
        }
        // The result is set on each success and keeps earlier values, so both switches are reported
        // when both change before the screen closes.
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Each involved switch is flipped once, which undoes the single flip made in the click handler
     * and restores the state from before the click.
     */
    override fun onSwitchFailed(displayDress: Boolean?, exChange: Boolean?) {
        displayDress?.let {
            switchDress?.let { ch ->
                ch.isSwitchOn = !ch.isSwitchOn
            }
        }
        exChange?.let {
            switchExchange?.let { ch ->
                ch.isSwitchOn = !ch.isSwitchOn
            }
        }
    }


}
