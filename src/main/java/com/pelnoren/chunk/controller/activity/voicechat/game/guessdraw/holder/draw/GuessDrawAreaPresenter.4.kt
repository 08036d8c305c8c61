package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail.GuessDrawMyHistoryDetailActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawUserEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class GuessDrawAreaPresenter(view: GuessDrawAreaContract.IView) : GuessDrawAreaContract.IPresenter(view) {
    // 提交对话框
    private var mSubmitDialog: DialogHint? = null

    // 投票阶段的作品详情
    private var voteWorkDetailDialog: GuessDrawWorkDetailDialogFragment? = null

    // 画笔大小、画笔颜色、橡皮擦大小
    private var paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum? = null
    private var paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum? = null
    private var eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum? = null

    // 按座位下标记录自己是否点赞/扔蛋过该作品
    var mSelfLikedWork: Array<Boolean?>? = null
    var mSelfEggWork: Array<Boolean?>? = null

    override fun onGuessDrawVoteDrawnDetailClick(
        drawable: Array<StickyMutableLiveData<Bitmap?>?>,
        seatNo: Int
    ) {
        // Nothing opens if the host activity is gone or checkRun rejects it.
        val activity = mView.provideFragmentAct() ?: return
        if (!checkRun(activity)) {
            return
        }
        val dialog =
            GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.GUESS_FOLLOW)
        dialog.setDependentActivity(activity)
        dialog.setIGuessDrawDrawnPhotoDetailDialogFragment(object :
            GuessDrawWorkDetailDialogFragment.IGuessDrawDrawnPhotoDetailDialogFragment {
            override fun onVoteClick(data: VoiceChatGuessDrawWorkEntity) {
                // A work with no seat number maps to -1, and no vote request is made for it.
                val voteSeatNo = data.getSeatNo() ?: -1
                if (voteSeatNo != -1) {
                    onGuessDrawVote(
                        voteSeatNo,
                        ReviewWorkVoteListener(dialog, seatNo)
                    )
                }
            }

            override fun onLikeClick(data: VoiceChatGuessDrawWorkEntity) {
                mModel.requestEvaluationWork(
                    activity,
                    data.getSeatNo(),
                    true,
                    LikeWorkCallback(this@GuessDrawAreaPresenter, dialog)
                )
            }

            override fun onEggClick(data: VoiceChatGuessDrawWorkEntity) {
                mModel.requestEvaluationWork(
                    activity,
                    data.getSeatNo(),
                    false,
                    EggWorkCallback(this@GuessDrawAreaPresenter, dialog)
                )
            }

            override fun onPublishClick(data: VoiceChatGuessDrawWorkEntity) {
                onPublishedWord(
                    PublishWordListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onLikeSubjectClick(data: VoiceChatGuessDrawWorkEntity) {
                val wordId: Int = data.getWordId()
                mModel.requestEvaluateSubject(
                    activity,
                    wordId,
                    true,
                    LikeSubjectListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onTreadSubjectClick(data: VoiceChatGuessDrawWorkEntity) {
                val wordId: Int = data.getWordId()
                mModel.requestEvaluateSubject(
                    activity,
                    wordId,
                    false,
                    TreadSubjectListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onShowGameDetail(playId: String) {
                if (!checkRun(activity)) {
                    return
                }
                val intent = Intent(activity, GuessDrawMyHistoryDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("play_id", playId)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

            override fun onShowReviewStyle(workId: Int?) {
                if (!checkRun(activity)) {
                    return
                }
                mModel.requestReportWork(activity,workId)
            }

            override fun onDismiss(hashCode: Int) {
                if (voteWorkDetailDialog != null) {
                    // The listener is shared with every detail dialog, so the reference is cleared
                    // only when the dialog being dismissed is the one still held. A late dismissal
                    // of an older dialog must not drop the newer one.
                    if ((voteWorkDetailDialog?.hashCode() ?: 0) == hashCode) {
                        voteWorkDetailDialog = null
                    }
                }
            }
        })
        // Steps 4 and 5 build the voting view, step 7 builds the review view, and any other step
        // opens nothing.
        val gameStep = mModel.provideConsole().guessDrawGame().gameStep()
        when (gameStep) {
            4, 5 ->{
                val dataList: MutableList<VoiceChatGuessDrawWorkEntity> = ArrayList<VoiceChatGuessDrawWorkEntity>()
                val members: Array<VoiceChatRoomMemberEntity?> = mModel.provideConsole().guessDrawGame()
                    .provideMembersWithEscaped() ?: return
                val players = mModel.provideConsole().guessDrawGame().players

                var selfCurPosition = -1
                var selfDisplayed = false
                // 自己的座位号
                var gameModel: Int? = null
                // 是否投票
                var voted: Boolean? = null
                if (players != null) {
                    var i = 0
                    while (i < players.size) {
                        val player = players[i]
                        // Seat numbers are 1-based and the arrays are 0-based, so seat 3 maps to
                        // index 2. A seat outside the members array, or an empty seat, is skipped.
                        val seatNoIdx = player.getSeatNo() - 1
                        if (seatNoIdx < 0 || seatNoIdx >= members.size) {
                            i++
                            continue
                        }
                        val member = members[seatNoIdx]
                        if (member == null) {
                            i++
                            continue
                        }
                        // Own seat and vote state come from whichever member is the logged-in
                        // user. If that user holds no seat, both stay null.
                        if (BaseUserConfig.ins().isLogin(member.getUserId())) {
                            gameModel = player.getSeatNo()
                            voted = player.isVoted()
                        }
                        // Step 4 lists every work that has been submitted. Step 5 lists only works
                        // marked for display.
                        if ((gameStep == 4 && player.isSubmitted())
                            || (gameStep == 5 && player.isDisplayWork())
                        ) {
                            // The position is read before the work is added, so it is the index
                            // the tapped seat's work will get. For example, with two works already
                            // listed, the tapped work opens at position 2.
                            if (seatNo == player.getSeatNo()) {
                                selfDisplayed = player.isDisplayWork()
                                selfCurPosition = dataList.size
                            }
                            val entity = VoiceChatGuessDrawWorkEntity()
                            entity.init(player, member)
                            // When no bitmap slot exists for this seat, the entity keeps its
                            // default bitmap.
                            if (seatNoIdx < drawable.size) {
                                entity.bitmap = drawable[seatNoIdx]
                            }
                            // mSelfLikedWork and mSelfEggWork must be set and cover every seat
                            // index before this dialog opens, because they are dereferenced with
                            // !!. A null entry counts as not liked or not egged.
                            entity.setLike(mSelfLikedWork!![seatNoIdx] == true)
                            entity.setEgg(mSelfEggWork!![seatNoIdx] == true)
                            dataList.add(entity)
                        }
                        i++
                    }
                }
                // The dialog is shown only if the tapped seat's work made it into the list.
                // Otherwise nothing opens.
                if (selfDisplayed) {
                    if (gameStep == 5) {
                        // Only one vote-phase detail dialog is tracked at a time. The previous one
                        // is dismissed before the new one takes its place, so two cannot stack.
                        if (voteWorkDetailDialog != null) {
                            voteWorkDetailDialog!!.dismiss()
                        }
                        voteWorkDetailDialog = dialog
                    }
                    dialog.setVotingData(
                        dataList.toTypedArray(),
                        selfCurPosition,
                        gameModel,
                        voted,
                        gameStep
                    )
                    // Each hint is tracked per phase through a weak reference, so the lists never
                    // keep a closed dialog alive.
                    val hint: DialogHint = DialogHint.make(dialog)
                    if (gameStep == 4) {
                        mProcessDrawDialogs.add(WeakReference<DialogHint>(hint))
                    } else {
                        mProcessVoteDialogs.add(WeakReference<DialogHint>(hint))
                    }
                    hint.show()
                }
            }
            7 ->{
                val dataList: MutableList<VoiceChatGuessDrawWorkEntity> = ArrayList<VoiceChatGuessDrawWorkEntity>()
                // 所有绘画者信息
                val players = mModel.provideConsole().guessDrawGame().players
                // 所有答题者信息
                val userEntities: List<GuessDrawUserEntity>? = mModel.provideConsole().guessDrawGame().guessDrawUser
                // 自己的座位号 (1~n)
                val selfGrade: Int? = mModel.provideConsole().guessDrawGame().provideOwnSeatPlayStatus()?.getSeatNo()
                var selfDisplay = false
                var curPosition = -1
                if (players != null) {
                    for (drawPlayer in players) {
                        // seatNoIdx 绘画者绝对座位号 (0~n)
                        val seatNoIdx = drawPlayer.getSeatNo() - 1
                        // Works not marked for display are skipped, and so is every work when no
                        // settlement users exist.
                        if (seatNoIdx < 0 || seatNoIdx >= players.size || !drawPlayer.isDisplayWork() || userEntities == null) {
                            continue
                        }
                        // 与绘画者座位号相同的结算信息
                        val settlementUser = userEntities.firstOrNull { it.getSeatNo() == drawPlayer.getSeatNo() }
                            ?: continue
                        // curPosition is the index the tapped seat's work will take in dataList.
                        if (drawPlayer.getSeatNo() == seatNo) {
                            selfDisplay = true
                            curPosition = dataList.size
                        }
                        val work = VoiceChatGuessDrawWorkEntity()
                        work.init(drawPlayer, settlementUser)
                        var users: Array<VoiceChatGuessDrawUserEntity>? = null
                        val votedUsers = drawPlayer.getVotedUsers()
                        // 在回放阶段有人投票
                        if (votedUsers != null && votedUsers.size > 0) {
                            val list: MutableList<VoiceChatGuessDrawUserEntity> = ArrayList()
                            for (settle in votedUsers) {
                                val vUser = VoiceChatGuessDrawUserEntity()
                                vUser.init(settle)
                                list.add(vUser)
                            }
                            // users stays null when nobody voted, so setVoteUsers receives null
                            // rather than an empty array.
                            if (list.size > 0) {
                                users = list.toTypedArray()
                            }
                        }
                        work.setVoteUsers(users)
                        if (seatNoIdx < drawable.size) {
                            work.bitmap = drawable[seatNoIdx]
                        }
                        work.setLike(mSelfLikedWork!![seatNoIdx] == true)
                        work.setEgg(mSelfEggWork!![seatNoIdx] == true)
                        dataList.add(work)
                    }
                }

                if (selfDisplay) {
                    dialog.setReviewData(
                        dataList.toTypedArray(),
                        curPosition,
                        selfGrade,
                        gameStep
                    )
                    val hint: DialogHint = DialogHint.make(dialog)
                    mProcessReplayDialogs.add(WeakReference<DialogHint>(hint))
                    hint.show()
                }
            }
            else -> {}
        }
    }

    override fun onGuessDrawSubmit() {
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            val hint = DialogHint.make(
                DialogConfig.Type.Cancelable,
                1,
                activity,
                activity.getString(R.string.room_guess_draw_eidited_after_submitting_hint),
                R.string.str_submit,
                {
                    // The activity is fetched again when submit is tapped, since the dialog can
                    // outlive the one captured earlier.
                    mModel.requestSubmitWork(
                        mView.provideFragmentAct()
                    )
                },
                R.string.cancel,
                {
                }
            )
            // The submit hint is kept in mSubmitDialog.
            mSubmitDialog = hint
            hint?.show()
        }
        // The sound effect plays even when no activity is available and no dialog is shown.
        playEffect(21, false)
    }


    override fun onSubjectClick(subjectId: Int) {
        if (mModel != null) {
            mModel.requestChooseSubject(mView.provideFragmentAct(), subjectId)
        }
    }

    override fun onSkipReviewClick() {
        if (mModel != null) {
            mModel.requestReplay(mView.provideFragmentAct())
        }
        // The effect plays whether or not the replay request is made.
        playEffect(21, false)
    }

    override fun onReplayDuration() {
        if (mModel != null) {
            mModel.requestReplayDuration(mView.provideFragmentAct())
        }
    }

    override fun onPublishedWord(requestListener: GuessDrawAreaContract.IModel.IPublishWordListener?) {
        if (mModel != null) {
            mModel.requestPublishedWord(mView.provideFragmentAct(), requestListener)
        }
    }


    /**
     * These setters only record the chosen size, color or eraser. Nothing is redrawn here.
     */
    override fun onGuessDrawPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum) {
        this.paintSizeEnum = paintSizeEnum
    }

    override fun onGuessDrawPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum) {
        this.paintColorEnum = paintColorEnum
    }

    override fun onGuessDrawEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
        this.eraserSizeEnum = eraserSizeEnum
    }

}
