/*
 * Shows the seats of one team, built from SingerDuelSeatAreaPresenter (given the team and console)
 * and SingerDuelSeatAreaModel. onViewCreated picks one or two guideline anchors depending on 1v1
 * mode. Each seat update then creates, or rebinds, one SingerDuelSeatHolder for each anchored
 * seat. Card-target selection is cached here, so newly built seat holders start with it. Lookups
 * by seat index scan the holders and return the first match.
 */
package com.pelnoren.chunk.game.singerduel.holders.seat

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

/**
 * 麦霸对战座位区域
 * */
class SingerDuelSeatAreaHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    @SingerDuelConfig.Team team: Int,
    console: SingerDuelGameConsole
) : BaseMVPFrameHolder<SingerDuelSeatAreaContract.IView, SingerDuelSeatAreaContract.IPresenter, SingerDuelSeatAreaContract.IModel>(
    dependencyActivity,
    container,
    intent
), SingerDuelSeatAreaContract.IView {

    private var _listener: VoiceChatRoomGameHolderListener? = null

    /*座位Holder*/
    private var _seatHolders: Array<SingerDuelSeatHolder>? = null
    /**
     * One guideline per seat slot; its size caps how many seat holders are created.
     */
    private var _seatAnchors: Array<View>? = null

    /*可选择的Seat*/
    private var _selectableSeats: Array<SingerDuelSeatEntity>? = null

    /*已选择的Seat*/
    private var _selectedSeat: SingerDuelSeatEntity? = null

    //region SeatListener
    private val _seatListener: SingerDuelSeatHolder.SingerDuelSeatListener by lazy {
        object : SingerDuelSeatHolder.SingerDuelSeatListener {
            override fun onSeatClicked(
                seatIndex: Int,
                member: VoiceChatRoomMemberEntity?,
                isLocked: Boolean
            ) {
                // Every click is passed on with true as the last argument.
                _listener?.onSeatClicked(seatIndex, member, isLocked, true)
            }
        }
    }
    //endregion

    @SingerDuelConfig.Team
    private val _team: Int = team

    private val _console: SingerDuelGameConsole = console

    //region Override
    override fun providePresenter(): SingerDuelSeatAreaContract.IPresenter {
        return SingerDuelSeatAreaPresenter(_team, _console)
    }

    override fun provideModel(): SingerDuelSeatAreaContract.IModel {
        return SingerDuelSeatAreaModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.holder_singer_duel_seat_area, container, false)
    }

    private var singerDuelSeatAreaHolder_cl_container: ConstraintLayout? = null

    override fun onViewCreated(contentView: View) {
        singerDuelSeatAreaHolder_cl_container =
            contentView.findViewById(R.id.singerDuelSeatAreaHolder_cl_container)
        // onReceivedTeamSeatsChanged returns early while anchors are null, so they are resolved
        // here before super.onViewCreated runs.
        _seatAnchors = if (_console.is1v1Mode()) {
            arrayOf(contentView.findViewById(R.id.singerDuelSeatAreaHolder_gl_1v1Seat0Top))
        } else {
            arrayOf(
                contentView.findViewById(R.id.singerDuelSeatAreaHolder_gl_2v2Seat0Top),
                contentView.findViewById(R.id.singerDuelSeatAreaHolder_gl_2v2Seat1Top)
            )
        }
        super.onViewCreated(contentView)
    }

    override fun onReceivedSelfTeamChanged(team: Int) {
        _seatHolders?.forEach {
            it.updateSelfTeam(team)
        }
    }

    override fun onReceivedTeamSeatsChanged(selfTeam: Int, seats: Array<SingerDuelSeatEntity>) {
        val container = singerDuelSeatAreaHolder_cl_container ?: return
        val seatAnchors = _seatAnchors ?: return
        if (seatAnchors.isEmpty()) {
            return
        }
        val seatsSize = seats.size
        var seatHolders = _seatHolders
        // The holders are rebuilt whenever the seat count changes; old holders are unbound and
        // detached first.
        if (seatHolders == null || seatHolders.size != seatsSize) {
            val is1v1Mode = _console.is1v1Mode()
            seatHolders?.forEach {
                it.bindSeat(null)
                it.detach()
            }
            // Creates only min(seats, anchors) holders. Example: 3 seats and 2 anchors give 2
            // holders, so _seatHolders.size stays unequal to seats.size and every later update
            // takes this rebuild path again.
            seatHolders = ((0 until seatsSize.coerceAtMost(seatAnchors.size)).map {
                SingerDuelSeatHolder(
                    is1v1Mode = is1v1Mode,
                    container = container,
                    listener = _seatListener
                ).also { seatHolder ->
                    seatHolder.updateSelfTeam(selfTeam)
                    seatHolder.bindSeat(seats[it])
                    // New holders take the cached selection state, so a rebuild keeps the current
                    // card-target highlighting.
                    seatHolder.updateSelectedStatus(_selectableSeats, _selectedSeat)
                    seatHolder.attach(topAnchorId = seatAnchors[it].id)
                }
            }).toTypedArray()
            _seatHolders = seatHolders
        } else {
            (0 until seatsSize).forEach {
                // Same-sized arrays reuse the holders and only rebind team and seat; selection
                // state is pushed separately by updateSelectCardTargetStatus.
                val seatHolder = seatHolders!![it]
                seatHolder.updateSelfTeam(selfTeam)
                seatHolder.bindSeat(seats[it])
            }
        }
    }
    //endregion

    fun setListener(listener: VoiceChatRoomGameHolderListener?) {
        _listener = listener
    }


    /*获取位置手牌位置*/
    fun provideSeatHandCardsView(seatIndex: Int): ViewLocationProvider? {
        val holders = _seatHolders
        if (holders == null || holders.isEmpty()) {
            return null
        }
        // Returns the first hand-cards view that any holder reports for the index, wrapped in a
        // ViewLocationProvider; otherwise the result is null.
        holders.forEach {
            it.provideHandCardsView(seatIndex)?.let { view ->
                return ViewLocationProvider(view)
            }
        }
        return null
    }

    /*获取对应座位Avatar位置*/
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        val holders = _seatHolders
        if (holders == null || holders.isEmpty()) {
            return null
        }
        // Returns the first provider that a holder gives for the index, or null when none does.
        holders.forEach {
            val provider = it.provideSeatAvatarLocationProvider(seatIndex)
            if (provider != null) {
                return provider
            }
        }
        return null
    }

    /*选牌状态更新*/
    fun updateSelectCardTargetStatus(
        selectableSeats: Array<SingerDuelSeatEntity>?,
        selectedSeat: SingerDuelSeatEntity?
    ) {
        // Compares by reference, so a new array with the same contents still updates every holder.
        if (_selectableSeats === selectableSeats && _selectedSeat === selectedSeat) {
            return
        }
        // The cache is stored even when no holders exist yet, so that holders created later pick
        // it up.
        _selectableSeats = selectableSeats
        _selectedSeat = selectedSeat
        _seatHolders?.forEach {
            it.updateSelectedStatus(selectableSeats, selectedSeat)
        }
    }

    /*技能命中动画（是否命中）*/
    fun playCardSkillHitSeatAnimation(seatIndex: Int, resourceName: String): Boolean {
        val holders = _seatHolders
        if (holders.isNullOrEmpty()) {
            return false
        }
        holders.forEach {
            // Plays the animation on only the first holder bound to the index and returns true;
            // false means no holder showed it.
            if (it.isBindingSeat(seatIndex)) {
                it.playCardSkillHitSeatAnimation(resourceName)
                return true
            }
        }
        return false
    }

}
