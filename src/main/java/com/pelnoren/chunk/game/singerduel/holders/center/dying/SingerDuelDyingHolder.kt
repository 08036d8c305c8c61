/*
 * Shows the dying seat in the singer duel's center area: an avatar with a team-colored border, a
 * one-based seat number badge and a Lottie hint animation, plus a full-screen hint when the local
 * user is the one dying. The holder supplies its presenter, built with the shared console, and a
 * fresh SingerDuelDyingModel, inflates its layout in onCreateView, and then receives updates
 * through the IView callbacks. Banner text is handed on to the center-area listener rather than
 * drawn here. The full-screen hint holder is created or detached as the self-dying flag changes,
 * and is dropped when the view is destroyed.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.dying

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.chunk.game.singerduel.holders.center.dying.SingerDuelDyingContract.IModel
import com.pelnoren.chunk.game.singerduel.holders.center.dying.SingerDuelDyingContract.IPresenter
import com.pelnoren.chunk.game.singerduel.holders.center.dying.SingerDuelDyingContract.IView
import com.pelnoren.chunk.game.singerduel.holders.sub.SelfDyingHintHolder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.Locale

/** 歌手决斗对局中濒死状态Holder */
class SingerDuelDyingHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    fullscreenContainer: ViewGroup?,
    console: SingerDuelGameConsole
): BaseMVPFrameHolder<IView, IPresenter, IModel>(dependencyActivity, container, null),
    IView, SingerDuelCenterAreaSubHolder {

    /**
     * Console handed to the presenter created in providePresenter.
     */
    private val _console: SingerDuelGameConsole
    /**
     * Held weakly; if the full-screen container has been collected, the self-dying hint is simply
     * not shown.
     */
    private val _fullscreenContainer: WeakReference<ViewGroup?>

    init {
        _console = console
        _fullscreenContainer = WeakReference(fullscreenContainer)
    }

    //region View Override
    private var singerDuelDyingHolder_iv_avatar: CircleImageView? = null
    /**
     * Plays the healing or dying Lottie hint chosen in onReceivedDyingSeatHPStatus.
     */
    private var singerDuelDyingHolder_fsav_dying: FixedSizeAnimationView? = null
    /**
     * Badge showing the one-based seat number inside the dying seat's team.
     */
    private var singerDuelDyingHolder_tv_seatNo: TextView? = null

    /**
     * Built once on first use, configured with the default head drawable, and reused for every
     * avatar load.
     */
    private val avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    //endregion
    //region Sub Holder
    private var _selfDyingHintHolder: SelfDyingHintHolder? = null
    //endregion
    //region Listener Override
    private var _gameListener: VoiceChatRoomGameHolderListener? = null
    /**
     * Receives the banner text, which this holder forwards instead of drawing itself.
     */
    private var _subHolderListener: SingerDuelCenterAreaSubHolderListener? = null
    //endregion
    //region Life Circle
    override fun providePresenter() = SingerDuelDyingPresenter(_console)

    override fun provideModel() = SingerDuelDyingModel()

    /**
     * Views are looked up once here; until then, or if an id is not found, the nullable fields
     * stay null and each update skips them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.holder_singer_duel_dying, container, false)
        findViews(contentView)
        return contentView
    }

    /**
     * Detaches the full-screen hint so it does not stay on screen after this holder's view is
     * gone.
     */
    override fun onDestroyView() {
        _selfDyingHintHolder?.detach()
        _selfDyingHintHolder = null
    }
    //endregion
    //region Override
    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
        _gameListener = listener
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
        _subHolderListener = listener
    }

    override fun onReceivedBannerTipsChanged(bannerTips: CharSequence?) {
        _subHolderListener?.onBannerTipsContentUpdated(bannerTips)
    }

    override fun onReceivedDyingSeatChanged(
        isSelfDying: Boolean,
        @SingerDuelConfig.Team team: Int,
        seatIndex: Int,
        user: VoiceChatRoomMemberEntity?
    ) {
        // Team values 1 and 2 each get their own border color and badge background; any other
        // value hides the badge but leaves the avatar border color as it was.
        when(team) {
            1 -> {
                singerDuelDyingHolder_iv_avatar?.let {
                    it.setBorderColor(ContextCompat.getColor(it.context, R.color.color_fc95ff))
                }

                singerDuelDyingHolder_tv_seatNo?.let {
                    it.visibility = View.VISIBLE
                    it.setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                    // seatIndex is zero-based, so index 0 shows "1"; Locale.ENGLISH keeps the
                    // digits ASCII whatever the device locale is.
                    it.text = String.format(Locale.ENGLISH, "%d", seatIndex + 1)
                }
            }
            2 -> {
                singerDuelDyingHolder_iv_avatar?.let {
                    it.setBorderColor(ContextCompat.getColor(it.context, R.color.color_87d2f3))
                }

                singerDuelDyingHolder_tv_seatNo?.let {
                    it.visibility = View.VISIBLE
                    it.setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                    it.text = String.format(Locale.ENGLISH, "%d", seatIndex + 1)
                }
            }
            else -> {
                singerDuelDyingHolder_tv_seatNo?.let {
                    it.visibility = View.GONE
                }
            }
        }

        // A null user or portrait still triggers a load, with an empty string as the source.
        ImageLoader.ins().displayImage(user?.portrait ?: "", singerDuelDyingHolder_iv_avatar, avatarOptions)

        if (isSelfDying) {
            // The old hint is detached before a new one is attached, so repeated self-dying
            // updates never stack two hints.
            _selfDyingHintHolder?.detach()
            _selfDyingHintHolder = null

            _fullscreenContainer.get()?.let {
                _selfDyingHintHolder = SelfDyingHintHolder(it).apply {
                    attach()
                }
            }
        }
        else {
            // When someone else is dying, or nobody is, any hint for the local user is removed.
            _selfDyingHintHolder?.detach()
            _selfDyingHintHolder = null
        }
    }

    /**
     * HP decides first: above zero, the non-looping healing hint plays during the process and the
     * animation is cleared otherwise; at zero or below, the looping dying hint plays whatever
     * isGameProcess says. Example: curHP 3 with isGameProcess false clears it, while curHP 0 loops
     * the dying hint.
     */
    override fun onReceivedDyingSeatHPStatus(curHP: Int, maxHP: Int, isGameProcess: Boolean) {
        if (curHP > 0) {
            if (isGameProcess) {
                singerDuelDyingHolder_fsav_dying?.let {
                    it.setLoop(false)
                    SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_healingtips", it)
                }
            }
            else singerDuelDyingHolder_fsav_dying?.clear()
        }
        else {
            singerDuelDyingHolder_fsav_dying?.let {
                it.setLoop(true)
                SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_dyingtips", it)
            }
        }
    }
    //endregion
    //region Layout
    private fun findViews(contentView: View) {
        singerDuelDyingHolder_fsav_dying = contentView.findViewById(R.id.singerDuelDyingHolder_fsav_dying)
        singerDuelDyingHolder_iv_avatar = contentView.findViewById(R.id.singerDuelDyingHolder_iv_avatar)
        singerDuelDyingHolder_tv_seatNo = contentView.findViewById(R.id.singerDuelDyingHolder_tv_seatNo)
    }

    //endregion
    //region Location
    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {

    }
    //endregion
}
