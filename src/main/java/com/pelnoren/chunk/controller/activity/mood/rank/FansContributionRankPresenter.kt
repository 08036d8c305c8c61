/*
 * Drives the fan-contribution ranking screen. It reads the mood id and user from the launching
 * intent, registers itself as the model's callback and starts the first load through the view.
 * Each page request records the requested offset, then a successful response replaces it with the
 * server's next offset, which onProvideOffset hands out for load-more. On later pages, users the
 * view already shows are removed before the page is passed on. It also opens the rank description
 * dialog, a user panel and the per-user detail screen, all anchored on the view's activity.
 */
package com.pelnoren.chunk.controller.activity.mood.rank

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.mood.rank.detail.FansContributionRankDetailActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.mood.contribution.MoodContributionEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class FansContributionRankPresenter : FansContributionRankContract.IRankMoodPresenter(),
    FansContributionRankContract.IRankModel.IRankCallBack {
    private var moodId: String? = null
    /**
     * Holds the offset set by requestRankData until a successful response replaces it with
     * entity.offset.
     */
    private var offset: String? = null
    private var userEntity: BaseUserEntity? = null
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedInstanceState: Bundle?) {
        if (intent != null) {
            moodId = intent.getStringExtra("mood_id")
            // userEntity keeps its previous value when the "user_info" extra is absent.
            intent.getParcelableExtraCompat("user_info", BaseUserEntity::class.java)?.let {
                userEntity = it
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is registered before the auto-refresh starts, so the first response reaches
        // this presenter.
        mModel?.setCallback(this)
        mView?.showAutoRefreshLoading()
    }

    override fun onRequestRankDataSuccess(entity: MoodContributionEntity?, offset: String?) {
        if (entity != null) {
            this.offset = entity.offset
        }
        // The parameter offset (the request's) is checked here, not this.offset. A first load
        // (null) keeps every user. A load-more removes users already in the list, in place. For
        // example, a page of A, B and C where B is shown already reaches the view as A and C.
        if (!CollectionUtils.isEmpty(entity!!.users) && offset != null) {
            val iterator = entity.users!!.iterator()
            while (iterator.hasNext()) {
                val userContributionEntity = iterator.next()
                if (userContributionEntity.user != null) {
                    if (mView!!.adapterHasCurrentData(userContributionEntity.user!!.userIdString)) {
                        iterator.remove()
                    }
                }
            }
        }
        mView!!.onReceivedRankDataSuccess(entity, offset)
    }

    override fun onRequestRankDataFail(errno: Int, errMsg: String?, offset: String?) {
        mView!!.onReceivedRankDataFail(errno, errMsg, offset)
    }


    override fun requestRankData(offset: String?) {
        // Recorded even when the request is skipped because moodId is empty.
        this.offset = offset
        if (!TextUtils.isEmpty(moodId)) {
            mModel!!.requestRankData(mView!!.onProvideViewInstance(), moodId, offset)
        }
    }

    override fun onProvideOffset(): String? {
        return offset
    }

    override fun onOpenRankDesc() {
        // Uses priority 200, the same value MoodRankDialogFragment reports.
        DialogHint.make(DialogConfig.Type.Cancelable, 1,
            mView!!.onProvideViewInstance(), R.string.fans_contribution_rank_desc_content1,
            R.string.private_chat_positive) {}
            .priority(200)
            .title(R.string.fans_contribution_rank_desc_title)
            .redefineContentTextColor(R.color.yc_50b)
            .show()
    }

    override fun onOpenUserPanel(userEntity: BaseUserEntity?) {
        // A null user opens nothing.
        if (userEntity != null) {
            UserPanelDialog.show(
                mView!!.onProvideViewInstance(),
                "mood_contribute_rank",
                userEntity.userId,
                userEntity,
                false,
                FollowConfig.FollowSource.RANK_FOLLOW,
                null
            )
        }
    }

    override fun toFansContributionDetail(userId: String?) {
        // Pairs the current moodId with the tapped user's id.
        FansContributionRankDetailActivity.openFansContributionRankDetailActivity(
            mView!!.onProvideViewInstance(),
            moodId,
            userId
        )
    }
}
