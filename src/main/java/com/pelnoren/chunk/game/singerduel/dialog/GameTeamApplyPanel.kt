/*
 * Shows a bottom panel with two buttons for joining the red or blue team and tracks, through a
 * callback, whether each team still has a free seat. When the view is created, the panel
 * subscribes through the callback. Each seat update sets per-team flags and dims a full team's
 * button to half opacity. A click on a full team shows a toast; otherwise the click reports the
 * choice and the team's idle-without-lock flag to the callback and dismisses the panel.
 * setCallback must be called before the view is created, or no subscription is made and clicks are
 * ignored.
 */
package com.pelnoren.chunk.game.singerduel.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.party.R

class GameTeamApplyPanel : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var leftTextView: TextView? = null
    private var rightTextView: TextView? = null
    private var subscription: Subscription? = null
    private var callback: GameTeamApplyPanelCallback? = null

    private var isRedTeamFull = false
    private var isBlueTeamFull = false

    private var isRedTeamIdleWithOutLock = false
    private var isBlueTeamIdleWithOutLock = false

    interface GameTeamApplyPanelCallback {
        fun subscribeSeatsIdleStatus(subscriber: SingerDuelGameSeatsIdleStatusSubscriber): Subscription

        fun onClickedRed(isRedTeamIdleWithOutLock : Boolean)

        fun onClickedBlue(isBlueTeamIdleWithOutLock : Boolean)
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnim

    override fun provideTag(): String = GameTeamApplyPanel::class.java.name

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {

        val contentView = inflater.inflate(R.layout.apply_panel_layout, container, false)

        // The view with id applyPanel_blue becomes the left button, but below it is styled and
        // labelled as the red team, and onBaseClick handles it as red. The applyPanel_red view is
        // the blue button.
        leftTextView = contentView.findViewById<TextView>(R.id.applyPanel_blue)?.apply {
            setOnClickListener(onBaseClickListener)
        }

        rightTextView = contentView.findViewById<TextView>(R.id.applyPanel_red)?.apply {
            setOnClickListener(onBaseClickListener)
        }

        leftTextView?.apply {
            setBackgroundResource(R.drawable.shape_solid_fc95ff_20_stroke_fc95ff_1dp_radius_10dp)

            text = context.getString(R.string.guess_song_team_red)
            setTextColor(ContextCompat.getColor(context, R.color.color_fc95ff))
        }

        rightTextView?.apply {
            setBackgroundResource(R.drawable.shape_solid_87d2f3_20_stroke_87d2f3_1dp_radius_10dp)

            text = context.getString(R.string.guess_song_team_blue)
            setTextColor(ContextCompat.getColor(context, R.color.color_87d2f3))
        }

        // Pins the dialog to the bottom at full width and content height, with zero decor padding
        // so it reaches the screen edges. onWindowAttributesChanged then pushes the edited
        // attributes to the window.
        dialog?.apply dialog@{
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            window?.apply {
                navigationBarColor = Color.BLACK
                attributes.apply {
                    gravity = Gravity.BOTTOM
                }.also {
                    decorView.setPadding(0, 0, 0, 0)
                    //设置宽度全屏
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    //设置高度
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }.also {
                    this@dialog.onWindowAttributesChanged(it)
                }
            }
        }
        return contentView
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // callback is null unless setCallback ran first. In that case subscription stays null and
        // no seat updates arrive.
        subscription = callback?.subscribeSeatsIdleStatus(object : SingerDuelGameSeatsIdleStatusSubscriber {
            override fun onTeamSeatsIdleStatusChanged(team: Int, hasIdleSeatWithoutLock: Boolean, hasIdleSeatWithLock: Boolean) {
                // Team 1 is red and team 2 is blue; any other code changes no flag but still
                // refreshes the buttons. A team counts as full when hasIdleSeatWithLock is false:
                // that sets the full flag to true, dims the team's button to 0.5 and makes a click
                // show the toast instead of calling back.
                when (team) {
                    1 -> {
                        isRedTeamFull = !hasIdleSeatWithLock
                        isRedTeamIdleWithOutLock = hasIdleSeatWithoutLock
                    }
                    2 -> {
                        isBlueTeamFull = !hasIdleSeatWithLock
                        isBlueTeamIdleWithOutLock = hasIdleSeatWithoutLock
                    }
                }
                updateMemberChanged(isBlueTeamFull, isRedTeamFull)
            }
        })
    }

    override fun onViewDestroyed() {
        // Drops the subscription before the base teardown. Clearing the field lets a later
        // onViewCreated store a fresh one.
        subscription?.unsubscribe()
        subscription = null
        super.onViewDestroyed()
    }

    override fun providePriority(): Int = 200

    fun setCallback(applyPanelCallback: GameTeamApplyPanel.GameTeamApplyPanelCallback) {
        this.callback = applyPanelCallback
    }

    /**
     * This listener is initialized at construction, so it already exists when onInflateView
     * attaches it to both buttons.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val activity = activity
            // Ignores clicks when there is no activity, when the activity is finishing, or when no
            // callback was set.
            if (null == activity || activity.isFinishing || null == callback) {
                return
            }
            if (null != v && v.id == R.id.applyPanel_red) {//蓝队
                // The full flags start false, so both teams accept clicks until a seat update says
                // otherwise.
                if(isBlueTeamFull){
                    with(resources) {
                        ToastUtils.showText(getString(R.string.guess_song_team_blue) + getString(R.string.voice_chat_room_no_available_seat))
                    }
                }else {
                    callback?.onClickedBlue(isBlueTeamIdleWithOutLock)
                    dismissAllowingStateLoss()
                }
            } else if (null != v && v.id == R.id.applyPanel_blue) {//红队
                if(isRedTeamFull){
                    with(resources) {
                        ToastUtils.showText(getString(R.string.guess_song_team_red) + getString(R.string.voice_chat_room_no_available_seat))
                    }
                }else {
                    callback?.onClickedRed(isRedTeamIdleWithOutLock)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, and the only caller passes those fields.
     * Red maps to the left button and blue to the right. Nothing changes unless both buttons were
     * found in the layout.
     */
    private fun updateMemberChanged(isBlueTeamFull: Boolean, isRedTeamFull: Boolean) {
        if (null != leftTextView && null != rightTextView) {

            if (isRedTeamFull) {//红方满了
                leftTextView?.alpha = 0.5F
            } else {
                leftTextView?.alpha = 1F
            }

            if (isBlueTeamFull) {//蓝方满了
                rightTextView?.alpha = 0.5F
            } else {
                rightTextView?.alpha = 1F
            }
        }
    }
}
