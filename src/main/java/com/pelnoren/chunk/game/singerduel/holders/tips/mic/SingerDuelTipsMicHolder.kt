/*
 * Inflates the microphone-seat tip layout and sends both of its buttons to one shared click
 * handler. A join click first notifies the optional outside listener and then the presenter. Any
 * other click goes to the presenter as a close. In both cases the holder then detaches itself, and
 * the presenter and model come from the provide hooks below.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.mic

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsHolder
import com.pelnoren.party.R

class SingerDuelTipsMicHolder : SingerDuelTipsHolder<SingerDuelTipsMicContract.IView, SingerDuelTipsMicContract.IPresenter, SingerDuelTipsMicContract.IModel>, SingerDuelTipsMicContract.IView {

    /**
     * Set by either constructor; when it is null, join clicks reach only the presenter.
     */
    private var _listener: SingerDuelTipsListener? = null

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, listener: SingerDuelTipsListener?) : super(dependencyActivity, container, intent) {
        _listener = listener
    }

    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?, listener: SingerDuelTipsListener?) : super(dependencyFragment, container, intent) {
        _listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.layout_holder_singer_duel_tips_mic, container, false)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        val listener: View.OnClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Only the join button is matched by id, so the close icon falls through to the
                // close branch.
                if (v?.id == R.id.singerDuelTipsHolder_tv_joinRoom) {
                    _listener?.onJoinRoomClicked()
                    // The outside listener runs before the presenter logs the click.
                    mPresenter.onJoinRoomClicked()
                } else {
                    mPresenter.onCloseClicked()
                }
                // Runs after both branches, so the tip is removed whichever button was pressed.
                detach()
            }
        }
        contentView.findViewById<View>(R.id.singerDuelTipsHolder_tv_joinRoom).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.singerDuelTipsHolder_iv_close).setOnClickListener(listener)
    }

    override fun providePresenter(): SingerDuelTipsMicContract.IPresenter {
        return SingerDuelTipsMicPresenter()
    }

    override fun provideModel(): SingerDuelTipsMicContract.IModel {
        return SingerDuelTipsMicModel()
    }

    /**
     * Lets the code that creates this holder react to a join click; close clicks are not passed to
     * it.
     */
    interface SingerDuelTipsListener {

        fun onJoinRoomClicked()
    }
}
