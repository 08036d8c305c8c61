/*
 * Fills and animates the header of a user home page from one of several user models, and routes
 * taps on its parts to other screens. A caller picks a role with setRole, then calls setView so
 * views are looked up and click listeners attached for that role, then calls one of the bind
 * methods; the role changes labels, visibility, margins and which taps react. bindBasicInformation
 * does the shared work for every bind method: nickname, level, gender, ID, blurred avatar
 * backdrop, VIP card styling and the yacht Lottie view. For a signed-in yacht user with a negative
 * animation id, a looping scaleX flip of the Lottie view is started through animator listeners
 * that share this object's animation fields.
 */
package com.pelnoren.chunk.controller.activity.users.home.header

import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.LightningView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity
import com.pelnoren.chunk.controller.activity.users.social.UserAttentionActivity
import com.pelnoren.chunk.controller.activity.users.social.UserFansActivity
import com.pelnoren.chunk.controller.activity.users.visitor.VisitorLogActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity
import com.pelnoren.chunk.model.login.AccountRemoveInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.user.level.LevelConfigManager
import com.pelnoren.glimage.impl.blur.GaussianBlurImage
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * Holds the activity only through a WeakReference, so every click path reads it again and checks
 * it is not finishing before starting a screen.
 */
class UserHomeHeaderManager constructor(mAct: Activity) {

    /**
     * Id of the local Lottie animation last built into mIvUserPageLottieView, with 0 meaning none;
     * setLottieViewData skips rebuilding when asked for the same id, so this is reset to 0
     * whenever the view is cleared while running or detached.
     */
    private var currentLocalAnimationId: Int = 0

    /**
     * Length in ms of the first flip step (scaleX 1 to 0.2); with mOverturnAnimationNextDuration
     * one flip lasts 200 + 800 = 1000 ms after its start delay.
     */
    private val mOverturnAnimationDuration: Int = 200
    /**
     * Length in ms of the second flip step, which springs scaleX back from 0.2 through overshoots
     * to 1.
     */
    private val mOverturnAnimationNextDuration: Int = 800
    //---------------------------------------------------------------------------------------------- view
    /**
     * 最外层 view
     */
    private var mClUserPageRoot: View? = null

    /**
     * Receives the Gaussian-blurred portrait once ImageLoader finishes; left untouched for role 2,
     * where no blur is loaded.
     */
    private var mIvUserPageAvatarBg: ImageView? = null
    /**
     * Card background whose drawable is chosen by VIP tier in setVipBgOrYacht and clipped to
     * BackgroundOutlineProvider in setView.
     */
    private var mIvUserPageBg: ImageView? = null
    private var mIvUserPageAvatarBgCover: ImageView? = null
    /**
     * Tap target for the avatar; the click listener matches this frame, while
     * mPavUserPageAvatarView is only passed along as the shared element.
     */
    private var mFlUserPageAvatarView: FrameLayout? = null
    private var mPavUserPageAvatarView: PendantAvatarView? = null
    /**
     * Clipped to LightningOutlineProvider and started in setView; stopLightningView is the only
     * place in this class that stops it.
     */
    private var mLvUserPageLightningView: LightningView? = null
    /**
     * 用户等级
     */
    private var mUlvUserPageLevelView: UserLevelView? = null
    /**
     * 昵称、签名、帖子标题
     */
    private var mTvUserPageLevelView: NicknameView? = null
    /**
     * 性别
     */
    private var mIvUserPageGender: ImageView? = null
    //----------------------------------------------------------------------------------------------
    private var mTvUserPageIdView: BaseTextView? = null
    /**
     * 魅力
     */
    private var mTvUserPageCharmView: BaseTextView? = null
    /**
     * vip
     */
    private var mIvUserPageVipView: ImageView? = null
    /**
     * 超级大玩家 Lottie 动画 View
     */
    private var mIvUserPageLottieView: AutoHeightDefaultAnimationView? = null
    /**
     * 收集魅力值 & 充值超级大玩家秀
     */
    internal var mTvUserPageCollectOrFillUp: BaseTextView? = null
    /**
     * 关注
     */
    private var mLlUserPageAttentionNum: LinearLayout? = null
    /**
     * Shows the follow count for roles other than 2, but visitCountToday or a contribution value
     * for role 2, under the label setView chose.
     */
    private var mTvUserPageAttentionNum: BaseTextView? = null
    private var mTvUserPageAttentionDesc: BaseTextView? = null
    /**
     * 粉丝
     */
    private var mLlUserPageFansNum: LinearLayout? = null
    /**
     * Fans count, or charm for role 2; shows string_star when counts may not be shown.
     */
    private var mTvUserPageFansNum: BaseTextView? = null
    private var mTvUserPageFansDesc: BaseTextView? = null
    /**
     * 提醒
     */
    private var mRlvUserPageRemindFollower: RemindLampView? = null
    /**
     * 浏览数量
     */
    private var mLlUserPageBrowseNum: LinearLayout? = null
    /**
     * Today's visitor count, made visible only on the signed-in user's own header or for role 2.
     */
    private var mTvUserPageBrowseNum: BaseTextView? = null
    private var mTvUserPageBrowseDesc: BaseTextView? = null
    /**
     * 底部分割线View
     */
    private var mBottomView: View? = null
    /**
     * Room row; only onShowRoomInfo shows it and attaches its click listener.
     */
    private var mFlUserPageRoomView: FrameLayout? = null
    /**
     * 用户所在房间
     */
    private var mTvUserPageRoom: BaseTextView? = null
    /**
     * 荣誉认证
     */
    private var tvCertificationInformation: BaseTextView? = null
    /**
     * Certificate row, toggled by bindWholeInformation for roles 0 and 1 only.
     */
    private var flCertificationInformation: FrameLayout? = null
    /**
     * 贡献值
     */
    private var mTvUserPageContribution: BaseTextView? = null
    /**
     * Family nameplate, shown only when the bound data carries a family entity.
     */
    private var mFnpUserPageFamilyNameplateView: FamilyNameplateView? = null
    /**
     * Watermark made visible only for a plain VIP who is not a yacht VIP.
     */
    private var mIvVipWatermark: ImageView? = null


    //---------------------------------------------------------------------------------------------- animator
    internal var mOverturnBackgroundAnimation: AnimatorSet? = null
    /**
     * Local animation id the current flip leads to; written by startOverturnToBackgroundAnimation,
     * and no method of this class reads it back.
     */
    internal var currentAnimationId: Int = 0
    /**
     * Listener for the current flip chain; it is set to null before each end() call and before a
     * rebind, so the end callbacks of a stopped chain run while it is null.
     */
    internal var currentAnimationListener: AnimatorListenerAdapter? = null
    //---------------------------------------------------------------------------------------------- data
    private var mActivity: WeakReference<Activity>? = null
    /**
     * Config singleton read for the signed-in user's id and pendant; each bound user is compared
     * against it to decide self-only behaviour.
     */
    private var ins: BaseUserConfig = BaseUserConfig.ins()
    /**
     * Id of the last bound user, used to open that user's page when the avatar is tapped and no
     * full entity is known.
     */
    private var mUserId: String? = null
    /**
     * Set only by bindWholeInformation; ID copy, the avatar viewer and room entry read it, so
     * after bindPanelEntity or a cancellation bind they act on the last full entity, or do nothing
     * if none was bound.
     */
    private var mUserEntity: UserInformationEntity? = null
    /**
     * Role from setRole, 0 by default. setView, the bind methods and click handling all branch on
     * it, so it must be set before setView.
     */
    private var type: Int = 0
    /**
     * Bold font for the follow and fans counts, created on first use and shared by both bind
     * methods so the asset is opened only once.
     */
    private var mFont: Typeface? = null
    /**
     * Single listener for every clickable header view; it dispatches by comparing the tapped view
     * with the fields, so a field that is null never matches.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            // Read once per tap; a collected or finishing activity turns most branches into
            // no-ops.
            val activity = mActivity?.get()
            when (v) {
                //---------------------------------------------------------------------------------------------- lottie 动画
                mIvUserPageLottieView ->
                    if (activity != null && !activity.isFinishing) {
                        MainWebActivity.openPage(activity, HelperUtils.getHelperAppInstance().yachtHomeUrl)
                    }
                //---------------------------------------------------------------------------------------------- id
                mTvUserPageIdView ->
                    mUserEntity?.apply {
                        // Copies the bound user's ID string and confirms with a toast; nothing
                        // happens while mUserEntity is null.
                        CommonUtils.copyToClipboardPlainText(mTvUserPageIdView!!.context, this.userIdString)
                        ToastUtils.showText(R.string.copy_success)
                    }
                //---------------------------------------------------------------------------------------------- avatar
                mFlUserPageAvatarView -> {
                    // Role 1 opens a full-screen viewer of the portrait with the tapped frame as
                    // its source view; role 0 opens that user's home page, animated from the
                    // avatar under the name user_page_avatar when the full entity is known, else
                    // opened by plain id. Other roles do nothing.
                    if (type == 1) {
                        if (activity != null && !activity.isFinishing && mUserEntity != null) {
                            SimpleImageLookUpActivity.open(mActivity!!.get(), SimpleImageProviderDefaultImpl(mUserEntity!!.portrait, v), false)
                        }
                    } else if (type == 0) {
                        if (activity != null && !activity.isFinishing) {
                            if (mUserEntity != null) {
                                UserHomePagerV2Activity.openWithAnima(activity, mPavUserPageAvatarView, mUserEntity, "user_page_avatar")
                            } else {
                                UserHomePagerV2Activity.open(activity, mUserId)
                            }
                        }
                    }
                }
                //---------------------------------------------------------------------------------------------- vip
                mIvUserPageVipView ->
                    if (activity != null && !activity.isFinishing) {
                        // Opens the VIP web page with the fixed source tag "me", whatever user is
                        // shown.
                        VipWebActivity.openVipPage(activity, "me")
                    }
                //---------------------------------------------------------------------------------------------- room
                mFlUserPageRoomView -> onReceivedClickEnterRoom()
                //---------------------------------------------------------------------------------------------- 关注
                mLlUserPageAttentionNum ->
                    if (activity != null && !activity.isFinishing && type == 0) {
                        // The role-0 check repeats setView, which attaches this listener only for
                        // role 0.
                        UserAttentionActivity.launchAct(activity, true)
                    }
                //---------------------------------------------------------------------------------------------- 粉丝
                mLlUserPageFansNum ->
                    if (activity != null && !activity.isFinishing && type == 0) {
                        activity.startActivity(Intent(activity, UserFansActivity::class.java))
                    }
                //---------------------------------------------------------------------------------------------- 浏览
                mLlUserPageBrowseNum ->
                    if ((type == 0 || type == 1) && activity != null && !activity.isFinishing) {
                        activity.startActivity(Intent(activity, VisitorLogActivity::class.java))
                    }
                //---------------------------------------------------------------------------------------------- 魅力 & LV
                mTvUserPageCharmView ->
                    if (activity != null && !activity.isFinishing) {
                        // Charm opens the level/charm screen with argument 1, the level badge with
                        // argument 0.
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 1)
                    }
                mUlvUserPageLevelView ->
                    if (activity != null && !activity.isFinishing) {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0)
                    }
            }
        }
    }

    init {
        // Only a weak reference is kept, so this manager does not keep the activity alive.
        mActivity = WeakReference(mAct)
    }

    /**
     * Returns this so it can be chained before setView; calling it after setView leaves margins,
     * labels and listeners set for the old role.
     */
    fun setRole(@UserHomeHeaderConfig.HeaderDef type: Int): UserHomeHeaderManager {
        this.type = type
        return this
    }

    /**
     * 初始化 view
     */
    fun setView(mView: View?) {
        // With a null root every view field stays null, and later binds skip their view updates
        // through safe calls.
        if (mView == null) {
            return
        }
        // Falls back to the passed view itself when the layout has no separate root id, so
        // mClUserPageRoot is never null after a non-null call.
        mClUserPageRoot = mView.findViewById(R.id.mClUserPageRoot)
        if (mClUserPageRoot == null) {
            mClUserPageRoot = mView
        }

        // The layout must contain each view used with !! below (lightning, background, avatar
        // frame, the three count and label pairs, cover, level, gender, ID, charm, VIP and browse
        // views), or setView throws.
        mIvUserPageAvatarBg = mView.findViewById(R.id.mIvUserPageAvatarBg)
        mIvUserPageAvatarBgCover = mView.findViewById(R.id.mIvUserPageAvatarBgCover)
        mIvUserPageBg = mView.findViewById(R.id.mIvUserPageBg)
        mFlUserPageAvatarView = mView.findViewById(R.id.mFlUserPageAvatarView)
        mPavUserPageAvatarView = mView.findViewById(R.id.mPavUserPageAvatarView)
        mLvUserPageLightningView = mView.findViewById(R.id.mLvUserPageLightningView)
        mUlvUserPageLevelView = mView.findViewById(R.id.mUlvUserPageLevelView)
        mTvUserPageLevelView = mView.findViewById(R.id.mTvUserPageLevelView)
        mIvUserPageGender = mView.findViewById(R.id.mIvUserPageGender)
        mTvUserPageIdView = mView.findViewById(R.id.mTvUserPageIdView)
        mTvUserPageCharmView = mView.findViewById(R.id.mTvUserPageCharmView)
        mIvUserPageVipView = mView.findViewById(R.id.mIvUserPageVipView)
        mIvUserPageLottieView = mView.findViewById(R.id.mIvUserPageLottieView)
        mTvUserPageCollectOrFillUp = mView.findViewById(R.id.mTvUserPageCollectOrFillUp)
        mLlUserPageAttentionNum = mView.findViewById(R.id.mLlUserPageAttentionNum)
        mTvUserPageAttentionNum = mView.findViewById(R.id.mTvUserPageAttentionNum)
         mTvUserPageAttentionDesc = mView.findViewById(R.id.mTvUserPageAttentionDesc)
        mLlUserPageFansNum = mView.findViewById(R.id.mLlUserPageFansNum)
        mTvUserPageFansNum = mView.findViewById(R.id.mTvUserPageFansNum)
        mTvUserPageFansDesc = mView.findViewById(R.id.mTvUserPageFansDesc)
        mRlvUserPageRemindFollower = mView.findViewById(R.id.mRlvUserPageRemindFollower)
        mLlUserPageBrowseNum = mView.findViewById(R.id.mLlUserPageBrowseNum)
        mTvUserPageBrowseNum = mView.findViewById(R.id.mTvUserPageBrowseNum)
        mTvUserPageBrowseDesc = mView.findViewById(R.id.mTvUserPageBrowseDesc)
        mBottomView = mView.findViewById(R.id.mBottomView)
        mFlUserPageRoomView = mView.findViewById(R.id.mFlUserPageRoomView)
        mTvUserPageRoom = mView.findViewById(R.id.mTvUserPageRoom)
        tvCertificationInformation = mView.findViewById(R.id.tvCertificationInformation)
        flCertificationInformation = mView.findViewById(R.id.flCertificationInformation)
        mTvUserPageContribution = mView.findViewById(R.id.mTvUserPageContribution)
        mFnpUserPageFamilyNameplateView = mView.findViewById(R.id.mFnpUserPageFamilyNameplateView)
        mIvVipWatermark = mView.findViewById(R.id.mIvVipWatermark)

        mLvUserPageLightningView!!.setOutlineProvider(LightningOutlineProvider())// 设置投影轮廓
        mLvUserPageLightningView!!.clipToOutline = true// 设置裁剪
        //启动闪电动画
        mLvUserPageLightningView!!.startAnimation()
        // background
        mIvUserPageBg!!.outlineProvider = BackgroundOutlineProvider() // 设置轮廓
        mIvUserPageBg!!.clipToOutline = true // 设置裁剪
        // avatar view MarginTop
        val marginTop = if (type == 2) DipPxConversion.dip2px(5f) else StatusBarUtil.getStatusBarHeight(mView.context) + DipPxConversion.dip2px(5f)
        ((mFlUserPageAvatarView!!.layoutParams) as ConstraintLayout.LayoutParams).setMargins(0, marginTop, 0, 0)
        // Role 2 gets only a 5 dp top margin; other roles add the status bar height to it so the
        // avatar clears the bar. requestLayout applies the margin changed on the existing params.
        mFlUserPageAvatarView!!.requestLayout()
        // Roles other than 2 get follow, fans and visitor labels, visible cover, level and gender,
        // and tap handling; role 2 gets contribution, charm and fashion labels, hidden level and
        // gender, and no listeners here.
        if (type != 2) {
            mTvUserPageAttentionDesc!!.setText(R.string.user_attention_title)
            mTvUserPageFansDesc!!.setText(R.string.user_fans)
            mTvUserPageBrowseDesc!!.setText(R.string.my_visitor_today_count)
            mIvUserPageAvatarBgCover!!.visibility = View.VISIBLE
            mUlvUserPageLevelView!!.visibility = View.VISIBLE
            mIvUserPageGender!!.visibility = View.VISIBLE
            if (type == 0) {
                mLlUserPageAttentionNum!!.setOnClickListener(mOnBaseClickListener)
                mLlUserPageFansNum!!.setOnClickListener(mOnBaseClickListener)
            }
            mIvUserPageVipView!!.setOnClickListener(mOnBaseClickListener)
            mTvUserPageCharmView!!.setOnClickListener(mOnBaseClickListener)
            mUlvUserPageLevelView!!.setOnClickListener(mOnBaseClickListener)
            mTvUserPageIdView!!.setOnClickListener(mOnBaseClickListener)
            mLlUserPageBrowseNum!!.setOnClickListener(mOnBaseClickListener)
            mFlUserPageAvatarView!!.setOnClickListener(mOnBaseClickListener)
        } else {
            mTvUserPageAttentionDesc!!.setText(R.string.account_manage_delete_contribute)
            mTvUserPageFansDesc!!.setText(R.string.account_manage_delete_charm)
            mTvUserPageBrowseDesc!!.setText(R.string.account_manage_delete_fashion)
            mIvUserPageAvatarBgCover!!.visibility = View.GONE
            mUlvUserPageLevelView!!.visibility = View.GONE
            mIvUserPageGender!!.visibility = View.GONE
        }

        // Only role 0 gets the pressed-state scale animator on the avatar frame.
        if (type == 0) {
            mFlUserPageAvatarView!!.stateListAnimator = AnimatorInflater.loadStateListAnimator(mView.context, R.drawable.selector_animator_scale_dur_50)
        }
        // Each count view gets its own Typeface from the asset; the bind methods later replace it
        // with the cached mFont or DEFAULT_BOLD.
        mTvUserPageAttentionNum!!.typeface = Typeface.createFromAsset(mTvUserPageAttentionNum!!.context.assets, "fonts/Kelson Sans Bold.ttf")
        mTvUserPageFansNum!!.typeface = Typeface.createFromAsset(mTvUserPageFansNum!!.context.assets, "fonts/Kelson Sans Bold.ttf")
        mTvUserPageBrowseNum!!.typeface = Typeface.createFromAsset(mTvUserPageBrowseNum!!.context.assets, "fonts/Kelson Sans Bold.ttf")

        // Resetting currentLocalAnimationId on detach makes the next setLottieViewData with the
        // same id rebuild the animation after re-attach instead of returning early.
        mIvUserPageLottieView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                currentLocalAnimationId = 0
            }
        })
    }

    /**
     * 绑定基础信息
     */
    fun bindBasicInformation(userEntity: BaseUserEntity?, localAnimationId: Int) {
        // Every bind method passes through here first; a null entity changes nothing, not even
        // mUserId.
        if (userEntity == null) {
            return
        }
        mUserId = userEntity.userIdString
        //---------------------------------------------------------------------------------------------- avatar pavUserPageAvatarView
        if (mPavUserPageAvatarView != null && userEntity.userId == ins.userIdInt) {
            // Only the signed-in user's avatar is drawn here, with the pendant from local config;
            // the callers draw other users with their own pendant.
            mPavUserPageAvatarView?.displayAvatarAndPendant(userEntity.portrait, ins.userDressPendantUri)
        }
        //---------------------------------------------------------------------------------------------- user level ulvUserLevel
        mUlvUserPageLevelView?.setUserLevel(userEntity.level)
        //---------------------------------------------------------------------------------------------- name
        mTvUserPageLevelView?.setNickname(userEntity)
        //---------------------------------------------------------------------------------------------- gender
        mIvUserPageGender?.apply {
            // Role 2 always hides gender and clears its image; other roles hide it when the entity
            // is neither male nor female.
            if (type != 2) {
                when {
                    userEntity.isMale -> {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.male)
                    }
                    userEntity.isFemale -> {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.female)
                    }
                    else -> visibility = View.GONE
                }
            } else {
                visibility = View.GONE
                setImageResource(0)
            }
        }
        //----------------------------------------------------------------------------------------------
        mTvUserPageIdView?.apply {
            // user_id is a format string with one argument, filled with the ID string.
            val format = context.getString(R.string.user_id)
            val formatted = String.format(format, userEntity.userIdString)
            text = formatted
        }
        // The backdrop is set only after the portrait loads and is blurred; failed or cancelled
        // loads leave the previous image in place.
        if (type != 2) {
            val loader = ImageLoader.ins()
            loader.loadImage(userEntity.portrait, object : ImageLoadingListener {
                override fun onLoadingCancelled(imageUri: String?, view: View?) {}

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {}

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    GaussianBlurImage(90, 50f, 0.5f).process(loadedImage, false) {
                        mIvUserPageAvatarBg?.setImageBitmap(it)
                    }
                }

                override fun onLoadingStarted(imageUri: String?, view: View?) {}
            })
        }
        //---------------------------------------------------------------------------------------------- animation
        currentAnimationListener = null
        // Before the new entity is styled, any flip chain is stopped: the listener was dropped
        // just above so the end callbacks run with none set, then the set is ended and the
        // collect/fill-up text hidden.
        mOverturnBackgroundAnimation?.end()
        mTvUserPageCollectOrFillUp?.visibility = View.GONE
        mIvUserPageLottieView?.apply {
            // A running Lottie is cleared and its id reset so setLottieViewData rebuilds it; a
            // stopped one keeps its id, so a repeat of the same id is skipped.
            if (isRunning) {
                //移除当前动画
                clear()
                currentLocalAnimationId = 0
                initYachtView(userEntity, this@UserHomeHeaderManager, this, localAnimationId)
            } else {
                initYachtView(userEntity, this@UserHomeHeaderManager, this, localAnimationId)
            }
        }

        //---------------------------------------------------------------------------------------------- vip
        mIvUserPageVipView?.apply {
            // Yacht VIP is checked first, so a user who is both yacht and plain VIP gets yacht
            // styling. Tiers by yachtLevel: below 10 a grey-filtered icon and normal card, 10 to
            // 29 gold, 30 to 99 diamond, 100 and up crown with white text; e.g. level 35 gets the
            // diamond card with dark text colors.
            if (userEntity.isYachtVip(TimeFormat.getServerTimeMillisByLocal())) {
                mIvVipWatermark?.visibility = View.GONE
                if (userEntity.yachtLevel < 10) {
                    setColorFilter(ContextCompat.getColor(context, R.color.color_e2e2e2))
                    setImageResource(YachtConfig.getVipLevelDrawableRes())
                    setVipBgOrYacht(R.drawable.me_card_bg_normal)
                    setBottomDescTextColor(R.color.yc_70b)
                    setNickNameColor(R.color.yc_80b)
                    setBottomMainTextColor(R.drawable.selector_text_color_yc_80b_yc_80b_70)
                    setCertificationInformationColor(R.color.color_ffa336)
                } else if (userEntity.yachtLevel in 10..29) {
                    clearColorFilter()
                    setImageResource(R.drawable.public_me_img_v8)
                    setVipBgOrYacht(R.drawable.me_card_bg_gold)
                    setBottomDescTextColor(R.color.yc_70b)
                    setNickNameColor(R.color.yc_80b)
                    setBottomMainTextColor(R.drawable.selector_text_color_yc_80b_yc_80b_70)
                    setCertificationInformationColor(R.color.yc_80b)
                } else if (userEntity.yachtLevel in 30..99) {
                    clearColorFilter()
                    setImageResource(R.drawable.public_me_img_v8)
                    setVipBgOrYacht(R.drawable.me_card_bg_diamond)
                    setBottomDescTextColor(R.color.yc_70b)
                    setNickNameColor(R.color.yc_80b)
                    setBottomMainTextColor(R.drawable.selector_text_color_yc_80b_yc_80b_70)
                    setCertificationInformationColor(R.color.yc_80b)
                } else {
                    clearColorFilter()
                    setImageResource(R.drawable.public_me_img_v8)
                    setVipBgOrYacht(R.drawable.me_card_bg_crown)
                    setBottomDescTextColor(R.color.yc_white_80)
                    setNickNameColor(R.color.yc_white)
                    setBottomMainTextColor(R.drawable.selector_text_color_white_white_70)
                    setCertificationInformationColor(R.color.yc_white)
                }


            } else if (userEntity.isVipAvailable(TimeFormat.getServerTimeMillisByLocal())) {
                // Plain VIP: unfiltered level icon, the VIP card from YachtConfig, watermark shown
                // and white text.
                clearColorFilter()
                mIvVipWatermark?.visibility = View.VISIBLE
                setImageResource(YachtConfig.getVipLevelDrawableRes())
                setVipBgOrYacht(YachtConfig.getVipCardDrawableRes())
                //字体颜色
                setBottomDescTextColor(R.color.yc_white_80)
                setNickNameColor(R.color.yc_white)
                setBottomMainTextColor(R.drawable.selector_text_color_white_white_70)
                setCertificationInformationColor(R.color.yc_white)
            } else {
                //字体颜色
                setColorFilter(ContextCompat.getColor(context, R.color.color_e2e2e2))
                // Neither kind of VIP: the icon is greyed with the same filter as the lowest yacht
                // tier, and the watermark hidden.
                mIvVipWatermark?.visibility = View.GONE
                setImageResource(YachtConfig.getVipLevelDrawableRes())
                setVipBgOrYacht(R.drawable.me_card_bg_normal)
                setBottomDescTextColor(R.color.yc_70b)
                setNickNameColor(R.color.yc_80b)
                setBottomMainTextColor(R.drawable.selector_text_color_yc_80b_yc_80b_70)
                //荣誉认证信息
                setCertificationInformationColor(R.color.color_ffa336)
            }
        }
    }

    /**
     * Shows the yacht Lottie only for a yacht VIP who may be shown in this role: roles 0 and 2
     * always, other roles only when isDisplayYacht is set. getYachtLevelLottie must give a
     * negative local animation id, otherwise the view is hidden. The flip loop starts only when
     * localAnimationId is negative, the entity is the signed-in user and the role is not 2; e.g.
     * bindWholeInformation with yachtInfo passes -41 and starts it after 1500 ms, while
     * bindPanelEntity passes 0 and never does.
     */
    private fun initYachtView(userEntity: BaseUserEntity, manager: UserHomeHeaderManager, yachtView: AutoHeightDefaultAnimationView, localAnimationId: Int) {
        if (userEntity.isYachtVip(TimeFormat.getServerTimeMillisByLocal())) {
            if (manager.type != 2) {
                // Role 2 gets no tap on the yacht view; other roles open the yacht home page from
                // it.
                yachtView.setOnClickListener(manager.mOnBaseClickListener)
            }
            when {
                //我的页面、删除用户页面、房间用户资料只有显示用户设置为显示才能显示
                (type == 0 || type == 2 || userEntity.isDisplayYacht) -> {
                    yachtView.visibility = View.VISIBLE
                    val resource = YachtConfig.getYachtLevelLottie(userEntity.yachtLevel)
                    if (resource < 0) {
                        manager.setLottieViewData(resource)
                        if (localAnimationId < 0 && userEntity.userId == BaseUserConfig.ins().userIdInt && manager.type != 2) {
                            manager.onLoopOverturnAnimation(manager, localAnimationId, resource, 1500L)
                        }
                    } else {
                        yachtView.visibility = View.GONE
                    }
                }
                else -> yachtView.visibility = View.GONE
            }
        } else {
            yachtView.visibility = View.GONE
        }
    }

    /**
     * Drops the current listener and starts a new flip whose OverturnLoopListener carries the id,
     * this manager and the Lottie resource; interval becomes the start delay.
     */
    internal fun onLoopOverturnAnimation(manager: UserHomeHeaderManager, localAnimationId: Int, yachtLevelForLottieResource: Int, interval: Long) {
        manager.currentAnimationListener = null
        manager.startOverturnToBackgroundAnimation(localAnimationId, OverturnLoopListener(localAnimationId, manager, yachtLevelForLottieResource), interval)
    }

    /**
     * 绑定全部信息
     */
    fun bindWholeInformation(userInfo: UserInformationEntity?) {
        // Binds with no current room id, so for role 1 the room row shows whenever the user is in
        // a room.
        bindWholeInformation(userInfo, null)
    }

    /**
     * Binds a room-panel user, which carries no animation hint, so 0 is passed and the flip never
     * starts. The family nameplate comes from the signed-in user's config and is shown only when
     * userInfo is the signed-in user.
     */
    fun bindPanelEntity(userInfo: PanelUserEntity?, mRoomId: String?) {
        if (userInfo == null) {
            return
        }
        val localAnimationId: Int = 0
        bindBasicInformation(userInfo, localAnimationId)
        val userFamilyEntity = BaseUserConfig.ins().userFamily
        if (userFamilyEntity != null && userInfo.userId == ins.userIdInt) {
            mFnpUserPageFamilyNameplateView?.apply {
                visibility = View.VISIBLE
                loadResById(userFamilyEntity.level, userFamilyEntity.nameplateText, userFamilyEntity.nameplateID)
            }
        } else {
            mFnpUserPageFamilyNameplateView?.visibility = View.GONE
        }
        // avatar
        if (userInfo.userId != ins.userIdInt) {
            // Other users get their own portrait and pendant slice; the signed-in user was already
            // drawn in bindBasicInformation.
            mPavUserPageAvatarView?.displayAvatarAndPendant(userInfo.portrait, userInfo.pendant?.sliceImage)
        }
        mTvUserPageCharmView?.apply {
            // Role 2 shows the level title line; otherwise charm is shown when the role is 0 or
            // showCharm is 1, else user_panel_star; e.g. role 1 with showCharm 0 shows the star
            // text.
            if (type == 2) {
                text = parseEditName(context, userInfo.level)
            } else {
                text = if (type == 0 && userInfo.userId == ins.userIdInt) {
                    String.format(context.getString(R.string.user_charm_num), NumberUtil.formatNumber(context, userInfo.charm))
                } else {
                    String.format(context.getString(R.string.user_charm_num), if (type == 0 || userInfo.showCharm == 1) NumberUtil.formatNumber(context, userInfo.charm) else context.getString(R.string.user_panel_star))
                }
            }
        }
        // The nested scopes run only when both count views exist. Role 0 shows real follow and
        // fans counts in the cached bold font; any other role shows string_star in the default
        // bold font.
        mTvUserPageAttentionNum?.apply {
            mTvUserPageFansNum?.let {
                if (type == 0) {
                    // 关注
                    mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mLlUserPageFansNum!!.context, userInfo.followNum)
                    // 粉丝
                    mTvUserPageFansNum?.text = NumberUtil.formatNumber(it.context, userInfo.fansNum)
                    if (mFont == null) {
                        mFont = Typeface.createFromAsset(mTvUserPageAttentionNum!!.context.assets, "fonts/Kelson Sans Bold.ttf")
                    }
                    mTvUserPageAttentionNum?.setTypeface(mFont, Typeface.BOLD)
                    mTvUserPageFansNum?.setTypeface(mFont, Typeface.BOLD)
                } else {
                    // 关注
                    mTvUserPageAttentionNum?.setTypeface(Typeface.DEFAULT_BOLD)
                    mTvUserPageAttentionNum?.setText(R.string.string_star)
                    // 粉丝
                    mTvUserPageFansNum?.setTypeface(Typeface.DEFAULT_BOLD)
                    mTvUserPageFansNum?.setText(R.string.string_star)
                }
            }
        }
        mTvUserPageContribution?.apply {
            text = resources.getString(R.string.user_info_contribution, NumberUtil.formatNumber(context, userInfo.contribution))
        }
        mLlUserPageBrowseNum?.apply {
            // Shown only on the signed-in user's own header, with the count fixed at 0L.
            if (userInfo.userId == ins.userIdInt) {
                visibility = View.VISIBLE
                mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(context, 0L)
            } else {
                visibility = View.GONE
            }
        }
        // The room row is hidden when the user's current room matches mRoomId.
        onShowRoomInfo(userInfo.currentRoom, mRoomId)
    }

    /**
     * 绑定全部信息
     */
    fun bindWholeInformation(userInfo: UserInformationEntity?, mRoomId: String?) {
        if (userInfo == null) {
            return
        }
        // Stored before binding so that ID copy, the avatar tap and room entry act on this entity.
        mUserEntity = userInfo
        // The animation id is -41 when yachtInfo is set, otherwise -38 when birthday is set,
        // otherwise 0; only the negative values can start the flip loop in initYachtView.
        bindBasicInformation(userInfo, when {
            userInfo.yachtInfo -> -41
            userInfo.birthday -> -38
            else -> 0
        })
        // apply returns its non-null receiver, so the elvis branch runs only when there is no
        // family, hiding the nameplate.
        userInfo.userFamilyEntity?.apply family@{
            mFnpUserPageFamilyNameplateView?.apply {
                visibility = View.VISIBLE
                loadResById(this@family.level, this@family.nameplateText, this@family.nameplateID)
            }
        } ?: mFnpUserPageFamilyNameplateView?.apply { visibility = View.GONE }
        // avatar
        if (userInfo.userId != ins.userIdInt) {
            mPavUserPageAvatarView?.displayAvatarAndPendant(userInfo.portrait, userInfo.pendant?.sliceImage)
        }
        // 魅力
        mTvUserPageCharmView?.apply {
            // Same rule as bindPanelEntity: level title for role 2, charm for role 0 or showCharm
            // 1, else the star text.
            text = if (type == 2) {
                parseEditName(context, userInfo.level)
            } else {
                if (type == 0 && userInfo.userId == ins.userIdInt) {
                    String.format(context.getString(R.string.user_charm_num), NumberUtil.formatNumber(context, userInfo.charm))
                } else {
                    String.format(context.getString(R.string.user_charm_num), if (type == 0 || userInfo.showCharm == 1) NumberUtil.formatNumber(context, userInfo.charm) else context.getString(R.string.user_panel_star))
                }
            }
        }
        when {
            // Role 2 fills its three slots from visitCountToday, charm and visitCountToday, and
            // always shows the browse slot.
            type == 2 -> {
                mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mTvUserPageAttentionNum!!.context, userInfo.visitCountToday)
                mTvUserPageFansNum?.text = NumberUtil.formatNumber(mTvUserPageFansNum!!.context, userInfo.charm)
                mLlUserPageBrowseNum?.visibility = View.VISIBLE
                mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(mTvUserPageBrowseNum!!.context, userInfo.visitCountToday)
            }
            else -> {
                // Counts are shown when the user allows it or the role is 0; e.g. role 1 with
                // isShowFansAndFollowNum false shows string_star in both.
                mTvUserPageAttentionNum?.apply {
                    mTvUserPageFansNum?.let {
                        // 是否可以显示关注 和 粉丝数量
                        if (userInfo.isShowFansAndFollowNum || type == 0) {
                            // 关注
                            mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mLlUserPageFansNum!!.context, userInfo.followNum)
                            // 粉丝
                            mTvUserPageFansNum?.text = NumberUtil.formatNumber(it.context, userInfo.fansNum)
                            if (mFont == null) {
                                mFont = Typeface.createFromAsset(mTvUserPageAttentionNum!!.context.assets, "fonts/Kelson Sans Bold.ttf")
                            }
                            mTvUserPageAttentionNum?.setTypeface(mFont, Typeface.BOLD)
                            mTvUserPageFansNum?.setTypeface(mFont, Typeface.BOLD)
                        } else {
                            // 关注
                            mTvUserPageAttentionNum?.setTypeface(Typeface.DEFAULT_BOLD)
                            mTvUserPageAttentionNum?.setText(R.string.string_star)
                            // 粉丝
                            mTvUserPageFansNum?.setTypeface(Typeface.DEFAULT_BOLD)
                            mTvUserPageFansNum?.setText(R.string.string_star)
                        }
                    }
                }
                mTvUserPageContribution?.apply {
                    text = resources.getString(R.string.user_info_contribution, NumberUtil.formatNumber(context, userInfo.contribution))
                }
                mLlUserPageBrowseNum?.apply {
                    // The visitor count is shown only on the signed-in user's own header.
                    if (userInfo.userId == ins.userIdInt) {
                        visibility = View.VISIBLE
                        mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(context, userInfo.visitCountToday)
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
        onShowRoomInfo(userInfo.currentRoom, mRoomId)
        // The certificate row is hidden when the new certificate is empty.
        if (type == 1 || type == 0) {
            // 判断是否有证书
            if (userInfo.certificate.isNotEmpty()) {
                // 有则显示
                flCertificationInformation?.visibility = View.VISIBLE
                tvCertificationInformation?.text = userInfo.certificate
            } else {
                flCertificationInformation?.visibility = View.GONE
            }
        }
    }

    /**
     * Binds an account-removal record, taking charm, contribution and fashion from the record
     * itself rather than from its userEntity; a null record changes nothing.
     */
    fun bindCancellationWholeInformation(mAccountRemoveInfo: AccountRemoveInfo?) {
        if (mAccountRemoveInfo == null) {
            return
        }
        bindBasicInformation(mAccountRemoveInfo.userEntity, 0)
        if (mAccountRemoveInfo.userEntity != null && mAccountRemoveInfo.userEntity!!.userId == ins.userIdInt) {
            mPavUserPageAvatarView?.displayAvatarAndPendant(mAccountRemoveInfo.userEntity?.portrait, ins.userDressPendantUri)
        }
        if (mAccountRemoveInfo.family != null) {
            mFnpUserPageFamilyNameplateView?.apply {
                visibility = View.VISIBLE
                loadResById(mAccountRemoveInfo.family!!.level, mAccountRemoveInfo.family!!.nameplateText, mAccountRemoveInfo.family!!.nameplateID)
            }
        } else {
            mFnpUserPageFamilyNameplateView?.visibility = View.GONE
        }
        // Role 2 shows the level title line; other roles show the record's charm with no
        // visibility rule.
        mTvUserPageCharmView?.apply {
            text = if (type == 2) {
                parseEditName(context, mAccountRemoveInfo.userEntity!!.level)
            } else {
                String.format(context.getString(R.string.user_charm_num), NumberUtil.formatNumber(context, mAccountRemoveInfo.charm))
            }
        }
        // Only role 2 fills the count slots, with contribution, charm and fashion to match the
        // labels setView gives role 2, and hides the separate contribution line; other roles leave
        // the counts as they were.
        if (type == 2) {
            mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mTvUserPageAttentionNum!!.context, mAccountRemoveInfo.contribution)
            mTvUserPageFansNum?.text = NumberUtil.formatNumber(mTvUserPageFansNum!!.context, mAccountRemoveInfo.charm)
            mLlUserPageBrowseNum?.apply {
                visibility = View.VISIBLE
            }

            mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(mTvUserPageBrowseNum!!.context, mAccountRemoveInfo.fashion)
            mTvUserPageContribution?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * The room row is hidden with a 1 dp bottom spacer unless the role is 1 and the user is in a
     * room with a non-empty id other than mRoomId; then the row is shown, made clickable, and the
     * spacer grows to 35 dp.
     */
    fun onShowRoomInfo(currentRoom: SketchyRoomEntity?, mRoomId: String?) {
        if (currentRoom == null || TextUtils.isEmpty(currentRoom.roomId) || TextUtils.equals(mRoomId, currentRoom.roomId) || type != 1) {
            mFlUserPageRoomView?.visibility = View.GONE
            mBottomView?.apply {
                ((layoutParams) as ConstraintLayout.LayoutParams).height = DipPxConversion.dip2px(1f)
                requestLayout()
            }
        } else {
            mFlUserPageRoomView?.visibility = View.VISIBLE
            mFlUserPageRoomView?.setOnClickListener(mOnBaseClickListener)
            mBottomView?.apply {
                ((layoutParams) as ConstraintLayout.LayoutParams).height = DipPxConversion.dip2px(35f)
                requestLayout()
            }
            mTvUserPageRoom?.also {
                // Grab and Normal rooms use fixed labels and VoiceChat includes the room name; any
                // other type yields an empty string, which leaves the previous text in place.
                val string = when (currentRoom.typeEnum) {
                    RoomConfig.RoomTypeEnum.Grab -> it.context.getString(R.string.user_home_page_in_golden_room)
                    RoomConfig.RoomTypeEnum.Normal -> it.context.getString(R.string.user_home_page_in_room)
                    RoomConfig.RoomTypeEnum.VoiceChat -> it.context.getString(R.string.user_panel_chat_room_in_progress_in_profile, currentRoom.name)
                    else -> ""
                }
                if (!TextUtils.isEmpty(string)) {
                    it.text = string
                }
            }
        }
    }

    /**
     * Zero hides the lamp; any other value, negatives included, shows it with the plain number,
     * e.g. 12 shows "12".
     */
    fun notifyRemindFollower(mRemindNum: Int) {
        mRlvUserPageRemindFollower?.apply {
            visibility = if (mRemindNum == 0) View.GONE else View.VISIBLE
            setText(mRemindNum.toString())
        }
    }

    /**
     * Puts the header into a logged-out state: hides the visitor count and gender, removes the VIP
     * tap, masks follow and fans with string_star and sets the nickname to
     * account_has_been_logout. Other views keep what the last bind set.
     */
    fun showLogOutUI() {
        mLlUserPageBrowseNum?.setVisibility(View.GONE)
        mIvUserPageGender?.setVisibility(View.GONE)
        mIvUserPageVipView?.setOnClickListener(null)
        mTvUserPageAttentionNum?.setTypeface(Typeface.DEFAULT_BOLD)
        mTvUserPageAttentionNum?.setText(R.string.string_star)
        mTvUserPageFansNum?.setTypeface(Typeface.DEFAULT_BOLD)
        mTvUserPageFansNum?.setText(R.string.string_star)
        mTvUserPageLevelView?.setNickname(R.string.account_has_been_logout, null, 0f)
    }

    fun stopLightningView() {
        // Nothing else in this class stops the lightning animation started in setView, so the
        // owner calls this when the header goes away.
        mLvUserPageLightningView?.stopAnimation(true)
    }

    /**
     * Builds and plays the local Lottie animation for the id, skipping the work when that id is
     * already current. The id is stored before the build is requested, so a repeat call before the
     * callback also returns early. Role 2 only prepares the first frame without playing; other
     * roles prepare and play on loop. A null entity from the build leaves the view cleared.
     */
    internal fun setLottieViewData(localAnimationId: Int) {
        if (this.currentLocalAnimationId == localAnimationId) {
            return
        }
        this.currentLocalAnimationId = localAnimationId
        mIvUserPageLottieView?.clear()
        LottieAnimationManager.ins().generateLocalAnimation(localAnimationId, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                if (absLottieAnimationEntity != null) {
                    mIvUserPageLottieView?.apply {
                        setLoop(true)
                        when (type) {
                            2 -> prepareLottieAnimation(absLottieAnimationEntity, 0)
                            else -> prepareAndPlayAnimation(absLottieAnimationEntity)
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds a two-step scaleX flip on the Lottie view: 1 to 0.2 in 200 ms accelerating, then 0.2
     * through 1, 0.9, 1.1, 0.95 and 1.05 back to 1 in 800 ms decelerating, played in sequence
     * after delayTime. Any previous set is ended first with the listener cleared, so its end
     * callbacks see no listener. When the view has no size yet, starting waits for a layout change
     * so the pivot can be centred on a real size.
     */
    internal fun startOverturnToBackgroundAnimation(localAnimationIdAfter: Int, animationListener: AnimatorListenerAdapter?, delayTime: Long) {
        //开启充放动画
        currentAnimationListener = null
        currentAnimationId = localAnimationIdAfter
        mOverturnBackgroundAnimation?.end()
        currentAnimationListener = animationListener
        mIvUserPageLottieView?.apply {
            mOverturnBackgroundAnimation = AnimatorSet()
            val valueAnimator = ObjectAnimator.ofFloat(this, getPropertyName(), 1f, 0.2f)
            valueAnimator.duration = mOverturnAnimationDuration.toLong()
            valueAnimator.interpolator = AccelerateInterpolator()
            valueAnimator.addListener(OverturnToBackgroundListener(this, 0.2f, 1f, this@UserHomeHeaderManager))
            val valueAnimator1 = ObjectAnimator.ofFloat(this, getPropertyName(), 0.2f, 1f, 0.9f, 1.1f, 0.95f, 1.05f, 1f)
            valueAnimator1.duration = mOverturnAnimationNextDuration.toLong()
            valueAnimator1.interpolator = DecelerateInterpolator()
            valueAnimator1.addListener(OverturnReturnListener(this, 1f, this@UserHomeHeaderManager, 0.2f))
            mOverturnBackgroundAnimation?.playSequentially(valueAnimator, valueAnimator1)
            if (this.width > 0 && this.height > 0) {
                startDelayedAnimation(this, this@UserHomeHeaderManager, delayTime)
            } else {
                this.addOnLayoutChangeListener(LayoutChangeListener(this, this@UserHomeHeaderManager, delayTime))
            }
        }
    }

    /**
     * Both flip steps animate this one property, so the flip is horizontal only.
     */
    private fun getPropertyName(): String {
        return "scaleX"
    }

    /**
     * Centres the pivot before starting so the flip scales around the middle; e.g. a 300 x 120 px
     * view pivots at (150, 60). Needs a laid-out view, which startOverturnToBackgroundAnimation
     * checks for.
     */
    internal fun startDelayedAnimation(view: AutoHeightDefaultAnimationView, manager: UserHomeHeaderManager, delayTime: Long) {
        view.pivotX = view.width / 2f
        view.pivotY = view.height / 2f
        manager.mOverturnBackgroundAnimation?.startDelay = delayTime
        manager.mOverturnBackgroundAnimation?.start()
    }

    /**
     * Pops the collect/fill-up text in over 200 ms. Translation, scale and alpha are reset to 0
     * first, and each single-value ObjectAnimator reads its start value when started, so the set
     * runs from those zeros to translationX -39 px, translationY 15 px, scale 1 and alpha 1. The
     * listener is attached to the whole set, not to its parts.
     */
    internal fun startYachtInformationAnimation(animationListener: AnimatorListenerAdapter?) {
        mTvUserPageCollectOrFillUp?.apply {
            val animatorSet = AnimatorSet()

            val translateAnimationX = ObjectAnimator.ofFloat(this, "translationX", -39f)
            val translateAnimationY = ObjectAnimator.ofFloat(this, "translationY", 15f)
            val alphaAnimation = ObjectAnimator.ofFloat(this, "scaleX", 1f)
            val alphaAnimation1 = ObjectAnimator.ofFloat(this, "scaleY", 1f)
            val alphaKeyFrame = ObjectAnimator.ofFloat(this, "alpha", 1f)
            animatorSet.playTogether(translateAnimationX, translateAnimationY, alphaAnimation, alphaAnimation1, alphaKeyFrame)

            translationX = 0f
            translationY = 0f
            scaleX = 0f
            scaleY = 0f
            alpha = 0f

            animatorSet.duration = 200L
            animatorSet.addListener(animationListener)
            animatorSet.start()
        }
    }

    /**
     * Formats account_manage_user_level with the level number as text and its configured title; an
     * unknown level or a null title gives an empty string.
     */
    private fun parseEditName(context: Context, level: Int): String {
        val levelConfigInfo = LevelConfigManager.ins().getLevelConfigInfo(level)
        val levelTitle = levelConfigInfo?.levelTitle ?: return ""
        return context.getString(R.string.account_manage_user_level, level.toString(), levelTitle)
    }

    /**
     * 设置底部固定文字的颜色
     */
    private fun setBottomDescTextColor(color: Int) {
        // Takes a color resource id, resolved against each label's own context.
        mTvUserPageAttentionDesc?.apply { setTextColor(ContextCompat.getColor(context, color)) }
        mTvUserPageFansDesc?.apply { setTextColor(ContextCompat.getColor(context, color)) }
        mTvUserPageBrowseDesc?.apply { setTextColor(ContextCompat.getColor(context, color)) }
    }

    /**
     * 设置彩色昵称
     */
    private fun setNickNameColor(color: Int) {
        mTvUserPageLevelView?.apply { setTextColor(ContextCompat.getColor(context, color)) }
    }

    /**
     * 设置底部变化的文字颜色
     */
    private fun setBottomMainTextColor(color: Int) {
        // Takes a color state list resource, so the ID, charm, contribution and count texts use
        // state-dependent colors from that list.
        mTvUserPageIdView?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }
        mTvUserPageCharmView?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }
        mTvUserPageContribution?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }
        mTvUserPageAttentionNum?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }
        mTvUserPageFansNum?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }
        mTvUserPageBrowseNum?.apply { setTextColor(ContextCompat.getColorStateList(context, color)) }

    }

    /**
     * 设置荣耀卡背景
     */
    private fun setVipBgOrYacht(int: Int) {
        mIvUserPageBg?.apply {
            // The scale type is set with every drawable so each card fills and crops the
            // background view.
            setImageDrawable(ContextCompat.getDrawable(context,int))
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * 设置荣誉认证信息的颜色
     */
    private fun setCertificationInformationColor(color: Int) {
        tvCertificationInformation?.apply { setTextColor(ContextCompat.getColor(context, color)) }
    }
//----------------------------------------
    /**
     * 点击进入房间
     */
    private fun onReceivedClickEnterRoom() {
        // Needs a bound full entity with a current room and a live activity; otherwise the tap
        // does nothing.
        if (mUserEntity?.currentRoom != null && mActivity?.get() != null) {
            val typeEnum: RoomConfig.RoomTypeEnum = mUserEntity!!.currentRoom.typeEnum
            val activity: Activity = mActivity!!.get()!!
            // Grab rooms are never entered from here.
            if (typeEnum === RoomConfig.RoomTypeEnum.Grab) {
                return
            } else if (!RoomManager.isAnyRoomActExists()) {
                val enterRoomUtils = EnterRoomUtils(activity)
                enterRoomUtils.enterRoom(mUserEntity!!.currentRoom.roomId, typeEnum, EnterRoomListener(activity))
            } else {
                RoomManager.currentNullableInstance()?.apply {
                    // The activity class comes from the room type of the currently open room, not
                    // from the tapped room's type; CLEAR_TOP asks to clear screens above an
                    // existing instance of that class.
                    val intent = Intent(activity, this.getConfigurationManager().getRoomType().actClass)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    intent.putExtra("roomId", mUserEntity!!.currentRoom.roomId)
                    intent.putExtra("roomType", typeEnum.type)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
