/*
 * Shows a singer-duel home page: the user's avatar, name, play and snippet counts and win rate, a
 * medal panel with progress toward the next level, and buttons for 1v1 and 2v2 matching, matching
 * friends, search and a tutorial. onInitViews binds the views, loads images through
 * SingerDuelConfig.Resources, and starts looping sweep animations over the two match buttons once
 * they are measured; onDestroyView cancels them. Every click goes through one listener to a
 * presenter method. The presenter answers through the onReceived callbacks, which switch the
 * NestedStateFrameLayout state and fill or hide the stats panel. Invites are accepted on the
 * server, recorded in a temporary chat conversation, and then open the 2v2 match dialog activity.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.home

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.Conversation
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel2v2MatchDialogTranActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchRequest
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchingActivity
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelHomeEntity
import com.pelnoren.party.R

class SingerDuelHomeFragment :
    BaseMVPFrameFragment2<SingerDuelHomeContract.IPresenter, SingerDuelHomeContract.IModel>(),
    SingerDuelHomeContract.IView {

    /**
     * Kept as fields so onDestroyView can cancel them; each is created only on a layout pass where
     * its wipe image has a nonzero width, and only if the field is still null.
     */
    internal var anim1v1MatchWipes: ObjectAnimator? = null
    internal var anim2v2MatchWipes: ObjectAnimator? = null

    private var spaceBack: View? = null
    private var ivSingerDuelHomeSearch: ImageView? = null
    private var ivSingerDuelHomeLogo: ImageView? = null
    private var clSingerDuelHomeState: ConstraintLayout? = null

    private var nsflSingerDuelHomeStateRoot: NestedStateFrameLayout? = null
    private var pavSingerDuelHomeAvatar: PendantAvatarView? = null
    private var nnvSingerDuelHomeName: NicknameView? = null
    private var tvSingerDuelHomeRoundNum: BaseTextView? = null
    private var tvSingerDuelHomeClipNum: BaseTextView? = null
    private var tvSingerDuelHomeWinRateNum: BaseTextView? = null

    // Medals
    private var tvSingerDuelHomePeakText: BaseTextView? = null
    private var llSingerDuelHomePeakProgressRoot: LinearLayout? = null
    private var tvSingerDuelHomePeakProgress: BaseTextView? = null
    private var tvSingerDuelHomePeakProgressTotal: BaseTextView? = null
    private var pbSingerDuelHomeProgress: ProgressBar? = null
    private var ivSingerDuelHomeMedalGlass: ImageView? = null
    private var ivSingerDuelHomeMedalBg: ImageView? = null
    private var mwvSingerDuelHomeMedal: MedalWallView? = null

    // Match
    private var flSingerDuelHome1v1MatchWipes: FrameLayout? = null
    private var ivSingerDuelHome1v1Match: ImageView? = null
    private var ivSingerDuelHome1v1MatchWipes: ImageView? = null
    private var lavSingerDuelHome1v1MatchAnim: LottieAnimationView? = null

    private var ivSingerDuelHome2v2Match: ImageView? = null
    private var flSingerDuelHome2v2MatchWipes: FrameLayout? = null
    private var ivSingerDuelHome2v2MatchWipes: ImageView? = null
    private var tvSingerDuelHome2v2MatchTime: BaseTextView? = null

    private var ivSingerDuelHomeMatchFriends: ImageView? = null
    private var ivSingerDuelHomeNewbieTeaching: ImageView? = null

    /**
     * The current user's entity, built from BaseUserConfig when the fragment is constructed. It is
     * the avatar's tag, feeds the nickname and medal wall, is passed on avatar clicks and is used
     * when invite status is recorded. Nothing in this class replaces it.
     */
    private var myUser: BaseUserEntity = BaseUserConfig.ins().newUserEntity()

    override fun provideLayoutResId(): Int = R.layout.fragment_singer_duel_home

    override fun providePresenter(): SingerDuelHomePresenter = SingerDuelHomePresenter()

    override fun provideModel(): SingerDuelHomeModel = SingerDuelHomeModel()

    override fun onInitViews(view: View) {

        // Pushes the back spacer down by the status bar height. The cast requires the spacer's
        // parent to be a ConstraintLayout, and requestLayout applies the new margin.
        view.findViewById<View>(R.id.spaceBack)?.let {
            spaceBack = it
            (it.layoutParams as ConstraintLayout.LayoutParams).setMargins(
                0,
                getStatusBarHeight(), 0, 0
            )
            it.requestLayout()
        }

        // The search icon sits the status bar height plus 8dp from the top and 16dp from the
        // right. The let returns the view, so the field stays null if the id is missing.
        ivSingerDuelHomeSearch = view.findViewById<ImageView?>(R.id.ivSingerDuelHomeSearch)?.let {
            (it.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                0,
                getStatusBarHeight() + DipPxConversion.dip2px(8f),
                DipPxConversion.dip2px(16f),
                0
            )
            it.requestLayout()
            it
        }

        ivSingerDuelHomeLogo = view.findViewById(R.id.ivSingerDuelHomeLogo)

        nsflSingerDuelHomeStateRoot =
            view.findViewById<NestedStateFrameLayout?>(R.id.nsflSingerDuelHomeStateRoot)?.apply {
                // Tapping the failed page asks the presenter to request the page data again.
                setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        mPresenter.onRequestData()
                    }
                })
            }
        clSingerDuelHomeState = view.findViewById(R.id.clSingerDuelHomeState)

        pavSingerDuelHomeAvatar = view.findViewById(R.id.pavSingerDuelHomeAvatar)
        nnvSingerDuelHomeName = view.findViewById(R.id.nnvSingerDuelHomeName)
        tvSingerDuelHomeRoundNum = view.findViewById(R.id.tvSingerDuelHomeRoundNum)
        tvSingerDuelHomeClipNum = view.findViewById(R.id.tvSingerDuelHomeClipNum)
        tvSingerDuelHomeWinRateNum = view.findViewById(R.id.tvSingerDuelHomeWinRateNum)

        // Medals
        tvSingerDuelHomePeakText = view.findViewById(R.id.tvSingerDuelHomePeakText)
        llSingerDuelHomePeakProgressRoot =
            view.findViewById(R.id.llSingerDuelHomePeakProgressRoot)
        tvSingerDuelHomePeakProgress = view.findViewById(R.id.tvSingerDuelHomePeakProgress)
        tvSingerDuelHomePeakProgressTotal =
            view.findViewById(R.id.tvSingerDuelHomePeakProgressTotal)
        pbSingerDuelHomeProgress = view.findViewById(R.id.pbSingerDuelHomeProgress)
        ivSingerDuelHomeMedalGlass = view.findViewById(R.id.ivSingerDuelHomeMedalGlass)
        // The last argument is false for the glass, stage and wipe images and true for the
        // tappable buttons; what the flag does is decided inside SingerDuelConfig.Resources.
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_home_img_glass.webp",
            ivSingerDuelHomeMedalGlass,
            false
        )
        ivSingerDuelHomeMedalBg = view.findViewById(R.id.ivSingerDuelHomeMedalBg)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_home_img_stage.webp",
            ivSingerDuelHomeMedalBg,
            false
        )
        mwvSingerDuelHomeMedal = view.findViewById(R.id.mwvSingerDuelHomeMedal)
        flSingerDuelHome1v1MatchWipes = view.findViewById(R.id.flSingerDuelHome1v1MatchWipes)
        ivSingerDuelHome1v1Match = view.findViewById(R.id.ivSingerDuelHome1v1Match)
        ivSingerDuelHome1v1MatchWipes =
            view.findViewById(R.id.ivSingerDuelHome1v1MatchWipes)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_1v1_match.webp",
            ivSingerDuelHome1v1Match,
            true
        )

        ivSingerDuelHome2v2Match = view.findViewById(R.id.ivSingerDuelHome2v2Match)
        flSingerDuelHome2v2MatchWipes = view.findViewById(R.id.flSingerDuelHome2v2MatchWipes)
        ivSingerDuelHome2v2MatchWipes =
            view.findViewById(R.id.ivSingerDuelHome2v2MatchWipes)
        tvSingerDuelHome2v2MatchTime = view.findViewById(R.id.tvSingerDuelHome2v2MatchTime)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_2v2_match.webp",
            ivSingerDuelHome2v2Match,
            true
        )

        ivSingerDuelHomeMatchFriends = view.findViewById(R.id.ivSingerDuelHomeMatchFriends)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_match_friends.webp", ivSingerDuelHomeMatchFriends, true
        )
        ivSingerDuelHomeNewbieTeaching = view.findViewById(R.id.ivSingerDuelHomeNewbieTeaching)
        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_btn_newbie_teaching.webp",
            ivSingerDuelHomeNewbieTeaching,
            true
        )
        lavSingerDuelHome1v1MatchAnim = view.findViewById(R.id.lavSingerDuelHome1v1MatchAnim)

        // All six clickable views share one listener that dispatches on view id, so a view added
        // here also needs a branch in mOnBaseClickListener.
        ivSingerDuelHomeSearch?.setOnClickListener(mOnBaseClickListener)
        ivSingerDuelHome1v1Match?.setOnClickListener(mOnBaseClickListener)
        ivSingerDuelHome2v2Match?.setOnClickListener(mOnBaseClickListener)
        ivSingerDuelHomeMatchFriends?.setOnClickListener(mOnBaseClickListener)
        ivSingerDuelHomeNewbieTeaching?.setOnClickListener(mOnBaseClickListener)
        pavSingerDuelHomeAvatar?.setOnClickListener(mOnBaseClickListener)

        // Gives both wipe containers the same 16dp outline through ViewHelper.
        flSingerDuelHome1v1MatchWipes?.let {
            ViewHelper.setViewOutline(it, DipPxConversion.dip2px(16f), 0)
        }
        flSingerDuelHome2v2MatchWipes?.let {
            ViewHelper.setViewOutline(it, DipPxConversion.dip2px(16f), 0)
        }
        ivSingerDuelHome1v1MatchWipes?.let {
            SingerDuelConfig.Resources.displayImageResource(
                "music_killers_img_wipes.webp",
                it,
                false
            )
            // The animation range depends on the image's measured width, which is 0 before layout.
            // The listener waits for a layout pass with a nonzero width, then removes itself so
            // the setup runs once per view.
            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (it.width > 0) {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // The null check keeps an animator that already exists from being
                        // replaced.
                        if (anim1v1MatchWipes == null) {
                            // The image moves from minus its width to the root width plus its
                            // width, so it crosses the whole fragment root. For example, a 100px
                            // image over a 1080px root travels from -100 to 1180 every 2400ms at
                            // constant speed, repeating forever.
                            anim1v1MatchWipes = ObjectAnimator.ofFloat(
                                it, "translationX",
                                -it.width * 1f,
                                view.width + it.width * 1f
                            ).apply {
                                repeatCount = ObjectAnimator.INFINITE
                                duration = 2400
                                interpolator = LinearInterpolator()
                            }
                        }
                        anim1v1MatchWipes?.start()
                    }
                }
            })
        }
        ivSingerDuelHome2v2MatchWipes?.let {
            SingerDuelConfig.Resources.displayImageResource(
                "music_killers_img_wipes.webp",
                it,
                false
            )
            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (it.width > 0) {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if (anim2v2MatchWipes == null) {
                            anim2v2MatchWipes = ObjectAnimator.ofFloat(
                                it, "translationX",
                                -it.width * 1f,
                                view.width + it.width * 1f
                            ).apply {
                                repeatCount = ObjectAnimator.INFINITE
                                duration = 2400
                                interpolator = LinearInterpolator()
                                // This is the only difference from the 1v1 setup. startDelay holds
                                // back only the first start, not each repeat, so when both
                                // animators start in the same pass this sweep trails the 1v1 one
                                // by 480ms, a fifth of the cycle.
                                startDelay = 480
                            }
                        }
                        anim2v2MatchWipes?.start()
                    }
                }
            })
        }
        // Loads the microphone Lottie resource and loops it without end.
        lavSingerDuelHome1v1MatchAnim?.let {
            SingerDuelConfig.Resources.displayLottieResource("home_microphone01", it)
            it.repeatCount = LottieDrawable.INFINITE
            it.playAnimation()
        }
    }

    /**
     * Nulling the fields after cancelling matters. Otherwise the null checks in the layout
     * listeners would keep the old animators, which target views from the destroyed hierarchy,
     * when onInitViews runs for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        anim1v1MatchWipes?.cancel()
        anim1v1MatchWipes = null
        anim2v2MatchWipes?.cancel()
        anim2v2MatchWipes = null
    }

    /**
     * Dispatches on the clicked view's id; a null view or an id not listed here does nothing.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.ivSingerDuelHomeSearch -> {
                    mPresenter.onRoomSearch()
                }
                R.id.ivSingerDuelHome1v1Match -> {
                    mPresenter.onSingerDuel1v1MatchDialog()
                }
                R.id.ivSingerDuelHome2v2Match -> {
                    mPresenter.onSingerDuel2v2MatchDialog()
                }
                R.id.ivSingerDuelHomeNewbieTeaching -> {
                    mPresenter.onSingerDuelIntroductionDialog()
                }
                R.id.ivSingerDuelHomeMatchFriends -> {
                    mPresenter.onSingerDuelMatchFriends()
                }
                R.id.pavSingerDuelHomeAvatar -> {
                    // Passes the locally built myUser rather than anything from the loaded entity.
                    mPresenter.onAvatarClick(myUser)
                }
            }
        }
    }

    /**
     * The loading, empty and failed handlers run the same steps with different state codes. Each
     * cancels any running fade and leaves the stats panel invisible at alpha 0, so the next
     * success fades it in from fully transparent. INVISIBLE keeps the panel's space in the layout.
     */
    override fun onReceivedShowLoading() {
        nsflSingerDuelHomeStateRoot?.setState(1)
        clSingerDuelHomeState?.animate()?.cancel()
        clSingerDuelHomeState?.visibility = View.INVISIBLE
        clSingerDuelHomeState?.alpha = 0f
    }

    override fun onReceivedShowEmpty() {
        nsflSingerDuelHomeStateRoot?.setState(4)
        clSingerDuelHomeState?.animate()?.cancel()
        clSingerDuelHomeState?.visibility = View.INVISIBLE
        clSingerDuelHomeState?.alpha = 0f
    }

    /**
     * Switches the state layout, fades the stats panel in, then fills the header, the 2v2 button
     * and the medal panel from the entity.
     */
    override fun onReceivedShowSuccess(entity: SingerDuelHomeEntity) {
        nsflSingerDuelHomeStateRoot?.setState(3)
        clSingerDuelHomeState?.let {
            it.visibility = View.VISIBLE
            if (it.alpha <= 1f) {
                // Cancelling first stops a fade left from an earlier call. The panel then gets a
                // new 200ms fade to full opacity, from 0 after a loading, empty or failed state.
                it.animate().cancel()
                it.animate().alphaBy(0f).alpha(1f).setDuration(200).start()
            }
        }

        val baseUserConfig = BaseUserConfig.ins()

        // The avatar and pendant come from BaseUserConfig, not from the loaded entity; the view's
        // tag is set to myUser.
        pavSingerDuelHomeAvatar?.let {
            it.tag = myUser
            it.displayAvatarAndPendant(
                baseUserConfig.getUserPortrait(),
                baseUserConfig.userDressPendantUri
            )
        }
        nnvSingerDuelHomeName?.setNickname(myUser)
        tvSingerDuelHomeRoundNum?.text = entity.getPlayNum().toString()
        tvSingerDuelHomeClipNum?.text = entity.getSnippetNum().toString()
        // The win rate is formatted with the percentString resource. How getWinRate's value is
        // scaled is decided in the entity.
        tvSingerDuelHomeWinRateNum?.text = tvSingerDuelHomeWinRateNum?.context?.getString(
            R.string.percentString,
            entity.getWinRate()
        )

        // The 2v2 button shows when 2v2 is open all day or for a limited time; otherwise the
        // button and its time label are both GONE. The label shows only for a limited, not
        // all-day, opening with a valid open time. Inside the window it shows the opening text;
        // outside it, the start and end times. An all-day opening hides the label even when the
        // time is valid.
        ivSingerDuelHome2v2Match?.visibility = if (entity.is2v2OpenAllDay() || entity.is2v2OpenLimited()) {
            // This block only sets up the label. The branch returns VISIBLE for the button even if
            // the label view is missing.
            tvSingerDuelHome2v2MatchTime?.let { view ->
                if (entity.isInOpenTimeValid() && !entity.is2v2OpenAllDay()) {
                    view.visibility = View.VISIBLE
                    view.text = if (entity.isInOpenTime()) {
                        view.context.getString(
                            R.string.singer_duel_home_2v2_opening
                        )
                    } else {
                        view.context.getString(
                            R.string.singer_duel_home_2v2_limited_time,
                            entity.getStart2v2At(),
                            entity.getEnd2v2At()
                        )
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
            View.VISIBLE
        } else {
            tvSingerDuelHome2v2MatchTime?.visibility = View.GONE
            View.GONE
        }

        // The medal panel is updated only when getMedals returns non-null; otherwise the views
        // keep whatever they showed before.
        entity.getMedals()?.let { medals ->
            mwvSingerDuelHomeMedal?.let {
                it.setTagUser(myUser)
                // An acquiredTime of 0 counts as not acquired. The medal wall then gets false, and
                // the text below shows the not-unlocked string with progress hidden.
                it.setLevel(medals, medals.acquiredTime != 0L)
            }
            if (medals.acquiredTime != 0L) {
                tvSingerDuelHomePeakText?.text = medals.name
                // At or above maxLevel the progress row becomes INVISIBLE, keeping its space,
                // while the bar is removed with GONE. Below it, with current 350 and next 1000,
                // the row shows the NumberUtil-formatted 350 and 1000, and the bar gets max 1000
                // and progress 350.
                if (medals.level >= medals.maxLevel) {
                    llSingerDuelHomePeakProgressRoot?.visibility = View.INVISIBLE
                    pbSingerDuelHomeProgress?.visibility = View.GONE
                } else {
                    llSingerDuelHomePeakProgressRoot?.visibility = View.VISIBLE
                    tvSingerDuelHomePeakProgress?.text = NumberUtil.formatNumber(
                        tvSingerDuelHomePeakProgress?.context,
                        medals.currentProgressValue
                    )
                    tvSingerDuelHomePeakProgressTotal?.text = NumberUtil.formatNumber(
                        tvSingerDuelHomePeakProgressTotal?.context,
                        medals.nextProgressValue
                    )
                    pbSingerDuelHomeProgress?.let {
                        it.visibility = View.VISIBLE
                        it.max = medals.nextProgressValue
                        it.progress = medals.currentProgressValue
                    }
                }
            } else {
                tvSingerDuelHomePeakText?.setText(R.string.singer_duel_home_not_unlocked)
                llSingerDuelHomePeakProgressRoot?.visibility = View.INVISIBLE
                pbSingerDuelHomeProgress?.visibility = View.GONE
            }
        }
    }

    override fun onReceivedShowFailed() {
        nsflSingerDuelHomeStateRoot?.setState(2)
        clSingerDuelHomeState?.animate()?.cancel()
        clSingerDuelHomeState?.visibility = View.INVISIBLE
        clSingerDuelHomeState?.alpha = 0f
    }

    /**
     * Opens the permission page for the MICROPHONE_CHAT_ROOM type. The runnable runs only when the
     * result reports permission granted; a denial runs nothing. The cast needs the fragment to be
     * attached to an activity.
     */
    override fun onReceivedPermissionCheck(runnable: Runnable) {
        TransPagePermissionActivity.openTransPagePermission(
            activity as Context,
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM,
            object : TransPagePermissionListener() {
                override fun onPermissionResult(
                    hasPermissions: Boolean,
                    typeV2: PermissionsTypeV2?,
                    intervalTime: Long
                ) {
                    if (hasPermissions) {
                        runnable.run()
                    }
                }

                override fun onEnumIsNull() {}
            })
    }

    override fun onReceivedInviteesShowMatchDialog(inviteesEntity: SingerDuelForInviteesEntity?) {
        // A null invite is ignored.
        inviteesEntity ?: return

        // The invite is skipped only when a SingerDuelMatchingActivity is on the stack and the
        // config also reports matching; either one alone still lets it through.
        if (ActivityStack.isExist(SingerDuelMatchingActivity::class.java)
            && BaseUserConfig.ins().isSingerDuelMatching()) {
            return
        }

        // Without an attached activity nothing is requested.
        activity?.let { fragmentActivity ->
            SingerDuelMatchRequest().requestSingerDuelAccept(
                fragmentActivity,
                inviteesEntity.inviteId,
                object : SingerDuelMatchRequest.ISingerDuelAcceptOrCancelListener {
                    // On acceptance this gets or creates a conversation with the inviting user and
                    // sends an invite-status message with the inviteId from the callback. The
                    // status is stored locally only if the send returns true. The match dialog
                    // opens even if no conversation could be obtained.
                    override fun onSingerDuelAcceptOrCancelSuccess(
                        isAccept: Boolean,
                        inviteId: String?
                    ) {
                        // 创建会话
                        val conversation =
                            IMManagerParty.instance().extChat.getOrCreateConversation(inviteesEntity.user)
                        // 发送邀请状态
                        conversation?.let { conv ->
                            if (conv.messageSender()
                                    .sendSingerDuelInviteStatusMsg(
                                        inviteId,
                                        inviteesEntity.inviteStatus,
                                        inviteesEntity.sendTime
                                    )
                            ) {
                                updateLocalSingerDuelInviteStatus(
                                    conv,
                                    inviteesEntity.sendTime,
                                    inviteesEntity.inviteId,
                                    inviteesEntity.inviteStatus
                                )
                            }
                            // The conversation is destroyed whether or not the message went out,
                            // so it lasts only for this update.
                            IMManagerParty.instance().extChat.destroyConversation(conv)
                        }
                        SingerDuel2v2MatchDialogTranActivity.open(
                            fragmentActivity,
                            inviteesEntity
                        )
                    }

                    // On failure the invite status is still stored locally, but no message is sent
                    // and no dialog opens.
                    override fun onSingerDuelAcceptOrCancelFailed(
                        isAccept: Boolean,
                        errno: Int,
                        errMsg: String?
                    ) {
                        val conversation =
                            IMManagerParty.instance().extChat.getOrCreateConversation(inviteesEntity.user)
                        conversation?.apply {
                            updateLocalSingerDuelInviteStatus(
                                this,
                                inviteesEntity.sendTime,
                                inviteesEntity.inviteId,
                                inviteesEntity.inviteStatus
                            )
                            IMManagerParty.instance().extChat.destroyConversation(this)
                        }
                        // A cancelable hint with the server's message appears only for this error
                        // code and only when the message is non-empty; other failures show
                        // nothing.
                        if (errno == 443150 && !TextUtils.isEmpty(errMsg)) {
                            DialogHint.make(
                                DialogConfig.Type.Cancelable,
                                fragmentActivity,
                                errMsg,
                                R.string.str_confirm,
                                null
                            ).show()
                        }
                    }
                })
        }
    }

    /**
     * 更新本地被邀请的结果
     */
    private fun updateLocalSingerDuelInviteStatus(
        conversation: Conversation,
        sendTime: Long,
        inviteId: String,
        inviteStatus: Int
    ) {
        // Stores the status under myUser together with the invite's send time and id.
        conversation.updateSingerDuelInviteStatus(myUser, sendTime, inviteId, inviteStatus)
    }

    companion object {
        @JvmStatic
        fun newInstance(source: String?, inviteesEntity: SingerDuelForInviteesEntity? = null): SingerDuelHomeFragment {
            return SingerDuelHomeFragment().apply {
                val bundle = Bundle()
                bundle.putString("source", source)
                bundle.putParcelable("invite_data", inviteesEntity)
                arguments = bundle
            }
        }
    }

    /**
     * Ignores invites while the fragment is not added or is detached. Otherwise it takes the same
     * path as the presenter's invite callback.
     */
    fun notifyInvitees(inviteesEntity: SingerDuelForInviteesEntity? = null) {
        if (!isAdded || isDetached) {
            return
        }
        onReceivedInviteesShowMatchDialog(inviteesEntity)
    }
}
