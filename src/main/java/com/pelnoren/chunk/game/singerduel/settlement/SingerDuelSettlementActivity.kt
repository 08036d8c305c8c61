/*
 * Shows the end-of-match settlement screen for the singer duel game as the view half of a
 * presenter/model pair. The presenter pushes data into the onReceived… callbacks: team rosters,
 * countdown, sing, damage and card statistics. Click events go back to the presenter through one
 * shared listener. initViews binds the views and sets up two 4-column card grids, and
 * onReceiveShowTeamData then builds one SingerDuelSettlementItemHolder per player into
 * userHolders, which the follow and share paths reuse. onReceivedEnterAnimation either plays a
 * video banner whose start triggers a staggered slide-in of both team panels, or shows a static
 * result image. Both paths set shareBgImageRes, which buildShareBitmap later draws into an
 * offscreen share layout together with a snapshot of the on-screen result.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.start
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.widget.AutoAdaptHeightFrameLayout
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.GridSpaceDecoration
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelResultStatCardAdapter
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamUserEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerPlayerExchangeHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerPlayerHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerSpectatorExchangeHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerSpectatorHolder
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.mc.videokit.kit.animation.effect.config.ScaleMode
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate
import com.mc.videokit.kit.widget.MCVideoEffectView

import java.io.File
import java.io.Serializable
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 歌手竞技结算
 */
class SingerDuelSettlementActivity :
    BaseMVPFrameActivity<SingerDuelSettlementContract.IPresenter, SingerDuelSettlementContract.IModel>(),
    SingerDuelSettlementContract.IView {
    //----------------------------------------------------------------------------------------------
    // 页面控件
    //----------------------------------------------------------------------------------------------
    private var singerDuelResult_fl_root: FrameLayout? = null
    /**
     * State container for the whole result. onReceivedDataSuccess sets it to 3, onReceivedDataFail
     * sets it to 2, and its failed-page click resets it to 0 before asking for data again.
     */
    private var singerDuelResult_nsf_layout: NestedStateFrameLayout? = null
    private var singerDuelResult_cl_content: ConstraintLayout? = null
    /**
     * Static result image, shown instead of the animated banner when onReceivedEnterAnimation runs
     * without animation. The frame and effect view below are the animated counterpart, and that
     * call always makes exactly one of the image and the frame visible.
     */
    private var singerDuelResult_iv_topAnimationView: AutoAdaptHeightImageView? = null
    private var singerDuelResult_fl_topAnimationView: AutoAdaptHeightFrameLayout? = null
    /**
     * Video effect that plays the result banner; its start callback drives playEnterAnimation, and
     * its image slot is filled from mTextBitmap.
     */
    private var singerDuelResult_ev_topAnimationView: MCVideoEffectView? = null

    private var singerDuelResult_ll_content: LinearLayout? = null
    private var singerDuelResult_cl_teamOneLayout: ConstraintLayout? = null
    private var singerDuelResult_cl_teamTwoLayout: ConstraintLayout? = null
    private var singerDuelResult_v_teamOneLightBg: View? = null
    private var singerDuelResult_v_teamTwoLightBg: View? = null
    private var singerDuelResult_ll_team1content: LinearLayout? = null
    private var singerDuelResult_ll_team2content: LinearLayout? = null
    /**
     * Layout drawn into a bitmap by buildLayoutViewBitmap when a share image is built; its current
     * width and height size that bitmap, so it must already be laid out.
     */
    private var singerDuelResult_ll_content_share: LinearLayout? = null
    private var singerDuelResult_v_teamNameOneBg: ImageView? = null
    private var singerDuelResult_v_teamNameTwoBg: ImageView? = null
    private var singerDuelResult_v_teamNameOneSongs: BaseTextView? = null
    private var singerDuelResult_v_teamNameOneHurt: BaseTextView? = null
    private var singerDuelResult_v_teamNameTwoSongs: BaseTextView? = null
    private var singerDuelResult_v_teamNameTwoHurt: BaseTextView? = null
    private var singerDuelResult_tv_share: BaseTextView? = null
    /**
     * Follow-all button. Once every row is followed it is made INVISIBLE with its listener
     * removed, and the followed label below takes its place.
     */
    private var singerDuelResult_tv_followAll: ColorfulTextView? = null
    /**
     * Shown only after follow-all, or the last single follow in team mode, has succeeded.
     */
    private var singerDuelResult_tv_followAllEd: BaseTextView? = null
    /**
     * Overlay showing the scaled share image once buildShareBitmap finishes; onReceivedHideShareBg
     * and a click on this id hide it again.
     */
    private var singerDuelResult_iv_shareBg: ImageView? = null


    private var singerDuelResult_cl_btn: ConstraintLayout? = null
    private var singerDuelResult_iv_back: ImageView? = null

    /**
     * Countdown text, visible only on the animated entry path and updated by onReceivedCountDown.
     */
    private var singerDuelResult_tv_backTime: BaseTextView? = null
    private var singerDuelResult_tv_num_song: BaseTextView? = null
    private var singerDuelResult_tv_num_perfect: BaseTextView? = null
    private var singerDuelResult_tv_num_successed: BaseTextView? = null
    private var singerDuelResult_tv_num_narrowly: BaseTextView? = null

    /**
     * Parent that receives one damage row per player from onReceivedDamageStat.
     */
    private var singerDuelResult_ll_statistics: LinearLayout? = null
    /**
     * Grid of played cards; the draw grid below uses the same layout and spacing but its own
     * adapter.
     */
    private var singerDuelResult_rv_cards_play: RecyclerView? = null
    private var singerDuelResult_rv_cards_draw: RecyclerView? = null
    /**
     * State container for the card section. onReceivedCardsStat puts it in state 4 with a fixed
     * height when both card lists are empty, and in state 3 otherwise.
     */
    private var mSingerDuelResultStateCards: NestedStateFrameLayout? = null
    private var mSingerDuelResultLlCards: LinearLayout? = null
    private var singerDuelResult_rv_cards_play_title: BaseTextView? = null
    private var singerDuelResult_tv_cards_draw_title: BaseTextView? = null
    private var mSingerDuelResultTvDamageStatTitle: BaseTextView? = null
    private var mSingerDuelResultClDamageStatContent: ConstraintLayout? = null
    private var singerDuelResult_tv_cards_title: BaseTextView? = null
    private var singerDuelResult_tv_sing_stat_title: BaseTextView? = null
    private var singerDuelResult_cl_sing_stat_content: ConstraintLayout? = null
    //----------------------------------------------------------------------------------------------
    // 页面数据
    //----------------------------------------------------------------------------------------------
    private val userHolders = ArrayList<SingerDuelSettlementItemHolder>()

    /**
     * Asset name of the result image picked from the winner code in onReceivedEnterAnimation.
     * buildShareBitmap loads the same name into the share layout, so the share image matches the
     * banner only if that call came first.
     */
    private var shareBgImageRes = ""
    //----------------------------------------------------------------------------------------------
    // 初始化
    //----------------------------------------------------------------------------------------------
    private val mAvatarOption: DisplayImageOptions by lazy {
        // Avatar options for the damage statistic rows: a default head image while loading, no
        // cross-fade, and caching on disk but not in memory.
        ImageLoader.Options()
            .defaultImage(R.drawable.public_bg_default_mine_head)
            .needCrossFade(false)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .creator()
    }


    /**
     * Seedling icon handed to every player row. Bounds are set once here to a 15 dp square,
     * because a drawable set as a compound drawable without bounds has zero size.
     */
    private val beginnerIcon: Drawable? by lazy {
        val drawable =
            ContextCompat.getDrawable(this@SingerDuelSettlementActivity, R.drawable.public_icn_tiro_seedling)
        if (null != drawable) {
            val wh = DipPxConversion.dip2px(15f)
            drawable.setBounds(0, 0, wh, wh)
        }
        drawable
    }


    override fun providePresenter(): SingerDuelSettlementPresenter {
        return SingerDuelSettlementPresenter()
    }

    override fun provideModel(): SingerDuelSettlementModel {
        return SingerDuelSettlementModel()
    }

    /**
     * Passing 0 for both animations turns off the window transition, so the screen appears without
     * the default animation.
     */
    override fun onInitFuture() {
        overridePendingTransition(0, 0)
    }

    override fun initViews() {
        supportStatusBar(false)
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_singer_duel_settlement)
        singerDuelResult_fl_root = findViewById(R.id.singerDuelResult_fl_root)
        supportContentView(singerDuelResult_fl_root)
        singerDuelResult_nsf_layout = findViewById(R.id.singerDuelResult_nsf_layout)
        // Retry path: resetting to state 0 before requestData lets a second failure move the
        // layout to state 2 again through onReceivedDataFail.
        singerDuelResult_nsf_layout?.setFailedPageClickedListener(object :
            NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                singerDuelResult_nsf_layout?.setState(0)
                mPresenter?.requestData()
            }
        })
        singerDuelResult_cl_content = findViewById(R.id.singerDuelResult_cl_content)

        singerDuelResult_iv_topAnimationView = findViewById(R.id.singerDuelResult_iv_topAnimationView)
        singerDuelResult_fl_topAnimationView = findViewById(R.id.singerDuelResult_fl_topAnimationView)
        singerDuelResult_ev_topAnimationView = findViewById(R.id.singerDuelResult_ev_topAnimationView)

        singerDuelResult_iv_back = findViewById(R.id.singerDuelResult_iv_back)
        supportTitleView(singerDuelResult_iv_back, true)
        // Back, share and follow-all all use one listener that dispatches on view id; player rows
        // get the same listener through their holders.
        singerDuelResult_iv_back?.setOnClickListener(mOnBaseClickListener)

        singerDuelResult_ll_content = findViewById(R.id.singerDuelResult_ll_content)
        singerDuelResult_ll_content_share = findViewById(R.id.singerDuelResult_ll_content_share)
        singerDuelResult_cl_teamOneLayout = findViewById(R.id.singerDuelResult_cl_teamOneLayout)
        singerDuelResult_cl_teamTwoLayout = findViewById(R.id.singerDuelResult_cl_teamTwoLayout)
        singerDuelResult_v_teamOneLightBg = findViewById(R.id.singerDuelResult_v_teamOneLightBg)
        singerDuelResult_v_teamTwoLightBg = findViewById(R.id.singerDuelResult_v_teamTwoLightBg)

        singerDuelResult_ll_team1content = findViewById(R.id.singerDuelResult_ll_team1content)
        singerDuelResult_ll_team2content = findViewById(R.id.singerDuelResult_ll_team2content)

        singerDuelResult_v_teamNameOneBg = findViewById(R.id.singerDuelResult_v_teamNameOneBg)
        singerDuelResult_v_teamNameTwoBg = findViewById(R.id.singerDuelResult_v_teamNameTwoBg)
        singerDuelResult_v_teamNameOneSongs = findViewById(R.id.singerDuelResult_v_teamNameOneSongs)
        singerDuelResult_v_teamNameOneHurt = findViewById(R.id.singerDuelResult_v_teamNameOneHurt)
        singerDuelResult_v_teamNameTwoSongs = findViewById(R.id.singerDuelResult_v_teamNameTwoSongs)
        singerDuelResult_v_teamNameTwoHurt = findViewById(R.id.singerDuelResult_v_teamNameTwoHurt)

        singerDuelResult_tv_share = findViewById(R.id.singerDuelResult_tv_share)
        singerDuelResult_tv_followAll = findViewById(R.id.singerDuelResult_tv_followAll)
        singerDuelResult_tv_followAllEd = findViewById(R.id.singerDuelResult_tv_followAllEd)

        singerDuelResult_tv_share?.setOnClickListener(mOnBaseClickListener)
        // Share and follow-all clicks reach the presenter through mOnBaseClickListener; the
        // follow-all listener is later removed once everyone is followed.
        singerDuelResult_tv_followAll?.setOnClickListener(mOnBaseClickListener)

        singerDuelResult_tv_backTime = findViewById(R.id.singerDuelResult_tv_backTime)
        singerDuelResult_iv_shareBg = findViewById(R.id.singerDuelResult_iv_shareBg)

        singerDuelResult_cl_btn = findViewById(R.id.singerDuelResult_cl_btn)

        singerDuelResult_tv_num_song = findViewById(R.id.singerDuelResult_tv_num_song)
        singerDuelResult_tv_num_perfect = findViewById(R.id.singerDuelResult_tv_num_perfect)
        singerDuelResult_tv_num_successed = findViewById(R.id.singerDuelResult_tv_num_successed)
        singerDuelResult_tv_num_narrowly = findViewById(R.id.singerDuelResult_tv_num_narrowly)
        singerDuelResult_ll_statistics = findViewById(R.id.singerDuelResult_ll_statistics)
        singerDuelResult_rv_cards_play = findViewById(R.id.singerDuelResult_rv_cards_play)
        singerDuelResult_rv_cards_draw = findViewById(R.id.singerDuelResult_rv_cards_draw)
        mSingerDuelResultStateCards = findViewById(R.id.singerDuelResult_state_cards)
        mSingerDuelResultLlCards = findViewById(R.id.singerDuelResult_ll_cards)
        singerDuelResult_rv_cards_play_title = findViewById(R.id.singerDuelResult_rv_cards_play_title)
        singerDuelResult_tv_cards_draw_title = findViewById(R.id.singerDuelResult_tv_cards_draw_title)
        mSingerDuelResultTvDamageStatTitle = findViewById(R.id.singerDuelResult_tv_damage_stat_title)
        mSingerDuelResultClDamageStatContent = findViewById(R.id.singerDuelResult_cl_damage_stat_content)
        singerDuelResult_tv_cards_title = findViewById(R.id.singerDuelResult_tv_cards_title)
        singerDuelResult_tv_sing_stat_title = findViewById(R.id.singerDuelResult_tv_sing_stat_title)
        singerDuelResult_cl_sing_stat_content = findViewById(R.id.singerDuelResult_cl_sing_stat_content)

        SingerDuelConfig.Resources.displayViewBackground(
            "music_killers_room_bottom_bg_line.webp",
            singerDuelResult_fl_root,
            false
        )
        // Horizontal room left for gaps in the card grids: the screen width minus two
        // design_space_24 offsets, two design_space_20 offsets and four 70 dp cells.
        val deviceWidthPixels =
            (DeviceConfig.displayWidthPixels()
                    - 2 * resources.getDimensionPixelOffset(R.dimen.design_space_24) - 2 * resources.getDimensionPixelOffset(
                R.dimen.design_space_20
            )
                    - 4 * DipPxConversion.dip2px(70f))
        // Four columns have three gaps, so the leftover width is split by 3; for example, 90 px
        // left over gives 30 px per gap. If the cells and margins already exceed the screen width,
        // the gap stays 0 instead of going negative.
        var space = 0f
        if (deviceWidthPixels > 0) {
            space = deviceWidthPixels / 3f
        }
        // The play and draw grids share the same 4-column layout and spacing, with design_space_32
        // as the second spacing argument. Each grid has its own adapter instance, so the two lists
        // never mix.
        singerDuelResult_rv_cards_play?.run {
            layoutManager = GridLayoutManager(this@SingerDuelSettlementActivity, 4)
            adapter = mCardPlayAdapter
            addItemDecoration(
                GridSpaceDecoration(
                    space.toInt(),
                    context.resources.getDimensionPixelOffset(R.dimen.design_space_32)
                )
            )
        }


        singerDuelResult_rv_cards_draw?.run {
            layoutManager = GridLayoutManager(this@SingerDuelSettlementActivity, 4)
            adapter = mCardDrawAdapter
            addItemDecoration(
                GridSpaceDecoration(
                    space.toInt(),
                    context.resources.getDimensionPixelOffset(R.dimen.design_space_32)
                )
            )
        }
    }

    /**
     * Fills both team columns. It sets share and follow-all visibility, colours the two team
     * headers by the winner string, and builds one row holder per player. Holders land in
     * userHolders in team order, first team then second, for later follow and share updates.
     */
    override fun onReceiveShowTeamData(
        is1v1Mode: Boolean,
        showFollow: Boolean, showShare: Boolean,
        winner: String?,
        selfUserId: Int,
        firstPlayers: Array<SingerDuelGameTeamUserEntity>?,
        secondPlayers: Array<SingerDuelGameTeamUserEntity>?
    ) {
        //是否显示分享
        if (showShare) {
            // GONE, not INVISIBLE, so the button takes no space when sharing is off.
            singerDuelResult_tv_share?.visibility = View.VISIBLE
        } else {
            singerDuelResult_tv_share?.visibility = View.GONE
        }
        // 1v1 mode always hides follow-all regardless of showFollow; otherwise it appears only
        // when showFollow is true.
        if (is1v1Mode) {
            singerDuelResult_tv_followAll?.visibility = View.GONE
        } else if (showFollow) {
            singerDuelResult_tv_followAll?.visibility = View.VISIBLE
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_count_btn_bg1.webp",
                singerDuelResult_tv_followAll,
                false
            )
            // The text is set on each call, because a follow-all success swaps this button for the
            // followed label.
            singerDuelResult_tv_followAll?.setText(R.string.guess_song_follow_all)
        } else {
            singerDuelResult_tv_followAll?.visibility = View.GONE
        }
        // Cleared before rebuilding, so a repeat call does not leave holders of removed rows in
        // the list that the follow and share paths iterate.
        userHolders.clear()
        // Only the exact string "red" counts. Any other winner value, including null, takes the
        // else branch, so team one gets the blue assets and the seat value 2.
        val redIsSelf: Boolean = winner == "red"

        // When red won, team one is styled red and team two blue, for both the name background and
        // the light; otherwise the two colours swap.
        if (redIsSelf) {
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_text_img_red.webp",
                singerDuelResult_v_teamNameOneBg,
                true
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_text_img_blue.webp",
                singerDuelResult_v_teamNameTwoBg,
                true
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_settlement_light_red.webp",
                singerDuelResult_v_teamOneLightBg,
                false
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_settlement_light_blue.webp",
                singerDuelResult_v_teamTwoLightBg,
                false
            )
        } else {
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_text_img_blue.webp",
                singerDuelResult_v_teamNameOneBg,
                true
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_text_img_red.webp",
                singerDuelResult_v_teamNameTwoBg,
                true
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_settlement_light_blue.webp",
                singerDuelResult_v_teamOneLightBg,
                false
            )
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_settlement_light_red.webp",
                singerDuelResult_v_teamTwoLightBg,
                false
            )
        }
        // seats is 1 for the first team when red won and 2 otherwise, and the second team gets the
        // opposite value, so the two columns never share a value.
        firstPlayers?.let { resultArray ->
            val seats = if (redIsSelf) 1 else 2
            singerDuelResult_ll_team1content?.let { container ->
                container.removeAllViews()
                for (pos in resultArray.indices) {
                    val holder = SingerDuelSettlementItemHolder(
                        layoutInflater, container,
                        mOnBaseClickListener
                    )
                    // pos is the index within this team's own array, so positions restart at 0 for
                    // the second team.
                    holder.bindData(is1v1Mode, pos, seats, selfUserId, resultArray[pos], beginnerIcon)
                    userHolders.add(holder)
                }
            }

        }
        secondPlayers?.let { resultArray ->
            val seats = if (redIsSelf) 2 else 1
            singerDuelResult_ll_team2content?.let { container ->
                container.removeAllViews()
                for (pos in resultArray.indices) {
                    val holder = SingerDuelSettlementItemHolder(
                        layoutInflater, container,
                        mOnBaseClickListener
                    )
                    holder.bindData(is1v1Mode, pos, seats, selfUserId, resultArray[pos], beginnerIcon)
                    userHolders.add(holder)
                }
            }
        }
    }

    /**
     * Formats the remaining time into the countdown string resource as HTML, replacing the whole
     * text on each tick.
     */
    override fun onReceivedCountDown(timeLeft: Int) {
        singerDuelResult_tv_backTime?.run {
            text = CommonUtils.fromHtml(context, R.string.voice_chat_room_guess_draw_result_back_timing, timeLeft)
        }
    }


    override fun onReceivedDataSuccess() {
        // State 3 goes with the content being made visible; the failure callback below pairs state
        // 2 with hiding it.
        singerDuelResult_nsf_layout?.setState(3)
        singerDuelResult_cl_content?.visibility = View.VISIBLE
    }

    override fun onReceivedDataFail(errno: Int) {
        singerDuelResult_nsf_layout?.setState(2)
        singerDuelResult_cl_content?.visibility = View.GONE
    }

    /**
     * 隐藏分享图片
     */
    override fun onReceivedHideShareBg() {
        singerDuelResult_iv_shareBg?.visibility = View.GONE
    }

    /**
     * 入场动画
     */
    override fun onReceivedEnterAnimation(winner: Int, isRunAnim: Boolean) {
        if (isRunAnim) {
            singerDuelResult_fl_topAnimationView?.visibility = View.VISIBLE
            singerDuelResult_iv_topAnimationView?.visibility = View.GONE
            singerDuelResult_tv_backTime?.visibility = View.VISIBLE

            singerDuelResult_cl_teamOneLayout?.alpha = 0f
            singerDuelResult_ll_team1content?.alpha = 0f

            singerDuelResult_cl_teamTwoLayout?.alpha = 0f
            singerDuelResult_ll_team2content?.alpha = 0f

            // The button row is hidden too, so the share and follow buttons fade in with the
            // panels.
            singerDuelResult_cl_btn?.alpha = 0f
            singerDuelResult_v_teamNameOneSongs?.alpha = 0f
            singerDuelResult_v_teamNameOneHurt?.alpha = 0f
            singerDuelResult_v_teamNameTwoSongs?.alpha = 0f
            singerDuelResult_v_teamNameTwoHurt?.alpha = 0f

            // Winner code mapping: 0 is red spectator win, 1 blue spectator win, 2 player win and
            // 3 player defeat. Any other code falls back to the blue spectator win, the same as 1.
            val textType: SingerDuelConfig.SettlementBanner
            when (winner) {
                0 -> {
                    shareBgImageRes = "music_killers_img_settlement_win_red.webp"
                    textType = SingerDuelConfig.SettlementBanner.SPECTATOR_RED_WIN
                }
                1 -> {
                    shareBgImageRes = "music_killers_img_settlement_win_blue.webp"
                    textType = SingerDuelConfig.SettlementBanner.SPECTATOR_BLUE_WIN
                }
                2 -> {
                    shareBgImageRes = "music_killers_img_settlement_win.webp"
                    textType = SingerDuelConfig.SettlementBanner.PLAYER_WIN
                }
                3 -> {
                    shareBgImageRes = "music_killers_img_settlement_defeat.webp"
                    textType = SingerDuelConfig.SettlementBanner.PLAYER_FAIL
                }
                else -> {
                    shareBgImageRes = "music_killers_img_settlement_win_blue.webp"
                    textType = SingerDuelConfig.SettlementBanner.SPECTATOR_BLUE_WIN
                }
            }
            singerDuelResult_ev_topAnimationView?.let { topHintView ->
                topHintView.setListener(object :
                    MCVideoEffectView.VideoEffectListener {
                    // The slide-in starts only when the effect reports that it has started, which
                    // keeps the panels in step with the banner.
                    override fun onEffectStarted() {
                        playEnterAnimation()
                    }

                    override fun onEffectFinished() {

                    }

                    override fun onEffectRepeated() {


                    }

                    override fun onEffectCanceled() {

                    }
                })
                // The delegate reads mTextBitmap when it is called, not when it is set, so the
                // bitmap assigned just below is what it hands to the effect, fitted and centred;
                // text slots are left unchanged.
                topHintView.setEffectDelegate(object : MCVideoEffectDelegate {

                    override fun delegateImage(imageName: String?, imageDelegator: MCVideoEffectDelegate.ImageDelegator) {
                        imageDelegator.delegateImage(mTextBitmap, ScaleMode.FitCenter)
                    }

                    override fun delegateText(textName: String?, textDelegator: MCVideoEffectDelegate.TextDelegator) {
                    }
                })
                // Loaded synchronously from a language-specific image URI built from the banner's
                // textName, and assigned before start() is called on the effect view.
                mTextBitmap = ImageLoader.ins()
                    .loadImageSync(SingerDuelConfig.Resources.generateImageResourceUriWithLanguage(textType.textName))
                // The effect resource comes from the same banner type, so the text image and the
                // video always belong to the same result.
                topHintView.start(
                    SingerDuelConfig.Resources.VideoResources.generateVideoResourcesUri(textType.effectName)
                )
                // The effect is stopped after 2400 ms whatever its own length.
                topHintView.postDelayed({
                    topHintView.stop()
                }, 2400)
            }

        } else {
            singerDuelResult_fl_topAnimationView?.visibility = View.GONE
            singerDuelResult_iv_topAnimationView?.visibility = View.VISIBLE
            // With no animation there is no countdown label; every panel is set opaque at once
            // because playEnterAnimation never runs on this path.
            singerDuelResult_tv_backTime?.visibility = View.GONE

            singerDuelResult_cl_teamOneLayout?.alpha = 1f
            singerDuelResult_ll_team1content?.alpha = 1f

            singerDuelResult_cl_teamTwoLayout?.alpha = 1f
            singerDuelResult_ll_team2content?.alpha = 1f

            singerDuelResult_cl_btn?.alpha = 1f
            singerDuelResult_v_teamNameOneSongs?.alpha = 1f
            singerDuelResult_v_teamNameOneHurt?.alpha = 1f
            singerDuelResult_v_teamNameTwoSongs?.alpha = 1f
            singerDuelResult_v_teamNameTwoHurt?.alpha = 1f
            // Same winner-to-image mapping as the animated branch, so the share image is the same
            // on both paths.
            shareBgImageRes = when (winner) {
                0 -> "music_killers_img_settlement_win_red.webp"
                1 -> "music_killers_img_settlement_win_blue.webp"
                2 -> "music_killers_img_settlement_win.webp"
                3 -> "music_killers_img_settlement_defeat.webp"
                else -> "music_killers_img_settlement_win_blue.webp"
            }
            SingerDuelConfig.Resources.displayImageResource(
                shareBgImageRes,
                singerDuelResult_iv_topAnimationView,
                true
            )
        }
    }

    /**
     * Builds one AnimatorSet of independent animators played together, so the order comes only
     * from each start delay. Team one starts at 0 ms and team two 160 ms later. The last animator,
     * team two's light fading out, ends at 360 + 280 = 640 ms.
     */
    private fun playEnterAnimation() {
        val deviceWidth = DeviceConfig.deviceWidthPixels()
        // If the content layout is missing, its left edge is taken as 0. For example, a 1080 px
        // wide device with the content left at 48 px gives a start offset of 1032 px for each
        // panel.
        val contentLeft = singerDuelResult_ll_content?.left ?: 0
        // 各块从右侧滑入的起始偏移
        val slideInDistance = (deviceWidth - contentLeft).toFloat()

        val set = AnimatorSet()
        // Team one's light flashes: it fades in over 0–200 ms and out over 200–480 ms, while
        // sliding in over the full 0–480 ms.
        val oneUser_v_teamOneLightBg_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamOneLightBg,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        oneUser_v_teamOneLightBg_alpha1.duration = 200
        oneUser_v_teamOneLightBg_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()
        val oneUser_v_teamOneLightBg_alpha2 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamOneLightBg,
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        )
        oneUser_v_teamOneLightBg_alpha2.duration = 280
        oneUser_v_teamOneLightBg_alpha2.startDelay = 200
        oneUser_v_teamOneLightBg_alpha2.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()
        val oneUser_v_teamOneLightBg_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamOneLightBg,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        oneUser_v_teamOneLightBg_trans_X1.duration = 480
        oneUser_v_teamOneLightBg_trans_X1.interpolator =
            SingerDuelConfig.Animation.generateDecelerateInterpolator()

        // The team header fades in over 320 ms but finishes sliding after 200 ms, so it lands
        // before it is fully opaque.
        val oneUser_cl_teamOneLayout_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_cl_teamOneLayout,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        oneUser_cl_teamOneLayout_alpha1.duration = 320
        oneUser_cl_teamOneLayout_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val oneUser_cl_teamOneLayout_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_cl_teamOneLayout,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        oneUser_cl_teamOneLayout_trans_X1.duration = 200
        oneUser_cl_teamOneLayout_trans_X1.interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()

        // Both team one name labels fade in together over 80–400 ms; they do not slide.
        val oneUser_titleView_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamNameOneSongs,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        oneUser_titleView_alpha1.duration = 320
        oneUser_titleView_alpha1.startDelay = 80
        oneUser_titleView_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val oneUser_v_teamNameOneHurt_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamNameOneHurt,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        oneUser_v_teamNameOneHurt_alpha1.duration = 320
        oneUser_v_teamNameOneHurt_alpha1.startDelay = 80
        oneUser_v_teamNameOneHurt_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        // The player list starts 80 ms after the header, fading in by 280 ms and sliding in by 400
        // ms.
        val oneUser_listView_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_ll_team1content,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        oneUser_listView_alpha1.duration = 200
        oneUser_listView_alpha1.startDelay = 80
        oneUser_listView_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val oneUser_listView_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_ll_team1content,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        oneUser_listView_trans_X1.duration = 320
        oneUser_listView_trans_X1.startDelay = 80
        oneUser_listView_trans_X1.interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()
        // Team two repeats team one's light pattern shifted by 160 ms: it fades in over 160–360 ms
        // and out over 360–640 ms, sliding over 160–640 ms.
        val teamTwo_v_teamTwoLightBg_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamTwoLightBg,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        teamTwo_v_teamTwoLightBg_alpha1.duration = 200
        teamTwo_v_teamTwoLightBg_alpha1.startDelay = 160
        teamTwo_v_teamTwoLightBg_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()
        val teamTwo_v_teamTwoLightBg_alpha2 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamTwoLightBg,
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        )
        teamTwo_v_teamTwoLightBg_alpha2.duration = 280
        teamTwo_v_teamTwoLightBg_alpha2.startDelay = 360
        teamTwo_v_teamTwoLightBg_alpha2.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()
        val teamTwo_v_teamTwoLightBg_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamTwoLightBg,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        teamTwo_v_teamTwoLightBg_trans_X1.duration = 480
        teamTwo_v_teamTwoLightBg_trans_X1.startDelay = 160
        teamTwo_v_teamTwoLightBg_trans_X1.interpolator =
            SingerDuelConfig.Animation.generateDecelerateInterpolator()

        // Team two header: it fades over 160–360 ms and slides over 160–480 ms.
        val teamTwo_cl_teamTwoLayout_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_cl_teamTwoLayout,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        teamTwo_cl_teamTwoLayout_alpha1.duration = 200
        teamTwo_cl_teamTwoLayout_alpha1.startDelay = 160
        teamTwo_cl_teamTwoLayout_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val teamTwo_cl_teamTwoLayout_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_cl_teamTwoLayout,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        teamTwo_cl_teamTwoLayout_trans_X1.duration = 320
        teamTwo_cl_teamTwoLayout_trans_X1.startDelay = 160
        teamTwo_cl_teamTwoLayout_trans_X1.interpolator =
            SingerDuelConfig.Animation.generateDecelerateInterpolator()

        // Team two names fade over 240–560 ms, 80 ms after their header, the same offset team one
        // uses.
        val teamTwo_v_teamNameTwoSongs_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamNameTwoSongs,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        teamTwo_v_teamNameTwoSongs_alpha1.duration = 320
        teamTwo_v_teamNameTwoSongs_alpha1.startDelay = 240
        teamTwo_v_teamNameTwoSongs_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val teamTwo_v_teamNameTwoHurt_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_v_teamNameTwoHurt,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        teamTwo_v_teamNameTwoHurt_alpha1.duration = 320
        teamTwo_v_teamNameTwoHurt_alpha1.startDelay = 240
        teamTwo_v_teamNameTwoHurt_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        // Team two list: it fades over 240–440 ms and slides over 240–560 ms.
        val teamTwo_listView_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_ll_team2content,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        teamTwo_listView_alpha1.duration = 200
        teamTwo_listView_alpha1.startDelay = 240
        teamTwo_listView_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        val teamTwo_listView_trans_X1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_ll_team2content,
            PropertyValuesHolder.ofFloat("translationX", slideInDistance, 0f)
        )
        teamTwo_listView_trans_X1.duration = 320
        teamTwo_listView_trans_X1.startDelay = 240
        teamTwo_listView_trans_X1.interpolator = SingerDuelConfig.Animation.generateDecelerateInterpolator()


        // The button row only fades, over 200–600 ms, starting once team one's header has landed.
        val buttons_alpha1 = ObjectAnimator.ofPropertyValuesHolder(
            singerDuelResult_cl_btn,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        )
        buttons_alpha1.duration = 400
        buttons_alpha1.startDelay = 200
        buttons_alpha1.interpolator = SingerDuelConfig.Animation.generateLinearInterpolator()

        // playTogether starts all animators at once, so dropping an entry does not shift the
        // others. The view it targets then stays at the alpha 0 set in onReceivedEnterAnimation.
        set.playTogether(
            oneUser_v_teamOneLightBg_alpha1,
            oneUser_v_teamOneLightBg_alpha2,
            oneUser_v_teamOneLightBg_trans_X1,
            oneUser_cl_teamOneLayout_alpha1,
            oneUser_cl_teamOneLayout_trans_X1,
            oneUser_titleView_alpha1,
            oneUser_v_teamNameOneHurt_alpha1,
            oneUser_listView_alpha1,
            oneUser_listView_trans_X1,

            teamTwo_v_teamTwoLightBg_alpha1,
            teamTwo_v_teamTwoLightBg_alpha2,
            teamTwo_v_teamTwoLightBg_trans_X1,
            teamTwo_cl_teamTwoLayout_alpha1,
            teamTwo_cl_teamTwoLayout_trans_X1,
            teamTwo_v_teamNameTwoSongs_alpha1,
            teamTwo_v_teamNameTwoHurt_alpha1,
            teamTwo_listView_alpha1,
            teamTwo_listView_trans_X1,
            buttons_alpha1
        )

        set.start()
    }

    /**
     * Banner text image handed to the effect delegate; release() recycles it.
     */
    private var mTextBitmap: Bitmap? = null

    private fun testPlay(testSinger: ViewGroup, value: Any?) {
        when (value) {
            is SingerDuelConfig.BannerSpectator -> {
                val holder = SingerDuelBannerSpectatorHolder(
                    testSinger, 1, BaseUserConfig.ins().getUserPortrait(),
                    value
                )
                holder.show(SingerDuelConfig.Time.provideCurrentTimeMillis() + 1500)
            }
            is SingerDuelConfig.BannerPlayer -> {
                val holder = SingerDuelBannerPlayerHolder(testSinger, value)
                holder.show(SingerDuelConfig.Time.provideCurrentTimeMillis() + 15 * 1000)
            }
            is SingerDuelConfig.BannerSpectatorExchange -> {
                val holder = SingerDuelBannerSpectatorExchangeHolder(
                    testSinger, 1, BaseUserConfig.ins().getUserPortrait(),
                    value
                )
                holder.show(SingerDuelConfig.Time.provideCurrentTimeMillis() + 15 * 1000)
            }
            is SingerDuelConfig.BannerPlayerExchange -> {
                val holder = SingerDuelBannerPlayerExchangeHolder(testSinger, value)
                holder.show(SingerDuelConfig.Time.provideCurrentTimeMillis() + 15 * 1000)
            }
        }
        if (testLinkedList.isNotEmpty()) {
            testSinger.postDelayed({
                testLinkedList.poll()?.let {
                    testPlay(testSinger, it)
                }
            }, 4 * 1000)
        }
    }

    /**
     * Builds the share picture and hands its saved path to the presenter. Follow buttons are
     * hidden first so the snapshot of the on-screen result does not show them, and they are shown
     * again on the UI thread at the end.
     */
    override fun buildShareBitmap(is1v1Mode: Boolean) {
        userHolders.forEach {
            it.refreshFollowBtnVisible(false)
        }
        // The task body inflates a detached share layout with no parent, so it is measured, laid
        // out and drawn by hand below rather than by the window.
        Task(100, { _, _, _ ->
            val inflater: LayoutInflater = layoutInflater
            val mTempView: View =
                inflater.inflate(R.layout.layout_singer_duel_result_share, null, false)
            val mSingerDuelResult_cl_root_share: ConstraintLayout = mTempView.findViewById(R.id.shareRoot)
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_room_bottom_bg_line.webp",
                mSingerDuelResult_cl_root_share, false
            )
            val mSingerDuelResult_iv_share_title = mTempView.findViewById<ImageView>(R.id.shareTitle)
            val shareBottomView: ConstraintLayout = mTempView.findViewById(R.id.shareBottomView)
            val llLayoutParams = shareBottomView.layoutParams
            if (llLayoutParams is ConstraintLayout.LayoutParams) {
                // 1v1 mode adds 130 dp to the bottom block's top margin from the layout, while
                // team mode replaces that margin with 55 dp.
                if (is1v1Mode) {
                    llLayoutParams.topMargin += DipPxConversion.dip2px(130f)
                } else {
                    llLayoutParams.topMargin = DipPxConversion.dip2px(55f)
                }
            }
            val mSingerDuelResultIvEffect: AutoAdaptHeightImageView =
                mTempView.findViewById(R.id.shareEffect)
            // Synchronous loads are used because each bitmap has to be in its view before the
            // layout is drawn below; a null result leaves the layout's own image.
            val shareEffectBitmap = SingerDuelConfig.Resources
                .displayImageSync(shareBgImageRes, true)
            shareEffectBitmap?.let {
                mSingerDuelResultIvEffect.setImageBitmap(it)
            }
            val shareTitleBitmap = SingerDuelConfig.Resources.displayImageSync(
                "music_killers_introduce_img_logo.webp", true
            )
            shareTitleBitmap?.let {
                mSingerDuelResult_iv_share_title.setImageBitmap(it)
            }

            val mShareContent: ImageView = mTempView.findViewById(R.id.shareContent)
            // The live on-screen layout is drawn on the UI thread through a FutureTask. get()
            // blocks this task until that draw finishes and rethrows any failure as
            // ExecutionException. A null share layout gives null, and the content image is left
            // unset.
            val contentBitmapTask = FutureTask<Bitmap?>(Callable {
                singerDuelResult_ll_content_share?.let { buildLayoutViewBitmap(it) }
            })
            runOnUiThread(contentBitmapTask)
            contentBitmapTask.get()?.let {
                mShareContent.setImageBitmap(it)
            }
            // UNSPECIFIED lets the detached view take its content size on both axes; if either
            // measured side is 0, no image is made and nothing is shared.
            val wmSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val hmSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            mTempView.measure(wmSpec, hmSpec)
            if (mTempView.measuredWidth > 0 && mTempView.measuredHeight > 0) {
                mTempView.layout(0, 0, mTempView.measuredWidth, mTempView.measuredHeight)
                val bitmap: Bitmap = Bitmap.createBitmap(
                    mTempView.measuredWidth, mTempView.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
                mTempView.draw(Canvas(bitmap))
                // The picture is scaled to the screen. When it is larger than the screen on both
                // axes, the larger factor is used; otherwise the smaller one. For a 720x1600
                // bitmap on a 1080x2340 screen, scaleX 1.5 and scaleY 1.4625 give 1.4625; for
                // 1440x3000, 0.75 and 0.78 give 0.78.
                val scaleX: Float = DeviceConfig.displayWidthPixels() * 1.0f / bitmap.width
                val scaleY: Float = DeviceConfig.displayHeightPixels() * 1.0f / bitmap.height
                val scaleTemp: Float
                scaleTemp = if (scaleX > 1 && scaleY > 1) {
                    scaleX.coerceAtMost(scaleY)
                } else {
                    scaleX.coerceAtLeast(scaleY)
                }
                val matrix = Matrix()
                // The same factor on both axes keeps the aspect ratio; createBitmap applies the
                // matrix to build the scaled copy.
                matrix.preScale(scaleTemp, scaleTemp)
                // The scaled copy feeds only the on-screen overlay; the file below is written from
                // the unscaled bitmap.
                val mShareBgBitmap: Bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.width, bitmap.height, matrix, false
                )
                // The share cache path is deleted before each save; the millisecond timestamp in
                // the name keeps successive files distinct.
                val f = File(SDCardConfig.FILE_CACHE_SHARE_IMAGE)
                if (f.exists()) SDCardUtils.delete(f)
                val fileName = "share_" + System.currentTimeMillis() + ".jpg"
                val shareImagePath = BitmapUtil.saveBitmap(
                    bitmap,
                    SDCardConfig.FILE_CACHE_SHARE_IMAGE,
                    fileName
                )
                runOnUiThread {
                    // The activity may have closed while the task ran, so the overlay, the share
                    // request and the follow buttons are all left alone in that case.
                    if (!isFinishing && !isDestroyed) {
                        singerDuelResult_iv_shareBg?.setImageBitmap(mShareBgBitmap)
                        singerDuelResult_iv_shareBg?.visibility = View.VISIBLE
                        mPresenter.shareResultBitmap(shareImagePath)
                        userHolders.forEach {
                            it.refreshFollowBtnVisible(true)
                        }
                    }
                }
            }
        }).postToBackground()
    }

    /**
     * 关注成功回调
     */
    override fun onFollowUserSuccess(user: BaseUserEntity, is1v1Mode: Boolean) {
        for (index in userHolders.indices) {
            val userHolder = userHolders[index]
            if (userHolder.isSameUser(user.userId)) {
                userHolder.refreshFollowUserSuccess()
                // break stops at the first match, so if the same user appears in two rows, only
                // the first row is updated.
                break
            }
        }
        // In 1v1 mode follow-all is already hidden, so the swap is skipped.
        if (!is1v1Mode && !userHolders.any { it.needFollowed() }) {
            singerDuelResult_tv_followAll?.visibility = View.INVISIBLE
            singerDuelResult_tv_followAll?.setOnClickListener(null)
            singerDuelResult_tv_followAllEd?.visibility = View.VISIBLE
        }
    }

    /**
     * 关注全部成功回调
     */
    override fun onReceiveFollowAllSuccess() {
        userHolders.forEach {
            it.refreshFollowUserSuccess()
        }
        singerDuelResult_tv_followAll?.visibility = View.INVISIBLE
        singerDuelResult_tv_followAll?.setOnClickListener(null)
        singerDuelResult_tv_followAllEd?.visibility = View.VISIBLE
    }

    /**
     * One listener handles the back, share and follow-all buttons, the share overlay, and the
     * avatar and follow views inside player rows. Row views carry their BaseUserEntity in the view
     * tag; a tag of any other type is ignored.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (null == v) return
            when (v.id) {
                R.id.singerDuelResult_iv_back -> {
                    mPresenter.finishActivity()
                }
                R.id.singerDuelResult_pav_avatar -> {
                    val baseUserEntity = v.tag
                    if (baseUserEntity is BaseUserEntity) {
                        mPresenter.openUserPanel(baseUserEntity)
                    }
                }
                R.id.singerDuelResult_tv_followAll -> {
                    mPresenter.followAllUsers()
                }
                R.id.singerDuelResult_tv_share -> {
                    // The share picture is built only through the presenter, which can then call
                    // back into buildShareBitmap with the mode.
                    mPresenter.buildShareBitmap()
                }
                R.id.singerDuelResult_iv_shareBg -> {
                    singerDuelResult_iv_shareBg?.visibility = View.GONE
                }
                R.id.singerDuelResult_iv_follow -> {
                    val baseUserEntity = v.tag
                    if (baseUserEntity is BaseUserEntity) {
                        mPresenter.followUser(baseUserEntity)
                    }
                }
                else -> {}
            }

        }
    }


    /**
     * Only the banner bitmap is freed here; the isRecycled check skips a bitmap that has already
     * been freed.
     */
    override fun release() {
        mTextBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }

    /**
     * A null statistic hides both the title and the content; otherwise the four counts are written
     * as plain integers.
     */
    override fun onReceivedSingStat(
        singStat: SingerDuelGameResultSingStatEntity?,
    ) {
        if (null == singStat) {
            singerDuelResult_tv_sing_stat_title?.visibility = View.GONE
            singerDuelResult_cl_sing_stat_content?.visibility = View.GONE
        } else {
            singerDuelResult_tv_sing_stat_title?.visibility = View.VISIBLE
            singerDuelResult_cl_sing_stat_content?.visibility = View.VISIBLE
            singerDuelResult_tv_num_song?.text = singStat.singNum.toString()
            singerDuelResult_tv_num_perfect?.text = singStat.fullScoreNum.toString()
            singerDuelResult_tv_num_successed?.text = singStat.successNum.toString()
            singerDuelResult_tv_num_narrowly?.text = singStat.lowScoreNum.toString()
        }
    }

    /**
     * Adds one damage row per player from getAllPlayerList, passing the seat and team maps through
     * for the holder to use. A null statistic or an empty list hides the whole section instead.
     */
    override fun onReceivedDamageStat(
        userSeatMap: Map<Int, BaseUserEntity>,
        seatTeamMap: Map<Int, Int>,
        damageStat: SingerDuelGameResultDamageStatEntity?
    ) {
        damageStat?.getAllPlayerList()?.takeIf { it.isNotEmpty() }?.let {
            mSingerDuelResultTvDamageStatTitle?.visibility = View.VISIBLE
            mSingerDuelResultClDamageStatContent?.visibility = View.VISIBLE
            singerDuelResult_ll_statistics?.run {
                // The last-row flag is true only for the final entry; with four players, only
                // index 3 gets true.
                for ((index, e) in it.withIndex()) {
                    val damageStatHolder = SingerDuelSettlementDamageStatHolder(
                        layoutInflater, this, mAvatarOption
                    )
                    damageStatHolder.bindData(
                        userSeatMap, seatTeamMap, e,
                        index == it.size - 1
                    )
                }
            }
        } ?: run {
            mSingerDuelResultTvDamageStatTitle?.visibility = View.GONE
            mSingerDuelResultClDamageStatContent?.visibility = View.GONE
        }
    }

    /**
     * When both lists are null or empty, the card area switches to state 4 with a fixed 150 dp
     * height and the card block is hidden. Otherwise each non-empty list shows its title and grid
     * and fills its adapter, while an empty list keeps the visibility its views already had.
     */
    override fun onReceivedCardsStat(
        playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>?,
        discardStat: ArrayList<SingerDuelGameResultStatCardEntity>?
    ) {
        if (playcardStat.isNullOrEmpty() && discardStat.isNullOrEmpty()) {
            mSingerDuelResultStateCards?.setState(4)
            mSingerDuelResultStateCards?.let {
                // The cast requires the card container's layout params to be
                // LinearLayout.LayoutParams; any other type throws ClassCastException.
                val lp = it
                    .layoutParams as LinearLayout.LayoutParams
                lp.height = DipPxConversion.dip2px(150f)
                it.layoutParams = lp
            }
            mSingerDuelResultLlCards?.visibility = View.GONE
        } else {
            mSingerDuelResultStateCards?.setState(3)
            mSingerDuelResultLlCards?.visibility = View.VISIBLE
            if (!playcardStat.isNullOrEmpty()) {
                singerDuelResult_rv_cards_play_title?.visibility = View.VISIBLE
                singerDuelResult_rv_cards_play?.visibility = View.VISIBLE
                mCardPlayAdapter.setData(playcardStat)
            }
            if (!discardStat.isNullOrEmpty()) {
                singerDuelResult_tv_cards_draw_title?.visibility = View.VISIBLE
                singerDuelResult_rv_cards_draw?.visibility = View.VISIBLE
                mCardDrawAdapter.setData(discardStat)
            }
        }
    }

    private val testLinkedList: LinkedList<Any> = LinkedList<Any>()

    /**
     * Created lazily on first access from initViews, so the adapter set on the grid is the same
     * instance onReceivedCardsStat fills later.
     */
    private val mCardPlayAdapter by lazy { SingerDuelResultStatCardAdapter() }

    private val mCardDrawAdapter by lazy { SingerDuelResultStatCardAdapter() }

    override fun initData() {
    }

    /**
     * Draws the view at its current laid-out size. createBitmap throws IllegalArgumentException
     * when the width or height is 0, so the view must already have been laid out.
     */
    private fun buildLayoutViewBitmap(layout: View): Bitmap {
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        return bitmap
    }

    companion object {
        @JvmStatic
        fun open(
            context: Context?,
            roomId: String?,
            playId: String?,
            params: GameProcessParams.FinishingProcessParams
        ) {
            // A null context makes this a no-op. The game parameters are stored in
            // SingerDuelSettlementParam rather than in the intent, and key_1 set to true marks
            // this path.
            if (null != context) {
                SingerDuelSettlementParam.setGameResultParam(params)
                val intent = Intent(context, SingerDuelSettlementActivity::class.java)
                intent.putExtra("key_1", true)
                intent.putExtra("room_id", roomId)
                intent.putExtra("play_id", playId)
                if (context !is Activity) {
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun open(
            context: Context?,
            roomId: String?,
            playId: String?,
            is1v1Mode: Boolean?,
            bgId: Int?

        ) {
            // Alternative entry with no in-memory params: key_1 is false, and the mode and bgId
            // travel as extras, bgId under the key beatId.
            if (null != context) {
                val intent = Intent(context, SingerDuelSettlementActivity::class.java)
                intent.putExtra("key_1", false)
                intent.putExtra("room_id", roomId)
                intent.putExtra("play_id", playId)
                // Casting to Serializable? selects the putExtra overload that accepts null,
                // because the Boolean and Int overloads take non-null primitives; a missing mode
                // or id is stored as null.
                intent.putExtra("singer_duel_mode", is1v1Mode as Serializable?)
                intent.putExtra("beatId", bgId as Serializable?)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }


        /**
         * 用本地拼装的结算消息打开结算页，调试用
         *
         * @param context
         */
        @Throws(JSONException::class)
        fun debugSingerDuelResult(context: Context) {
            // Builds a message whose content holds a playId, a display finish time 150 s ahead,
            // winner "red", and red and blue teams of two players each on seats 1 to 4. Every
            // player uses a freshly created user entity; only user1 has isRunAway 1, and only
            // user0 carries singerduelTitle.
            val json = JSONObject()
            val content = JSONObject()
            content.put("playId", "1111")
            content.put("displayFinishTime", System.currentTimeMillis() + 150000)
            content.put("winner", "red")
            val red = JSONObject()
            val redPlayers = JSONArray()
            val user0 = JSONObject()
            user0.put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
            user0.put("seatNo", 1)
            user0.put("pendant", "")
            user0.put("isRunAway", 0)
            user0.put("singerduelTitle", 1)
            val playData0 = JSONObject()
            playData0.put("isMvp", 0)
            playData0.put("successNum", 2)
            playData0.put("damageTotal", 3)
            user0.put("playData", playData0)
            redPlayers.put(user0)
            val user1 = JSONObject()
            user1.put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
            user1.put("seatNo", 2)
            user1.put("pendant", "")
            user1.put("isRunAway", 1)
            val playData1 = JSONObject()
            playData1.put("isMvp", 0)
            playData1.put("successNum", 3)
            playData1.put("damageTotal", 4)
            user1.put("playData", playData1)
            redPlayers.put(user1)
            red.put("name", "哈哈")
            red.put("players", redPlayers)
            content.put("red", red)
            val blue = JSONObject()
            val bluePlayers = JSONArray()
            val user2 = JSONObject()
            user2.put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
            user2.put("seatNo", 3)
            user2.put("pendant", "")
            user2.put("isRunAway", 0)
            val playData2 = JSONObject()
            playData2.put("isMvp", 0)
            playData2.put("successNum", 2)
            playData2.put("damageTotal", 3)
            user2.put("playData", playData2)
            bluePlayers.put(user2)
            val user3 = JSONObject()
            user3.put("user", BaseUserConfig.ins().newUserEntity().toBaseJsonObject())
            user3.put("seatNo", 4)
            user3.put("pendant", "")
            user3.put("isRunAway", 0)
            val playData3 = JSONObject()
            playData3.put("isMvp", 0)
            playData3.put("successNum", 3)
            playData3.put("damageTotal", 4)
            user3.put("playData", playData3)
            bluePlayers.put(user3)
            blue.put("name", "哈哈")
            blue.put("players", bluePlayers)
            content.put("blue", blue)
            json.put("content", content)
            // Parsing goes through the message class, so the fields read below come out the same
            // way as for a received message; the result then opens the screen through the params
            // overload.
            val sYS_ROOMFINALRESULT = SingerDuelGameFinalResultMessage(1, json)
            val winner = sYS_ROOMFINALRESULT.winner

            val result = sYS_ROOMFINALRESULT.red
            val userEntities = sYS_ROOMFINALRESULT.blue
            val displayFinishTime = sYS_ROOMFINALRESULT.displayFinishTime
            val damageStat = sYS_ROOMFINALRESULT.damageStat
            val singStat = sYS_ROOMFINALRESULT.singStat
            val mPlaycardStat = sYS_ROOMFINALRESULT.playcardStat
            val mDiscardStat = sYS_ROOMFINALRESULT.playcardStat
            val params = GameProcessParams.FinishingProcessParams(false, winner,  result,  userEntities,  displayFinishTime,12,damageStat,singStat,mPlaycardStat,mDiscardStat)
            open(context, "", "",params)
        }
    }
}
