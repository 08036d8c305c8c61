/*
 * Builds one row of a guess-song result list inside a given parent and fills it from a result
 * entity. The row shows an avatar, nickname, medal, correct count, score, praise-title list and
 * follow button. Default fills the placeholder row for other people and, with a null entity, shows
 * blank counts. Player fills a real user's row, subscribes to the entity's change events through a
 * Binder that holds the holder weakly, and runs timed effects: a one-shot MVP stamp and endlessly
 * repeating pulses on the praise-title and follow icons. Each Player.bind first drops old
 * subscriptions and animators, so a reused holder keeps nothing from the entity it showed before.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.AnimationUtils
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.adapter.roomsub.GuessSongResultUserTitleAdapter
import com.pelnoren.chunk.model.guess.song.GuessSongResultOtherUserEntity
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Only groups the two holder kinds and the Binder; it has no state or members of its own.
 */
open class GuessSongResultUserItemHolder {
    open class Default(
        protected val layoutInflater: LayoutInflater,
        parentView: ViewGroup
    ) : GuessSongResultUserItemHolder() {
        /**
         * Read once, on first use, and then kept for the life of the holder.
         */
        protected val currentUserId by lazy {
            BaseUserConfig.ins().userIdInt
        }
        /**
         * Inflated with attachToRoot false and added to the parent by init. The holder is stored
         * under tag_1 on the root view, so code that has the view can reach its holder.
         */
        protected val contentView by lazy {
            layoutInflater.inflate(R.layout.guess_song_result_activity_layout_holder, parentView, false).apply {
                setTag(R.id.tag_1, this@Default)
            }
        }
        /**
         * Each view lookup runs once, on first access. It gives null if the layout has no such id,
         * which is why every use goes through a safe call.
         */
        protected val userAvatarLayout: FrameLayout? by lazy {
            contentView.findViewById<FrameLayout>(R.id.guessSongResultActivity_userAvatar)
        }
        protected val iconMvp: ImageView? by lazy {
            contentView.findViewById<ImageView>(R.id.guessSongResultActivity_userMvp)
        }
        protected val iconMvp2: ImageView? by lazy {
            contentView.findViewById<ImageView>(R.id.guessSongResultActivity_userMvp2)
        }
        protected val userNickname: NicknameView? by lazy {
            contentView.findViewById<NicknameView>(R.id.guessSongResultActivity_userName)
        }
        protected val medalWallView: MedalWallView? by lazy {
            contentView.findViewById<MedalWallView>(R.id.medalWallView)
        }
        protected val userTimes: BaseTextView? by lazy {
            contentView.findViewById<BaseTextView>(R.id.guessSongResultActivity_userTimes)
        }
        protected val userScore: BaseTextView? by lazy {
            contentView.findViewById<BaseTextView>(R.id.guessSongResultActivity_userScore)
        }
        protected val iconUserPraiseTitle: ImageView? by lazy {
            contentView.findViewById<ImageView>(R.id.ivAddUserPraiseTitle)
        }
        //关注按钮
        protected val ivAddUserFollow: ImageView? by lazy {
            contentView.findViewById<ImageView>(R.id.ivAddUserFollow)
        }
        protected val userPraiseTitleFlowLayout: SingleTypeFlowLayout? by lazy {
            contentView.findViewById<SingleTypeFlowLayout>(R.id.stf_titles)
        }


        /**
         * Reading contentView here inflates the layout, so the row is attached as soon as the
         * holder is built. Kotlin runs this base init before Player's init, so Player's avatar
         * listener replaces the null set here.
         */
        init {
            parentView.addView(contentView)

            userAvatarLayout?.setOnClickListener(null)
        }

        /**
         * The visibility arguments are the states the praise and follow icons take in this row.
         * Nickname, medal and MVP icons are reset on every call, so the holder can be rebound to
         * another entity or to null.
         */
        fun bind(user: GuessSongResultOtherUserEntity?, praiseViewHideStatus: Int, followHideStatus: Int) {
            userNickname?.setNickname(R.string.guess_song_other, null, 0f)
            userNickname?.setExtraIcon(null)
            medalWallView?.visibility = View.GONE
            iconMvp?.visibility = View.GONE
            iconMvp2?.visibility = View.GONE
            userAvatarLayout?.removeAllViews()
            iconUserPraiseTitle?.visibility = praiseViewHideStatus
            ivAddUserFollow?.visibility = followHideStatus
            if (user != null) {
                // The entity is kept under tagUserName on the row's root view.
                contentView.setTag(R.id.tagUserName, user)
                userTimes?.setText(user.correctNum)
                userScore?.text = "" + user.score
                // The avatar container was emptied above. A fixed placeholder image with id
                // userAvatar is added to it, reusing one only if a child with that id is still
                // found.
                var userAvatar: ImageView? = userAvatarLayout?.findViewById(R.id.userAvatar)
                if (userAvatar == null) {
                    userAvatar = ImageView(layoutInflater.context)
                    userAvatar.id = R.id.userAvatar
                    userAvatar.setImageResource(R.drawable.songquiz_icon_state_run)
                    userAvatarLayout?.addView(userAvatar)
                }
            } else {
                // With no entity, the row keeps its placeholder name and shows empty counts.
                userTimes?.setText("")
                userScore?.text = ""
            }

            // Default rows never show the praise-title list.
            userPraiseTitleFlowLayout?.visibility = View.GONE
        }
    }

    class Player(
        layoutInflater: LayoutInflater,
        parentView: ViewGroup,
        clickListener: OnBaseClickListener?
    ) : Default(layoutInflater, parentView) {
        /**
         * The entity currently shown. Change callbacks compare against it, so events from an
         * entity this holder no longer shows are ignored.
         */
        private var data: GuessSongResultUserEntity? = null

        /**
         * Holds the subscriptions made by the last bind. unsubscribe drains it at the start of the
         * next bind.
         */
        private val mSubscriptions = LinkedBlockingQueue<DataBindingSubscription>()
        /**
         * A single Binder per holder, passed to every subscription this holder makes.
         */
        private val mBinder = Binder(this)

        private var adapter: GuessSongResultUserTitleAdapter? = null
        /**
         * These references let cancelAnimators stop the running effects. Each is replaced when its
         * effect starts again.
         */
        private var mvpAnimator: ValueAnimator? = null
        private var titleEffectAnimator: ValueAnimator? = null
        private var followAnimator: ValueAnimator? = null
        private val itemClickListener: OnBaseClickListener? = clickListener

        /**
         * The visibility to go back to when hiding each icon. Every bind sets it from its
         * arguments, and hideTitleView and hideFollowButton use it.
         */
        private var followButtonHideStatus = View.INVISIBLE
        private var praiseViewHideStatus = View.INVISIBLE

        /**
         * Looks the child up again on each read, so it follows whatever avatar view is in the
         * container at that moment.
         */
        private val userAvatar: PendantAvatarView?
            get() = userAvatarLayout?.findViewById(R.id.userAvatar)

        /**
         * Listeners are set once here. bind later sets or clears them again for the praise and
         * follow icons, depending on the entity.
         */
        init {
            userAvatarLayout?.setOnClickListener(clickListener)
            iconUserPraiseTitle?.setOnClickListener(clickListener)
            ivAddUserFollow?.setOnClickListener(clickListener)
        }

        /**
         * Unbinding and cancelling come first. Otherwise callbacks or animations left from the
         * previous entity could keep changing these reused views.
         */
        fun bind(
            mvpUserId: Int,
            resultUserEntity: GuessSongResultUserEntity?,
            songquizBeginnerIcon: Drawable?,
            effectUserList: SparseArray<GuessSongResultUserEntity>,
            animatorListenerAdapter: AnimatorListenerAdapter?,
            showPraiseTitle: Boolean,
            followStatus: Boolean,
            praiseViewHideStatus: Int,
            followHideStatus: Int
        ) {
            unsubscribe()
            cancelAnimators()
            this.praiseViewHideStatus = praiseViewHideStatus
            followButtonHideStatus = followHideStatus
            data = resultUserEntity
            iconMvp?.visibility = View.GONE
            iconMvp2?.visibility = View.GONE
            userAvatarLayout?.removeAllViews()
            // The avatar container's tag carries the bound entity, or null, for the click listener
            // to read.
            userAvatarLayout?.tag = resultUserEntity

            iconUserPraiseTitle?.visibility = praiseViewHideStatus
            ivAddUserFollow?.visibility = followHideStatus

            // A null entity never counts as the current user. Only the current user's row gets the
            // rounded white background.
            val isCurrentUser = resultUserEntity != null && resultUserEntity.userId == currentUserId
            if (isCurrentUser) {
                contentView.setBackgroundResource(R.drawable.shape_color_white_16_radius_16dp)
            } else {
                contentView.setBackgroundResource(0)
            }

            // The praise icon is clickable only on other users' rows when showPraiseTitle is set.
            // In both branches the icon ends up with the entity under tag_0 and the userId as its
            // plain tag.
            if (!isCurrentUser && showPraiseTitle) {
                iconUserPraiseTitle?.visibility = View.VISIBLE
                iconUserPraiseTitle?.setOnClickListener(itemClickListener)
                iconUserPraiseTitle?.tag = resultUserEntity

                iconUserPraiseTitle?.setTag(R.id.tag_0, resultUserEntity)
                iconUserPraiseTitle?.tag = resultUserEntity?.userId
            } else {
                iconUserPraiseTitle?.visibility = praiseViewHideStatus
                iconUserPraiseTitle?.setOnClickListener(null)

                iconUserPraiseTitle?.setTag(R.id.tag_0, resultUserEntity)
                iconUserPraiseTitle?.tag = resultUserEntity?.userId
            }
            if (resultUserEntity != null) {
                contentView.setTag(R.id.tagUserName, resultUserEntity)
                // The nickname shows a beginner icon only when isSongquizBeginner is set. The icon
                // is cleared otherwise, because a reused row may still show it.
                userNickname?.setNickname(resultUserEntity)
                // 是否是超声入门用户
                if (resultUserEntity.isSongquizBeginner) {
                    userNickname?.setExtraIcon(songquizBeginnerIcon)
                } else {
                    userNickname?.setExtraIcon(null)
                }
                //勋章
                val medal = resultUserEntity.medal
                if (medal != null) {
                    // The medal wall is shown only when the entity has a medal, and it also gets
                    // the user as its tag.
                    medalWallView?.setLevel(medal)
                    medalWallView?.visibility = View.VISIBLE
                    medalWallView?.setTagUser(resultUserEntity)
                } else {
                    medalWallView?.visibility = View.GONE
                }
                userTimes?.setText(resultUserEntity.correctNum)
                userScore?.text = "" + resultUserEntity.score
                // Builds the pendant avatar from portrait and pendant and adds it to the container
                // emptied above.
                var userAvatar: PendantAvatarView? = this.userAvatar
                if (userAvatar == null) {
                    userAvatar = PendantAvatarView(layoutInflater.context)
                    userAvatar.displayAvatarAndPendant(resultUserEntity.portrait, resultUserEntity.pendant)
                    userAvatarLayout?.addView(userAvatar)
                }

                // The MVP stamp plays only on the row whose userId equals mvpUserId. The caller's
                // listener is told only when the stamp starts.
                if (resultUserEntity.userId == mvpUserId) {
                    showMvp(animatorListenerAdapter)
                }
                // effectUserList is keyed by userId. Any entry for this user starts the looping
                // praise-title effect.
                if (effectUserList.get(resultUserEntity.userId) != null) {
                    showTitleEffect()
                }

                // The follow button is shown only for a user who is not a friend, not blacklisted
                // and not the current user. When followStatus is false, the visibility set from
                // followHideStatus above stays as it is.
                if (followStatus) {
                    val extChat: IMManagerPartyExtChat = IMManagerParty.instance().extChat
                    if (!extChat.hasFriend(resultUserEntity.userId) && !extChat.isInBlacklist(resultUserEntity.userId) &&
                            resultUserEntity.userId != currentUserId) {
                        //显示关注按钮
                        ivAddUserFollow?.visibility = View.VISIBLE
                        ivAddUserFollow?.setOnClickListener(itemClickListener)
                        ivAddUserFollow?.setTag(R.id.tag_0, resultUserEntity)
                    } else {
                        ivAddUserFollow?.visibility = followHideStatus
                        ivAddUserFollow?.setOnClickListener(null)
                    }
                }

                userPraiseTitleFlowLayout?.apply {

                    visibility = View.VISIBLE
                    // The adapter is made once per holder and refilled from each bound entity.
                    // Later list changes arrive through onPraiseTitleMemberChanged.
                    if (this@Player.adapter == null) {
                        this@Player.adapter = GuessSongResultUserTitleAdapter(layoutInflater)
                    }
                    this@Player.adapter?.setData(resultUserEntity.praiseTitleList)
                    setAdapter(this@Player.adapter)

                }

                // Each bind call gives back a subscription that is queued, so the next bind or
                // unsubscribe can unbind it.
                mSubscriptions.offer(resultUserEntity.bind(GuessSongResultUserEntity.INFO_CHANGED, mBinder, true))
                mSubscriptions.offer(resultUserEntity.bind(GuessSongResultUserEntity.PRAISE_TITLE_USERS_CHANGED, mBinder, true))
            } else {
                // A null entity clears the tag and shows the placeholder name, blank counts and no
                // title list.
                contentView.setTag(R.id.tagUserName, null)
                userNickname?.setNickname(R.string.guess_song_other, null, 0f)
                userNickname?.setExtraIcon(null)
                medalWallView?.visibility = View.GONE
                userTimes?.setText("")
                userScore?.text = ""
                userPraiseTitleFlowLayout?.visibility = View.GONE
            }
        }

        /**
         * Stops the MVP stamp and the endless title and follow effects, listeners first, so no
         * end callback starts them again.
         */
        fun cancelAnimators() {
            mvpAnimator?.removeAllListeners()
            mvpAnimator?.cancel()
            titleEffectAnimator?.removeAllListeners()
            titleEffectAnimator?.cancel()
            followAnimator?.removeAllListeners()
            followAnimator?.cancel()
        }

        /**
         * Calls unbind on every queued subscription and removes it through the iterator, so the
         * queue is empty when this returns.
         */
        private fun unsubscribe() {
            mSubscriptions.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    iterator.next()?.unbind()
                    iterator.remove()
                }
            }
        }

        /**
         * Refills the adapter with the entity's current title list, but only when the event
         * belongs to the entity this holder shows now.
         */
        internal fun onPraiseTitleMemberChanged(targetEntity: GuessSongResultUserEntity?) {
            if (targetEntity != null && targetEntity.assertSelfNonNull() && data == targetEntity) {
                adapter?.setData(targetEntity.praiseTitleList)
            }
        }

        /**
         * Only redraws the existing adapter data. The list object is not replaced.
         */
        internal fun onPraiseTitleUsersChanged(targetEntity: GuessSongResultUserEntity?) {
            if (targetEntity != null && targetEntity.assertSelfNonNull() && data == targetEntity) {
                adapter?.notifyDataSetChanged()
            }
        }

         /**
          * Nothing plays if either MVP view is missing. Time runs 0 to 625 in lockstep with
          * milliseconds, after a 2500 ms delay.
          */
         private fun showMvp(animatorListenerAdapter: AnimatorListenerAdapter?) {
            val mvpIcon = iconMvp ?: return
            val mvpIcon2 = iconMvp2 ?: return

            val animator = ValueAnimator.ofInt(0, 625)
            animator.interpolator = LinearInterpolator()
            animator.duration = 625L
            // Both changes are spread over 375 units. For example, 0.6 / 375 = 0.0016 scale per
            // unit, so over 0..375 the first icon goes from 1.6 down to 1.0 while its alpha rises
            // from 0 to 1.
            val scaleSpeed = 0.6f / (625 - 250)
            val alphaSpeed = 1.0f / (625 - 250)
            animator.addUpdateListener { valueAnimator ->
                val now = valueAnimator.animatedValue
                if (now is Int) {
                    val nowF = now * 1.0f
                    // The first icon is updated up to 380, a little past its 375 end, so the last
                    // frames reach the end values. From 250 the second icon grows from 1.0 to 1.6
                    // and fades out, overlapping the first.
                    if (now <= 250 + 130) {
                        AnimationUtils.scale(mvpIcon, nowF, 1.6f, 1.6f, 1.0f, 0, 375, -scaleSpeed)
                        AnimationUtils.alpha(mvpIcon, nowF, 0.0f, 0.0f, 1.0f, 0, 375, alphaSpeed)
                    }

                    if (now >= 250) {
                        AnimationUtils.scale(mvpIcon2, nowF, 1.0f, 1.0f, 1.6f, 250, 625, scaleSpeed)
                        AnimationUtils.alpha(mvpIcon2, nowF, 1.0f, 1.0f, 0.0f, 250, 625, -alphaSpeed)
                    }
                }
            }
            animator.addListener(object : Animator.AnimatorListener {
                // Both icons become visible at the start, with the second one transparent until
                // its phase begins at 250.
                override fun onAnimationStart(animation: Animator) {
                    mvpIcon.visibility = View.VISIBLE
                    mvpIcon2.visibility = View.VISIBLE
                    mvpIcon2.alpha = 0.0f
                    animatorListenerAdapter?.onAnimationStart(animation)
                }

                // Sets the exact end state, in case the last update stopped short of it: the first
                // icon is at full size and opaque, the second is hidden by alpha.
                override fun onAnimationEnd(animation: Animator) {
                    mvpIcon.visibility = View.VISIBLE
                    mvpIcon.scaleX = 1.0f
                    mvpIcon.scaleY = 1.0f
                    mvpIcon.alpha = 1.0f
                    mvpIcon2.visibility = View.VISIBLE
                    mvpIcon2.alpha = 0.0f
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            // The reference is stored before start(), so cancelAnimators can reach it during the
            // delay.
            animator.startDelay = 2500
            mvpAnimator = animator
            animator.start()
        }


        /**
         * 点赞称号展示
         */
        private fun showTitleEffect() {
            // The animation has four 250–375 unit phases over 1125: scale 1.0 to 1.3 with rotation
            // 0 to −20 over 0..375, then back by 625, the same again by 875, and back by 1125.
            val praiseTitleIcon = iconUserPraiseTitle ?: return

            val animator = ValueAnimator.ofInt(0, 1125)
            animator.interpolator = LinearInterpolator()
            animator.duration = 1125L
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Restarts itself, so the effect repeats with a 2500 ms pause before each
                    // cycle. It stops only when cancelAnimators removes this listener before
                    // cancelling.
                    showTitleEffect()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            // For example, 20 / 250 = 0.08 degrees per unit covers the 20-degree swing in a
            // 250-unit phase. The first phase is 375 units long and uses 20 / 375 instead.
            val scaleSpeed = 0.3f / 375
            val rotateSpeed375 = 20.0f / 375
            val rotateSpeed250 = 20.0f / 250
            animator.addUpdateListener { valueAnimator ->
                val now = valueAnimator.animatedValue
                if (now is Int) {
                    val nowF = now * 1.0f
                    if (now <= 380) {//1.0f -> 1.3f  0.375秒
                        AnimationUtils.scale(praiseTitleIcon, nowF, 1.0f, 1.0f, 1.3f, 0, 375, scaleSpeed)

                        AnimationUtils.rotate(praiseTitleIcon, nowF, 0.0f, 0.0f, -20.0f, 0, 375, -rotateSpeed375)
                    } else if (now <= 625) {//1.3f ->1.0f
                        AnimationUtils.scale(praiseTitleIcon, nowF, 1.3f, 1.3f, 1.0f, 375, 625, -scaleSpeed)
                        val rotate = -20f
                        AnimationUtils.rotate(praiseTitleIcon, nowF, rotate, rotate, 0.0f, 375, 625, rotateSpeed250)
                    } else if (now <= 500 + 375) {//1.0f -> 1.3f
                        AnimationUtils.scale(praiseTitleIcon, nowF, 1.0f, 1.0f, 1.3f, 625, 875, scaleSpeed)
                        AnimationUtils.rotate(praiseTitleIcon, nowF, 0.0f, 0.0f, -20.0f, 625, 875, -rotateSpeed250)
                    } else {//1.3f ->1.0f
                        AnimationUtils.scale(praiseTitleIcon, nowF, 1.3f, 1.3f, 1.0f, 875, 1125, -scaleSpeed)
                        val rotate = -20f
                        AnimationUtils.rotate(praiseTitleIcon, nowF, rotate, rotate, 0.0f, 875, 1125, rotateSpeed250)
                    }
                }
            }
            animator.startDelay = 2500
            titleEffectAnimator = animator
            animator.start()
        }


        /**
         * Pulses the follow icon between 1.0 and 1.3 scale in four 250-unit phases. It waits 800
         * ms first and restarts itself on each end, like the title effect.
         */
        fun showFollowAnim() {
            val followIcon = ivAddUserFollow ?: return

            val animator = ValueAnimator.ofInt(0, 1000)
            animator.interpolator = LinearInterpolator()
            animator.duration = 1000L
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    showFollowAnim()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            // 0.3 / 250 = 0.0012 scale per unit, so each 250-unit phase covers the whole 1.0 to
            // 1.3 range.
            val scaleSpeed = 0.3f / (250 - 0)
            animator.addUpdateListener { valueAnimator ->
                val now = valueAnimator.animatedValue
                if (now is Int) {
                    val nowF = now * 1.0f
                    // The phase limits run a few units past 250 and 750, so each rising phase gets
                    // its last frame before the next phase takes over.
                    if (now <= 0 + 250 + 25) {//1.0f -> 1.3f
                        AnimationUtils.scale(followIcon, nowF, 1.0f, 1.0f, 1.3f, 0, 250, scaleSpeed)
                    } else if (now <= 250 + 250 + 10) {//1.3f ->1.0f
                        AnimationUtils.scale(followIcon, nowF, 1.3f, 1.3f, 1.0f, 250, 500, -scaleSpeed)
                    } else if (now <= 750 + 25) {//1.0f -> 1.3f
                        AnimationUtils.scale(followIcon, nowF, 1.0f, 1.0f, 1.3f, 500, 750, scaleSpeed)
                    } else {//1.3f ->1.0f
                        AnimationUtils.scale(followIcon, nowF, 1.3f, 1.3f, 1.0f, 750, 1000, -scaleSpeed)
                    }
                }
            }
            animator.startDelay = 800
            followAnimator = animator
            animator.start()
        }

        /**
         * Puts the praise icon back to the visibility given in the last bind and makes it
         * unclickable.
         */
        fun hideTitleView() {
            iconUserPraiseTitle?.visibility = praiseViewHideStatus
            iconUserPraiseTitle?.setOnClickListener(null)
        }

        /**
         * Only restores the visibility from the last bind. The click listener set earlier is left
         * in place.
         */
        fun hideFollowButton() {
            ivAddUserFollow?.visibility = followButtonHideStatus
        }

        /**
         * True only while the follow button is actually visible.
         */
        fun hasFollow(): Boolean {
            return ivAddUserFollow?.visibility == View.VISIBLE
        }
    }

    /**
     * Receives the entity's change events for a Player and passes them on to it.
     */
    class Binder(holder: Player) : GuessSongResultUserEntity.PraiseTitleMemberBinder, GuessSongResultUserEntity.PraiseTitleUsersBinder {
        /**
         * Held weakly, so an entity holding this Binder does not keep the holder reachable. Once
         * the holder is collected, events are dropped.
         */
        private val playerHolderRef = WeakReference(holder)

        override fun onPraiseTitleMemberChanged(targetEntity: GuessSongResultUserEntity) {
            playerHolderRef.get()?.onPraiseTitleMemberChanged(targetEntity)
        }

        override fun onPraiseTitleUsersChanged(targetEntity: GuessSongResultUserEntity) {
            playerHolderRef.get()?.onPraiseTitleUsersChanged(targetEntity)
        }
    }
}
