/*
 * Builds one member row of the singer-duel settlement screen and fills it from a team user's
 * result entry. The constructor inflates the row, looks up its child views, gives the shared click
 * listener to the avatar and follow button, and adds the row to the parent straight away. bindData
 * then picks the background from team, mode and index, and fills the avatar, nickname, medal wall,
 * run-away marker, counts and MVP badge. The follow button's visibility is the state that
 * refreshFollowUserSuccess changes and needFollowed reads. The avatar and follow button carry the
 * bound user object as their tag.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamUserEntity
import com.pelnoren.party.R

/**
 * Each instance adds its own view to parentView during construction, so creating a holder is what
 * adds a row; nothing here removes it again.
 */
class SingerDuelSettlementItemHolder(val layoutInflater: LayoutInflater, parentView: ViewGroup, clickListener: OnBaseClickListener) {
    /**
     * Last entry passed to bindData, or null before the first bind; isSameUser compares against
     * it.
     */
    private var data: SingerDuelGameTeamUserEntity? = null
    /**
     * Although lazy, it is first read in init, so inflation happens during construction;
     * attachToRoot is false because init adds it to the parent itself.
     */
    val contentView: View by lazy {
        layoutInflater.inflate(R.layout.singer_duel_result_item_member_holder, parentView, false)
    }
    private val singerDuelResult_cl_root: ConstraintLayout
    private val singerDuelResult_iv_mvp: ImageView
    private val singerDuelResult_pav_avatar: PendantAvatarView
    private val singerDuelResult_iv_runAway: ImageView
    private val singerDuelResult_nickname: NicknameView
    private val singerDuelResult_fl_nickname: FrameLayout
    private val singerDuelResult_tv_songsNum: BaseTextView
    private val singerDuelResult_tv_hurt: BaseTextView
    private val singerDuelResult_iv_follow: ImageView
    private val singerDuelResult_medal_wall: MedalWallView

    init {
        singerDuelResult_cl_root = contentView.findViewById(R.id.singerDuelResult_cl_root)
        singerDuelResult_cl_root.alpha = 1f
        singerDuelResult_iv_mvp = contentView.findViewById(R.id.singerDuelResult_iv_mvp)
        singerDuelResult_pav_avatar = contentView.findViewById(R.id.singerDuelResult_pav_avatar)
        singerDuelResult_pav_avatar.setOnClickListener(clickListener)
        singerDuelResult_iv_runAway = contentView.findViewById(R.id.singerDuelResult_iv_runAway)
        singerDuelResult_nickname = contentView.findViewById(R.id.singerDuelResult_nickname)
        singerDuelResult_fl_nickname = contentView.findViewById(R.id.singerDuelResult_fl_nickname)
        singerDuelResult_tv_songsNum = contentView.findViewById(R.id.singerDuelResult_tv_songsNum)
        singerDuelResult_tv_hurt = contentView.findViewById(R.id.singerDuelResult_tv_hurt)
        singerDuelResult_iv_follow = contentView.findViewById(R.id.singerDuelResult_iv_follow)
        singerDuelResult_medal_wall = contentView.findViewById(R.id.singerDuelResult_medal_wall)

        singerDuelResult_iv_follow.setOnClickListener(clickListener)
        // The row now has a parent, so a caller adding contentView to another ViewGroup would make
        // Android throw.
        parentView.addView(contentView)
    }

    /**
     * Returns the inner root found by id, the view that gets the team background and alpha, rather
     * than contentView.
     */
    fun getRootView(): View = singerDuelResult_cl_root

    /**
     * False when nothing is bound or the bound entry has no user.
     */
    fun isSameUser(userId: Int): Boolean = userId == data?.user?.userId

    /**
     * Changes only alpha, so a hidden button keeps its layout space and still receives clicks.
     * needFollowed also still reports it as pending.
     */
    fun refreshFollowBtnVisible(show: Boolean) {
        if (show) {
            singerDuelResult_iv_follow.alpha = 1f
        } else {
            singerDuelResult_iv_follow.alpha = 0f
        }
    }

    /**
     * Sets GONE, which needFollowed reads, so a user followed from this row is no longer reported.
     */
    fun refreshFollowUserSuccess() {
        singerDuelResult_iv_follow.visibility = View.GONE
    }

    fun needFollowed(): Boolean {
        return singerDuelResult_iv_follow.visibility == View.VISIBLE
    }

    /**
     * Both widths start at -1, meaning not measured yet; the listener acts only once both are
     * positive.
     */
    private var mNickNameRootWidth = -1
    private var mNickNameWidth = -1

    // Shifts the medal wall left by the space the nickname leaves unused in its container.
    private val mLayoutChangeListener by lazy {
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val mWidth = right - left
            // Only layouts that change a view's width count; a first layout counts, since its old
            // width is 0.
            if (oldRight - oldLeft != mWidth) {
                if (v == singerDuelResult_fl_nickname) {
                    mNickNameRootWidth = mWidth
                }
                if (v == singerDuelResult_nickname) {
                    mNickNameWidth = mWidth
                }
                // For example, a 200 px container with a 120 px nickname gives translationX -80.
                // If the nickname is as wide as its container, the wall's translation is left as
                // it was.
                if (mNickNameWidth > 0 && mNickNameRootWidth > 0 && mNickNameRootWidth > mNickNameWidth) {
                    singerDuelResult_medal_wall.translationX = (mNickNameWidth - mNickNameRootWidth).toFloat()
                }
            }
        }
    }

    /**
     * team 2 takes one colour set and any other team the other. In 1v1 mode a mode-specific shape
     * is used; otherwise index 0 gets the top-right rounded shape and any other index the bottom
     * rounded one. With null data only the stored entry is cleared and the views keep their old
     * content.
     */
    fun bindData(is1v1Mode: Boolean, index: Int, team: Int, selfUserId: Int, data: SingerDuelGameTeamUserEntity?, beginnerIcon: Drawable?) {
        this.data = data;
        if (data != null) {
            if (team == 2) {
                if (is1v1Mode) {
                    singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_27323f_70_stroke_none_top_left_no_radius_10dp)
                } else {
                    if (index == 0) {
                        singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_1e2835_70_stroke_none_top_right_radius_10dp)
                    } else {
                        singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_27323f_70_stroke_none_bottom_radius_10dp)
                    }
                }
            } else {
                if (is1v1Mode) {
                    singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_3b2f3d_70_stroke_none_left_top_no_radius_10dp)
                } else {
                    if (index == 0) {
                        singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_312733_70_stroke_none_top_right_radius_10dp)
                    } else {
                        singerDuelResult_cl_root.setBackgroundResource(R.drawable.shape_solid_3b2f3d_70_stroke_none_bottom_radius_10dp)
                    }
                }
            }
            // With no user the whole block is skipped, so avatar, nickname, follow button and
            // medal wall keep what an earlier bind set.
            data.user?.run {
                singerDuelResult_pav_avatar.tag = this
                singerDuelResult_pav_avatar.displayAvatarAndPendant(portrait, data.pendant)
                singerDuelResult_iv_follow.tag = this
                // Hidden for the local user, and for anyone already a friend or in the blacklist;
                // shown otherwise.
                singerDuelResult_iv_follow.visibility = if (this.userId == selfUserId) {
                    View.GONE
                } else {
                    val extChat: IMManagerPartyExtChat = IMManagerParty.instance().extChat
                    val exist = extChat.hasFriend(userId) || extChat.isInBlacklist(userId)
                    if (exist) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                singerDuelResult_nickname.setNickname(this)
                if (data.isSingerDuelBeginner()) {
                    singerDuelResult_nickname.setExtraIcon(beginnerIcon)
                } else {
                    singerDuelResult_nickname.setExtraIcon(null)
                }
                val medal: SimpleMedalWallEntity? = data.medal
                if (medal == null) {
                    singerDuelResult_medal_wall.visibility = View.GONE
                } else {
                    // The same lazy listener instance goes on both the container and the nickname,
                    // so each reports into the shared width fields.
                    singerDuelResult_fl_nickname.addOnLayoutChangeListener(mLayoutChangeListener)
                    singerDuelResult_nickname.addOnLayoutChangeListener(mLayoutChangeListener)
                    singerDuelResult_medal_wall.run {
                        setLevel(medal)
                        visibility = View.VISIBLE
                    }
                }
            }
            // A player marked as run away gets the run icon and an avatar dimmed to 0.3 alpha;
            // otherwise the icon is hidden and full alpha is restored, so rebinding resets it.
            if (data.isRunAway()) {
                singerDuelResult_iv_runAway.visibility = View.VISIBLE
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_run.webp", singerDuelResult_iv_runAway, false)
                singerDuelResult_pav_avatar.setAvatarAndPendantAlpha(0.3f)
            } else {
                singerDuelResult_iv_runAway.visibility = View.GONE
                singerDuelResult_pav_avatar.setAvatarAndPendantAlpha(1f)
            }
            // A missing playData shows 0 for both counts rather than leaving old text.
            singerDuelResult_tv_songsNum.text = (data.playData?.successNum ?: 0).toString()
            singerDuelResult_tv_hurt.text = (data.playData?.damageTotal ?: 0).toString()
            // The MVP badge never shows in 1v1 mode; in team mode it shows only when isMvp returns
            // true.
            if (is1v1Mode) {
                singerDuelResult_iv_mvp.visibility = View.GONE
            } else {
                if (data.playData?.isMvp() == true) {
                    singerDuelResult_iv_mvp.visibility = View.VISIBLE
                } else {
                    singerDuelResult_iv_mvp.visibility = View.GONE
                }
            }
        }
    }
}
