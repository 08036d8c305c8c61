/*
 * Center-area holder for the shuffling phase. It creates its presenter from the console and a new
 * SingerDuelShufflingModel, then implements the view side of the contract. On inflation it binds
 * its views and starts a looping card-change animation. Banner updates are resolved to text and
 * passed to the center-area listener. Each seat-list update throws away all seat sub-holders and
 * builds one new one per seat. The game listener is stored so that both existing and later
 * sub-holders receive it.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.shuffling

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.party.R

class SingerDuelShufflingHolder(dependencyActivity: FragmentActivity, container: ViewGroup?, console: SingerDuelGameConsole) : BaseMVPFrameHolder<SingerDuelShufflingContract.IView, SingerDuelShufflingContract.IPresenter, SingerDuelShufflingContract.IModel>(dependencyActivity, container, null), SingerDuelCenterAreaSubHolder, SingerDuelShufflingContract.IView {

    /**
     * Captured so providePresenter can hand the console to the presenter.
     */
    private val _console = console

    /**
     * Null until the first seat update; after that it is replaced as a whole on every update,
     * never edited in place.
     */
    private var _shufflingSeatHolders: Array<SingerDuelShufflingSeatHolder>? = null

    private var _subHolderListener: SingerDuelCenterAreaSubHolderListener? = null
    /**
     * Kept so seat holders created later get the same listener as earlier ones.
     */
    private var _gameListener: VoiceChatRoomGameHolderListener? = null

    private var singerDuelShufflingHolder_fsav_shufflingAnimation: FixedSizeAnimationView? = null
    private var singerDuelShufflingHolder_ll_seatStatus: LinearLayout? = null

    override fun providePresenter(): SingerDuelShufflingContract.IPresenter {
        return SingerDuelShufflingPresenter(_console)
    }

    override fun provideModel(): SingerDuelShufflingContract.IModel {
        return SingerDuelShufflingModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.holder_singer_duel_shuffling, container, false).apply {
            // Views are looked up on the new root before it is returned, so the fields are set
            // before any view callback can use them.
            findViews(this)
        }
    }

    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
        _gameListener = listener
        // Updates holders that already exist; holders built later pick up _gameListener at
        // creation. Before the first seat update the array is null and the listener is only
        // stored.
        _shufflingSeatHolders?.forEach { it.setListener(listener) }
    }

    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
        _subHolderListener = listener
    }

    private fun findViews(contentView: View) {
        singerDuelShufflingHolder_fsav_shufflingAnimation = contentView.findViewById(R.id.singerDuelShufflingHolder_fsav_shufflingAnimation)
        singerDuelShufflingHolder_ll_seatStatus = contentView.findViewById(R.id.singerDuelShufflingHolder_ll_seatStatus)

        singerDuelShufflingHolder_fsav_shufflingAnimation?.let {
            it.setLoop(true)
            SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_card_change", it)
        }
    }

    override fun onReceivedShufflingBannerTextChanged(hintRes: Int) {
        // With no host activity the string cannot be resolved, so the update is dropped.
        val host = activity ?: return
        _subHolderListener?.onBannerTipsContentUpdated(host.resources.getString(hintRes))
    }

    override fun onReceivedShuffleAvailableSeatsChanged(seats: Array<SingerDuelSeatEntity>) {

        // Old holders are unbound from their seats and detached before their views are removed, so
        // none keeps showing a previous seat.
        _shufflingSeatHolders?.forEach {
            it.bindSeat(null)
            it.detach()
        }

        singerDuelShufflingHolder_ll_seatStatus?.let { container ->
            container.removeAllViews()

            // Example: three seats yield three holders, in the array's order, all in one
            // container. An empty array yields an empty container and an empty holder array.
            // Nothing is rebuilt if the container view was not found.
            _shufflingSeatHolders = ArrayList<SingerDuelShufflingSeatHolder>().apply {
                val inflater = LayoutInflater.from(container.context)

                for (seat in seats) {
                    val holder = SingerDuelShufflingSeatHolder(inflater, container)
                    // The listener is set before bindSeat and attach, so it is already in place
                    // when the seat is shown.
                    holder.setListener(_gameListener)
                    holder.bindSeat(seat)
                    holder.attach()
                    add(holder)
                }

            }.toTypedArray()
        }
    }

}
