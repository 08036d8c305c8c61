/*
 * Renders a ranking screen as the view half of an MVP pair: the presenter calls back into it with
 * loading, success, failure and empty outcomes, the top three entries, the list rows, the current
 * user's own row and the period header. Views are bound once in onInitViews, where the app bar is
 * collapsed to zero height; onRankingSuccess later restores its height and expands it. The
 * presenter's currentType is read throughout to pick between two sets of artwork, colours and
 * plural strings, and type 1 hides the period header. Avatar clicks on the podium, in the bottom
 * row or inside list rows all end in the presenter's onAvatarClick with a BaseUserEntity, and the
 * period header opens the presenter's period dialog.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelRankingAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingBodyEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingOneselfEntity
import com.pelnoren.party.R
import kotlin.math.max

/**
 * @description 歌王挑战赛房间页-排行榜-排行榜fragment
 */
class SingerDuelRankingFragment
    : BaseMVPFrameFragment2<SingerDuelRankingContract.IPresenter, SingerDuelRankingContract.IModel>(), SingerDuelRankingContract.IView {

    // Avatar ring width for the three podium avatars, converted from 2dp to pixels on first use so
    // the conversion runs only once.
    private val dp2: Int by lazy { DipPxConversion.dip2px(2f) }

    // Switched among numbered states by the outcome callbacks below: onRankingLoading sets 1,
    // onRankingFailure 2 or 3, onRankingSuccess 3 and onRankingEmpty 4; its failure page retries
    // through the presenter.
    private var nsflSingerDuelRankingState: NestedStateFrameLayout? = null//状态布局

    private var ablSingerDuelRankingAppBar: AppBarLayout? = null//composite排行榜头部
    private var flSingerDuelRankingHeadTimeRoot: FrameLayout? = null//头部时间布局
    private var tvSingerDuelRankingHeadTime: BaseTextView? = null//头部时间
    private var tvSingerDuelRankingHeadTimeTip: BaseTextView? = null//头部时间提示文字

    // Each podium slot (second, first, third) has the same eight views, and the three Podium
    // methods fill or reset them in the same way, differing only in stroke colour.
    private var clSingerDuelRankingHeadTwo: ConstraintLayout? = null//头部第二名容器
    private var ivSingerDuelRankingHeadBgTwo: ImageView? = null//头部第二名高光背景
    private var pavSingerDuelRankingHeadAvatarTwo: PendantAvatarView? = null//头部第二名头像
    private var ullSingerDuelRankingUserLevelTwo: UserLevelView? = null//头部第二名身份icon标签
    private var nnvSingerDuelRankingUserNameTwo: NicknameView? = null//头部第二名昵称
    private var tvSingerDuelRankingScoreTwo: BaseTextView? = null//头部第二名分数
    private var ivSingerDuelRankHeadTwo: ImageView? = null//头部第二名头像框
    private var ivSingerDuelRankingSecondFlag: ImageView? = null//头部第二名头像旁的icon标签

    private var clSingerDuelRankingHeadOne: ConstraintLayout? = null//头部第一名容器
    private var ivSingerDuelRankingHeadBgOne: ImageView? = null//头部第一名高光背景
    private var pavSingerDuelRankingHeadAvatarOne: PendantAvatarView? = null//头部第一名头像
    private var ullSingerDuelRankingUserLevelOne: UserLevelView? = null//头部第一名身份icon标签
    private var nnvSingerDuelRankingUserNameOne: NicknameView? = null//头部第一名昵称
    private var tvSingerDuelRankingScoreOne: BaseTextView? = null//头部第一名分数
    private var ivSingerDuelRankHeadOne: ImageView? = null//头部第一名头像框
    private var ivSingerDuelRankingFirstFlag: ImageView? = null//头部第一名头像旁的icon标签

    private var clSingerDuelRankingHeadThree: ConstraintLayout? = null//头部第三名容器
    private var ivSingerDuelRankingHeadBgThree: ImageView? = null//头部第三名高光背景
    private var pavSingerDuelRankingHeadAvatarThree: PendantAvatarView? = null//头部第三名头像
    private var ullSingerDuelRankingUserLevelThree: UserLevelView? = null//头部第三名身份icon标签
    private var nnvSingerDuelRankingUserNameThree: NicknameView? = null//头部第三名昵称
    private var tvSingerDuelRankingScoreThree: BaseTextView? = null//头部第三名分数
    private var ivSingerDuelRankHeadThree: ImageView? = null//头部第三名头像框
    private var ivSingerDuelRankingThirdlyFlag: ImageView? = null//头部第三名头像旁的icon标签

    private var rvSingerDuelRankingRecycleView: RecyclerView? = null//其余排行榜recycler

    // Bottom bar with the current user's own ranking; shown by onRankingShowMe and hidden by
    // onRankingHideMe, onRankingEmpty and onRankingPodiumSetHead.
    private var clSingerDuelRankingBottomView: ConstraintLayout? = null//底部bodyCell
    private var tvSingerDuelRankingBottomNum: BaseTextView? = null//底部排行数字
    private var pavSingerDuelRankingBottomAvatar: PendantAvatarView? = null
    private var ullSingerDuelRankingBottomUserLevel: UserLevelView? = null
    private var nnvSingerDuelRankingBottomUserName: NicknameView? = null
    private var tvSingerDuelRankingBottomScore: BaseTextView? = null
    private var tvSingerDuelRankingBottomNeedScore: BaseTextView? = null

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_singer_duel_ranking
    }

    override fun providePresenter(): SingerDuelRankingPresenter {
        return SingerDuelRankingPresenter()
    }

    override fun provideModel(): SingerDuelRankingModel {
        return SingerDuelRankingModel()
    }

    // Binds every view by id, then wires clicks, collapses the header, loads the fixed frame
    // artwork and attaches the adapter. The header must be collapsed here so it stays hidden until
    // onRankingSuccess gives it a real height.
    override fun onInitViews(view: View) {
        ablSingerDuelRankingAppBar = view.findViewById(R.id.ablSingerDuelRankingAppBar)
        flSingerDuelRankingHeadTimeRoot = view.findViewById(R.id.flSingerDuelRankingHeadTimeRoot)
        tvSingerDuelRankingHeadTime = view.findViewById(R.id.tvSingerDuelRankingHeadTime)
        tvSingerDuelRankingHeadTimeTip = view.findViewById(R.id.tvSingerDuelRankingHeadTimeTip)

        clSingerDuelRankingHeadTwo = view.findViewById(R.id.clSingerDuelRankingHeadTwo)
        ivSingerDuelRankingHeadBgTwo = view.findViewById(R.id.ivSingerDuelRankingHeadBgTwo)
        pavSingerDuelRankingHeadAvatarTwo = view.findViewById(R.id.pavSingerDuelRankingHeadAvatarTwo)
        ullSingerDuelRankingUserLevelTwo = view.findViewById(R.id.ullSingerDuelRankingUserLevelTwo)
        nnvSingerDuelRankingUserNameTwo = view.findViewById(R.id.nnvSingerDuelRankingUserNameTwo)
        tvSingerDuelRankingScoreTwo = view.findViewById(R.id.tvSingerDuelRankingScoreTwo)
        ivSingerDuelRankHeadTwo = view.findViewById(R.id.ivSingerDuelRankHeadTwo)
        ivSingerDuelRankingSecondFlag = view.findViewById(R.id.ivSingerDuelRankingSecondFlag)

        clSingerDuelRankingHeadOne = view.findViewById(R.id.clSingerDuelRankingHeadOne)
        ivSingerDuelRankingHeadBgOne = view.findViewById(R.id.ivSingerDuelRankingHeadBgOne)
        pavSingerDuelRankingHeadAvatarOne = view.findViewById(R.id.pavSingerDuelRankingHeadAvatarOne)
        ullSingerDuelRankingUserLevelOne = view.findViewById(R.id.ullSingerDuelRankingUserLevelOne)
        nnvSingerDuelRankingUserNameOne = view.findViewById(R.id.nnvSingerDuelRankingUserNameOne)
        tvSingerDuelRankingScoreOne = view.findViewById(R.id.tvSingerDuelRankingScoreOne)
        ivSingerDuelRankHeadOne = view.findViewById(R.id.ivSingerDuelRankHeadOne)
        ivSingerDuelRankingFirstFlag = view.findViewById(R.id.ivSingerDuelRankingFirstFlag)

        clSingerDuelRankingHeadThree = view.findViewById(R.id.clSingerDuelRankingHeadThree)
        ivSingerDuelRankingHeadBgThree = view.findViewById(R.id.ivSingerDuelRankingHeadBgThree)
        pavSingerDuelRankingHeadAvatarThree = view.findViewById(R.id.pavSingerDuelRankingHeadAvatarThree)
        ullSingerDuelRankingUserLevelThree = view.findViewById(R.id.ullSingerDuelRankingUserLevelThree)
        nnvSingerDuelRankingUserNameThree = view.findViewById(R.id.nnvSingerDuelRankingUserNameThree)
        tvSingerDuelRankingScoreThree = view.findViewById(R.id.tvSingerDuelRankingScoreThree)
        ivSingerDuelRankHeadThree = view.findViewById(R.id.ivSingerDuelRankHeadThree)
        ivSingerDuelRankingThirdlyFlag = view.findViewById(R.id.ivSingerDuelRankingThirdlyFlag)

        nsflSingerDuelRankingState = view.findViewById(R.id.nsflSingerDuelRankingState)

        rvSingerDuelRankingRecycleView = view.findViewById(R.id.rvSingerDuelRankingRecycleView)

        clSingerDuelRankingBottomView = view.findViewById(R.id.clSingerDuelRankingBottomView)
        tvSingerDuelRankingBottomNum = view.findViewById(R.id.tvSingerDuelRankingBottomNum)
        pavSingerDuelRankingBottomAvatar = view.findViewById(R.id.pavSingerDuelRankingBottomAvatar)
        ullSingerDuelRankingBottomUserLevel = view.findViewById(R.id.ullSingerDuelRankingBottomUserLevel)
        nnvSingerDuelRankingBottomUserName = view.findViewById(R.id.nnvSingerDuelRankingBottomUserName)
        tvSingerDuelRankingBottomScore = view.findViewById(R.id.tvSingerDuelRankingBottomScore)
        tvSingerDuelRankingBottomNeedScore = view.findViewById(R.id.tvSingerDuelRankingBottomNeedScore)

        // The period header, the three podium avatars and the bottom avatar share one listener
        // that branches on view id; list rows route their clicks through the adapter listener
        // instead.
        flSingerDuelRankingHeadTimeRoot?.setOnClickListener(mOnBaseClickListener)
        pavSingerDuelRankingHeadAvatarOne?.setOnClickListener(mOnBaseClickListener)
        pavSingerDuelRankingHeadAvatarTwo?.setOnClickListener(mOnBaseClickListener)
        pavSingerDuelRankingHeadAvatarThree?.setOnClickListener(mOnBaseClickListener)
        pavSingerDuelRankingBottomAvatar?.setOnClickListener(mOnBaseClickListener)

        //设置默认appBarLayout的收缩状态
        ablSingerDuelRankingAppBar?.apply {
            // Zero height plus a non-animated collapse keeps the podium header from showing empty
            // before the first successful load; requestLayout applies the changed height.
            layoutParams.height = 0
            requestLayout()
            setExpanded(false, false)
        }

        //设置头部基础视图
        SingerDuelConfig.Resources.displayImageResource("music_killers_img_ranking_01.webp", ivSingerDuelRankHeadOne, false)
        // Frame artwork is the same for both types, so it is loaded once here, unlike the
        // background artwork that onRankingSuccess loads on each success.
        SingerDuelConfig.Resources.displayImageResource("music_killers_img_ranking_02.webp", ivSingerDuelRankHeadTwo, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_img_ranking_03.webp", ivSingerDuelRankHeadThree, false)

        //状态缺省点击重试回调
        nsflSingerDuelRankingState?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
                // Retry from the failure page asks the presenter to request again, passing true.
                mPresenter.request(true)
            }
        })

        //为listItem设置Adapter
        rvSingerDuelRankingRecycleView?.adapter = mAdapter

        //若当前类型为1则隐藏时间view，其余显示
        flSingerDuelRankingHeadTimeRoot?.visibility = if (mPresenter.currentType == 1) View.GONE else View.VISIBLE

    }

    /**
     * 排行榜加载中，列表无数据时显示加载状态
     */
    override fun onRankingLoading() {
        // The loading state is shown only over an empty list; when rows are already shown, a
        // refresh keeps them visible instead of covering them.
        if (mAdapter.itemCount == 0) {
            nsflSingerDuelRankingState?.setState(1)
        }
    }

    /**
     * 获取排行榜front请求成功，可更新界面
     */
    override fun onRankingSuccess() {
        // Sets the same state that failure falls back to when rows exist, then picks artwork by
        // currentType: 0 selects the 02 shading and the blue nine-patch, any other value the 01
        // shading and the red nine-patch, applied to all three podium slots.
        nsflSingerDuelRankingState?.setState(3)
        val isTime = mPresenter.currentType == 0
        val shading = if (isTime) {
            "music_killers_img_ranking_shading02.webp"
        } else {
            "music_killers_img_ranking_shading01.webp"
        }
        SingerDuelConfig.Resources.displayImageResource(shading, ivSingerDuelRankingHeadBgOne, false)
        SingerDuelConfig.Resources.displayImageResource(shading, ivSingerDuelRankingHeadBgTwo, false)
        SingerDuelConfig.Resources.displayImageResource(shading, ivSingerDuelRankingHeadBgThree, false)
        val nine = if (isTime) {
            "music_killers_img_ranking_filling_blue_9.9.png"
        } else {
            "music_killers_img_ranking_filling_red_9.9.png"
        }
        clSingerDuelRankingHeadOne?.apply { SingerDuelConfig.Resources.displayNineResource(nine, this, false) }
        clSingerDuelRankingHeadTwo?.apply { SingerDuelConfig.Resources.displayNineResource(nine, this, false) }
        clSingerDuelRankingHeadThree?.apply { SingerDuelConfig.Resources.displayNineResource(nine, this, false) }

        // Undoes the zero height set in onInitViews and expands with animation, so the podium only
        // appears after data has arrived.
        ablSingerDuelRankingAppBar?.apply {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            requestLayout()
            setExpanded(true, true)
        }
    }

    /**
     * 获取排行榜front请求失败，分情况判断状态显示
     */
    override fun onRankingFailure(errno: Int, msg: String?) {
        // With no rows, show the failure page, which offers retry; with rows already loaded, keep
        // showing them and leave the loading state.
        if (mAdapter.itemCount == 0) {
            nsflSingerDuelRankingState?.setState(2)
        } else {
            nsflSingerDuelRankingState?.setState(3)
        }
    }

    /**
     * 获取排行榜front返回数据为空,分情况判断view的显示
     */
    override fun onRankingEmpty(msg: String?) {
        // Expands the app bar without touching its height, which onInitViews and onRankingSuccess
        // manage.
        ablSingerDuelRankingAppBar?.setExpanded(true, true)
        nsflSingerDuelRankingState?.apply{
            setState(4)
            // The empty page's message and image are looked up inside the state layout and set
            // only while the fragment is attached to an activity; msg may be null.
            if (activity != null) {
                findViewById<BaseTextView>(R.id.mEmptyMsg)?.text = msg
                findViewById<AppCompatImageView>(R.id.ivEmpty)?.apply { SingerDuelConfig.Resources.displayImageResource("music_killers_img_ranking_empty01.webp", this, false) }
            }
        }
        // With no data there is no own-ranking bar either.
        onRankingHideMe()
    }

    /**
     * 排行榜重置头部前三名视图，并隐藏自身排名
     */
    override fun onRankingPodiumSetHead() {
        // Passing null sends each slot down its reset branch, clearing avatar, tag, level badge,
        // nickname and score.
        onGuessRankingPodium1(null)
        onGuessRankingPodium2(null)
        onGuessRankingPodium3(null)
        onRankingHideMe()
    }

    /**
     * 排行榜设置给adapter填充数据
     */
    override fun onRankingNotifyAdapterData(entity: ArrayList<SingerDuelRankingBodyEntity>?, type: Int, needFooter: Boolean) {
        // Forwards the presenter's list, footer flag and type to the adapter unchanged; note the
        // adapter takes needFooter before type.
        mAdapter.setData(entity, needFooter, type)
    }

    /**
     * 排行榜清除Adapter的数据信息
     */
    override fun onRankingClearAdapterData() {
        // Clears the adapter's data first, then detaches any row views still held by the
        // RecyclerView.
        mAdapter.clearAllData()
        rvSingerDuelRankingRecycleView?.removeAllViews()
    }

    /**
     * 排行榜根据类型，设置第一名视图
     */
    override fun onGuessRankingPodium1(ranks: SingerDuelRankingBodyEntity?) {
        // Null resets the slot: the tag is cleared so a click on the avatar is ignored by the
        // listener, and a plain white circle with no stroke stands in for the avatar.
        if (ranks == null) {
            pavSingerDuelRankingHeadAvatarOne?.apply {
                tag = null
                clearAvatarAndPendant()
                setAvatarViewDefault(R.drawable.circle_white_20)
                setStrokeWidth(0f)
            }
            ullSingerDuelRankingUserLevelOne?.visibility = View.GONE
            nnvSingerDuelRankingUserNameOne?.setNickname(null)
            tvSingerDuelRankingScoreOne?.text = null
        } else {
            pavSingerDuelRankingHeadAvatarOne?.apply {
                // The user object goes in the tag so the click listener can hand it to the
                // presenter; the stroke colour marks the rank.
                tag = ranks.user
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_ffd76d), dp2)
                displayAvatarAndPendant(ranks.user?.portrait, ranks.pendantUrl)
            }
            // A missing user or level 0 hides the level badge; any other value is shown.
            val level = ranks.user?.level ?: 0
            if (level == 0) {
                ullSingerDuelRankingUserLevelOne?.visibility = View.GONE
            } else {
                ullSingerDuelRankingUserLevelOne?.apply {
                    visibility = View.VISIBLE
                    setUserLevel(level)
                }
            }
            nnvSingerDuelRankingUserNameOne?.setNickname(ranks.user)
            tvSingerDuelRankingScoreOne?.apply {
                // getQuantityString picks the plural form by max(1, rankValue) but formats
                // rankValue itself, so rankValue 0 or below uses the form for 1 while still
                // printing the real number; currentType 0 selects the time plurals, any other
                // value the song plurals.
                text = context.resources.getQuantityString(
                        if (mPresenter.currentType == 0) R.plurals.singer_duel_ranking_time_hint else R.plurals.singer_duel_ranking_song_hint,//
                        max(1, ranks.rankValue),//
                        ranks.rankValue)
            }
        }
    }

    /**
     * 排行榜根据类型，设置第二名视图
     */
    override fun onGuessRankingPodium2(ranks: SingerDuelRankingBodyEntity?) {
        // Mirrors onGuessRankingPodium1 for the second-place views, with the same null reset and
        // level rule; only the stroke colour differs.
        if (ranks == null) {
            pavSingerDuelRankingHeadAvatarTwo?.apply {
                tag = null
                clearAvatarAndPendant()
                setAvatarViewDefault(R.drawable.circle_white_20)
                setStrokeWidth(0f)
            }
            ullSingerDuelRankingUserLevelTwo?.visibility = View.GONE
            nnvSingerDuelRankingUserNameTwo?.setNickname(null)
            tvSingerDuelRankingScoreTwo?.text = null
        } else {
            pavSingerDuelRankingHeadAvatarTwo?.apply {
                tag = ranks.user
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_b3d0fe), dp2)
                displayAvatarAndPendant(ranks.user?.portrait, ranks.pendantUrl)
            }
            val level = ranks.user?.level ?: 0
            if (level == 0) {
                ullSingerDuelRankingUserLevelTwo?.visibility = View.GONE
            } else {
                ullSingerDuelRankingUserLevelTwo?.apply {
                    visibility = View.VISIBLE
                    setUserLevel(level)
                }
            }
            nnvSingerDuelRankingUserNameTwo?.setNickname(ranks.user)
            tvSingerDuelRankingScoreTwo?.apply {
                text = context.resources.getQuantityString(
                        if (mPresenter.currentType == 0) R.plurals.singer_duel_ranking_time_hint else R.plurals.singer_duel_ranking_song_hint,//
                        max(1, ranks.rankValue),//
                        ranks.rankValue)
            }
        }
    }

    /**
     * 排行榜根据类型，设置第三名视图
     */
    override fun onGuessRankingPodium3(ranks: SingerDuelRankingBodyEntity?) {
        // Mirrors onGuessRankingPodium1 for the third-place views, with the same null reset and
        // level rule; only the stroke colour differs.
        if (ranks == null) {
            pavSingerDuelRankingHeadAvatarThree?.apply {
                tag = null
                clearAvatarAndPendant()
                setAvatarViewDefault(R.drawable.circle_white_20)
                setStrokeWidth(0f)
            }
            ullSingerDuelRankingUserLevelThree?.visibility = View.GONE
            nnvSingerDuelRankingUserNameThree?.setNickname(null)
            tvSingerDuelRankingScoreThree?.text = null
        } else {
            pavSingerDuelRankingHeadAvatarThree?.apply {
                tag = ranks.user
                setAvatarStroke(ContextCompat.getColor(context, R.color.color_e68569), dp2)
                displayAvatarAndPendant(ranks.user?.portrait, ranks.pendantUrl)
            }
            val level = ranks.user?.level ?: 0
            if (level == 0) {
                ullSingerDuelRankingUserLevelThree?.visibility = View.GONE
            } else {
                ullSingerDuelRankingUserLevelThree?.apply {
                    visibility = View.VISIBLE
                    setUserLevel(level)
                }
            }
            nnvSingerDuelRankingUserNameThree?.setNickname(ranks.user)
            tvSingerDuelRankingScoreThree?.apply {
                text = context.resources.getQuantityString(
                        if (mPresenter.currentType == 0) R.plurals.singer_duel_ranking_time_hint else R.plurals.singer_duel_ranking_song_hint,//
                        max(1, ranks.rankValue),//
                        ranks.rankValue)
            }
        }
    }

    /**
     * 展示用户自身的排名信息，若为null则相当于需要进行隐藏操作
     */
    override fun onRankingShowMe(entity: SingerDuelRankingOneselfEntity?, type: Int) {
        // Null delegates to onRankingHideMe; otherwise the bar is shown and rank, score and gap
        // come from the entity, while avatar, level and nickname come from BaseUserConfig rather
        // than from the entity.
        if (entity == null) {
            onRankingHideMe()
        } else {
            clSingerDuelRankingBottomView?.visibility = View.VISIBLE
            tvSingerDuelRankingBottomNum?.apply {
                // Rank colour follows currentType, 0 giving one colour and any other value the
                // second; the font is loaded from assets on every call.
                setTextColor(ContextCompat.getColor(context, if (mPresenter.currentType == 0) R.color.color_b4f7ff else R.color.color_ceb4ff))
                typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
                // Positive ranks above 99 are capped: 150 gives "99+", 7 gives "7"; a rank of 0 or
                // below shows the no-ranking string.
                text = if (entity.ranking > 0) {
                    if (entity.ranking > 99) {
                        "99+"
                    } else {
                        entity.ranking.toString()
                    }
                }else{
                    context.getString(R.string.guess_rank_no_ranking_text)
                }
            }
            tvSingerDuelRankingBottomScore?.apply {
                // This plural choice uses the type argument, while the rank colour and the gap
                // text use the presenter's currentType; the quantity is clamped to at least 1 as
                // on the podium.
                text = context.resources.getQuantityString(
                        if (type == 0) R.plurals.singer_duel_ranking_time_hint else R.plurals.singer_duel_ranking_song_hint,//
                        max(1, entity.rankValue),//
                        entity.rankValue)
            }
            tvSingerDuelRankingBottomNeedScore?.apply {
                // The gap text shows only for ranks above 50 with a positive gap: ranking 60 with
                // rankApart 12 shows it with 12, while ranking 30 or an unranked 0 hides it.
                if (entity.ranking > 50 && entity.rankApart > 0) {
                    visibility = View.VISIBLE
                    text = context.resources.getQuantityString(
                            if (mPresenter.currentType == 0) R.plurals.singer_duel_ranking_need_score_hint else R.plurals.singer_duel_ranking_need_song_hint,//
                            max(1, entity.rankApart),//
                            entity.rankApart)
                } else {
                    visibility = View.GONE
                }
            }

            val userConfig = BaseUserConfig.ins()
            pavSingerDuelRankingBottomAvatar?.apply {
                // A fresh user entity from the config is stored in the tag so the shared click
                // listener can pass it to the presenter.
                tag = userConfig.newUserEntity()
                displayAvatarAndPendant(userConfig.userPortrait, userConfig.userDressPendantUri)
            }
            ullSingerDuelRankingBottomUserLevel?.apply {
                // Level 0 or below hides the badge here, whereas the podium slots hide it only for
                // exactly 0.
                val level = userConfig?.level ?: 0
                if (level > 0) {
                    visibility = View.VISIBLE
                    setUserLevel(level)
                }else{
                    visibility = View.GONE
                }
            }
            nnvSingerDuelRankingBottomUserName?.setNickname(BaseUserConfig.ins().newUserEntity())
        }
    }

    /**
     * 隐藏用户自身的排名信息
     */
    override fun onRankingHideMe() {
        clSingerDuelRankingBottomView?.visibility = View.GONE
    }

    /**
     * 设置排行榜时间数字以及显示文字，以及服务器最后更新的时间
     */
    override fun onRankingTimeAndTipSuccess(num: Int, lastUpdateTime: Long, startTime: Long, endTime: Long) {
        tvSingerDuelRankingHeadTimeTip?.apply {
            visibility = View.VISIBLE
            // Shows the server's last update time, formatted by TimeFormat, inside the
            // latest-update string.
            text = context.getString(R.string.guess_rank_latest_update_text, TimeFormat.getCommonFormatTime2ByServer(lastUpdateTime))
        }

        // Month and day parts are formatted separately so they can fill separate placeholders; any
        // empty result is replaced by "0" before formatting.
        var startMonth = TimeFormat.getTime(startTime, TimeFormat.Pattern.MM)
        var endMonth = TimeFormat.getTime(endTime, TimeFormat.Pattern.MM)
        var startDay = TimeFormat.getTime(startTime, TimeFormat.Pattern.dd)
        var endDay = TimeFormat.getTime(endTime, TimeFormat.Pattern.dd)
        if (TextUtils.isEmpty(startMonth)) {
            startMonth = "0"
        }
        if (TextUtils.isEmpty(endMonth)) {
            endMonth = "0"
        }
        if (TextUtils.isEmpty(startDay)) {
            startDay = "0"
        }
        if (TextUtils.isEmpty(endDay)) {
            endDay = "0"
        }
        tvSingerDuelRankingHeadTime?.apply {
            // A positive startTime selects the full range text with num, start month/day and end
            // month/day; a startTime of 0 or below selects the competing text with only num and
            // the end month/day.
            if (startTime > 0) {
                text = context.getString(R.string.guess_rank_time_text, num.toString(), startMonth, startDay, endMonth, endDay)
            } else {
                text = context.getString(R.string.guess_rank_competing_time_text, num.toString(), endMonth, endDay)
            }
        }
    }

    /**
     * 隐藏排行榜时间数字以及显示文字，以及服务器最后更新的时间
     */
    override fun onRankingTimeAndTipHide() {
        // Hides only the update tip; the period text itself stays as last set.
        tvSingerDuelRankingHeadTimeTip?.apply { visibility = View.GONE }
    }

    /**
     * 点击事件监听类，根据点击事件类型分别进行处理
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        // The tag cast followed by ?: return means an avatar whose tag is null, such as a reset
        // podium slot, does nothing on click. This listener is a property initialized when the
        // fragment object is constructed.
        override fun onBaseClick(v: View?) {
            val viewId = v?.id
            when {
                viewId == R.id.flSingerDuelRankingHeadTimeRoot -> //时间进入弹框
                    mPresenter.showSelectPeriodDialog()
                viewId == R.id.pavSingerDuelRankingHeadAvatarTwo -> //第二名点击事件回调
                    mPresenter.onAvatarClick(v!!.tag as BaseUserEntity? ?: return)
                viewId == R.id.pavSingerDuelRankingHeadAvatarOne -> //第一名点击事件回调
                    mPresenter.onAvatarClick(v!!.tag as BaseUserEntity? ?: return)
                viewId == R.id.pavSingerDuelRankingHeadAvatarThree -> //第三名点击事件回调
                    mPresenter.onAvatarClick(v!!.tag as BaseUserEntity? ?: return)
                viewId == R.id.pavSingerDuelRankingBottomAvatar -> //底部头像点击事件回调
                    mPresenter.onAvatarClick(v!!.tag as BaseUserEntity? ?: return)
            }
        }
    }

    /**
     * 初始化mAdapter
     */
    private val mAdapter:SingerDuelRankingAdapter by lazy {
        // Created on first use, either the adapter assignment in onInitViews or an itemCount
        // check; row avatar clicks go to the same presenter method as the podium avatars.
        SingerDuelRankingAdapter().apply{
            listener = object : SingerDuelRankingAdapter.IonSingerDuelRankingListener{
                override fun onAvatarClick(user: BaseUserEntity) {
                    mPresenter.onAvatarClick(user)
                }
            }
        }
    }

    companion object {

        /**
         * 实例化实体
         */
        @JvmStatic
        fun newInstance(type: Int): SingerDuelRankingFragment {
            // Stores the type under the "type" key of the arguments bundle.
            return SingerDuelRankingFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }

    }

}
