/*
 * Builds a two-button microphone mode popup whose labels, icons, click results and position come
 * from state set beforehand. Callers set the status, listener and anchor before onViewCreated
 * runs, because it reads them once to label the buttons and place the content. One shared click
 * listener maps the tapped button and the current state to a team, all or close callback, then
 * detaches the popup. The two measured button widths feed the horizontal offset that lines the
 * popup up with the anchor's right edge.
 */
package com.pelnoren.chunk.game.singerduel.holders.mic

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class SingerDuelMicrophoneSwitchPopupWindow : BaseHolder {
    private var anchorView: View? = null
    /**
     * Sum of both buttons' measured widths, rebuilt in onViewCreated and read by
     * provideShowDropOffsetX.
     */
    private var contentViewWidth = 0
    private var contentViewHeight = 0
    private var onMicrophoneSwitchListener: OnMicrophoneSwitchListener? = null
    /**
     * Treated as the current mode: closed when isMicClose is true, team when only isTeamVoice is
     * true, all otherwise; isMicClose wins when both are true.
     */
    private var isMicClose = false
    private var isTeamVoice = false

    /**
     * Labels are fixed at view creation, but the click handler reads these fields at click time,
     * so changing them afterwards makes labels and callbacks disagree.
     */
    fun setCurrentMicrophoneStatus(isMicClose: Boolean, isTeamVoice: Boolean): SingerDuelMicrophoneSwitchPopupWindow {
        this.isMicClose = isMicClose
        this.isTeamVoice = isTeamVoice
        return this
    }

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup) : super(dependencyActivity, container) {}
    constructor(dependencyFragment: Fragment, container: ViewGroup) : super(dependencyFragment, container) {}

    fun setOnMicrophoneSwitchListener(listener: OnMicrophoneSwitchListener): SingerDuelMicrophoneSwitchPopupWindow {
        this.onMicrophoneSwitchListener = listener
        return this
    }

    /**
     * Only its window position and width are read, once, in onViewCreated.
     */
    fun setAnchorView(anchorView: View) {
        this.anchorView = anchorView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // With a parent and attachToRoot false, the view gets layout params of the container's
        // type, which onViewCreated later edits.
        return inflater.inflate(R.layout.layout_popup_singer_duel_microphone_switch, container, false)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
            public override fun onBaseClick(v: View?) {
                // The buttons offer the two modes other than the current one: closed offers all
                // and team, team offers all and close, all offers team and close. Any other view,
                // including a null one, falls to the else branch.
                if (null != v && v.id == R.id.tvMicAll) {
                    if (isMicClose || isTeamVoice) {
                        onMicrophoneSwitchListener?.onMicrophoneSwitchAll()
                    } else {
                        onMicrophoneSwitchListener?.onMicrophoneSwitchTeam()
                    }
                } else {
                    if (isMicClose) {
                        onMicrophoneSwitchListener?.onMicrophoneSwitchTeam()
                    } else {
                        onMicrophoneSwitchListener?.onMicrophoneSwitchClose()
                    }
                }
                // Detach runs after every click, even with no listener set.
                detach()
            }
        }
        // Reset so another view creation does not add widths onto a previous pass.
        contentViewWidth = 0
        val iconWhite: Drawable? = ResourcesCompat.getDrawable(contentView.getResources(), R.drawable.public_icn_micon_white_36, null)
        val iconGreen: Drawable? = ResourcesCompat.getDrawable(contentView.getResources(), R.drawable.public_icn_micoff_main_36, null)
        contentView.findViewById<TextView?>(R.id.tvMicAll)?.let { textView ->
            textView.text = if (isMicClose) {
                textView.getContext().getString(R.string.singer_duel_mic_mode_all)
            } else if (isTeamVoice) {
                textView.getContext().getString(R.string.singer_duel_mic_mode_all)
            } else {
                textView.getContext().getString(R.string.singer_duel_mic_mode_team)

            }
            // The all button uses the white icon in every state; only the other button switches
            // icons.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, iconWhite, null, null)
            // Measured before layout so the width, text plus top icon, is ready for the offset
            // below.
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            contentViewWidth += textView.measuredWidth
            contentViewHeight = textView.measuredHeight
            textView.setOnClickListener(onClickListener)
        }
        contentView.findViewById<TextView?>(R.id.tvMicTeam)?.let { textView ->
            if (isMicClose) {
                textView.text = textView.getContext().getString(R.string.singer_duel_mic_mode_team)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, iconWhite, null, null)
            } else if (isTeamVoice) {
                textView.text = textView.getContext().getString(R.string.singer_duel_mic_mode_close)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, iconGreen, null, null)
            } else {
                textView.text = textView.getContext().getString(R.string.singer_duel_mic_mode_close)
                textView.setCompoundDrawablesWithIntrinsicBounds(null, iconGreen, null, null)
            }
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            contentViewWidth += textView.measuredWidth
            textView.setOnClickListener(onClickListener)
        }
        val location = IntArray(2)
        // Without an anchor the location stays at (0, 0), so leftMargin is the offset alone.
        if (null != anchorView) {
            anchorView?.getLocationInWindow(location)
        }
        val layoutParams = contentView.layoutParams
        // Margins are applied only when the params support them; otherwise no position is set.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = location[0] + provideShowDropOffsetX()
            // Vertical placement is a fixed 57 dp from the bottom, whatever the anchor's height or
            // position.
            layoutParams.bottomMargin = DipPxConversion.dip2px(contentView.context, 57f)
            contentView.layoutParams = layoutParams
        }
    }

    /**
     * Example: anchor width 100, buttons 80 + 80, 10 dp = 30 px gives 100 - 190 = -90, so with the
     * anchor at x 600 the popup starts at 510 and ends 30 px inside the anchor's right edge.
     */
    private fun provideShowDropOffsetX(): Int {
        val anchorWidth: Int = if (null != anchorView) anchorView!!.width else 0
        var offSetX: Int
        offSetX = anchorWidth - (contentViewWidth + DipPxConversion.dip2px(10f))
        return offSetX
    }

    /**
     * Exactly one of these fires per click, chosen from the tapped button and the current status.
     */
    interface OnMicrophoneSwitchListener {
        fun onMicrophoneSwitchTeam()
        fun onMicrophoneSwitchAll()
        fun onMicrophoneSwitchClose()
    }
}
