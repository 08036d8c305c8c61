/*
 * Shows each player's drawing from a guess-and-draw round as a detail card in a RecyclerView, with
 * the card's controls and labels chosen by the current game step. The owner supplies rows through
 * setData and the step, own seat and vote state through setIsVoting, then reports results through
 * the set…Success methods. Those methods change the matching entities and send string payloads, so
 * onBindViewHolder updates only the affected part of a card instead of rebinding it. A full bind
 * sets the shared header (title, avatar, level, medal, follow button) and then hands off to one
 * step-specific binder; the drawing, voting and review binders attach a bitmap listener to the
 * entity. Clicks from all cards go to one shared OnBaseClickListener, and the clicked view's tag
 * holds the entity or id it refers to, while each holder owns its animations and cancels them when
 * its card leaves the window.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatHistoryGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * One adapter instance keeps the step, own seat and vote flag for all rows. Holders read these
 * fields only while binding, so a change takes effect at the next full bind of each row.
 */
class GuessDrawWorkDetailAdapter : RecyclerView.Adapter<GuessDrawWorkDetailAdapter.ViewHolder>() {
    /**
     * Shared by every holder and every clickable view in them; the views' tags are what tell the
     * listener which row and which work was hit.
     */
    private var mClickListener: OnBaseClickListener? = null
    /**
     * Rows in display order. Null slots are allowed: getItem returns them as null and bindData
     * does nothing for a null item.
     */
    private var mPlayerArray = emptyArray<VoiceChatGuessDrawWorkEntity?>()
    /**
     * Starts at 1, which matches none of the step branches in bindData, so until setIsVoting runs
     * only history entities get step-specific content.
     */
    @GuessDrawGameStep.GuessDrawGameStepDef
    private var mGameStep: Int = 1
    /**
     * Null means the viewer has no seat. Then no vote button appears in the voting step and no row
     * gets the own-word prompt in the review step.
     */
    private var mSelfSeatNo: Int? = null
    /**
     * Cleared by setWorkVoteSuccess. While true, non-painter rows in the voting step show the vote
     * button.
     */
    private var hasNotVoted = true
    internal var onShowReviewStyleListener: OnShowReviewStyleListener? = null

    /**
     * All rows inflate the same layout; there is a single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_guess_draw_round_vote_photo_detail_panel,
                parent, false
            )
        )
    }

    /**
     * Handles partial updates. Only the first payload is read, and it must equal one of the five
     * string flags declared below. A non-String or unknown first payload does nothing at all, not
     * even a full rebind, so a new flag needs its own branch here. An empty payload list falls
     * through to the base class, which calls the two-argument onBindViewHolder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            val flag = payloads[0]
            if (flag is String) {
                if (flag == updateTypeLike) {
                    holder.onLikeSuccess()
                } else if (flag == updateTypeVote) {
                    holder.onVoteSuccess()
                } else if (flag == updateTypePublish) {
                    holder.onPublishSuccess()
                } else if (flag == updateSubjectEvaluate) {
                    // The evaluate flag needs the current data, so the item is looked up again. A
                    // null item or a null evaluation makes onEvaluateSuccess return without
                    // changing anything.
                    val item = getItem(position)
                    holder.onEvaluateSuccess(item?.getEvaluation())
                } else if (flag == updateFollowSuccess) {
                    holder.onFollowSuccess()
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem yields null for an out-of-range position, and bindData ignores a null item.
        holder.bindData(getItem(position))
    }

    override fun getItemCount(): Int {
        return mPlayerArray.size
    }

    /**
     * Built once per adapter and shared by all holders for avatar loading, with default_load
     * passed to the builder.
     */
    private val mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()
    /**
     * Payload flags sent with notifyItemChanged or notifyItemRangeChanged and compared by value in
     * onBindViewHolder; each flag names one partial update of a card.
     */
    private val updateTypeLike = "like"
    private val updateTypeVote = "vote"
    private val updateTypePublish = "publish"
    private val updateSubjectEvaluate = "evaluate"
    private val updateFollowSuccess = "follow"

    /**
     * Uses getOrNull, so an out-of-range position returns null instead of throwing.
     */
    fun getItem(position: Int): VoiceChatGuessDrawWorkEntity? {
        return mPlayerArray.getOrNull(position)
    }

    /**
     * Returns the row only when it is published and has no evaluation yet. In every other case,
     * including an out-of-range position, the result is null.
     */
    fun getPublishWithNotRatedByIndex(position: Int): VoiceChatGuessDrawWorkEntity? {
        val item = mPlayerArray.getOrNull(position)
        if (item != null && item.isPublished() && item.getEvaluation() == null) {
            return item
        }
        return null
    }

    /**
     * Stops the holder's Lottie bursts and word reveal and clears the deferral flags, so a
     * recycled card does not carry a pending burst into its next bind.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.cancelAnimation()
        holder.cancelPublishAnimation()
    }

    /**
     * Each ViewHolder reads mClickListener once in its init block. Call this before the
     * RecyclerView creates holders; holders built earlier keep the listener that was set when they
     * were created.
     */
    fun setClickListener(clickListener: OnBaseClickListener) {
        mClickListener = clickListener
    }

    /**
     * Replaces the whole array and reports the size difference as changes plus inserts or removes,
     * so existing rows always rebind fully without a diff. Example: 5 rows replaced by 3 gives a
     * change on 0..2 and a removal of 3..4; 3 rows replaced by 5 gives a change on 0..2 and an
     * insert of 3..4; equal sizes only change 0..size-1.
     */
    fun setData(data: Array<VoiceChatGuessDrawWorkEntity?>) {
        val preSize = itemCount
        val size = data.size
        // The array reference is kept as given, so the later set…Success calls change the caller's
        // entities in place.
        this.mPlayerArray = data
        if (preSize > size) {
            notifyItemRangeChanged(0, size)
            notifyItemRangeRemoved(size, preSize - size)
        } else if (preSize < size) {
            notifyItemRangeChanged(0, preSize)
            notifyItemRangeInserted(preSize, size - preSize)
        } else {
            notifyItemRangeChanged(0, preSize)
        }
    }

    /**
     * Only stores the values and notifies nothing. Call it before setData or another refresh so
     * the rows bind with the new step, seat and vote flag.
     */
    fun setIsVoting(@GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int, selfSeatNo: Int?, hasNotVoted: Boolean) {
        mGameStep = gameStep
        this.mSelfSeatNo = selfSeatNo
        this.hasNotVoted = hasNotVoted
    }

    /**
     * Marks only the first row on the seat as voted, but sends the vote payload to every row. Once
     * the viewer has voted, every card must hide its vote button, and onVoteSuccess does that per
     * row.
     */
    fun setWorkVoteSuccess(seatNo: Int) {
        hasNotVoted = false
        for (item in mPlayerArray) {
            if (item != null && item.getSeatNo() == seatNo) {
                item.setHasVoted()
                break
            }
        }
        notifyItemRangeChanged(0, itemCount, updateTypeVote)
    }

    /**
     * Sets the like flag on each row of the seat and returns their positions in a two-slot array.
     * Slots without a match stay null. Nothing is notified here; the returned positions are for
     * the caller to update.
     */
    fun setWorkLikeSuccess(seatNo: Int): Array<Int?> {
        var likeIndex = 0
        val indexArray = arrayOfNulls<Int>(2)
        mPlayerArray.forEachIndexed { index, it ->
            if (it != null && it.getSeatNo() == seatNo) {
                it.setLike(true)
                indexArray[likeIndex] = index
                likeIndex++
            }
        }
        return indexArray
    }

    /**
     * Egg counterpart of setWorkLikeSuccess: it sets the egg flag on each row of the seat, returns
     * up to two positions with null for unused slots, and notifies nothing.
     */
    fun setWorkEggSuccess(seatNo: Int): Array<Int?> {
        var indexEg = 0
        val eggIndexArray = arrayOfNulls<Int>(2)
        mPlayerArray.forEachIndexed { index, voiceChatGuessDrawWorkEntity ->
            if (voiceChatGuessDrawWorkEntity != null && voiceChatGuessDrawWorkEntity.getSeatNo() == seatNo) {
                voiceChatGuessDrawWorkEntity.setEgg(true)
                eggIndexArray[indexEg] = index
                indexEg++
            }
        }
        return eggIndexArray
    }

    /**
     * Marks each row of the seat as published and sends the publish payload to it, which starts
     * the word reveal in onPublishSuccess. A null seat does nothing.
     */
    fun setWordPublishSuccess(seatNo: Int?) {
        if (seatNo == null) return
        mPlayerArray.forEachIndexed { index, item ->
            if (item != null && item.getSeatNo() == seatNo) {
                item.setPublished()
                notifyItemChanged(index, updateTypePublish)
            }
        }
    }

    /**
     * Marks the rows published without any notify, so the change appears only at the next full
     * bind of those rows.
     */
    fun setWordPublished(seatNo: Int) {
        mPlayerArray.forEach {
            if (it != null && it.getSeatNo() == seatNo) {
                it.setPublished()
            }
        }
    }

    /**
     * Stores the evaluation on every row of the seat and returns their positions, which may be an
     * empty array. It does not notify, so the caller decides which rows get the evaluate payload.
     */
    fun setSubjectEvaluateSuccess(seatNo: Int, isLike: Boolean) = buildList {
        mPlayerArray.forEachIndexed { index, it ->
            if (it != null && it.getSeatNo() == seatNo) {
                it.setEvaluation(isLike)
                add(index)
            }
        }
    }.toTypedArray()

    /**
     * Matches by user id rather than seat and only sends the follow payload, which hides the
     * button. The entities are not changed, so a later full bind works out the button again from
     * the friend lookup in bindData.
     */
    fun setFollowSuccess(userId: Int?) {
        if (userId == null) return
        mPlayerArray.forEachIndexed { index, it ->
            if (it != null && it.getUserId() == userId) {
                notifyItemChanged(index, updateFollowSuccess)
            }
        }
    }

    fun setOnShowReviewStyleListener(listener: OnShowReviewStyleListener) {
        onShowReviewStyleListener = listener
    }

    /**
     * Inner so that it can read the adapter's listener, step, seat and vote fields while binding.
     * All view references are looked up once, when the holder is constructed.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessDrawRoundResultHolderVPhotoBg =
            itemView.findViewById<View>(R.id.guessDrawRoundResultHolder_v_photoBg)
        private val guessDrawRoundResultHolderIvClose =
            itemView.findViewById<View>(R.id.guessDrawRoundResultHolder_iv_close)
        private val guessDrawRoundResultHolderTvPhotoTitle =
            itemView.findViewById<TextView>(R.id.guessDrawRoundResultHolder_tv_photoTitle)
        private val guessDrawRoundResultHolderCivPhoto =
            itemView.findViewById<CircleImageView>(R.id.guessDrawRoundResultHolder_civ_photo)
        private val guessDrawRoundResultHolderItvPhoto =
            itemView.findViewById<NicknameView>(R.id.guessDrawRoundResultHolder_itv_photo)
        private val guessDrawRoundResultHolderTvPhoto =
            itemView.findViewById<TextView>(R.id.guessDrawRoundResultHolder_tv_photo)
        val guessDrawRoundResultHolderIvPhotoImage =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_photoImage)
        private val guessDrawRoundResultHolderIvPhotoFrame =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_photoFrame)
        val guessDrawRoundResultHolderLavWorkLike =
            itemView.findViewById<LottieAnimationView>(R.id.guessDrawRoundResultHolder_lav_workLike)
        val guessDrawRoundResultHolderLavWorkEgg =
            itemView.findViewById<LottieAnimationView>(R.id.guessDrawRoundResultHolder_lav_workEgg)
        private val guessDrawRoundResultHolderIvWorkLike =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_workLike)
        private val guessDrawRoundResultHolderIvWorkEgg =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_workEgg)
        private val guessDrawRoundResultHolderTvPhotoVote =
            itemView.findViewById<TextView>(R.id.guessDrawRoundResultHolder_tv_photoVote)
        var guessDrawRoundResultHolderTvSubjectName =
            itemView.findViewById<TextView>(R.id.guessDrawRoundResultHolder_tv_subjectName)
        var guessDrawRoundResultHolderTvSubjectNameAnim =
            itemView.findViewById<TextView>(R.id.guessDrawRoundResultHolder_tv_subjectNameAnim)
        private var guessDrawRoundResultHolderRvVotedUsers =
            itemView.findViewById<RecyclerView>(R.id.guessDrawRoundResultHolder_rv_votedUsers)
        private val guessDrawRoundResultHolderMedal =
            itemView.findViewById<MedalWallView>(R.id.guessDrawRoundResultHolder_medal)
        private val guessDrawRoundResultHolderTvFollow =
            itemView.findViewById<BaseTextView>(R.id.guessDrawRoundResultHolder_tv_follow)
        private val guessDrawRoundResultHolderLevel =
            itemView.findViewById<UserLevelView>(R.id.guessDrawRoundResultHolder_level)
        val guessDrawRoundResultHolderClSubjectEvaluate =
            itemView.findViewById<View>(R.id.guessDrawRoundResultHolder_cl_subjectEvaluate)
        private val guessDrawRoundResultHolderTvSubjectEvaluatePrompt =
            itemView.findViewById<BaseTextView>(R.id.guessDrawRoundResultHolder_tv_subjectEvaluatePrompt)
        /**
         * Captured from the freshly inflated layout before anything changes it. bindReviewData
         * uses it to restore the prompt after onEvaluateSuccess has swapped in the feedback text.
         */
        private val mEvaluatePromptText: CharSequence =
            guessDrawRoundResultHolderTvSubjectEvaluatePrompt.text
        private val guessDrawRoundResultHolderIvSubjectEvaluateLike =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_like)
        private val guessDrawRoundResultHolderIvSubjectEvaluateTread =
            itemView.findViewById<ImageView>(R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_tread)
        private val guessDrawRoundResultHolderClGameDetail =
            itemView.findViewById<View>(R.id.guessDrawRoundResultHolder_cl_gameDetail)

        /**
         * Used in bindReviewData both as the side margins of the voter grid and as the minimum
         * free width for the single-row voter layout.
         */
        val space40 = itemView.resources.getDimensionPixelSize(R.dimen.design_space_40)
        /**
         * Voter list adapter owned by this holder; bindReviewData feeds it the voters of the bound
         * work.
         */
        private var mAdapter = GuessDrawWorkDetailVotedUserAdapter()
        private val likeAnimatorSet: AnimatorSet
        private val eggAnimatorSet: AnimatorSet
        private val centerDecoration: RecyclerView.ItemDecoration
        /**
         * Set while a word reveal started by onPublishSuccess may be running;
         * cancelPublishAnimation cancels it and drops the reference.
         */
        private var mWordAnimatorSet: AnimatorSet? = null

        var isShowLottieAnim = false//是否正在播放爆灯(点赞或者点鸡蛋)动画
        var isNeedShowLikeAnim = false //是否需要在爆灯(点赞或者点鸡蛋)动画播放完成后播放点赞动画
        var isNeedShowEggAnim = false//是否需要在爆灯(点赞或者点鸡蛋)动画播放完成后播放点鸡蛋动画
        /**
         * Binds the parts shared by all steps, then one step branch, then the follow button. Views
         * that a branch does not touch keep whatever an earlier bind set on this recycled holder,
         * so each branch sets visibility for every view it relies on.
         */
        fun bindData(itemData: VoiceChatGuessDrawWorkEntity?) {
            itemData?.let {
                // Roles are compared as plain strings; any other value counts as an ordinary
                // player.
                val isPainter = TextUtils.equals(it.getRole(), "painter")
                val isPartner = TextUtils.equals(it.getRole(), "partner")
                // A missing seat number shows as 0 in the title.
                guessDrawRoundResultHolderTvPhotoTitle.text =
                    guessDrawRoundResultHolderTvPhotoTitle.context.getString(
                        R.string.voice_chat_guess_draw_vote_detail_title, it.getSeatNo() ?: 0
                    )
                ImageLoader.ins()
                    .displayImage(it.getPortrait(), guessDrawRoundResultHolderCivPhoto, mAvatarOptions)
                guessDrawRoundResultHolderItvPhoto.setNickname(it.getUserInfo())
                // The game detail panel and the evaluation panel are reset here. Only the history
                // branch and the review branch can show them again.
                guessDrawRoundResultHolderClGameDetail.visibility = View.GONE
                guessDrawRoundResultHolderClSubjectEvaluate.visibility = View.INVISIBLE

                //等级
                it.getUserInfo()?.level?.takeIf { it > 0 }?.let { level ->
                    guessDrawRoundResultHolderLevel.visibility = View.VISIBLE
                    // Reached only for a level above 0. A zero, negative or missing level, or a
                    // missing user, takes the run branch and hides the view.
                    guessDrawRoundResultHolderLevel.setUserLevel(level)
                } ?: run {
                    guessDrawRoundResultHolderLevel.visibility = View.GONE
                }

                // The drawing view carries the bound entity in its tag.
                guessDrawRoundResultHolderIvPhotoImage.tag = it

                //勋章
                guessDrawRoundResultHolderMedal.visibility = View.GONE
                // The medal wall is hidden first and shown only when the medal passes
                // assertSelfNonNull; the user is passed along as the tag user.
                it.getMedal()?.takeIf { it.assertSelfNonNull() }?.let { medal ->
                    guessDrawRoundResultHolderMedal.visibility = View.VISIBLE
                    guessDrawRoundResultHolderMedal.setLevel(medal)
                    guessDrawRoundResultHolderMedal.setTagUser(it.getUserInfo())
                }

                // Steps 4, 5 and 7 choose the drawing, voting and review binders. Any other step
                // binds step content only for history entities; for other entities those views
                // keep what the previous bind left.
                when (mGameStep) {
                    4 -> {
                        bindDrawingData(it, isPainter)
                    }
                    5 -> {
                        bindVotingData(it, isPainter)
                    }
                    7 -> {
                        bindReviewData(it, isPainter, isPartner)
                    }
                    else -> {
                        if (it is VoiceChatHistoryGuessDrawWorkEntity) {
                            bindHistoryData(it, isPainter, isPartner)
                        }
                    }
                }
                // Follow button rule: it is hidden for the logged-in user, existing friends,
                // blacklisted users and user id 0. It is also hidden when the live player has
                // seatLeaveStatus 1, or, when there is no player, when a GuessDrawUserEntity has
                // runAway set.
                it.getUserInfo()?.let { userInfo ->
                    val chat = IMManagerParty.instance().extChat
                    val dialogFriend = BaseUserConfig.ins().isLogin(userInfo.userId) ||
                            chat.hasFriend(userInfo.userId) ||
                            chat.isInBlacklist(userInfo.userId) ||
                            userInfo.userId == 0
                    guessDrawRoundResultHolderTvFollow.visibility =
                        if (dialogFriend) View.GONE else View.VISIBLE
                    if (it.getPlayer() != null) {
                        if (it.getPlayer()?.seatLeaveStatus == 1) {
                            guessDrawRoundResultHolderTvFollow.visibility = View.GONE
                        }
                    } else if (userInfo is GuessDrawUserEntity && userInfo.runAway) {
                        guessDrawRoundResultHolderTvFollow.visibility = View.GONE
                    }
                    // The entity goes into the tag only for a visible button, which is the only
                    // state in which the shared listener can receive its click.
                    if (guessDrawRoundResultHolderTvFollow.visibility == View.VISIBLE) {
                        guessDrawRoundResultHolderTvFollow.tag = it
                        guessDrawRoundResultHolderTvFollow.setOnClickListener(mClickListener)
                    }
                    // startFollowAnim returns at once unless the button ended up visible.
                    startFollowAnim()
                }
            }
        }

        /**
         * 画图中数据
         */
        private fun bindDrawingData(
            itemData: VoiceChatGuessDrawWorkEntity?,
            isPainter: Boolean
        ) {
            //设置当前背景色
            guessDrawRoundResultHolderVPhotoBg.setBackgroundResource(
                if (isPainter) R.drawable.shape_solid_fff7c4_stroke_black_1_5dp_radius_20dp
                else
                    R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp
            )

            if (isPainter) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_painter)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else {
                guessDrawRoundResultHolderTvPhoto.visibility = View.GONE
            }
            // The listener receives the entity and this holder, so bitmap updates while the
            // drawing is being made can reach this card. It is registered again on every bind.
            itemData?.setVoiceChatGuessDrawWorkBitmapChangeListener(DrawingBitmapChangeListener(itemData,this))

            // Wraps the current bitmap directly. With a null entity or bitmap the BitmapDrawable
            // has no bitmap and draws nothing.
            guessDrawRoundResultHolderIvPhotoImage.setImageDrawable(
                BitmapDrawable(
                    guessDrawRoundResultHolderIvPhotoImage.resources,
                    itemData?.bitmap?.value
                )
            )
            guessDrawRoundResultHolderIvPhotoFrame.visibility =
                if (isPainter) View.VISIBLE else View.GONE
            // The like and egg buttons are hidden and their tags cleared, so no work can be liked
            // or egged while drawing.
            guessDrawRoundResultHolderIvWorkLike.tag = null
            guessDrawRoundResultHolderIvWorkLike.visibility = View.GONE
            guessDrawRoundResultHolderIvWorkEgg.tag = null
            guessDrawRoundResultHolderIvWorkEgg.visibility = View.GONE
            guessDrawRoundResultHolderTvPhotoVote.visibility = View.GONE
            guessDrawRoundResultHolderTvSubjectName.visibility = View.GONE
            guessDrawRoundResultHolderTvSubjectNameAnim.visibility = View.GONE
            guessDrawRoundResultHolderRvVotedUsers.visibility = View.GONE
        }

        /**
         * 投票中数据
         */
        private fun bindVotingData(
            itemData: VoiceChatGuessDrawWorkEntity?,
            isPainter: Boolean
        ) {
            //设置当前背景色
            guessDrawRoundResultHolderVPhotoBg.setBackgroundResource(
                if (isPainter) R.drawable.shape_solid_fff7c4_stroke_black_1_5dp_radius_20dp
                else
                    R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp
            )

            if (isPainter) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_painter)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else {
                guessDrawRoundResultHolderTvPhoto.visibility = View.GONE
            }
            // Same bitmap pattern as the drawing step, with the voting listener.
            itemData?.setVoiceChatGuessDrawWorkBitmapChangeListener(VotingBitmapChangeListener(itemData,this))
            guessDrawRoundResultHolderIvPhotoImage.setImageDrawable(
                BitmapDrawable(
                    guessDrawRoundResultHolderIvPhotoImage.resources,
                    itemData?.bitmap?.value
                )
            )
            guessDrawRoundResultHolderIvPhotoFrame.visibility =
                if (isPainter) View.VISIBLE else View.GONE
            guessDrawRoundResultHolderIvWorkLike.tag = null
            guessDrawRoundResultHolderIvWorkLike.visibility = View.GONE
            guessDrawRoundResultHolderIvWorkEgg.tag = null
            guessDrawRoundResultHolderIvWorkEgg.visibility = View.GONE

            // The vote button needs a known own seat, no vote cast yet, an entity and a
            // non-painter row. INVISIBLE rather than GONE keeps the button's space, so the card's
            // layout stays the same whether it is offered or not.
            if (mSelfSeatNo != null && hasNotVoted && itemData != null && !isPainter) {
                guessDrawRoundResultHolderTvPhotoVote.tag = itemData
                guessDrawRoundResultHolderTvPhotoVote.visibility = View.VISIBLE
            } else {
                guessDrawRoundResultHolderTvPhotoVote.tag = null
                guessDrawRoundResultHolderTvPhotoVote.visibility = View.INVISIBLE
            }

            guessDrawRoundResultHolderTvSubjectName.visibility = View.GONE
            guessDrawRoundResultHolderTvSubjectNameAnim.visibility = View.GONE
            guessDrawRoundResultHolderRvVotedUsers.visibility = View.GONE
        }

        /**
         * 评分中数据
         */
        private fun bindReviewData(
            itemData: VoiceChatGuessDrawWorkEntity?,
            isPainter: Boolean,
            isPartner: Boolean
        ) {
            // Unlike the other binders, a null entity returns here before any view is reset.
            if (itemData == null) return
            //设置当前背景色
            guessDrawRoundResultHolderVPhotoBg.setBackgroundResource(
                if (isPainter || isPartner) R.drawable.shape_solid_fff7c4_stroke_black_1_5dp_radius_20dp
                else R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp
            )

            // Painter and partner share the highlighted background and frame; only the label text
            // differs.
            if (isPainter) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_painter)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else if (isPartner) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_partner)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else {
                guessDrawRoundResultHolderTvPhoto.visibility = View.GONE
            }

            // Both evaluate buttons carry the entity so that the click listener knows which work
            // is being rated.
            guessDrawRoundResultHolderIvSubjectEvaluateTread.tag = itemData
            guessDrawRoundResultHolderIvSubjectEvaluateLike.tag = itemData
            itemData.setVoiceChatGuessDrawWorkBitmapChangeListener(ReviewBitmapChangeListener(itemData,this))
            val bitmap = itemData.bitmap
            guessDrawRoundResultHolderIvPhotoImage.setImageDrawable(
                BitmapDrawable(
                    guessDrawRoundResultHolderIvPhotoImage.resources,
                    bitmap?.value
                )
            )
            guessDrawRoundResultHolderIvPhotoFrame.visibility =
                if (isPainter || isPartner) View.VISIBLE else View.GONE
            // initLike and initEgg set the like and egg buttons from the entity's own like and egg
            // state.
            initLike(itemData)
            initEgg(itemData)

            guessDrawRoundResultHolderTvPhotoVote.visibility = View.GONE
            // Published: the word is shown, and the evaluation panel stays open only while no
            // evaluation exists. Not published: the viewer's own row shows the open-word prompt
            // with the entity in the plain tag, which onPublishSuccess needs later. Other rows
            // show a placeholder word and carry the word text, word id and seat in the keyed tags.
            if (itemData.isPublished()) {
                val hasRated = (itemData.getEvaluation() != null)
                guessDrawRoundResultHolderClSubjectEvaluate.visibility =
                    if (hasRated) View.INVISIBLE else View.VISIBLE
                if (!hasRated) {
                    guessDrawRoundResultHolderIvSubjectEvaluateLike.visibility = View.VISIBLE
                    guessDrawRoundResultHolderIvSubjectEvaluateTread.visibility = View.VISIBLE
                    // Restores the prompt that onEvaluateSuccess may have replaced on this
                    // recycled holder.
                    guessDrawRoundResultHolderTvSubjectEvaluatePrompt.text = mEvaluatePromptText
                }
                guessDrawRoundResultHolderTvSubjectName.setBackgroundResource(
                    if (isPainter || isPartner) R.drawable.shape_half_circle_solid_ffe633_stroke_black_1_5dp
                    else R.drawable.shape_half_circle_solid_94e5c9_stroke_black_1_5dp
                )
                guessDrawRoundResultHolderTvSubjectName.text =
                    LangManager.instance().findValidText(itemData.getWordText())
                guessDrawRoundResultHolderTvSubjectName.tag = null
            } else {
                guessDrawRoundResultHolderClSubjectEvaluate.visibility = View.INVISIBLE
                // mSelfSeatNo is checked first so that a row with a null seat never matches a null
                // own seat.
                if (mSelfSeatNo != null && itemData.getSeatNo() == mSelfSeatNo) {
                    guessDrawRoundResultHolderTvSubjectName.setBackgroundResource(R.drawable.shape_half_circle_solid_ffe633_stroke_black_1_5dp)
                    guessDrawRoundResultHolderTvSubjectName.text =
                        guessDrawRoundResultHolderTvSubjectName.context.getString(R.string.room_guess_draw_open_wy_word)
                    guessDrawRoundResultHolderTvSubjectName.tag = itemData
                } else {
                    guessDrawRoundResultHolderTvSubjectName.setBackgroundResource(R.drawable.shape_half_circle_solid_94e5c9_stroke_black_1_5dp)
                    guessDrawRoundResultHolderTvSubjectName.setTag(
                        R.id.tag_0,
                        LangManager.instance().findValidText(itemData.getWordText())
                    )
                    guessDrawRoundResultHolderTvSubjectName.setTag(
                        R.id.tag_1,
                        itemData.getWordId()
                    )
                    guessDrawRoundResultHolderTvSubjectName.setTag(
                        R.id.tag_2,
                        itemData.getSeatNo()
                    )
                    guessDrawRoundResultHolderTvSubjectName.text =
                        guessDrawRoundResultHolderTvSubjectName.context.getString(R.string.room_guess_draw_question_mark_word)
                }
            }
            // The word label is visible in both the published and the unpublished case.
            guessDrawRoundResultHolderTvSubjectName.visibility = View.VISIBLE

            guessDrawRoundResultHolderRvVotedUsers.visibility = View.VISIBLE
            val votedPlayers = itemData.voteUsers
            // A null voter list counts as zero voters.
            val voteCount = votedPlayers?.size ?: 0
            // Chooses the voter layout by width. If the screen minus 60 dp per voter still leaves
            // more than space40, voters sit in a wrap-content horizontal row with
            // centerDecoration. Otherwise a full-width grid with one column per voter spreads them
            // between space40 margins. Example with a 1080 px screen at 3x density and space40 at
            // 120 px: 5 voters leave 1080 − 900 = 180 > 120, so the row is used; 6 voters leave 0,
            // so a 6-column grid is used.
            if (DeviceConfig.displayWidthPixels() - voteCount * DipPxConversion.dip2px(
                    guessDrawRoundResultHolderRvVotedUsers.context,
                    60f
                ) > space40
            ) {
                guessDrawRoundResultHolderRvVotedUsers.setLayoutManager(
                    LinearLayoutManager(
                        guessDrawRoundResultHolderRvVotedUsers.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                )
                // Removing before adding keeps a single copy of the decoration across rebinds,
                // because addItemDecoration would otherwise add another one on each bind.
                guessDrawRoundResultHolderRvVotedUsers.removeItemDecoration(centerDecoration)
                guessDrawRoundResultHolderRvVotedUsers.addItemDecoration(centerDecoration)

                val params = guessDrawRoundResultHolderRvVotedUsers.layoutParams
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                (params as? ViewGroup.MarginLayoutParams)?.run {
                    marginStart = 0
                    marginEnd = 0
                }
                guessDrawRoundResultHolderRvVotedUsers.layoutParams = params

                // The second argument is true only when exactly one voter is shown in this row
                // layout.
                mAdapter.setData(votedPlayers, voteCount == 1)
            } else {
                // The span count equals the voter count, so all voters share one grid row. A null
                // list falls back to 1 because GridLayoutManager needs a positive span count.
                guessDrawRoundResultHolderRvVotedUsers.setLayoutManager(
                    GridLayoutManager(
                        guessDrawRoundResultHolderRvVotedUsers.context,
                        votedPlayers?.size ?: 1,
                        GridLayoutManager.VERTICAL,
                        false
                    )
                )
                // The decoration is used only by the row layout, so the grid drops it.
                guessDrawRoundResultHolderRvVotedUsers.removeItemDecoration(centerDecoration)

                val params = guessDrawRoundResultHolderRvVotedUsers.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                (params as? ViewGroup.MarginLayoutParams)?.run {
                    marginStart = space40
                    marginEnd = space40
                }
                guessDrawRoundResultHolderRvVotedUsers.layoutParams = params

                // The grid layout always passes true.
                mAdapter.setData(votedPlayers, true)
            }
        }

        /**
         * 历史作品数据
         */
        private fun bindHistoryData(
            itemData: VoiceChatHistoryGuessDrawWorkEntity?,
            isPainter: Boolean,
            isPartner: Boolean
        ) {
            // The game detail panel is set up only when a playId exists. It is visible only on the
            // logged-in user's own works and carries the playId in its tag. A missing user id
            // becomes -1 for the login check. Without a playId the panel stays GONE from bindData.
            itemData?.playId?.let {
                guessDrawRoundResultHolderClGameDetail.visibility =
                    if (BaseUserConfig.ins().isLogin(itemData?.getUserId() ?: -1)) View.VISIBLE else View.GONE
                guessDrawRoundResultHolderClGameDetail.setOnClickListener(mClickListener)
                guessDrawRoundResultHolderClGameDetail.tag = it
            }

            //设置当前背景色
            guessDrawRoundResultHolderVPhotoBg.setBackgroundResource(
                if (isPainter || isPartner) R.drawable.shape_solid_fff7c4_stroke_black_1_5dp_radius_20dp
                else R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp
            )

            if (isPainter) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_painter)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else if (isPartner) {
                guessDrawRoundResultHolderTvPhoto.text =
                    guessDrawRoundResultHolderTvPhoto.context.getString(R.string.guess_draw_partner)
                guessDrawRoundResultHolderTvPhoto.visibility = View.VISIBLE
            } else {
                guessDrawRoundResultHolderTvPhoto.visibility = View.GONE
            }
            // History works load their picture from a URL rather than from an entity bitmap, so no
            // bitmap listener is registered.
            ImageLoader.ins()
                .displayImage(itemData?.getImageUrl(), guessDrawRoundResultHolderIvPhotoImage)
            guessDrawRoundResultHolderIvPhotoFrame.visibility =
                if (isPainter || isPartner) View.VISIBLE else View.GONE
            val entity = itemData
            initLike(entity)
            initEgg(entity)

            guessDrawRoundResultHolderTvPhotoVote.visibility = View.GONE
            guessDrawRoundResultHolderTvSubjectName.setBackgroundResource(
                if (isPainter || isPartner) R.drawable.shape_half_circle_solid_ffe633_stroke_black_1_5dp
                else R.drawable.shape_half_circle_solid_94e5c9_stroke_black_1_5dp
            )
            guessDrawRoundResultHolderTvSubjectName.text =
                LangManager.instance().findValidText(itemData?.getWordText())
            guessDrawRoundResultHolderTvSubjectName.visibility = View.VISIBLE

            // History cards never show the voter list.
            guessDrawRoundResultHolderRvVotedUsers.visibility = View.GONE
        }

        /**
         * 初始化点赞
         */
        private fun initLike(itemData: VoiceChatGuessDrawWorkEntity?) {
            // There are three states. True shows the used look with no tag, so a click carries no
            // work. False shows the available look and puts the entity in the tag. Null, which
            // includes a null entity, hides the button.
            val isLiked = itemData?.isLiked()
            if (isLiked == true) {
                guessDrawRoundResultHolderIvWorkLike.tag = null
                guessDrawRoundResultHolderIvWorkLike.setBackgroundResource(R.drawable.shape_oval_solid_white_90_stroke_white_10_1dp)
            } else if (isLiked == false) {
                guessDrawRoundResultHolderIvWorkLike.tag = itemData
                guessDrawRoundResultHolderIvWorkLike.setBackgroundResource(R.drawable.shape_oval_solid_white_40_stroke_white_60_1dp)
            } else {
                guessDrawRoundResultHolderIvWorkLike.tag = null
                guessDrawRoundResultHolderIvWorkLike.setImageResource(R.drawable.shape_oval_solid_white_40_stroke_white_60_1dp)
            }
            guessDrawRoundResultHolderIvWorkLike.visibility = if (isLiked == null) View.GONE
            else View.VISIBLE
        }

        /**
         * 初始化点鸡蛋
         */
        private fun initEgg(itemData: VoiceChatGuessDrawWorkEntity?) {
            //是否展示扔鸡蛋
            if (HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeCanEggWork) {
                // The same three states as initLike, applied only when the app-level setting
                // allows eggs; otherwise the egg button stays hidden.
                val isEgged = itemData?.isEgged()
                if (isEgged == true) {
                    guessDrawRoundResultHolderIvWorkEgg.tag = null
                    guessDrawRoundResultHolderIvWorkEgg.setBackgroundResource(R.drawable.shape_oval_solid_white_90_stroke_white_10_1dp)
                } else if (isEgged == false) {
                    guessDrawRoundResultHolderIvWorkEgg.tag = itemData
                    guessDrawRoundResultHolderIvWorkEgg.setBackgroundResource(R.drawable.shape_oval_solid_white_40_stroke_white_60_1dp)
                } else {
                    guessDrawRoundResultHolderIvWorkEgg.tag = null
                    guessDrawRoundResultHolderIvWorkEgg.setImageResource(R.drawable.shape_oval_solid_white_40_stroke_white_60_1dp)
                }
                guessDrawRoundResultHolderIvWorkEgg.visibility = if (isEgged == null) View.GONE
                else View.VISIBLE
            } else {
                guessDrawRoundResultHolderIvWorkEgg.visibility = View.GONE
            }
        }

        /**
         * Plays the scale pop on the like button at once. The Lottie burst plays now, or, if a
         * burst is already flagged as running, only isNeedShowLikeAnim is set.
         */
        fun onLikeSuccess() {
            if (guessDrawRoundResultHolderLavWorkLike.isAnimating)
                guessDrawRoundResultHolderLavWorkLike.cancelAnimation()
            if (likeAnimatorSet.isRunning) {
                likeAnimatorSet.cancel()
            }
            // The Lottie view and the pop set are cancelled first so that a repeated success
            // starts both from the beginning.
            likeAnimatorSet.start()
            if (isShowLottieAnim) {
                isNeedShowLikeAnim = true
                return
            }
            playLikeAnim()
        }


        /**
         * Egg counterpart of onLikeSuccess: pop now, and a burst now or recorded in
         * isNeedShowEggAnim.
         */
        fun onEggSuccess() {
            if (guessDrawRoundResultHolderLavWorkEgg.isAnimating)
                guessDrawRoundResultHolderLavWorkEgg.cancelAnimation()
            if (eggAnimatorSet.isRunning) {
                eggAnimatorSet.cancel()
            }
            eggAnimatorSet.start()
            if (isShowLottieAnim) {
                isNeedShowEggAnim = true
                return
            }
            playEggAnim()
        }


        /**
         * Marks a burst as running, shows the Lottie view and clears the like button's tag so the
         * same work cannot be liked again from this view. A new PlayLikeAnimListener is attached
         * on each call.
         */
        fun playLikeAnim() {
            isShowLottieAnim = true
            guessDrawRoundResultHolderLavWorkLike.visibility = View.VISIBLE
            guessDrawRoundResultHolderLavWorkLike.playAnimation()
            guessDrawRoundResultHolderIvWorkLike.tag = null

            guessDrawRoundResultHolderLavWorkLike.addAnimatorListener(PlayLikeAnimListener(this))
        }

        /**
         * Unlike playLikeAnim, this cancels a running egg burst itself before starting a new one.
         */
        fun playEggAnim() {
            if (guessDrawRoundResultHolderLavWorkEgg.isAnimating)
                guessDrawRoundResultHolderLavWorkEgg.cancelAnimation()
            isShowLottieAnim = true
            guessDrawRoundResultHolderLavWorkEgg.visibility = View.VISIBLE
            guessDrawRoundResultHolderLavWorkEgg.playAnimation()
            guessDrawRoundResultHolderIvWorkEgg.tag = null

            guessDrawRoundResultHolderLavWorkEgg.addAnimatorListener(PlayEggAnimListener(this))

        }

        /**
         * Runs on every row when the vote payload arrives; INVISIBLE keeps the button's space,
         * matching bindVotingData.
         */
        fun onVoteSuccess() {
            guessDrawRoundResultHolderTvPhotoVote.visibility = View.INVISIBLE
            guessDrawRoundResultHolderTvPhotoVote.tag = null
        }

        /**
         * Resets all burst flags and hides both Lottie views. It runs on detach, so a reattached
         * or recycled holder starts with no pending burst.
         */
        fun cancelAnimation() {
            isShowLottieAnim = false
            isNeedShowLikeAnim = false
            isNeedShowEggAnim = false
            guessDrawRoundResultHolderLavWorkLike.cancelAnimation()
            guessDrawRoundResultHolderLavWorkLike.visibility = View.INVISIBLE
            guessDrawRoundResultHolderLavWorkEgg.cancelAnimation()
            guessDrawRoundResultHolderLavWorkEgg.visibility = View.INVISIBLE

        }

        /**
         * cancel leaves the reveal where it stopped. The field is cleared so that a later
         * onPublishSuccess has no old set to end.
         */
        fun cancelPublishAnimation() {
            mWordAnimatorSet?.cancel()
            mWordAnimatorSet = null
        }

        /**
         * Click listeners are copied from the adapter here, once. The voter list starts with a
         * horizontal linear layout, which bindReviewData may swap for a grid. The background and
         * the voter list start with Boolean false tags.
         */
        init {
            itemView.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderIvClose.setOnClickListener(mClickListener)

            // clipToOutline makes the drawing follow the image view's outline shape.
            guessDrawRoundResultHolderIvPhotoImage.clipToOutline = true
            guessDrawRoundResultHolderIvWorkLike.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderIvWorkEgg.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderTvPhotoVote.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderTvSubjectName.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderVPhotoBg.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderVPhotoBg.tag = false
            guessDrawRoundResultHolderRvVotedUsers.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderRvVotedUsers.tag = false
            guessDrawRoundResultHolderIvSubjectEvaluateLike.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderIvSubjectEvaluateTread.setOnClickListener(mClickListener)
            guessDrawRoundResultHolderRvVotedUsers.layoutManager =
                LinearLayoutManager(
                    guessDrawRoundResultHolderRvVotedUsers.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            guessDrawRoundResultHolderRvVotedUsers.adapter = mAdapter
            // The pop animators target the like and egg buttons, so they are built here after
            // those views have been looked up.
            likeAnimatorSet = getEvaluateAnimation(guessDrawRoundResultHolderIvWorkLike)
            eggAnimatorSet = getEvaluateAnimation(guessDrawRoundResultHolderIvWorkEgg)
            centerDecoration = VotedUsersCenterDecoration(this)
        }

        /**
         * 点击评分动画
         */
        private fun getEvaluateAnimation(view: ImageView): AnimatorSet {
            // Both axes go from 0.2 to 1.2 to 1 together over 400 ms, so the button grows past
            // full size and settles back; EvaluateAnimListener is attached to the set.
            val animatorSet = AnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1.2f, 1f)
            animatorSet.playTogether(scaleX, scaleY)
            animatorSet.duration = 400
            animatorSet.addListener(EvaluateAnimListener(view))
            return animatorSet
        }

        /**
         * Reveals the viewer's own word. It acts only when the word label's tag holds an entity,
         * which bindReviewData sets just for the viewer's own unpublished row. The tag is cleared,
         * so a repeated publish payload only resets the background.
         */
        fun onPublishSuccess() {
            guessDrawRoundResultHolderTvSubjectName.setBackgroundResource(R.drawable.shape_half_circle_solid_94e5c9_stroke_black_1_5dp)

            val itemData = guessDrawRoundResultHolderTvSubjectName.tag
            if (itemData is VoiceChatGuessDrawWorkEntity) {
                val word = LangManager.instance().findValidText(itemData.getWordText())
                guessDrawRoundResultHolderTvSubjectName.text = word
                guessDrawRoundResultHolderTvSubjectName.tag = null

                // Jumps any earlier reveal to its end state before the new one starts.
                mWordAnimatorSet?.end()
                guessDrawRoundResultHolderTvSubjectNameAnim.setBackgroundResource(R.drawable.shape_half_circle_solid_ffe633_stroke_black_1_5dp)
                guessDrawRoundResultHolderTvSubjectNameAnim.text =
                    guessDrawRoundResultHolderTvSubjectNameAnim.context.getString(R.string.room_guess_draw_open_wy_word)

                // Timeline, all linear: the overlay label fades out from 0 to 240 ms. Meanwhile
                // the word label turns from −90° to 0° and fades in from 0 to 160 ms. The word
                // label then scales from 1 to 1.3 to 1 between 240 and 560 ms.
                val animatorSet = AnimatorSet()

                val alphaAnimation0 = ObjectAnimator.ofFloat(
                    guessDrawRoundResultHolderTvSubjectNameAnim,
                    "alpha",
                    1f,
                    0f
                )
                alphaAnimation0.duration = 240

                val rotationYAnimation = ObjectAnimator.ofFloat(
                    guessDrawRoundResultHolderTvSubjectName,
                    "rotationY",
                    -90f,
                    0f
                )
                // PublishAnimListener receives this holder, the revealed word, the adapter and the
                // entity.
                rotationYAnimation.addListener(PublishAnimListener(this@ViewHolder,word,this@GuessDrawWorkDetailAdapter,itemData))
                rotationYAnimation.duration = 160

                val alphaAnimation = ObjectAnimator.ofFloat(
                    guessDrawRoundResultHolderTvSubjectName,
                    "alpha",
                    0f,
                    1f
                )
                alphaAnimation.duration = 160

                val scaleXAnimation = ObjectAnimator.ofFloat(
                    guessDrawRoundResultHolderTvSubjectName,
                    "scaleX",
                    1f,
                    1.3f,
                    1f
                )
                val scaleYAnimation = ObjectAnimator.ofFloat(
                    guessDrawRoundResultHolderTvSubjectName,
                    "scaleY",
                    1f,
                    1.3f,
                    1f
                )
                scaleXAnimation.duration = 320
                scaleYAnimation.duration = 320
                scaleXAnimation.startDelay = 240
                scaleYAnimation.startDelay = 240

                animatorSet.interpolator = LinearInterpolator()
                animatorSet.playTogether(
                    alphaAnimation0,
                    rotationYAnimation,
                    alphaAnimation,
                    scaleXAnimation,
                    scaleYAnimation
                )
                mWordAnimatorSet = animatorSet
                animatorSet.start()
            }
        }

        /**
         * Marks the chosen button; both choices use the same drawable, on the like or the tread
         * button. After 1 s both buttons are hidden and the feedback text is shown, and 2 s later
         * the whole panel is hidden, about 3 s in total.
         */
        fun onEvaluateSuccess(isLike: Boolean?) {
            if (isLike == null) {
                return
            }
            if (isLike) {
                guessDrawRoundResultHolderIvSubjectEvaluateLike.setImageResource(R.drawable.drawguess_icn_praise_80b)
            } else {
                guessDrawRoundResultHolderIvSubjectEvaluateTread.setImageResource(R.drawable.drawguess_icn_praise_80b)
            }
            guessDrawRoundResultHolderTvSubjectEvaluatePrompt.postDelayed({
                guessDrawRoundResultHolderIvSubjectEvaluateLike.visibility = View.GONE
                guessDrawRoundResultHolderIvSubjectEvaluateTread.visibility = View.GONE
                guessDrawRoundResultHolderTvSubjectEvaluatePrompt.text =
                    guessDrawRoundResultHolderTvSubjectEvaluatePrompt.context.getString(R.string.guess_draw_subject_evaluate_feedback)
                guessDrawRoundResultHolderClSubjectEvaluate.postDelayed({
                    guessDrawRoundResultHolderClSubjectEvaluate.visibility = View.INVISIBLE
                }, 2000)
            }, 1000)
        }

        /**
         * Pulses the follow button from 1.05 to 0.95 to 1.05 to 1 in four 200 ms steps, waits 1 s
         * and starts over, which makes a 1.8 s cycle. The loop stops when a restart finds the
         * button not visible, for example after onFollowSuccess.
         */
        private fun startFollowAnim() {
            if (guessDrawRoundResultHolderTvFollow.visibility != View.VISIBLE) return
            guessDrawRoundResultHolderTvFollow
                .animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(200)
                .withEndAction {
                    guessDrawRoundResultHolderTvFollow
                        .animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(200)
                        .withEndAction {
                            guessDrawRoundResultHolderTvFollow
                                .animate()
                                .scaleX(1.05f)
                                .scaleY(1.05f)
                                .setDuration(200)
                                .withEndAction {
                                    guessDrawRoundResultHolderTvFollow
                                        .animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(200)
                                        .withEndAction {
                                            guessDrawRoundResultHolderTvFollow.postDelayed({
                                                this@ViewHolder.startFollowAnim()
                                            }, 1000)
                                        }.start()
                                }.start()
                        }.start()
                }.start()
        }

        /**
         * Hides the button; a running pulse stops at its next restart check.
         */
        fun onFollowSuccess() {
            guessDrawRoundResultHolderTvFollow.visibility = View.GONE
        }

    }


    /**
     * Callback that takes a nullable word id and seat number; it is held in
     * onShowReviewStyleListener.
     */
    interface OnShowReviewStyleListener {
        fun onShowReviewStyle(wordId: Int?, seatNo: Int?)
    }
}
