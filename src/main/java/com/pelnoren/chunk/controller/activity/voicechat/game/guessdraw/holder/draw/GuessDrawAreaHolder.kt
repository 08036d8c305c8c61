package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.listener.GuessDrawAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawArtistNoticeHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawChooseSubjectOtherHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawChooseSubjectOwnerHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawGamingBottomBtnHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawGamingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawNoticeLightHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawPaintingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawReadyHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property.GuessDrawSubjectHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawBannerTipHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawGuideVoteHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawHintTipHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawRoundTipHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawAnnouncePartnerHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawAnnounceScoreHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawOwnScoreHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawShowPainterAndPartnerWorksHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.bg.GuessDrawMongoliaBgHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.expose.GuessDrawReplayExposeHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result.GuessDrawResultItemHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result.GuessDrawResultTacitHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * 你画我猜游戏区：准备、画手公布、选题、题目、作画、投票、回顾与结算各阶段的界面，
 * 由[GuessDrawAreaPresenter]驱动，各阶段的具体展示交给 property 与 mongolia 下的子Holder。
 *
 * 阶段Holder放在本布局的容器中，作画面板放在 paintingContainer，底部按钮放在 bottomBtnContainer，
 * 提示与结算蒙层放在 topMongoliaContainer。
 */
class GuessDrawAreaHolder(dependencyActivity: FragmentActivity?,
                          container: ViewGroup?,
                          private val paintingContainer: ViewGroup?,
                          private val bottomBtnContainer: ViewGroup?,
                          private val topMongoliaContainer: ViewGroup?,
                          intent: Intent?,
                          private val mConsole: VoiceChatRoomConsole?,
                          private val mListener: GuessDrawAreaHolderListener) :
        BaseMVPFrameHolder<GuessDrawAreaContract.IView, GuessDrawAreaContract.IPresenter, GuessDrawAreaContract.IModel>(dependencyActivity!!, container, intent),
        GuessDrawAreaContract.IView {

    private var mClGuessDrawAreaRoot: ConstraintLayout? = null
    private var mVGuessDrawAreaBg: View? = null
    private var mClGuessDrawAreaHolderContainer: ConstraintLayout? = null
    private var mTvGuessDrawAreaTopSubject: BaseTextView? = null
    private var mTvGuessDrawAreaAutoInviteTips: BaseTextView? = null
    private var mLlGuessDrawAreaInviteTips: LinearLayout? = null
    private var mTvGuessDrawAreaInviteJoin: BaseTextView? = null
    private var mIvGuessDrawAreaInviteClose: ImageView? = null

    // 作画区域的尺寸（由成员区提供）
    private var mDrawSpaceMarginTop = 0
    private var mDrawSpaceWidth = 0
    private var mDrawSpaceHeight = 0

    /*###################         阶段Holder        ###########################*/
    private var mGuessDrawReadyHolder: GuessDrawReadyHolder? = null
    private var mGuessDrawArtistNoticeHolder: GuessDrawArtistNoticeHolder? = null
    private var mGuessDrawChooseSubjectOwnerHolder: GuessDrawChooseSubjectOwnerHolder? = null
    private var mGuessDrawChooseSubjectOtherHolder: GuessDrawChooseSubjectOtherHolder? = null
    private var mGuessDrawSubjectHolder: GuessDrawSubjectHolder? = null
    private var mGuessDrawNoticeLightHolder: GuessDrawNoticeLightHolder? = null
    private var mGuessDrawPaintingHolder: GuessDrawPaintingHolder? = null
    internal var guessDrawGamingHolder: GuessDrawGamingHolder? = null
    internal var guessDrawGamingBottomBtnHolder: GuessDrawGamingBottomBtnHolder? = null

    // 当前显示在容器中的阶段Holder
    private val mShownHolders = mutableSetOf<GuessDrawHolderImp>()
    private var isGamingShown = false
    private var isPaintingShown = false

    /*###################         蒙层Holder        ###########################*/
    // 提示类蒙层（轮次、阶段提示、横幅）
    private val mTipHolders = mutableListOf<GuessDrawMongoliaHolder>()
    // 结算类蒙层（公布搭档、作品、得分）
    private val mAnnounceHolders = mutableListOf<GuessDrawMongoliaHolder>()
    private var mGuessDrawMongoliaBgHolder: GuessDrawMongoliaBgHolder? = null
    private var mGuessDrawGuideVoteHolder: GuessDrawGuideVoteHolder? = null
    private var mGuessDrawReplayExposeHolder: GuessDrawReplayExposeHolder? = null
    private var mGuessDrawResultTacitHolder: GuessDrawResultTacitHolder? = null

    // 预加载的作品结果布局（用于生成分享图）
    private var mAnswerResultLayout: LinearLayout? = null
    private var mAnswerResultTitle: TextView? = null

    override fun providePresenter(): GuessDrawAreaContract.IPresenter {
        return GuessDrawAreaPresenter()
    }

    override fun provideModel(): GuessDrawAreaContract.IModel {
        return GuessDrawAreaModel(mConsole!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.holder_guess_draw_area_layout, container, false)
        mClGuessDrawAreaRoot = root.findViewById(R.id.mClGuessDrawAreaRoot)
        mVGuessDrawAreaBg = root.findViewById(R.id.mVGuessDrawAreaBg)
        mClGuessDrawAreaHolderContainer = root.findViewById(R.id.mClGuessDrawAreaHolderContainer)
        mTvGuessDrawAreaTopSubject = root.findViewById(R.id.mTvGuessDrawAreaTopSubject)
        mTvGuessDrawAreaAutoInviteTips = root.findViewById(R.id.mTvGuessDrawAreaAutoInviteTips)
        mLlGuessDrawAreaInviteTips = root.findViewById(R.id.mLlGuessDrawAreaInviteTips)
        mTvGuessDrawAreaInviteJoin = root.findViewById(R.id.mTvGuessDrawAreaInviteJoin)
        mIvGuessDrawAreaInviteClose = root.findViewById(R.id.mIvGuessDrawAreaInviteClose)

        mTvGuessDrawAreaInviteJoin?.setOnClickListener(mOnBaseClickListener)
        mIvGuessDrawAreaInviteClose?.setOnClickListener(mOnBaseClickListener)
        return root
    }

    override fun onDestroyView() {
        removeAllStateHolders(false)
        removePaintingHolder()
        guessDrawGamingBottomBtnHolder?.removeFromContainer()
        mGuessDrawNoticeLightHolder?.apply {
            reset()
            removeFromContainer()
        }
        dismissTips()
        dismissAnnounces()
        onReceivedRemoveGuideHolder()
        mGuessDrawReplayExposeHolder?.dismiss()
        mGuessDrawResultTacitHolder?.removeFromContainer()
        mGuessDrawResultTacitHolder = null
        // 子Holder随本布局一起失效，重新attach时重建
        mGuessDrawReadyHolder = null
        mGuessDrawArtistNoticeHolder = null
        mGuessDrawChooseSubjectOwnerHolder = null
        mGuessDrawChooseSubjectOtherHolder = null
        mGuessDrawSubjectHolder = null
        mGuessDrawNoticeLightHolder = null
        mGuessDrawPaintingHolder = null
        guessDrawGamingHolder = null
        guessDrawGamingBottomBtnHolder = null
        super.onDestroyView()
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mTvGuessDrawAreaInviteJoin -> {
                    mPresenter.hideInviteRoomOnSeatTips(false)
                    mListener.inviteRoomOnSeatOfJoinGame()
                }
                R.id.mIvGuessDrawAreaInviteClose -> {
                    mPresenter.hideInviteRoomOnSeatTips(true)
                }
            }
        }
    }

    /*###################         对外接口        ###########################*/

    /**
     * 收到作画区域的位置与尺寸，已展示的Holder随之调整
     */
    fun notifyDrawSpaceContainerSize(marginTop: Int, w: Int, h: Int) {
        mDrawSpaceMarginTop = marginTop
        mDrawSpaceWidth = w
        mDrawSpaceHeight = h
        mShownHolders.forEach { applyDrawHolderSize(it) }
        guessDrawGamingBottomBtnHolder?.onReceivedDrawHolderSize(marginTop, w, h)
        mGuessDrawNoticeLightHolder?.onReceivedDrawHolderSize(marginTop, h)
        mGuessDrawPaintingHolder?.onReceivedDrawHolderSize(marginTop)
    }

    fun queryHasNotOpenVoteDialog(): Boolean {
        return mPresenter.queryHasNotOpenVoteDialog()
    }

    /**
     * 倒计时灯光
     */
    fun playCountDownEffectAndAim(play: Boolean) {
        val holder = getNoticeLightHolder() ?: return
        if (!holder.isAddToContainer) {
            holder.addToContainer(mClGuessDrawAreaHolderContainer)
            holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceHeight)
        }
        holder.playCountDownEffectAndAim(play)
    }

    fun onReceivedShowChatRoomTips(tips: MultiLanguageString, displayTime: Long) {
        mPresenter.onReceivedShowChatRoomTips(tips, displayTime)
    }

    fun isInAutoInvitePlayer(): Boolean {
        return mPresenter.isInAutoInvitePlayer()
    }

    fun onReceivedChatRoomWorkLike(message: GuessDrawWorkLikeMessage) {
        mPresenter.onReceivedChatRoomWorkLike(message)
    }

    fun onReceivedChatRoomWorkEgg(message: GuessDrawWorkEggMessage) {
        mPresenter.onReceivedChatRoomWorkEgg(message)
    }

    fun onExitRoomClick() {
        mListener.onExitRoomClick()
    }

    /*###################         IView        ###########################*/

    override fun onReceivedSetCurrentAudience(portraitUrl: String?, nickName: String?, seatNo: Int, finishDisplayTimestamp: Long) {
        getArtistNoticeHolder()?.onReceivedSetCurrentAudience(portraitUrl, nickName, seatNo, finishDisplayTimestamp)
    }

    override fun onReceivedReadyHolderSetCurrentTips(entities: List<String>) {
        getReadyHolder()?.onReceivedSetCurrentTips(entities)
    }

    override fun onReceivedSetCurrentTopSubject(entity: GuessDrawSubjectsEntity, word: GuessDrawWordEntity, isPainting: Boolean) {
        mTvGuessDrawAreaTopSubject?.apply {
            text = LangManager.instance().findValidText(entity.title) + " : " + LangManager.instance().findValidText(word.text)
            visibility = View.VISIBLE
        }
        // 仍在作画（未提交）时，作画面板需要展示自己的词语
        if (isPainting && isPaintingShown) {
            mGuessDrawPaintingHolder?.setCurrentInfoAndDrawPanelWithAnimateShow(BaseUserConfig.ins().userIdInt, word, isEnglish(), false)
        }
    }

    override fun onReceivedRemoveAllGameHolder(excludeReadyHolder: Boolean) {
        removeAllStateHolders(excludeReadyHolder)
        removePaintingHolder()
        guessDrawGamingBottomBtnHolder?.removeFromContainer()
        mTvGuessDrawAreaTopSubject?.visibility = View.GONE
        dismissTips()
        dismissAnnounces()
    }

    override fun onReceivedGuessDrawArtistSeat(seatNo: Int, finishDisplayTimestamp: Long) {
        getArtistNoticeHolder()?.onReceivedSetCurrentArtist(seatNo, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawGuideVote(painterSeatNo: Int, displayWorks: MutableList<Int>, hideWorks: MutableList<Int>) {
        guessDrawGamingHolder?.onReceivedGuessDrawGuideVote(painterSeatNo, displayWorks, hideWorks)
    }

    override fun onReceivedGuessDrawRoundStartTip(index: Int, finishDisplayTimestamp: Long) {
        val container = topMongoliaContainer ?: return
        val drawableResId = ROUND_TIP_DRAWABLES.getOrElse(index - 1) { ROUND_TIP_DRAWABLES.last() }
        val holder = GuessDrawRoundTipHolder(container, drawableResId)
        holder.setCenterArea(mDrawSpaceMarginTop, mDrawSpaceHeight)
        showTip(holder, finishDisplayTimestamp)
    }

    override fun onReceivedGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity>) {
        getGamingHolder()?.onReceivedGameSeatPlayStatusChanged(Array(seatPlayStatus.size) { seatPlayStatus[it] })
    }

    override fun onReceivedGuessDrawShowGameOverTip(displayFinishTip: Long) {
        val container = topMongoliaContainer ?: return
        val holder = GuessDrawBannerTipHolder(container, R.drawable.drawguess_img_tips_game_over)
        holder.setCenterArea(mDrawSpaceMarginTop, mDrawSpaceHeight)
        showTip(holder, displayFinishTip)
    }

    override fun onReceivedGuessDrawShowReplayTip() {
        val container = topMongoliaContainer ?: return
        val holder = mGuessDrawReplayExposeHolder ?: GuessDrawReplayExposeHolder(container).also { mGuessDrawReplayExposeHolder = it }
        holder.show(0L)
    }

    override fun onReceivedGuessDrawShowResultStart(finishDisplayTimestamp: Long) {
        showHintTip(R.drawable.drawguess_img_tips_result_start, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawGuidePublishWord(mySeatNo: Int) {
        guessDrawGamingHolder?.onReceivedGuessDrawGuidePublishWord(mySeatNo)
    }

    override fun onReceivedGuessDrawVoteStart(showVoteBtn: Boolean) {
        getBottomBtnHolder()?.onReceivedGuessDrawVoteStarted(showVoteBtn)
    }

    override fun onReceivedGuessDrawTrickTipsNum(trickTipsNum: Int) {
        mGuessDrawPaintingHolder?.setGuessDrawTrickTipsNum(trickTipsNum, mListener.hasTreasureBox())
    }

    override fun onReceivedGuessDrawShowResultWork(subjectName: MultiLanguageString?,
                                                   painter: GuessDrawUserEntity,
                                                   partner: GuessDrawUserEntity,
                                                   votedUsers: Array<GuessDrawUserEntity>?,
                                                   finishDisplayTimestamp: Long,
                                                   animListener: GuessDrawShowPainterAndPartnerWorksHolder.IAnimationListener) {
        val container = topMongoliaContainer ?: return
        val bitmaps = provideCurrentRoundBitmaps()
        val painterWork = bitmaps.getOrNull(painter.seatNo - 1) ?: return
        val partnerWork = bitmaps.getOrNull(partner.seatNo - 1) ?: return
        // 成员区尚未布局时没有画布位置，跳过动画
        val painterCanvas = mListener.onProvideCanvasLocationAndSize(painter.seatNo) ?: return
        val partnerCanvas = mListener.onProvideCanvasLocationAndSize(partner.seatNo) ?: return
        val holder = GuessDrawShowPainterAndPartnerWorksHolder(container, subjectName, painter, partner,
                painterCanvas, partnerCanvas, painterWork, partnerWork, votedUsers, animListener)
        showAnnounce(holder, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawMongoliaBg(finishPublishScore: Long) {
        val container = topMongoliaContainer ?: return
        mGuessDrawMongoliaBgHolder?.dismiss()
        val holder = GuessDrawMongoliaBgHolder(container, object : GuessDrawMongoliaBgHolder.IGuessDrawMongoliaBgHolder {
            override fun onExitRoomClick() {
                this@GuessDrawAreaHolder.onExitRoomClick()
            }
        })
        mGuessDrawMongoliaBgHolder = holder
        holder.show(finishPublishScore)
    }

    override fun onReceivedGuessDrawVoteStepTimeCountdown(maxMillis: Long, millis: Long) {
        getBottomBtnHolder()?.onReceivedGuessDrawGamingBtnVote(maxMillis, millis)
    }

    override fun onReceivedGuessDrawGaming() {
        val holder = getGamingHolder() ?: return
        if (!mShownHolders.contains(holder)) {
            showStateHolder(holder)
        }
    }

    override fun onReceivedGuessDrawGamingBtnReview(isShowReview: Boolean, shouldShowDelay: Boolean, isSkipReview: Boolean) {
        getBottomBtnHolder()?.onReceivedGuessDrawGamingBtnReview(isShowReview, shouldShowDelay, isSkipReview)
    }

    override fun onReceivedGuessDrawMemberState() {
        // 作画区收起，成员座位重新展示
        mListener.onReceivedGuessDrawPaintingState(false)
    }

    override fun onReceivedGuessDrawGamingVisible(isShow: Boolean) {
        guessDrawGamingHolder?.onReceivedDrawHolderVisible(isShow)
    }

    override fun onReceivedGuessDrawWorkLikeAnimationStart(seatNo: Int, userEntity: BaseUserEntity) {
        val holder = guessDrawGamingHolder
        if (holder != null && isGamingShown) {
            holder.onReceivedGuessDrawWorkLikeAnimationStart(seatNo, userEntity)
        } else {
            // 没有作品区时动画无法播放，直接结束以便后续消息继续
            mPresenter.onWorkEvaluateAnimationClear(seatNo)
        }
    }

    override fun onReceivedGuessDrawWorkEggAnimationStart(seatNo: Int, userEntity: BaseUserEntity) {
        val holder = guessDrawGamingHolder
        if (holder != null && isGamingShown) {
            holder.onReceivedGuessDrawWorkEggAnimationStart(seatNo, userEntity)
        } else {
            mPresenter.onWorkEvaluateAnimationClear(seatNo)
        }
    }

    override fun onReceivedGuessDrawCanvasUpdate(canvas: Array<CanvasModule?>) {
        getGamingHolder()?.onReceivedGuessDrawCanvasUpdate(Array(canvas.size) { canvas[it] })
    }

    override fun onReceivedGuessDrawShowResultPartner(partner: GuessDrawPlayersEntity,
                                                      finishDisplayTimestamp: Long,
                                                      randomSeatNo: Int,
                                                      animationListener: GuessDrawAnnouncePartnerHolder.IAnimationStartListener) {
        val container = topMongoliaContainer ?: return
        val canvasSize = mListener.onProvideCanvasSize() ?: return
        val canvasArea = mListener.onProvideCanvasAreaLocationAndSize() ?: return
        val holder = GuessDrawAnnouncePartnerHolder(container, partner.seatNo, randomSeatNo, canvasSize, canvasArea)
        holder.setIAnimationStartListener(animationListener)
        // 探照灯动画带动背景蒙层
        mGuessDrawMongoliaBgHolder?.let { holder.addAnimationCallback(it) }
        showAnnounce(holder, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawShowResultMyScore(selfSeatPlayStatus: GuessDrawPlayersEntity, selfSettlementUser: GuessDrawUserEntity, finishDisplayTimestamp: Long) {
        val container = topMongoliaContainer ?: return
        showAnnounce(GuessDrawOwnScoreHolder(container, selfSeatPlayStatus, selfSettlementUser), finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawShowResultScores(players: Array<GuessDrawPlayersEntity>, finishDisplayTimestamp: Long) {
        val container = topMongoliaContainer ?: return
        val locationProviders = players.map { mListener.onProvidePendantAvatarLocationAndSize(it.seatNo) ?: return }.toTypedArray()
        showAnnounce(GuessDrawAnnounceScoreHolder(container, players, locationProviders), finishDisplayTimestamp)
    }

    override fun onReceivedInviteRoomOnSeatTips(show: Boolean) {
        mLlGuessDrawAreaInviteTips?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onReceivedAutoInviteTips(tips: MultiLanguageString?, show: Boolean) {
        mTvGuessDrawAreaAutoInviteTips?.apply {
            if (show) {
                text = LangManager.instance().findValidText(tips)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onReceivedShowGuessDrawChooseSubjectOwnerState() {
        getChooseSubjectOwnerHolder()?.let { showStateHolder(it) }
    }

    override fun onReceivedShowGuessDrawChooseSubjectOtherState() {
        getChooseSubjectOtherHolder()?.let { showStateHolder(it) }
    }

    override fun onReceivedGuessDrawArtistChooseSubject(subjects: List<GuessDrawSubjectsEntity>, painterSeatNo: Int) {
        getChooseSubjectOwnerHolder()?.onReceivedSetCurrentChooseSubject(subjects, painterSeatNo)
    }

    override fun onReceivedGuessDrawArtistChooseSubjectHideAnim() {
        mGuessDrawChooseSubjectOwnerHolder?.doSubjectAnimatorHide()
        mGuessDrawChooseSubjectOtherHolder?.doSubjectAnimationHide()
    }

    override fun onReceivedGuessDrawWatchArtistChoose(seconds: Int, seatNo: Int) {
        val holder = getChooseSubjectOtherHolder() ?: return
        // 气泡指向画手座位：1-3号位在左侧，4-6号位在右侧
        val seatLocation = IntArray(2)
        mListener.onReceivedRequestSeatLocation(seatNo, seatLocation, true, true)
        val selfLocation = IntArray(2)
        mClGuessDrawAreaHolderContainer?.getLocationInWindow(selfLocation)
        val top = (seatLocation[1] - selfLocation[1] - mDrawSpaceMarginTop).coerceAtLeast(0)
        holder.onReceivedSetCurrentArtistLocation(seatNo <= 3, top, seconds)
    }

    override fun onReceivedReadyHolderSetCurrentAudience() {
        getReadyHolder()?.onReceivedSetCurrentAudience()
    }

    override fun onReceivedReadyHolderSetCurrentMemberState(isManager: Boolean, isReady: Boolean, isLegitimate: Boolean, isLegitimateAnim: Boolean) {
        getReadyHolder()?.onReceivedSetCurrentMemberState(isManager, isReady, isLegitimate, isLegitimateAnim)
    }

    override fun onGameSelectSubjectStepTimeCountdown(seconds: Int) {
        getChooseSubjectOwnerHolder()?.onReceivedChooseSubjectCountdown(seconds)
    }

    override fun onMemberEscapeMidway() {
        mListener.onMemberEscapeMidway()
    }

    override fun onReceivedShowGuessDrawArtistNoticeState() {
        getArtistNoticeHolder()?.let { showStateHolder(it) }
    }

    override fun onReceivedShowGuessDrawBg(isShow: Boolean) {
        mVGuessDrawAreaBg?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onReceivedShowGuessDrawReadyState() {
        getReadyHolder()?.let { showStateHolder(it) }
        mTvGuessDrawAreaTopSubject?.visibility = View.GONE
    }

    override fun onReceivedShowGuessDrawSubjectState() {
        getSubjectHolder()?.let { showStateHolder(it) }
    }

    override fun onReceivedGuessDrawVoteTip(finishDisplayTimestamp: Long) {
        showHintTip(R.drawable.drawguess_img_tips_vote, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawVoteEndTip(finishDisplayTimestamp: Long) {
        showHintTip(R.drawable.drawguess_img_tips_vote_end, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawSubjectWordState(gameDisplayRole: String,
                                                     subject: GuessDrawSubjectsEntity,
                                                     word: GuessDrawWordEntity?,
                                                     delayDisplayWordMilliseconds: Long,
                                                     finishDisplayWordMilliseconds: Long) {
        getSubjectHolder()?.onReceivedSetCurrentSubject(gameDisplayRole, subject, word, delayDisplayWordMilliseconds, finishDisplayWordMilliseconds)
    }

    override fun onReceivedGuessDrawVoteReviewTip(finishDisplayTimestamp: Long) {
        showHintTip(R.drawable.drawguess_img_tips_review, finishDisplayTimestamp)
    }

    override fun onReceivedGuessDrawSkipReviewTotal(total: Int) {
        getBottomBtnHolder()?.onReceivedGuessDrawSkipReviewTotal(total)
    }

    override fun onReceivedGuessDrawSkipReview(index: Int, isSkipReview: Boolean, isCanClickSkip: Boolean) {
        getBottomBtnHolder()?.onReceivedGuessDrawSkipReview(index, isSkipReview, isCanClickSkip)
    }

    override fun onReceivedGuessDrawPublishedWord(isShow: Boolean) {
        guessDrawGamingHolder?.onReceivedGuessDrawPublishedWord(isShow)
    }

    override fun onReceivedShowGameResultTacitAnimation(playId: String?,
                                                        finishDisplayScore: Long,
                                                        tacitUsers: ArrayList<TacitUsersEntity>,
                                                        users: ArrayList<GuessDrawFinishedUserEntity>,
                                                        reason: Int) {
        val root = mListener.onReceivedRootView()
        if (root == null) {
            mPresenter.openSettlementPage(playId, finishDisplayScore, tacitUsers, users, reason)
            return
        }
        mGuessDrawResultTacitHolder?.removeFromContainer()
        val holder = GuessDrawResultTacitHolder(layoutInflater, tacitUsers, root, object : GuessDrawResultTacitHolder.TacitListener {
            override fun onAnimationEnd() {
                mGuessDrawResultTacitHolder?.removeFromContainer()
                mGuessDrawResultTacitHolder = null
                // 默契动画结束后进入结算页
                mPresenter.openSettlementPage(playId, finishDisplayScore, tacitUsers, users, reason)
            }
        })
        mGuessDrawResultTacitHolder = holder
        holder.addToContainer(root)
    }

    override fun onReceivedGuessLockedPaintingTouch(isLock: Boolean) {
        mGuessDrawPaintingHolder?.lockedPaintingTouch(isLock)
    }

    override fun onReceivedRemoveGuideHolder() {
        mGuessDrawGuideVoteHolder?.dismiss()
        mGuessDrawGuideVoteHolder = null
    }

    override fun onReceivedRemoveHideBottomHolder() {
        guessDrawGamingBottomBtnHolder?.removeFromContainer()
    }

    override fun onReceivedSelfOfflineReconnectAllowed(action: Runnable) {
        onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_guess_draw_offline_reconnect_hint,
                R.string.confirm, R.string.cancel, HintAction { action.run() }, null)
    }

    override fun onReceivedAutoStartCountDown(countdown: Int) {
        getReadyHolder()?.onReceivedAutoStartCountDown(countdown)
    }

    override fun onReceivedRemovePaintingGameHolder() {
        removePaintingHolder()
    }

    override fun onReceivedRemovePaintingWithAnimGameHolder(finishDisplayTimestamp: Long) {
        val holder = mGuessDrawPaintingHolder ?: return
        if (!isPaintingShown) return
        isPaintingShown = false
        holder.dismissDrawPanelWithAnimateHide(finishDisplayTimestamp - VoiceChatRoomConfig.provideServerTimeMillis(), Runnable {
            // 动画结束时若已重新展示则保留
            if (!isPaintingShown) {
                holder.removeFromContainer()
            }
        })
    }

    override fun onReceivedRemoveAllExceptTopGameHolder() {
        removeAllStateHolders(false)
        guessDrawGamingBottomBtnHolder?.removeFromContainer()
        mTvGuessDrawAreaTopSubject?.visibility = View.GONE
        dismissAnnounces()
    }

    override fun onReceivedRemoveGamingGameHolder() {
        guessDrawGamingHolder?.let { removeStateHolder(it, true) }
        guessDrawGamingBottomBtnHolder?.removeFromContainer()
    }

    override fun onReceivedRemoveTopHide() {
        dismissTips()
    }

    override fun onReceivedShowTitleEnterAnimation() {
        mListener.onReceivedShowTitleEnterAnimation()
    }

    override fun onReceivedBuildShareBitmap(roundNo: Int, title: MultiLanguageString?) {
        val layout = mAnswerResultLayout ?: return
        val activity = getActivity() ?: return
        mAnswerResultTitle?.text = activity.getString(R.string.voice_chat_guess_draw_my_history_detail_round, roundNo.toString()) +
                " " + LangManager.instance().findValidText(title)
        // 结果布局不在界面上，按屏幕宽度单独测量和绘制
        layout.measure(View.MeasureSpec.makeMeasureSpec(DeviceConfig.displayWidthPixels(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        if (layout.measuredWidth <= 0 || layout.measuredHeight <= 0) return
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        val bitmap = Bitmap.createBitmap(layout.measuredWidth, layout.measuredHeight, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        Task(0, { _, _, _ ->
            val path = BitmapUtil.saveBitmap(bitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, "share_" + System.currentTimeMillis() + ".jpg")
            if (path != null) {
                onPostToUi(Runnable { mPresenter.onReceivedShareBitmapUri(path) })
            }
        }).postToBackground()
    }

    override fun onReceivedGuessDrawPainting(seatNo: Int, userId: Int, word: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean) {
        mGuessDrawPaintingHolder?.setCurrentInfoAndDrawPanelWithAnimateShow(userId, word, isEnglish(), isSelfIdentityChanged)
    }

    override fun onReceivedGuessDrawPaintingRoundStartTip(finishDisplayTimestamp: Long) {
        showHintTip(R.drawable.drawguess_img_tips_painting_start, finishDisplayTimestamp)
    }

    override fun onReceivedShowGuessDrawGamingState() {
        getGamingHolder()?.let { showStateHolder(it) }
    }

    override fun provideCurrentRoundBitmaps(): Array<StickyMutableLiveData<Bitmap>?> {
        val bitmaps = getGamingHolder()?.onReceivedGuessDrawAllPaintingBitmap() ?: return arrayOfNulls(0)
        @Suppress("UNCHECKED_CAST")
        return bitmaps as Array<StickyMutableLiveData<Bitmap>?>
    }

    override fun onReceivedShowGuessDrawPaintingState(canvas: CanvasModule?) {
        val holder = getPaintingHolder() ?: return
        val container = paintingContainer ?: return
        isPaintingShown = true
        holder.addToContainer(container)
        holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop)
        holder.bindCanvas(canvas)
    }

    override fun onReceivedGuessDrawPaintConfig(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum,
                                                paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum,
                                                eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
        mGuessDrawPaintingHolder?.setGuessDrawPaintConfig(paintSizeEnum, paintColorEnum, eraserSizeEnum)
    }

    override fun onStartGameFaileBecauseIsInPunish() {
        mListener.onStartGameFaileBecauseIsInPunish()
    }

    override fun preloadAnswerResultLayout(activity: FragmentActivity, works: MutableList<out VoiceChatGuessDrawWorkEntity>) {
        // 只展示画手与搭档的作品，画手在前
        val displayWorks = works.filter { it.getRole() == "painter" || it.getRole() == "partner" }
                .sortedWith(WorkPainterFirstComparator<VoiceChatGuessDrawWorkEntity>())
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val title = TextView(activity)
        layout.addView(title)
        val content = FrameLayout(activity)
        layout.addView(content)
        GuessDrawResultItemHolder.AnswerResultHolder(activity.layoutInflater, content).bindData(displayWorks)
        mAnswerResultTitle = title
        mAnswerResultLayout = layout
    }

    /*###################         子Holder        ###########################*/

    private fun getReadyHolder(): GuessDrawReadyHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawReadyHolder ?: GuessDrawReadyHolder(layoutInflater, parent, object : GuessDrawReadyHolder.Listener {
            override fun onStartOrPrepareClick() {
                mPresenter.onStartOrPrepareClick()
            }
        }).also { mGuessDrawReadyHolder = it }
    }

    private fun getArtistNoticeHolder(): GuessDrawArtistNoticeHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawArtistNoticeHolder ?: GuessDrawArtistNoticeHolder(layoutInflater, parent, object : GuessDrawArtistNoticeHolder.Listener {
            override fun onReceivedCurrentArtistLocation(seatNo: Int): IntArray {
                return requestSeatCenterLocation(seatNo)
            }

            override fun onReceivedCurrentArtistDismiss(seatNo: Int) {
                mListener.onReceivedCurrentArtistDismiss(seatNo)
            }
        }).also { mGuessDrawArtistNoticeHolder = it }
    }

    private fun getChooseSubjectOwnerHolder(): GuessDrawChooseSubjectOwnerHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawChooseSubjectOwnerHolder ?: GuessDrawChooseSubjectOwnerHolder(layoutInflater, parent, object : GuessDrawChooseSubjectOwnerHolder.Listener {
            override fun onChangeClick(painterSeatNo: Int) {
                mPresenter.onGuessDrawChangeClick(painterSeatNo)
            }

            override fun onSubjectClick(entity: GuessDrawSubjectsEntity) {
                mPresenter.onSubjectClick(entity.subjectId)
            }

            override fun onReceivedCurrentArtistDismiss(seatNo: Int) {
                mListener.onReceivedCurrentArtistDismiss(seatNo)
            }

            override fun onReceivedCurrentArtistLocation(seatNo: Int): IntArray? {
                return requestSeatCenterLocation(seatNo)
            }
        }).also { mGuessDrawChooseSubjectOwnerHolder = it }
    }

    private fun getChooseSubjectOtherHolder(): GuessDrawChooseSubjectOtherHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawChooseSubjectOtherHolder ?: GuessDrawChooseSubjectOtherHolder(layoutInflater, parent, GuessDrawChooseSubjectOtherListener())
                .also { mGuessDrawChooseSubjectOtherHolder = it }
    }

    private fun getSubjectHolder(): GuessDrawSubjectHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawSubjectHolder ?: GuessDrawSubjectHolder(layoutInflater, parent, object : GuessDrawSubjectHolder.Listener {
            override fun onGuessDrawSubjectAnimaEnd() {
                mGuessDrawSubjectHolder?.let { removeStateHolder(it, true) }
                mListener.onGuessDrawSubjectAnimaEndForRightTitle()
            }
        }).also { mGuessDrawSubjectHolder = it }
    }

    private fun getNoticeLightHolder(): GuessDrawNoticeLightHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return mGuessDrawNoticeLightHolder ?: GuessDrawNoticeLightHolder(layoutInflater, parent)
                .also { mGuessDrawNoticeLightHolder = it }
    }

    private fun getGamingHolder(): GuessDrawGamingHolder? {
        val parent = mClGuessDrawAreaHolderContainer ?: return null
        return guessDrawGamingHolder ?: GuessDrawGamingHolder(layoutInflater, parent, mGuessDrawGamingHolderListener)
                .also { guessDrawGamingHolder = it }
    }

    /**
     * 底部按钮放在外部的底部容器中，取用时即加入
     */
    private fun getBottomBtnHolder(): GuessDrawGamingBottomBtnHolder? {
        val container = bottomBtnContainer ?: return null
        val holder = guessDrawGamingBottomBtnHolder ?: GuessDrawGamingBottomBtnHolder(layoutInflater, container, object : GuessDrawGamingBottomBtnHolder.Listener {
            override fun onBottomBtnOrBoardClick() {
                guessDrawGamingHolder?.onReceivedGuessDrawDrawnDetailClick()
            }

            override fun onSkipReviewClick() {
                mPresenter.onSkipReviewClick()
            }
        }).also { guessDrawGamingBottomBtnHolder = it }
        holder.addToContainer(container)
        holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
        return holder
    }

    private fun getPaintingHolder(): GuessDrawPaintingHolder? {
        val container = paintingContainer ?: return null
        return mGuessDrawPaintingHolder ?: GuessDrawPaintingHolder(layoutInflater, container, object : GuessDrawPaintingHolder.Listener {
            override fun onGuessDrawPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum) {
                mPresenter.onGuessDrawPaintSize(paintSizeEnum)
            }

            override fun onGuessDrawPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum) {
                mPresenter.onGuessDrawPaintColor(paintColorEnum)
            }

            override fun onGuessDrawEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
                mPresenter.onGuessDrawEraserSize(eraserSizeEnum)
            }

            override fun onGuessDrawPaintingEdit() {
                mPresenter.requestIsEditedWork(1)
            }

            override fun onGuessDrawPaintingClear() {
                mPresenter.requestIsEditedWork(0)
            }

            override fun onPaintSubmit() {
                mPresenter.onGuessDrawSubmit()
            }
        }).also { mGuessDrawPaintingHolder = it }
    }

    private val mGuessDrawGamingHolderListener = object : GuessDrawGamingHolder.Listener {
        override fun onSaveBitmap(seatNo: Int, bitmap: Bitmap?) {
            // 作品图已缓存在作品区中，这里无需处理
        }

        override fun onOpenWord() {
            mPresenter.onPublishedWord(null)
        }

        override fun onBottomBtnOrBoardClick(works: Array<StickyMutableLiveData<Bitmap?>>, seatNo: Int, isVoteOrSkip: Boolean) {
            @Suppress("UNCHECKED_CAST")
            mPresenter.onDrawnDetailClick(works as Array<StickyMutableLiveData<Bitmap?>?>, seatNo)
        }

        override fun onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo: Int) {
            mPresenter.onWorkEvaluateAnimationEnd(seatNo)
        }

        override fun onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo: Int) {
            mPresenter.onWorkEvaluateAnimationClear(seatNo)
        }

        override fun onReceivedGuessDrawPublicWordSound() {
            mPresenter.playEffect(EFFECT_PUBLISH_WORD, false)
        }

        override fun onReceivedVoteStatusChangedPlaySound() {
            mPresenter.playEffect(EFFECT_BUBBLE_TIP, false)
        }

        override fun onReceivedSubmitStatusChangedPlaySound() {
            mPresenter.playEffect(EFFECT_BUBBLE_TIP, false)
        }

        override fun onReceivedGuessDrawGuideVote(painterSeatNo: Int, displayWorks: List<Int>?, hideWorks: List<Int>?) {
            val container = topMongoliaContainer ?: return
            val gamingHolder = guessDrawGamingHolder ?: return
            val painterLocation = IntArray(2)
            gamingHolder.onReceivedGuessDrawLocation(painterLocation, painterSeatNo)
            @Suppress("UNCHECKED_CAST")
            val bitmaps = gamingHolder.onReceivedGuessDrawAllPaintingBitmap() as Array<StickyMutableLiveData<Bitmap>>
            mGuessDrawGuideVoteHolder?.dismiss()
            mGuessDrawGuideVoteHolder = GuessDrawGuideVoteHolder(container, GuessDrawGuideVoteListener(this@GuessDrawAreaHolder, hideWorks))
                    .onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight,
                            gamingHolder.onReceivedGuessDrawPanelWidth(), painterLocation)
                    .onReceivedVoteAnim(bitmaps, painterSeatNo, displayWorks)
                    .also { it.show(0L) }
        }

        override fun onReceivedGuessDrawGuidePublishWord(mySeatNo: Int) {
            val container = topMongoliaContainer ?: return
            val wordLocation = IntArray(2)
            guessDrawGamingHolder?.onReceivedGuessDrawWordLocation(wordLocation, mySeatNo)
            mGuessDrawGuideVoteHolder?.dismiss()
            mGuessDrawGuideVoteHolder = GuessDrawGuideVoteHolder(container, GuessDrawGuidePublishWordListener(this@GuessDrawAreaHolder))
                    .onReceivedPublishWordLocation(wordLocation)
                    .also { it.show(0L) }
        }
    }

    /*###################         工具方法        ###########################*/

    /**
     * 阶段Holder同一时间只展示一个：展示目标前移除其他阶段Holder
     */
    private fun showStateHolder(target: GuessDrawHolderImp) {
        stateHolders().forEach {
            if (it != target) removeStateHolder(it, true)
        }
        if (!mShownHolders.contains(target)) {
            target.addToContainer(mClGuessDrawAreaHolderContainer)
            mShownHolders.add(target)
            applyDrawHolderSize(target)
        }
        if (target == guessDrawGamingHolder && !isGamingShown) {
            isGamingShown = true
            // 作品区展示时隐藏成员座位
            mListener.onReceivedGuessDrawPaintingState(true)
        }
    }

    private fun removeStateHolder(holder: GuessDrawHolderImp, reset: Boolean) {
        if (mShownHolders.remove(holder)) {
            holder.removeFromContainer()
            if (reset) holder.reset()
        }
        if (holder == guessDrawGamingHolder && isGamingShown) {
            isGamingShown = false
            mListener.onReceivedGuessDrawPaintingState(false)
        }
    }

    private fun removeAllStateHolders(excludeReadyHolder: Boolean) {
        stateHolders().forEach {
            if (!(excludeReadyHolder && it == mGuessDrawReadyHolder)) {
                // 作品区不重置，保留画布绑定与作品图
                removeStateHolder(it, it != guessDrawGamingHolder)
            }
        }
    }

    private fun stateHolders(): List<GuessDrawHolderImp> {
        return listOfNotNull(mGuessDrawReadyHolder, mGuessDrawArtistNoticeHolder, mGuessDrawChooseSubjectOwnerHolder,
                mGuessDrawChooseSubjectOtherHolder, mGuessDrawSubjectHolder, guessDrawGamingHolder)
    }

    private fun applyDrawHolderSize(holder: GuessDrawHolderImp) {
        if (mDrawSpaceWidth == 0 || mDrawSpaceHeight == 0) return
        when (holder) {
            is GuessDrawReadyHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
            is GuessDrawArtistNoticeHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
            is GuessDrawChooseSubjectOwnerHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
            is GuessDrawChooseSubjectOtherHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
            is GuessDrawSubjectHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
            is GuessDrawGamingHolder -> holder.onReceivedDrawHolderSize(mDrawSpaceMarginTop, mDrawSpaceWidth, mDrawSpaceHeight)
        }
    }

    private fun removePaintingHolder() {
        isPaintingShown = false
        mGuessDrawPaintingHolder?.removeFromContainer()
    }

    private fun showHintTip(drawableResId: Int, finishDisplayTimestamp: Long) {
        val container = topMongoliaContainer ?: return
        val holder = GuessDrawHintTipHolder(container, drawableResId)
        holder.setCenterArea(mDrawSpaceMarginTop, mDrawSpaceHeight)
        showTip(holder, finishDisplayTimestamp)
    }

    private fun showTip(holder: GuessDrawMongoliaHolder, finishDisplayTimestamp: Long) {
        dismissTips()
        mTipHolders.add(holder)
        holder.show(finishDisplayTimestamp)
    }

    private fun dismissTips() {
        mTipHolders.forEach { it.dismiss() }
        mTipHolders.clear()
    }

    private fun showAnnounce(holder: GuessDrawMongoliaHolder, finishDisplayTimestamp: Long) {
        mAnnounceHolders.add(holder)
        holder.show(finishDisplayTimestamp)
    }

    private fun dismissAnnounces() {
        mAnnounceHolders.forEach { it.dismiss() }
        mAnnounceHolders.clear()
        mGuessDrawMongoliaBgHolder?.dismiss()
        mGuessDrawMongoliaBgHolder = null
    }

    /**
     * 座位中心点在窗口中的位置
     */
    private fun requestSeatCenterLocation(seatNo: Int): IntArray {
        val location = IntArray(2)
        mListener.onReceivedRequestSeatLocation(seatNo, location, true, true)
        return location
    }

    private fun isEnglish(): Boolean {
        return LangManager.instance().currentLangType == LangTypeEnum.EN
    }

    companion object {
        // 音效：公布词语
        private const val EFFECT_PUBLISH_WORD = 12
        // 音效：气泡提示
        private const val EFFECT_BUBBLE_TIP = 22

        // 每一轮开始的提示图，下标为轮次-1
        private val ROUND_TIP_DRAWABLES = intArrayOf(
                R.drawable.drawguess_img_tips_round_1,
                R.drawable.drawguess_img_tips_round_2,
                R.drawable.drawguess_img_tips_round_3,
                R.drawable.drawguess_img_tips_round_4,
                R.drawable.drawguess_img_tips_round_5,
                R.drawable.drawguess_img_tips_round_6)
    }
}
