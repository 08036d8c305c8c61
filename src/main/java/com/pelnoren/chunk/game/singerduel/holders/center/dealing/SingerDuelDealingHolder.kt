package com.pelnoren.chunk.game.singerduel.holders.center.dealing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.party.R

/**
 * Centre area sub holder for the dealing stage. The cards fly from the centre deal deck to the hand
 * areas (see the hand cards area); this holder only shows the game target sign while that runs.
 */
class SingerDuelDealingHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?
) : BaseHolder(dependencyActivity, container), SingerDuelCenterAreaSubHolder {

    private var _subHolderListener: SingerDuelCenterAreaSubHolderListener? = null

    private var singerDuelDealingHolder_iv_target: ImageView? = null

    /**
     * The game listener and location provider are not needed while dealing and are ignored.
     */
    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
    }

    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
        _subHolderListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.holder_singer_duel_dealing, container, false)
        singerDuelDealingHolder_iv_target = contentView.findViewById(R.id.singerDuelDealingHolder_iv_target)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_room_icn_target_arrow.webp",
            singerDuelDealingHolder_iv_target,
            false
        )
        return contentView
    }

    override fun onViewCreated(contentView: View) {
        _subHolderListener?.onBannerTipsContentUpdated(contentView.resources.getString(R.string.singer_duel_dealing))
    }
}
