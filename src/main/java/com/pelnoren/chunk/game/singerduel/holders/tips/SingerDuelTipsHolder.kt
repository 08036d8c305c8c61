/*
 * Base holder for the tips panel that decides whether to show based on the presenter's per-game
 * flag. It only adds attach gating and a flag reset on top of the MVP frame holder, and both
 * constructors pass their arguments straight through.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IModel
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IPresenter
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IView

abstract class SingerDuelTipsHolder<V : IView, P : IPresenter<V, M>, M : IModel> : BaseMVPFrameHolder<V, P, M> {
    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?) : super(
        dependencyActivity,
        container,
        intent
    )

    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?) : super(
        dependencyFragment,
        container,
        intent
    )

    override fun attach() {
        // Once the per-game flag is true, attach does nothing until setRoundWaiting clears it. The
        // isAttached check stops repeated calls from attaching twice.
        if ((mPresenter as IPresenter<*,*>).isShownPerGame()) return
        if (!isAttached) super.attach()
    }

    open fun setRoundWaiting() {
        (mPresenter as IPresenter<*,*>).setShownPerGame(false)
    }
}
