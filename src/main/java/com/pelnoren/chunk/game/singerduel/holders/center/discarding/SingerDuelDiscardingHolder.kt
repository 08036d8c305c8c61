/*
 * Shows the discard pile in the center area of the singer duel game. It inflates its layout,
 * caches four child views, and redraws them from presenter callbacks. A state change swaps the
 * static bin image and preloads a Lottie animation but keeps it hidden. A count change updates the
 * fraction text and brightens the bin when the selection is full. Banner tips are forwarded to the
 * center-area listener. Once the discard transition ends, the caller invokes
 * onDiscardViewTransitionFinished, which plays the preloaded animation in place of the image and
 * count. The deck view's position is exposed for that transition.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.discarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.chunk.game.singerduel.holders.center.discarding.SingerDuelDiscardingContract.IModel
import com.pelnoren.chunk.game.singerduel.holders.center.discarding.SingerDuelDiscardingContract.IPresenter
import com.pelnoren.chunk.game.singerduel.holders.center.discarding.SingerDuelDiscardingContract.IView
import com.pelnoren.party.R

class SingerDuelDiscardingHolder(
        dependencyActivity: FragmentActivity,
        container: ViewGroup?,
        console: SingerDuelGameConsole
) : BaseMVPFrameHolder<IView, IPresenter,IModel>(dependencyActivity, container, null), IView,SingerDuelCenterAreaSubHolder {

    /**
     * Kept only so providePresenter can pass it to the presenter.
     */
    private val _console = console

    /**
     * Stays null until setCenterAreaSubHolderListener is called; banner tips that arrive before
     * then are dropped.
     */
    private var _subHolderListener: SingerDuelCenterAreaSubHolderListener? = null

    private var singerDuelDiscardingHolder_lav_dustbin: LottieAnimationView? = null

    private var singerDuelDiscardingHolder_iv_dustbin: ImageView? = null

    //弃牌数量
    private var singerDuelDiscardingHolder_tv_selectedCount: TextView? = null

    private var singerDuelDiscardingHolder_v_deck: View? = null

    /**
     * This holder does nothing with the game listener or the location provider.
     */
    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
    }

    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {
    }

    /**
     * The presenter receives the console, while the model is created without arguments.
     */
    override fun providePresenter():IPresenter = SingerDuelDiscardingPresenter(_console)

    override fun provideModel(): IModel = SingerDuelDiscardingModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // The layout is inflated without being attached to the container, and the unattached view
        // is returned.
        val contentView = inflater.inflate(R.layout.holder_singer_duel_discarding, container, false)

        // This must run before any view callback; until it does, every view field is null and the
        // ?. calls skip their work without error.
        findViews(contentView)

        return contentView
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
        _subHolderListener = listener
    }

    override fun onReceivedBannerTipsChanged(bannerTips: CharSequence?) {
        _subHolderListener?.onBannerTipsContentUpdated(bannerTips)
    }

    override fun onReceivedDiscardingStateChanged(@SingerDuelDiscardingContract.DiscardingState discardingState: Int) {
        // An Int outside the three constants matches no branch and leaves the views unchanged.
        when(discardingState){
            SingerDuelDiscardingContract.DiscardingState.STATE_UNKNOWN -> {
                singerDuelDiscardingHolder_tv_selectedCount?.visibility = View.GONE
                // The animation is stopped and its composition cleared, so a later
                // onDiscardViewTransitionFinished has nothing to play in this state.
                singerDuelDiscardingHolder_lav_dustbin?.let {
                    it.cancelAnimation()
                    (it.drawable as? LottieDrawable)?.clearComposition()
                }
                SingerDuelConfig.Resources.displayImageResource("music_killers_img_card_drop_other.webp", singerDuelDiscardingHolder_iv_dustbin, false)
                singerDuelDiscardingHolder_iv_dustbin?.alpha = 0.3f
                singerDuelDiscardingHolder_iv_dustbin?.visibility = View.VISIBLE
                singerDuelDiscardingHolder_lav_dustbin?.visibility = View.GONE
            }
            SingerDuelDiscardingContract.DiscardingState.STATE_SELF -> {
                singerDuelDiscardingHolder_tv_selectedCount?.visibility = View.VISIBLE
                // The local user's discard animation is loaded and set to play once (repeatCount
                // 0). It stays hidden until onDiscardViewTransitionFinished.
                singerDuelDiscardingHolder_lav_dustbin?.let {
                    SingerDuelConfig.Resources.displayLottieResource("singerduel_card_drop_me", it)
                    it.repeatCount = 0
                }
                // The bin starts dimmed at 0.3 and is raised only when
                // onReceivedSelectedCardsCountChanged reports a full selection.
                singerDuelDiscardingHolder_iv_dustbin?.alpha = 0.3f
                singerDuelDiscardingHolder_iv_dustbin?.visibility = View.VISIBLE
                singerDuelDiscardingHolder_lav_dustbin?.visibility = View.GONE
                SingerDuelConfig.Resources.displayImageResource("music_killers_img_card_drop_me.webp", singerDuelDiscardingHolder_iv_dustbin, false)

            }
            SingerDuelDiscardingContract.DiscardingState.STATE_OTHER -> {
                singerDuelDiscardingHolder_tv_selectedCount?.visibility = View.GONE
                // The other-player variant is loaded, but the count text is hidden because only
                // the discarding user selects cards.
                singerDuelDiscardingHolder_lav_dustbin?.let {
                    SingerDuelConfig.Resources.displayLottieResource("singerduel_card_drop_other", it)
                    it.repeatCount = 0
                }
                singerDuelDiscardingHolder_iv_dustbin?.alpha = 0.3f
                singerDuelDiscardingHolder_iv_dustbin?.visibility = View.VISIBLE
                singerDuelDiscardingHolder_lav_dustbin?.visibility = View.GONE
                SingerDuelConfig.Resources.displayImageResource("music_killers_img_card_drop_other.webp", singerDuelDiscardingHolder_iv_dustbin, false)
            }
        }
    }

    /**
     * For example, 2 and 3 show the fraction built from 2 and 3 in the dimmer white, with bin
     * alpha 0.3. Then 3 and 3 switch to the brighter white and alpha 0.6.
     */
    override fun onReceivedSelectedCardsCountChanged(selectedCardCount: Int, maxCount: Int) {
        singerDuelDiscardingHolder_tv_selectedCount?.let {
            it.text = it.resources.getString(R.string.fraction, selectedCardCount, maxCount)
            it.setTextColor(ContextCompat.getColor(it.context, if (selectedCardCount == maxCount) R.color.design_white_60 else R.color.design_white_30))
        }
        singerDuelDiscardingHolder_iv_dustbin?.alpha = if (selectedCardCount == maxCount) 0.6f else 0.3f
    }

    /**
     * Returns null if the views have not been found yet. Otherwise it wraps the deck view so the
     * transition can target its location.
     */
    fun provideDiscardDeckLocation(): ViewLocationProvider? {
        return singerDuelDiscardingHolder_v_deck?.let { ViewLocationProvider(it) }
    }

    /**
     * Plays whichever composition the last state change loaded. The image and count are then
     * hidden, so the animation replaces them.
     */
    fun onDiscardViewTransitionFinished() {
        singerDuelDiscardingHolder_lav_dustbin?.playAnimation()
        singerDuelDiscardingHolder_lav_dustbin?.visibility = View.VISIBLE
        singerDuelDiscardingHolder_iv_dustbin?.visibility = View.GONE
        singerDuelDiscardingHolder_tv_selectedCount?.visibility = View.GONE
    }


    /**
     * Any id missing from the layout leaves its field null, and later updates to that view are
     * skipped.
     */
    private fun findViews(contentView: View) {
        singerDuelDiscardingHolder_lav_dustbin = contentView.findViewById(R.id.singerDuelDiscardingHolder_lav_dustbin)
        singerDuelDiscardingHolder_iv_dustbin = contentView.findViewById(R.id.singerDuelDiscardingHolder_iv_dustbin)
        singerDuelDiscardingHolder_tv_selectedCount = contentView.findViewById(R.id.singerDuelDiscardingHolder_tv_selectedCount)
        singerDuelDiscardingHolder_v_deck = contentView.findViewById(R.id.singerDuelDiscardingHolder_v_deck)
    }
}
