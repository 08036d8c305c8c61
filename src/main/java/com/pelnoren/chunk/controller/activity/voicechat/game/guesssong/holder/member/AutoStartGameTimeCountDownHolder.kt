/*
 * Holds the auto-start countdown overlay of a guess-song member slot: four views looked up once in
 * the parent at construction, shown or hidden together, with the remaining seconds written into
 * the number view. attach and detach move these same view instances into and out of the parent, so
 * the holder must be built while the views are still children of parent. The views are held
 * strongly and survive detach; only the parent is held weakly.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * describe: 猜歌游戏，用户自动开始倒计时
 */
internal class AutoStartGameTimeCountDownHolder(parent: ViewGroup) {

    /**
     * Weak so the holder does not keep the parent alive; if it has been collected, get() returns
     * null and attach then takes the views out of their parent instead of adding them.
     */
    private val mParentRef: WeakReference<ViewGroup> = WeakReference(parent)
    private val guessSongMemberHolder_v_autoStartHintBg: View = parent.findViewById(R.id.guessSongMemberHolder_v_autoStartHintBg)
    private val guessSongMemberHolder_tv_autoStartRemainSecondsNumber: TextView = parent.findViewById(R.id.guessSongMemberHolder_tv_autoStartRemainSecondsNumber)
    private val guessSongMemberHolder_tv_autoStartRemainSecondsSeconds: TextView = parent.findViewById(R.id.guessSongMemberHolder_tv_autoStartRemainSecondsSeconds)
    private val guessSongMemberHolder_tv_autoStartRemainHint: TextView = parent.findViewById(R.id.guessSongMemberHolder_tv_autoStartRemainHint)

    init {
        try {
            // A missing or unreadable font asset throws here; the exception is swallowed and the
            // number view keeps its existing typeface.
            val typeface = Typeface.createFromAsset(parent.context.assets, "fonts/Kelson Sans Bold.ttf")
            guessSongMemberHolder_tv_autoStartRemainSecondsNumber.typeface = typeface
        } catch (e : Exception){

        }
    }

    internal fun attach(){
        val parent = mParentRef.get()
        // Background goes first: addView appends at the end, so later children draw above it and
        // the three texts sit on top.
        updateViewParent(guessSongMemberHolder_v_autoStartHintBg, parent)
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainSecondsNumber, parent)
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainSecondsSeconds, parent)
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainHint, parent)
    }

    internal fun detach(){
        // A null new parent only removes, so after detach the views belong to no parent until
        // attach runs again.
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainHint, null)
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainSecondsSeconds, null)
        updateViewParent(guessSongMemberHolder_tv_autoStartRemainSecondsNumber, null)
        updateViewParent(guessSongMemberHolder_v_autoStartHintBg, null)
    }

    internal fun show(){
        guessSongMemberHolder_v_autoStartHintBg.visibility = View.VISIBLE
        guessSongMemberHolder_tv_autoStartRemainSecondsNumber.visibility = View.VISIBLE
        guessSongMemberHolder_tv_autoStartRemainSecondsSeconds.visibility = View.VISIBLE
        guessSongMemberHolder_tv_autoStartRemainHint.visibility = View.VISIBLE
    }

    internal fun dismiss(){
        guessSongMemberHolder_v_autoStartHintBg.visibility = View.GONE
        guessSongMemberHolder_tv_autoStartRemainSecondsNumber.visibility = View.GONE
        guessSongMemberHolder_tv_autoStartRemainSecondsSeconds.visibility = View.GONE
        guessSongMemberHolder_tv_autoStartRemainHint.visibility = View.GONE
    }

    internal fun updateTimeSeconds(seconds: Int){
        guessSongMemberHolder_tv_autoStartRemainSecondsNumber.text = "$seconds"
    }

    private fun updateViewParent(view: View, newParent: ViewGroup?){
        val parent = view.parent
        // Skips views already in newParent, so calling attach twice does not remove and re-add
        // them.
        if (parent != newParent){
            if (parent is ViewGroup){
                parent.removeView(view)
            }
            newParent?.addView(view)
        }
    }

}
