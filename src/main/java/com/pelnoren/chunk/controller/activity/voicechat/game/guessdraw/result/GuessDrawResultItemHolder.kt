/*
 * Inflates and fills the rows of the guess-draw game's result screen: the drawn works with their
 * voters, each player's ranking row, and the pairs of players shown together. Each holder inflates
 * its layout lazily the first time a view field is read, looks up its child views while it is
 * being constructed, and adds the inflated view to the given parent in an init block, so
 * constructing a holder is enough to put it on screen. After that, callers push data in through
 * bindData. AnswerResultHolder fills two work panels and registers a bitmap-change listener on
 * each work so its drawing keeps updating. MemberHolder keeps the last bound entity so later
 * queries such as isChampion and isSameUser can read it, and TacitUserHolder shows two users side
 * by side.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result

import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R

/**
 * Holds no state of its own and only groups the three nested holder classes.
 */
class GuessDrawResultItemHolder {
    /**
     * Constructing this holder inflates the answer-result panel and attaches it to parentView
     * right away, before any data is bound.
     */
    class AnswerResultHolder(private val layoutInflater: LayoutInflater, parentView: ViewGroup) {
        /**
         * inflate is called with attachToRoot false, so the view is added to the parent explicitly
         * in init; the findViewById initializers below run first and force this inflation.
         */
        private val contentView by lazy {
            layoutInflater.inflate(R.layout.view_guess_draw_answer_result_content, parentView, false)
        }
        private val clWork1: View = contentView.findViewById(R.id.clWork1)
        private val ivAvatar1: CircleImageView = contentView.findViewById(R.id.ivAvatar1)
        private val tvNickName1: BaseTextView = contentView.findViewById(R.id.tvNickName1)
        private val tvRole1: BaseTextView = contentView.findViewById(R.id.tvRole1)
        /**
         * This field is public so code outside the holder can reach the first work's image view;
         * the avatar and text views stay private.
         */
        val ivWorks1: ImageView = contentView.findViewById(R.id.ivWorks1)
        private val ivWorkFrame1: ImageView = contentView.findViewById(R.id.ivWorkFrame1)
        private val tvSubjectName1: BaseTextView = contentView.findViewById(R.id.tvSubjectName1)

        private val clWork2: View = contentView.findViewById(R.id.clWork2)
        private val ivAvatar2: CircleImageView = contentView.findViewById(R.id.ivAvatar2)
        private val tvNickName2: BaseTextView = contentView.findViewById(R.id.tvNickName2)
        private val tvRole2: BaseTextView = contentView.findViewById(R.id.tvRole2)
        val ivWorks2: ImageView = contentView.findViewById(R.id.ivWorks2)
        private val ivWorkFrame2: ImageView = contentView.findViewById(R.id.ivWorkFrame2)
        private val tvSubjectName2: BaseTextView = contentView.findViewById(R.id.tvSubjectName2)
        private val mGamingVoteAvatar1: AvatarOverlappingLayout = contentView.findViewById(R.id.mGamingVoteAvatar1)
        private val mGamingVoteAvatar2: AvatarOverlappingLayout = contentView.findViewById(R.id.mGamingVoteAvatar2)

        /**
         * Image options used only for the voter avatars: a default-head placeholder drawn through
         * a circle displayer. The two main avatars are loaded without these options.
         */
        val mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .displayer(CircleBitmapDisplayer(0))
            .build()

        /**
         * Runs after all the property initializers above, so contentView has already been inflated
         * when it is added to the parent.
         */
        init {
            parentView.addView(contentView)
        }



        /**
         * A null or empty list returns at once and leaves both panels as they were. Otherwise both
         * panels are made visible first, and panel 2 is switched back to INVISIBLE, which keeps
         * its space, when no second work exists. For example, a list of one work fills panel 1 and
         * leaves panel 2 as an empty slot.
         */
        fun bindData(works: List<VoiceChatGuessDrawWorkEntity>?) {
            if (works.isNullOrEmpty()) return
            clWork1.visibility = View.VISIBLE
            clWork2.visibility = View.VISIBLE
            works.getOrNull(0)?.let { w1 ->
                ImageLoader.ins().displayImage(w1.getPortrait(), ivAvatar1)
                tvNickName1.text = w1.getNickname()
                // A null bitmap holder or a null value clears the image view, so a work that has
                // no drawing yet shows an empty picture.
                ivWorks1.setImageBitmap(w1.bitmap?.value)
                tvSubjectName1.text = LangManager.instance().findValidText(w1.getWordText())
                // The frame and the role label both depend on the role string: "painter" and
                // "partner" show them, and any other role, including null, hides both.
                ivWorkFrame1.isVisible = (w1.getRole() == "painter" || w1.getRole() == "partner")
                when (w1.getRole()) {
                    "painter" -> {
                        tvRole1.text = tvRole1.context.getString(R.string.guess_draw_painter)
                        tvRole1.visibility = View.VISIBLE
                    }
                    "partner" -> {
                        tvRole1.text = tvRole1.context.getString(R.string.guess_draw_partner)
                        tvRole1.visibility = View.VISIBLE
                    }
                    else -> tvRole1.visibility = View.GONE
                }
                // When the work's drawing changes later, an update reaches ivWorks1 only if its
                // seatNo equals this work's current seat number; updates for any other seat are
                // ignored.
                w1.setVoiceChatGuessDrawWorkBitmapChangeListener(
                    object : VoiceChatGuessDrawWorkEntity.VoiceChatGuessDrawWorkBitmapChangeListener {
                        override fun onBitmapUpdate(bitmap: Bitmap?, seatNo: Int?) {
                            when (seatNo) {
                                w1.getSeatNo() -> ivWorks1.setImageBitmap(bitmap)
                            }
                        }
                    })

                val voteUsers = w1.voteUsers
                //投票列表
                mGamingVoteAvatar1.visibility = View.GONE
                if (!voteUsers.isNullOrEmpty()) {
                    mGamingVoteAvatar1.visibility = View.VISIBLE
                    // Old avatar children are cleared before the new count is set, and the layout
                    // then hands its image views to showImageView.
                    mGamingVoteAvatar1.removeAllViews()
                    val mSize = voteUsers.size
                    mGamingVoteAvatar1.setMaxCount(mSize)
                    mGamingVoteAvatar1.setAvatarListListener(object : AvatarOverlappingLayout.ShowAvatarListener {
                        // i and j advance together, so image view i shows voter i. imageViewList
                        // must have at least mSize entries. For example, 3 voters make views 0 to
                        // 2 visible, each loading that voter's portrait. A voter whose user info
                        // is null leaves its view visible with no image loaded.
                        override fun showImageView(imageViewList: List<CircleImageView>) {
                            var j = 0
                            val loaderInstance = ImageLoader.ins()
                            for (i in 0 until mSize) {
                                if (j < mSize) {
                                    imageViewList[i].visibility = View.VISIBLE
                                    val userInfo = voteUsers[j].getUserInfo()
                                    userInfo?.run {
                                        loaderInstance.displayImage(portrait, imageViewList[i], mOptions)
                                    }
                                } else {
                                    break
                                }
                                j++
                            }
                        }
                    })
                }
            }
            // The second panel is filled only when there are at least two works. If element 1 is
            // itself null, the elvis branch hides the panel instead. The let block ends in an if
            // without else, which yields Unit and never null, so the fallback runs only in that
            // case.
            if (works.size > 1) {
                works.getOrNull(1)?.let { w2 ->
                    ImageLoader.ins().displayImage(w2.getPortrait(), ivAvatar2)
                    tvNickName2.text = w2.getNickname()
                    ivWorks2.setImageBitmap(w2.bitmap?.value)
                    tvSubjectName2.text = LangManager.instance().findValidText(w2.getWordText())
                    ivWorkFrame2.isVisible = w2.getRole() == "painter" || w2.getRole() == "partner"
                    when (w2.getRole()) {
                        "painter" -> {
                            // tvRole1 and tvRole2 belong to the same inflated view tree, so
                            // reading the string through tvRole1's context gives the same result.
                            tvRole2.text = tvRole1.context.getString(R.string.guess_draw_painter)
                            tvRole2.visibility = View.VISIBLE
                        }
                        "partner" -> {
                            tvRole2.text = tvRole1.context.getString(R.string.guess_draw_partner)
                            tvRole2.visibility = View.VISIBLE
                        }
                        else -> tvRole2.visibility = View.GONE
                    }
                    w2.setVoiceChatGuessDrawWorkBitmapChangeListener(
                        object : VoiceChatGuessDrawWorkEntity.VoiceChatGuessDrawWorkBitmapChangeListener {
                            override fun onBitmapUpdate(bitmap: Bitmap?, seatNo: Int?) {
                                when (seatNo) {
                                    w2.getSeatNo() -> ivWorks2.setImageBitmap(bitmap)
                                }
                            }
                        })
                    //投票列表
                    val voteUsers = w2.voteUsers
                    // The same vote-avatar steps as for the first work, applied to the second
                    // panel's overlapping layout.
                    mGamingVoteAvatar2.visibility = View.GONE
                    if (!voteUsers.isNullOrEmpty()) {
                        mGamingVoteAvatar2.visibility = View.VISIBLE
                        mGamingVoteAvatar2.removeAllViews()
                        val mSize = voteUsers.size
                        mGamingVoteAvatar2.setMaxCount(mSize)
                        mGamingVoteAvatar2.setAvatarListListener(object : AvatarOverlappingLayout.ShowAvatarListener {
                            override fun showImageView(imageViewList: List<CircleImageView>) {
                                var j = 0
                                val loaderInstance = ImageLoader.ins()
                                for (i in 0 until mSize) {
                                    if (j < mSize) {
                                        imageViewList[i].visibility = View.VISIBLE
                                        val userInfo = voteUsers[j].getUserInfo()
                                        userInfo?.run {
                                            loaderInstance.displayImage(portrait, imageViewList[i], mOptions)
                                        }
                                    } else {
                                        break
                                    }
                                    j++
                                }
                            }
                        })
                    }
                } ?: kotlin.run { clWork2.visibility = View.INVISIBLE }
            } else {
                clWork2.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * One ranking row for a finished player. contentView and layoutInflater are protected so
     * subclasses can use them. The row starts fully transparent, and callers are expected to fade
     * it in through getRootView().
     */
    open class MemberHolder(protected val layoutInflater: LayoutInflater, parentView: ViewGroup, clickListener: OnBaseClickListener) {
        protected val contentView by lazy {
            layoutInflater.inflate(R.layout.guess_draw_result_item_member_holder, parentView, false)
        }

        private val guessDrawResult_cl_root: ConstraintLayout = contentView.findViewById(R.id.guessDrawResult_cl_root) as ConstraintLayout
        private val guessDrawResult_tv_rank: BaseTextView = contentView.findViewById(R.id.guessDrawResult_tv_rank)
        private val guessDrawResult_iv_rank: ImageView = contentView.findViewById(R.id.guessDrawResult_iv_rank)
        private val guessDrawResult_pav_avatar: PendantAvatarView = contentView.findViewById(R.id.guessDrawResult_pav_avatar)
        private val guessDrawResult_tv_mySelf: BaseTextView = contentView.findViewById(R.id.guessDrawResult_tv_mySelf)
        private val guessDrawResult_userLevel: UserLevelView = contentView.findViewById(R.id.guessDrawResult_userLevel)
        private val guessDrawResult_nickname: NicknameView = contentView.findViewById(R.id.guessDrawResult_nickname)
        private val guessDrawResult_tv_follow: BaseTextView = contentView.findViewById(R.id.guessDrawResult_tv_follow)
        private val guessDrawResult_tv_score: BaseTextView = contentView.findViewById(R.id.guessDrawResult_tv_score)
        private val cupLottieAnimationView: LottieAnimationView = contentView.findViewById(R.id.cupLottieAnimationView)
        private val guessDrawResult_medal: MedalWallView = contentView.findViewById(R.id.guessDrawResult_medal)

        /**
         * The last entity passed to bindData, which may be null. It is null until the first bind,
         * and isChampion and isSameUser read it.
         */
        private var data: GuessDrawFinishedUserEntity? = null

        init {
            guessDrawResult_cl_root.alpha = 0f
            // clickListener must also implement View.OnClickListener, or this cast throws when the
            // holder is constructed. The same listener serves the follow button and the avatar,
            // which tell users apart by their tag.
            guessDrawResult_tv_follow.setOnClickListener(clickListener as View.OnClickListener)
            guessDrawResult_pav_avatar.setOnClickListener(clickListener as View.OnClickListener)
            // The rank number is drawn in a bundled font loaded from assets, and the font is
            // loaded again each time a holder is constructed.
            guessDrawResult_tv_rank.typeface = Typeface.createFromAsset(contentView.context.assets, "fonts/Kelson Sans Bold.ttf")
            parentView.addView(contentView)
        }

        /**
         * Returns the root layout, whose alpha was set to 0 in init, so callers can animate the
         * row in.
         */
        fun getRootView(): View = guessDrawResult_cl_root

        /**
         * Exposes the trophy animation so callers can play it, for example on the champion's row.
         */
        fun getTrophyLottieView(): LottieAnimationView = cupLottieAnimationView

        /**
         * Returns false before any bind or after binding null.
         */
        fun isChampion(): Boolean {
            return data?.isChampion() ?: false
        }

        /**
         * Returns false before any bind, because a null user id never equals an Int.
         */
        fun isSameUser(userId: Int): Boolean {
            return data?.user?.userId == userId
        }

        /**
         * Changes only alpha, not visibility, so needFollowed keeps returning true for a visible
         * but transparent button.
         */
        fun refreshFollowBtnVisible(show:Boolean) {
            if (show){
                guessDrawResult_tv_follow.alpha = 1f
            }else{
                guessDrawResult_tv_follow.alpha = 0f
            }
        }

        /**
         * Sets the button to GONE rather than transparent, so needFollowed reports false from then
         * on.
         */
        fun refreshFollowUserSuccess() {
            guessDrawResult_tv_follow.visibility = View.GONE
        }

        /**
         * Goes by visibility, so it reflects bindData's friend and blacklist check and
         * refreshFollowUserSuccess, but not refreshFollowBtnVisible.
         */
        fun needFollowed(): Boolean {
            return guessDrawResult_tv_follow.isVisible
        }

        /**
         * 设置单个成员视图数据
         *
         * @param selfUserId 玩家自身的ID
         * @param entity     数据实体
         */
        fun bindData(selfUserId: Int, entity: GuessDrawFinishedUserEntity?) {
            // The entity is stored even when it is null, which resets isChampion and isSameUser to
            // false.
            this.data = entity
            // Ranks 1 to 3 show a medal image, and any other rank shows its number as text. For
            // example, rank 7 shows "7", and a null entity gives rank 0, which shows "0".
            val rank = entity?.rank ?: 0
            when (rank) {
                1 -> {
                    guessDrawResult_tv_rank.visibility = View.GONE
                    guessDrawResult_iv_rank.visibility = View.VISIBLE
                    guessDrawResult_iv_rank.setImageResource(R.drawable.drawguess_img_results_1)
                }
                2 -> {
                    guessDrawResult_tv_rank.visibility = View.GONE
                    guessDrawResult_iv_rank.visibility = View.VISIBLE
                    guessDrawResult_iv_rank.setImageResource(R.drawable.drawguess_img_results_2)
                }
                3 -> {
                    guessDrawResult_tv_rank.visibility = View.GONE
                    guessDrawResult_iv_rank.visibility = View.VISIBLE
                    guessDrawResult_iv_rank.setImageResource(R.drawable.drawguess_img_results_3)
                }
                else -> {
                    guessDrawResult_tv_rank.visibility = View.VISIBLE
                    guessDrawResult_iv_rank.visibility = View.GONE
                    guessDrawResult_tv_rank.text = rank.toString()
                }
            }

            // With a null entity only the rank above is updated, and the avatar, name, score and
            // medal keep their earlier values.
            if (entity != null) {
                entity.user?.run {
                    // The user object is stored as the tag so the shared click listener can tell
                    // which user's avatar or follow button was tapped.
                    guessDrawResult_pav_avatar.tag = this
                    guessDrawResult_pav_avatar.displayAvatarAndPendant(portrait, entity.pendant)

                    guessDrawResult_tv_follow.tag = this

                    // The player's own row gets the "myself" label and its own background, and
                    // never shows a follow button.
                    if (userId == selfUserId) {
                        guessDrawResult_tv_mySelf.visibility = View.VISIBLE
                        guessDrawResult_cl_root.setBackgroundResource(R.drawable.shape_gradient_white_90_to_white_80_radius_15dp)
                        guessDrawResult_tv_follow.visibility = View.GONE
                    } else {
                        guessDrawResult_tv_mySelf.visibility = View.GONE
                        guessDrawResult_cl_root.setBackgroundResource(R.drawable.shape_gradient_white85_to_white25_radius_15dp)
                        val extChat = IMManagerParty.instance().extChat
                        // For other players, the follow button is shown only when the user is
                        // neither a friend nor in the blacklist.
                        if (extChat.hasFriend(userId) || extChat.isInBlacklist(userId)){
                            guessDrawResult_tv_follow.visibility = View.GONE
                        }else{
                            guessDrawResult_tv_follow.visibility = View.VISIBLE
                        }
                    }

                    guessDrawResult_userLevel.setUserLevel(level)

                    guessDrawResult_nickname.setNickname(this)

                    // The score is formatted into the string resource, and this runs only when the
                    // entity has a user.
                    guessDrawResult_tv_score.text = guessDrawResult_tv_score.context.getString(R.string.voice_chat_guess_draw_result_score, entity.score)
                }

                // The medal is set whether or not the entity has a user, and it is hidden when the
                // entity has no medal.
                if (entity.medal != null) {
                    guessDrawResult_medal.visibility = View.VISIBLE
                    guessDrawResult_medal.setLevel(entity.medal)
                } else {
                    guessDrawResult_medal.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows one pair of users side by side. Its two init blocks run in source order with the
     * property initializers: the first attaches the avatar click listeners, and the nickname and
     * medal views are then found before the second init adds the row to the parent.
     */
    open class TacitUserHolder(protected val layoutInflater: LayoutInflater, parentView: ViewGroup, clickListener: OnBaseClickListener) {
        protected val contentView by lazy {
            layoutInflater.inflate(R.layout.guess_draw_result_item_tacit_user_holder, parentView, false)
        }

        private val guessDrawResult_v_line = contentView.findViewById(R.id.guessDrawResult_v_line) as View
        private val guessDrawResult_iv_tacitConnect = contentView.findViewById(R.id.guessDrawResult_iv_tacitConnect) as ImageView
        private val guessDrawResult_pav_tacitAvatarLeft = contentView.findViewById(R.id.guessDrawResult_pav_tacitAvatarLeft) as PendantAvatarView
        private val guessDrawResult_pav_tacitAvatarRight = contentView.findViewById(R.id.guessDrawResult_pav_tacitAvatarRight) as PendantAvatarView

        init {
            // The cast on this line also smart-casts clickListener, which lets the right avatar
            // take it without a second cast. The listener must implement View.OnClickListener.
            guessDrawResult_pav_tacitAvatarLeft.setOnClickListener(clickListener as View.OnClickListener)
            guessDrawResult_pav_tacitAvatarRight.setOnClickListener(clickListener)
        }

        private val guessDrawResult_tv_tacitUserNameLeft = contentView.findViewById(R.id.guessDrawResult_tv_tacitUserNameLeft) as NicknameView
        private val guessDrawResult_tv_tacitUserNameRight = contentView.findViewById(R.id.guessDrawResult_tv_tacitUserNameRight) as NicknameView
        private val guessDrawResult_medal_right = contentView.findViewById(R.id.guessDrawResult_medal_right) as MedalWallView
        private val guessDrawResult_medal_left = contentView.findViewById(R.id.guessDrawResult_medal_left) as MedalWallView

        init {
            parentView.addView(contentView)
        }

        fun bindData(index: Int, entity: TacitUsersEntity?) {
            // The divider line is hidden for the first item, index 0, and shown for every later
            // index.
            if (index > 0) guessDrawResult_v_line.visibility = View.VISIBLE else guessDrawResult_v_line.visibility = View.GONE
            // A null entity updates only the divider and leaves the avatars, names and medals from
            // an earlier bind.
            entity?.let { tacit ->
                tacit.left?.let { leftUser ->
                    guessDrawResult_pav_tacitAvatarLeft.tag = leftUser
                    // A left user without a valid id, such as one who has left, gets a leave icon
                    // and a placeholder nickname. Its tag is still set, so clicks on it still
                    // carry that user object.
                    if (IMConstant.hasValidUserId(leftUser.userId)) {
                        guessDrawResult_pav_tacitAvatarLeft.displayAvatarAndPendant(leftUser.portrait, tacit.leftPendant)
                        guessDrawResult_tv_tacitUserNameLeft.setNickname(leftUser)
                    } else {
                        guessDrawResult_pav_tacitAvatarLeft.displayAvatarAndPendant(R.drawable.drawguess_chatroom_icn_leave_80, tacit.leftPendant)
                        guessDrawResult_tv_tacitUserNameLeft.setNickname(R.string.guess_rank_no_ranking_text, null, 0f)
                    }
                }

                // right is used with a plain let and no safe call, because it is non-null here,
                // unlike left.
                tacit.right.let { user ->
                    guessDrawResult_pav_tacitAvatarRight.tag = user
                    if (IMConstant.hasValidUserId(user.userId)) {
                        guessDrawResult_pav_tacitAvatarRight.displayAvatarAndPendant(user.portrait, tacit.rightPendant)
                        guessDrawResult_tv_tacitUserNameRight.setNickname(user)
                    } else {
                        guessDrawResult_pav_tacitAvatarRight.displayAvatarAndPendant(R.drawable.drawguess_chatroom_icn_leave_80, tacit.rightPendant)
                        guessDrawResult_tv_tacitUserNameRight.setNickname(R.string.guess_rank_no_ranking_text, null, 0f)
                    }
                }

                // The left medal is shown only when it is non-null and its assertSelfNonNull check
                // passes; in every other case the medal view is GONE.
                if (tacit.leftMedal != null) {
                    if (tacit.leftMedal!!.assertSelfNonNull()) {
                        guessDrawResult_medal_left.visibility = View.VISIBLE
                        guessDrawResult_medal_left.setLevel(tacit.leftMedal)
                    } else {
                        guessDrawResult_medal_left.visibility = View.GONE
                    }
                } else {
                    guessDrawResult_medal_left.visibility = View.GONE
                }

                // The right medal follows the same rule as the left one: it is shown only when it
                // is present and its own check passes.
                if (tacit.rightMedal != null) {
                    if (tacit.rightMedal!!.assertSelfNonNull()) {
                        guessDrawResult_medal_right.visibility = View.VISIBLE
                        guessDrawResult_medal_right.setLevel(tacit.rightMedal)
                    } else {
                        guessDrawResult_medal_right.visibility = View.GONE
                    }
                } else {
                    guessDrawResult_medal_right.visibility = View.GONE
                }
            }
        }

    }
}
