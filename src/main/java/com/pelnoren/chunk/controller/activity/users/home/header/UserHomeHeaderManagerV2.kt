/*
 * Drives a user profile header: it finds the header's views in a layout, fills them from user
 * data, routes taps to other screens and runs a looping flip animation on the yacht view. Call
 * setRole before setView, because setView reads the role to choose labels and which views get
 * click listeners. After that, one of the bind methods fills the views. The flip loop keeps its
 * state in mOverturnBackgroundAnimation, currentAnimationId and currentAnimationListener, which
 * every new flip resets, and the loop stops when the yacht view is detached. The background
 * methods switch between a static image and a video effect, and onPostResume refreshes the medal
 * wall from stored config.
 */
package com.pelnoren.chunk.controller.activity.users.home.header

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.TouchEnableRecyclerView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.ohter.MedalWallOtherActivity
import com.pelnoren.chunk.controller.activity.users.social.UserAttentionActivity
import com.pelnoren.chunk.controller.activity.users.social.UserFansActivity
import com.pelnoren.chunk.controller.activity.users.visitor.VisitorLogActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.fragment.homepage.profile.adapter.V2MedalWallInformationAdapter
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.login.AccountRemoveInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.level.LevelConfigManager
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Holds the activity only through a WeakReference, so the header does not keep it from being
 * collected. Each navigation branch fetches it once per tap and checks it for null.
 */
class UserHomeHeaderManagerV2(mAct: Activity?) {

    //activity
    private val mActivity: WeakReference<Activity> = WeakReference(mAct)

    /**
     * Source view for the animated open of the own home page. When the layout has no view with
     * this id, it falls back to the view passed to setView.
     */
    private var mClUserPageRoot: View? = null
    /**
     * Static background image. setView shows it only when showBg is true, and the background
     * methods switch it against bgEffectView.
     */
    private var bgView: AppCompatImageView? = null
    private var tvCertificationInformationLayout: LinearLayoutCompat? = null
    private var tvCertificationInformation: BaseTextView? = null
    private var mPavUserPageAvatarView: PendantAvatarView? = null
    private var mUlvUserPageLevelView: UserLevelView? = null
    private var mIvUserPageGender: ImageView? = null
    /**
     * Video background that replaces bgView while buildBgEffect runs with showEffect true.
     */
    private var bgEffectView: MCVideoEffectView? = null
    private var mTvUserPageNicknameView: NicknameView? = null
    private var mTvUserPageIdView: BaseTextView? = null
    /**
     * Frame around the yacht animation. initYachtView hides it in every case where no yacht Lottie
     * is shown.
     */
    private var mYachtLayout: FrameLayout? = null
    /**
     * Border of the yacht frame, picked by yacht level in initYachtView.
     */
    private var mYachtBg: View? = null
    private var mIvUserPageLottieView: AutoHeightDefaultAnimationView? = null//座驾
    /**
     * Label that pops in between flips of the yacht view. Its text depends on which local
     * animation id the loop was started with.
     */
    internal var mTvUserPageCollectOrFillUp: BaseTextView? = null
    /**
     * Its text depends on role: a level title for role 2, a charm count for the other roles, or a
     * masked value when the viewed user hides charm.
     */
    private var mTvUserPageCharmView: BaseTextView? = null
    /**
     * In role 2 this counter and the two below are relabelled by setView and filled with other
     * figures by the bind methods.
     */
    private var mLlUserPageAttentionNum: LinearLayout? = null
    private var mTvUserPageAttentionNum: BaseTextView? = null
    private var mTvUserPageAttentionDesc: BaseTextView? = null
    private var mLlUserPageFansNum: LinearLayout? = null
    private var mTvUserPageFansNum: BaseTextView? = null
    private var mTvUserPageFansDesc: BaseTextView? = null
    /**
     * Visitor counter. It is visible only for the current user in roles 0 and 1, always visible in
     * role 2, and hidden by the one-argument bindWholeInformation and showLogOutUI.
     */
    private var mLlUserPageBrowseNum: LinearLayout? = null
    private var mTvUserPageBrowseNum: BaseTextView? = null
    private var mTvUserPageBrowseDesc: BaseTextView? = null
    //勋章墙
    private var mLlUserPageWallTouchView: View? = null
    /**
     * Shows either the acquired medal total or a fixed text, depending on the user's
     * isShowMedalWall flag.
     */
    private var mLlUserPageWallCount: BaseTextView? = null  //勋章墙数量
    private var mLlUserPageWallCountRecyclerView: TouchEnableRecyclerView? = null//勋章墙数据
    /**
     * Assigned in init with the shared click listener, so taps on medal items go through the same
     * onBaseClick routing as the header views.
     */
    private val medalWallInformationAdapter: V2MedalWallInformationAdapter
    //家族
    private var mFnpUserPageFamilyNameplateView: FamilyNameplateView? = null

    /**
     * Captured once at construction. The bind methods compare user ids against it to tell the
     * current user from others.
     */
    private var ins: BaseUserConfig = BaseUserConfig.ins()
    /**
     * Font loaded lazily by bindWholeInformation and reused on later binds. setView loads the same
     * asset file separately for each counter.
     */
    private var mFont: Typeface? = null

    private var type = 0//0 我的 1 他人 2 垫图

    /**
     * Set only by bindWholeInformation. Copying the ID or nickname, and the animated avatar open,
     * need it to be non-null.
     */
    private var mUserEntity: UserInformationEntity? = null
    /**
     * Set by bindBasicInformation. It lets the avatar tap open the own home page by id when no
     * full entity was bound.
     */
    private var mUserId: String? = null
    /**
     * Id of the Lottie animation now loaded into the yacht view. setLottieViewData skips reloading
     * when it is asked for the same id, so resetting this to 0 forces the next call to reload.
     */
    private var currentLocalAnimationId: Int = 0

    //监听器
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // Matches the tapped view against the stored fields in order, and the first equal branch
        // wins. Views never found in the layout stay null and so never match a real view.
        override fun onBaseClick(v: View?) {
            val activity = this@UserHomeHeaderManagerV2.mActivity.get()
            when (v) {
                mIvUserPageLottieView -> {//座驾
                    if (activity != null && !activity!!.isFinishing) {
                        // Opens the yacht page at the URL from the helper app instance. This
                        // listener is attached only in roles other than 2.
                        MainWebActivity.openPage(activity, HelperUtils.getHelperAppInstance().yachtHomeUrl)
                    }
                }
                // Needs both a bound entity and the ID view. The view's context is used for the
                // clipboard and a toast confirms the copy.
                mTvUserPageIdView -> {//复制ID
                    mUserEntity?.let {
                        mTvUserPageIdView?.let {
                            CommonUtils.copyToClipboardPlainText(it.context, mUserEntity?.getUserIdString())
                            ToastUtils.showText(R.string.copy_user_id_succeed)
                        }
                    }
                }
                mTvUserPageNicknameView -> {//复制姓名
                    mUserEntity?.let {
                        mTvUserPageNicknameView?.let {
                            CommonUtils.copyToClipboardPlainText(it.context, mUserEntity?.getNickname())
                            ToastUtils.showText(R.string.copy_nick_name_succeed)
                        }
                    }
                }
                mPavUserPageAvatarView -> {//头像查看
                    val mUserEntity = mUserEntity
                    // Role 1 opens the portrait in the image viewer. Role 0 opens the own home
                    // page, animated from the root view when an entity is bound, otherwise by
                    // mUserId. Role 2 does nothing here, and setView does not attach this listener
                    // in role 2.
                    if (type == 1) {
                        if (activity != null && !activity!!.isFinishing && mUserEntity != null) {
                            SimpleImageLookUpActivity.open(activity, SimpleImageProviderDefaultImpl(mUserEntity.getPortrait(), v), false)
                        }
                    } else if (type == 0) {
                        if (activity != null && !activity!!.isFinishing) {
                            if (mUserEntity != null) {
                                UserHomePagerV2Activity.openWithAnima(activity, mClUserPageRoot, mUserEntity)
                            } else {
                                UserHomePagerV2Activity.open(activity, mUserId)
                            }
                        }
                    }
                }
                // setView attaches listeners to the attention and fans counters only in role 0,
                // and the handler checks role 0 again before opening the list.
                mLlUserPageAttentionNum -> {
                    if (activity != null && !activity!!.isFinishing) {
                        if (type == 0) {
                            var intent = Intent(activity, UserAttentionActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                }
                mLlUserPageFansNum -> {
                    if (activity != null && !activity!!.isFinishing) {
                        if (type == 0) {
                            var intent = Intent(activity, UserFansActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                }
                // Opens the visitor log for roles 0 and 1. setView never attaches this listener in
                // role 2.
                mLlUserPageBrowseNum -> {
                    if (type == 0 || type == 1) {
                        if (activity != null && !activity!!.isFinishing) {
                            var intent = Intent(activity, VisitorLogActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                }
                // The charm view and the level view open the same screen with different arguments:
                // 1 for charm and 0 for level.
                mTvUserPageCharmView -> {//跳转到等级魅力值
                    if (activity != null && !activity!!.isFinishing) {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 1)
                    }
                }
                mUlvUserPageLevelView -> {//跳转到等级魅力值
                    if (activity != null && !activity!!.isFinishing) {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0)
                    }
                }
                mFnpUserPageFamilyNameplateView -> {//跳转到家族主页
                    if (activity != null && !activity!!.isFinishing) {
                        // The tag is the FamilyEntity put there by bindWholeInformation. When the
                        // tag is null, the handler returns without opening anything.
                        var entity: FamilyEntity = v!!.tag as FamilyEntity? ?: return
                        FamilyHomeActivity.open(activity, entity.getFamilyId())
                    }
                }
                // The tag is the user entity set by bindBasicInformation. The current user's id
                // opens the own medal wall, and any other id opens the other-user wall with that
                // entity.
                mLlUserPageWallTouchView -> {//勋章墙跳转
                    if (activity != null) {
                        val any: Any? = v?.tag
                        if (any is BaseUserEntity) {
                            if (BaseUserConfig.ins().getUserIdInt() == any.getUserId()) {
                                MedalWallActivity.openActivity(activity)
                            } else {
                                MedalWallOtherActivity.openActivity(activity, any)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this so the call can be chained. setView and every bind method read type, so the
     * role must be set before those calls.
     */
    fun setRole(@UserHomeHeaderConfig.HeaderDef type: Int): UserHomeHeaderManagerV2 {
        this.type = type
        return this
    }

    /**
     * Property initializers and init blocks run in textual order, so the click listener declared
     * above already exists when the adapter receives it.
     */
    init {
        medalWallInformationAdapter = V2MedalWallInformationAdapter(mOnBaseClickListener)
    }

    /**
     * 动画时长
     */
    private val mOverturnAnimationDuration: Int = 200
    /**
     * A flip lasts 200 ms of shrinking plus 800 ms of springing back, about 1000 ms in all, not
     * counting any start delay.
     */
    private val mOverturnAnimationNextDuration: Int = 800
    /**
     * Shared by every flip. Starting a new flip ends the previous set first, and the yacht view's
     * detach listener cancels it.
     */
    internal var mOverturnBackgroundAnimation: AnimatorSet? = null
    internal var currentAnimationId: Int = 0
    /**
     * Read at the moment the flip ends, not at the moment it starts. Clearing or replacing it
     * before the end callback stops the loop from chaining to its next step.
     */
    internal var currentAnimationListener: AnimatorListenerAdapter? = null


    /**
     *
     * 设置view
     */
    fun setView(mView: View?, showBg: Boolean = false) {
        // A null view does nothing. Every lookup may yield null, and later code uses safe calls,
        // so a layout can leave out any of these views.
        if (mView != null) {
            mClUserPageRoot = mView.findViewById(R.id.mClUserPageRoot)
            if (mClUserPageRoot == null) {
                mClUserPageRoot = mView
            }
            mPavUserPageAvatarView = mView.findViewById(R.id.mPavUserPageAvatarView)
            mUlvUserPageLevelView = mView.findViewById(R.id.mUlvUserPageLevelView)
            mTvUserPageNicknameView = mView.findViewById(R.id.mTvUserPageNicknameView)

            mIvUserPageGender = mView.findViewById(R.id.mIvUserPageGender)

            bgView = mView.findViewById(R.id.bgView)
            // showBg can only make the background visible. It never hides a background that the
            // layout already shows.
            if(showBg && bgView != null){
                bgView?.visibility = View.VISIBLE
            }

            bgEffectView = mView.findViewById(R.id.bgEffectView)

            mTvUserPageIdView = mView.findViewById(R.id.mTvUserPageIdView)
            mTvUserPageCharmView = mView.findViewById(R.id.mTvUserPageCharmView)
            mYachtLayout = mView.findViewById(R.id.yachtLayout)
            mYachtBg = mView.findViewById(R.id.yachtBg)
            mIvUserPageLottieView = mView.findViewById(R.id.mIvUserPageLottieView)
            mTvUserPageCollectOrFillUp = mView.findViewById(R.id.mTvUserPageCollectOrFillUp)
            mLlUserPageAttentionNum = mView.findViewById(R.id.mLlUserPageAttentionNum)
            mTvUserPageAttentionNum = mView.findViewById(R.id.mTvUserPageAttentionNum)
            mTvUserPageAttentionDesc = mView.findViewById(R.id.mTvUserPageAttentionDesc)
            mLlUserPageFansNum = mView.findViewById(R.id.mLlUserPageFansNum)
            mTvUserPageFansNum = mView.findViewById(R.id.mTvUserPageFansNum)
            mTvUserPageFansDesc = mView.findViewById(R.id.mTvUserPageFansDesc)
            mLlUserPageBrowseNum = mView.findViewById(R.id.mLlUserPageBrowseNum)
            mTvUserPageBrowseNum = mView.findViewById(R.id.mTvUserPageBrowseNum)
            mTvUserPageBrowseDesc = mView.findViewById(R.id.mTvUserPageBrowseDesc)

            tvCertificationInformationLayout  = mView.findViewById(R.id.tvCertificationInformationLayout)
            tvCertificationInformation = mView.findViewById(R.id.tvCertificationInformation)

            //家族
            mFnpUserPageFamilyNameplateView = mView.findViewById(R.id.mFnpUserPageFamilyNameplateView)
            // The medal wall is clickable in every role. The handler decides what to open from the
            // tag set by bindBasicInformation.
            mLlUserPageWallTouchView = mView.findViewById<View?>(R.id.mLlUserPageWallTouchView)?.also {
                it.setOnClickListener(mOnBaseClickListener)
            }
            mLlUserPageWallCount = mView.findViewById(R.id.mLlUserPageWallCount)
            // Item animations are off, and the medal items are laid out in a single horizontal
            // row.
            mLlUserPageWallCountRecyclerView = mView.findViewById<TouchEnableRecyclerView>(R.id.mLlUserPageWallCountRecyclerView)?.also {
                it.adapter = medalWallInformationAdapter
                it.setTouchEnabled(false)
                it.itemAnimator = null
                var gridLayoutManager = LinearLayoutManager(it.context)
                gridLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                it.layoutManager = gridLayoutManager
            }

            // Role 2 relabels the three counters, hides level and gender and attaches no tap
            // listeners. Roles 0 and 1 attach them, except that the attention and fans listeners
            // are attached only in role 0.
            if (type != 2) {
                mTvUserPageAttentionDesc?.setText(R.string.user_attention_title)
                mTvUserPageFansDesc?.setText(R.string.user_fans)
                mTvUserPageBrowseDesc?.setText(R.string.my_visitor_today_count)
                mUlvUserPageLevelView?.visibility = View.VISIBLE
                mIvUserPageGender?.visibility = View.VISIBLE

                if (type == 0) {
                    mLlUserPageAttentionNum?.setOnClickListener(mOnBaseClickListener)
                    mLlUserPageFansNum?.setOnClickListener(mOnBaseClickListener)
                }
                mTvUserPageCharmView?.setOnClickListener(mOnBaseClickListener)
                mUlvUserPageLevelView?.setOnClickListener(mOnBaseClickListener)
                mTvUserPageNicknameView?.setOnClickListener(mOnBaseClickListener)
                mTvUserPageIdView?.setOnClickListener(mOnBaseClickListener)
                mLlUserPageBrowseNum?.setOnClickListener(mOnBaseClickListener)
                mPavUserPageAvatarView?.setOnClickListener(mOnBaseClickListener)
            } else {
                mTvUserPageAttentionDesc?.setText(R.string.account_manage_delete_contribute)
                mTvUserPageFansDesc?.setText(R.string.account_manage_delete_charm)
                mTvUserPageBrowseDesc?.setText(R.string.account_manage_delete_fashion)
                mUlvUserPageLevelView?.visibility = View.GONE
                mIvUserPageGender?.visibility = View.GONE
            }
            // Gives the counters the asset font. bindWholeInformation may later switch the
            // attention and fans counters to the default bold face when their values are masked.
            mTvUserPageAttentionNum?.typeface = Typeface.createFromAsset(mTvUserPageAttentionNum?.context?.assets, "fonts/Kelson Sans Bold.ttf")
            mTvUserPageFansNum?.typeface = Typeface.createFromAsset(mTvUserPageFansNum?.context?.assets, "fonts/Kelson Sans Bold.ttf")
            mTvUserPageBrowseNum?.typeface = Typeface.createFromAsset(mTvUserPageBrowseNum?.context?.assets, "fonts/Kelson Sans Bold.ttf")
            mIvUserPageLottieView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {

                }

                // Stops the flip loop when the yacht view leaves the window. The id reset makes
                // the next bind reload the Lottie. The listener is cleared before cancel, so any
                // end callback the cancel delivers finds no listener and does not start the next
                // step.
                override fun onViewDetachedFromWindow(v: View) {
                    currentLocalAnimationId = 0
                    currentAnimationListener = null
                    mOverturnBackgroundAnimation?.cancel()
                }
            })
        }
    }

    /**
     * 用于基本
     */
    fun bindBasicInformation(userEntity: BaseUserEntity?, localAnimationId: Int) {
        // A null entity leaves the views untouched. Here the avatar is drawn only for the current
        // user, with the pendant stored in config, while other users' avatars are drawn by
        // bindWholeInformation.
        userEntity?.let {
            mUserId = it.getUserIdString()
            mPavUserPageAvatarView?.let { avatarView ->
                if (it.getUserId() == ins.userIdInt) {
                    avatarView.displayAvatarAndPendant(it.getPortrait(), ins.userDressPendantUri)
                }
            }

            // Stored so that the medal wall tap can tell the own wall from another user's wall.
            mLlUserPageWallTouchView?.tag = userEntity

            mUlvUserPageLevelView?.setUserLevel(it.getLevel())
            mTvUserPageNicknameView?.setNickname(it)
            // The classification icon is enabled only while the user has no yacht on display at
            // the current server time.
            mTvUserPageNicknameView?.setClassificationIconEnabled(!it.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()))

            mIvUserPageGender?.let { ivGender ->
                if (type != 2) {
                    if (it.isMale) {
                        ivGender.visibility = View.VISIBLE
                        ivGender.setImageResource(R.drawable.male)
                    } else if (it.isFemale) {
                        ivGender.visibility = View.VISIBLE
                        ivGender.setImageResource(R.drawable.female)
                    } else {
                        ivGender.visibility = View.GONE
                    }
                } else {
                    ivGender.visibility = View.GONE
                }

            }
            // The user_id string resource is used as a format pattern with the user id as its
            // single argument.
            mTvUserPageIdView?.let { idView ->
                val format = idView.context.getString(R.string.user_id)
                val s = String.format(format, it.getUserIdString())
                idView.text = s
            }


            /**===========动画=====================*/
            currentAnimationListener = null
            // Clearing the listener first means that ending the running flip moves the view to its
            // final values without starting the next step of the loop.
            mOverturnBackgroundAnimation?.end()
            if (mTvUserPageCollectOrFillUp != null) {
                // The label stays hidden until the loop's first flip ends and shows it again.
                mTvUserPageCollectOrFillUp?.visibility = View.GONE
            }
            // When an animation is playing, it is cleared and the loaded id is reset, so the next
            // call to setLottieViewData reloads the Lottie even when the id is the same as before.
            mIvUserPageLottieView?.let { view ->
                if (view.isRunning) {
                    view.clear()
                    currentLocalAnimationId = 0
                    initYachtView(userEntity, this, view, localAnimationId)
                } else {
                    initYachtView(userEntity, this, view, localAnimationId)
                }
            }
        }

    }


    /**
     * Hides the yacht frame when the user is null or not a yacht VIP at server time. Otherwise the
     * frame is shown for roles 0 and 2, or when the user chose to display the yacht. It is also
     * hidden when the level maps to no usable Lottie.
     */
    private fun initYachtView(userEntity: BaseUserEntity?, manager: UserHomeHeaderManagerV2, lottieView: AutoHeightDefaultAnimationView, localAnimationId: Int) {
        userEntity?.let {
            if (!it.isYachtVip(TimeFormat.getServerTimeMillisByLocal())) {
                manager.mYachtLayout?.visibility = View.GONE
                return
            }
            if (manager.type != 2) {
                // In role 2 the yacht view gets no tap listener.
                lottieView.setOnClickListener(manager.mOnBaseClickListener)
            }
            //设置是否展示座驾
            if (manager.type == 0 || manager.type == 2 || it.isDisplayYacht) {
                manager.mYachtLayout?.let { view ->
                    view.visibility = View.VISIBLE
                    //设置座驾边框背景
                    if (it.getYachtLevel() >= 10) {
                        // The border is picked by yacht level: 10 to 29 gives gold, 30 to 99 gives
                        // silver and 100 or more gives crown. For example, level 45 gets silver,
                        // while level 5 keeps whatever border the frame already had.
                        if (10 <= it.getYachtLevel() && it.getYachtLevel() < 30) {
                            manager.mYachtBg?.setBackgroundResource(R.drawable.me_medal_bg_gold)
                        } else if (30 <= it.getYachtLevel() && it.getYachtLevel() < 100) {
                            manager.mYachtBg?.setBackgroundResource(R.drawable.me_medal_bg_silver)
                        } else {
                            manager.mYachtBg?.setBackgroundResource(R.drawable.me_medal_bg_crown)
                        }
                    }
                }
                // Only a negative value from getYachtLevelLottie is loaded as a local animation.
                // Zero or a positive value hides the frame.
                val yachtLevelLottie: Int = YachtConfig.getYachtLevelLottie(it.getYachtLevel())
                //设置座驾Lottie
                if (yachtLevelLottie < 0) {
                    manager.setLottieViewData(yachtLevelLottie)
                    // The flip loop starts only for a negative localAnimationId, only on the
                    // current user's own header and never in role 2. Its first flip waits 1500 ms.
                    if (localAnimationId < 0 && (it.getUserId() == BaseUserConfig.ins().userIdInt) && manager.type != 2) {
                        loopOverturnAnimation(manager, localAnimationId, yachtLevelLottie, 1500)
                    }
                } else {
                    manager.mYachtLayout?.visibility = View.GONE
                }
            } else {
                manager.mYachtLayout?.visibility = View.GONE
            }
        }?:run {
            // Reached when the user entity is null.
            manager.mYachtLayout?.visibility = View.GONE
        }
    }

    /**
     * Runs one endless cycle. After interval, flip to localAnimationId and show the label, pop the
     * label in, wait 3000 ms, then flip back to the yacht Lottie. Finally it calls itself again
     * with a 3000 ms interval. The cycle stops when currentAnimationListener is replaced or
     * cleared before an end callback arrives, or when the yacht view leaves the window.
     */
    private fun loopOverturnAnimation(manager: UserHomeHeaderManagerV2, localAnimationId: Int, yachtLevelForLottieResource: Int, interval: Long) {
        // Timing traced from a bind: the first flip runs from 1500 to 2500 ms and the label pops
        // in by 2700 ms. The flip back waits 3000 ms and runs from 5700 to 6700 ms. The next cycle
        // then waits 3000 ms and flips from 9700 to 10700 ms, and so on.
        manager.currentAnimationListener = null

        manager.startOverturnToBackgroundAnimation(localAnimationId, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // Id -41 shows the fill_up text. Every other id shows the collect text.
                if (localAnimationId == -41) {
                    manager.mTvUserPageCollectOrFillUp?.text = manager.mTvUserPageCollectOrFillUp?.context?.getString(R.string.user_home_page_fill_up)
                } else {
                    manager.mTvUserPageCollectOrFillUp?.text = manager.mTvUserPageCollectOrFillUp?.context?.getString(R.string.user_home_page_collect)
                }
                manager.mTvUserPageCollectOrFillUp?.visibility = View.VISIBLE
                manager.startYachtInformationAnimation(object : AnimatorListenerAdapter() {
                                                           override fun onAnimationEnd(animation: Animator) {
                                                               super.onAnimationEnd(animation)
                                                               manager.currentAnimationListener = null
                                                               // Ends the cycle when the yacht view is no longer
                                                               // attached, so no new flip is scheduled after
                                                               // detach.
                                                               if (manager.mIvUserPageLottieView?.isAttachedToWindow != true) return
                                                               manager.startOverturnToBackgroundAnimation(yachtLevelForLottieResource, object : AnimatorListenerAdapter() {
                                                                   override fun onAnimationStart(animation: Animator) {
                                                                       super.onAnimationStart(animation)
                                                                       // The flip-back start is forwarded from the first
                                                                       // phase, so the label disappears only when the flip
                                                                       // actually begins, after the 3000 ms delay.
                                                                       manager.mTvUserPageCollectOrFillUp?.visibility = View.GONE
                                                                   }

                                                                   override fun onAnimationEnd(animation: Animator) {
                                                                       super.onAnimationEnd(animation)
                                                                       loopOverturnAnimation(manager, localAnimationId, yachtLevelForLottieResource, 3000)
                                                                   }
                                                               }, 3000)
                                                           }
                                                       }
                )
            }
        }, interval)
    }

    /**
     * 综合绑定
     */
    fun bindWholeInformation(userInfo: UserInformationEntity?) {
        // Hides the visitor counter after the full bind, overriding the visibility that the bind
        // may have set, including in role 2.
        bindWholeInformation(userInfo, null)
        mLlUserPageBrowseNum?.visibility = View.GONE
    }

    /**
     * 综合绑定
     */
    fun bindWholeInformation(userInfo: UserInformationEntity?, roomId: String?) {

        userInfo?.let {
            mUserEntity = it
            // The animation id is -41 when yachtInfo is set, else -38 when birthday is set, else
            // 0. Because initYachtView starts the loop only for a negative id, 0 means no flip
            // loop.
            bindBasicInformation(it, if (it.yachtInfo) -41 else if (it.birthday) -38 else 0)

            // With a family, the nameplate is shown, loaded and tagged with the entity for the tap
            // handler. Without a family it is hidden.
            it.userFamilyEntity?.let { entity ->
                mFnpUserPageFamilyNameplateView?.let{view -> 
                    view.visibility = View.VISIBLE
                    view.loadResById(entity.level, entity.nameplateText, entity.nameplateID)
                    view.tag = entity
                    view.setOnClickListener(mOnBaseClickListener)
                }
            }?: run {
                mFnpUserPageFamilyNameplateView?.visibility = View.GONE
            }

            // Other users' avatars are drawn here with their pendant slice image. The current
            // user's avatar was already drawn by bindBasicInformation.
            if (it.userId != ins.userIdInt) {
                mPavUserPageAvatarView?.displayAvatarAndPendant(it.portrait, it.pendant?.getSliceImage())
            }

            mTvUserPageCharmView?.let { charmView ->
                charmView.text = if (type == 2) {
                    parseEditName(charmView.context, it.level)
                } else if (type == 0 && it.userId == ins.userIdInt) {
                    String.format(charmView.context.getString(R.string.user_charm_num),
                            NumberUtil.formatNumber(charmView.context, it.charm))
                } else {
                    String.format(charmView.context.getString(R.string.user_charm_num),
                            if ((type != 0 && it.showCharm != 1)) charmView.context.getString(R.string.user_panel_star) else NumberUtil.formatNumber(charmView.context, it.charm))
                }
            }

            // Role 2 fills the first counter and the visitor counter with visitCountToday and the
            // second counter with charm.
            if (type == 2) {
                mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mTvUserPageAttentionNum?.context, it.visitCountToday)
                mTvUserPageFansNum?.text = NumberUtil.formatNumber(mTvUserPageFansNum?.context, it.charm)

                mLlUserPageBrowseNum?.visibility = View.VISIBLE
                mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(mTvUserPageBrowseNum?.context, it.visitCountToday)

            } else {
                val mTvUserPageAttentionNum1 = mTvUserPageAttentionNum
                val mTvUserPageFansNum1 = mTvUserPageFansNum
                if (mTvUserPageAttentionNum1 != null && mTvUserPageFansNum1 != null) {
                    // In roles 1 and 2, a user who hides follow and fan numbers gets star
                    // placeholders in the default bold face. Role 0 always shows the real numbers
                    // in the cached asset font.
                    if (!it.isShowFansAndFollowNum && type != 0) {
                        mTvUserPageAttentionNum1.setTypeface(Typeface.DEFAULT_BOLD)
                        mTvUserPageFansNum1.setTypeface(Typeface.DEFAULT_BOLD)

                        mTvUserPageAttentionNum1.setText(R.string.string_star)
                        mTvUserPageFansNum1.setText(R.string.string_star)
                    } else {
                        mTvUserPageAttentionNum1.setText(NumberUtil.formatNumber(mTvUserPageAttentionNum1.context, it.followNum))
                        mTvUserPageFansNum1.setText(NumberUtil.formatNumber(mTvUserPageFansNum1.context, it.fansNum))

                        if (mFont == null) {
                            mFont = Typeface.createFromAsset(mTvUserPageAttentionNum1.context.assets, "fonts/Kelson Sans Bold.ttf")
                        }
                        mTvUserPageAttentionNum1.setTypeface(mFont, Typeface.BOLD)
                        mTvUserPageFansNum1.setTypeface(mFont, Typeface.BOLD)
                    }
                }


                val mLlUserPageBrowseNum1 = mLlUserPageBrowseNum
                if (mLlUserPageBrowseNum1 != null) {
                    // The visitor counter is shown only on the current user's own header.
                    if (it.userId == ins.userIdInt) {
                        mLlUserPageBrowseNum1.visibility = View.VISIBLE
                        if (mTvUserPageBrowseNum != null) {
                            mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(mLlUserPageBrowseNum1.context, it.visitCountToday)
                        }
                    } else {
                        mLlUserPageBrowseNum1.visibility = View.GONE
                    }
                }
            }

            // The certification row is made visible only when the certificate text is not blank,
            // and only for roles 0 and 1.
            if (type == 0 || type == 1){
                if(!it.certificate.isNullOrBlank()){
                    tvCertificationInformationLayout?.visibility = View.VISIBLE
                    tvCertificationInformation?.text = it.certificate
                }
            }

            // The medal count text depends on isShowMedalWall. The adapter data is replaced only
            // when the panel has a non-null profilePage list.
            val goldenMedalPanelEntity = it.goldenMedalPanelEntity
            goldenMedalPanelEntity?.let { entity ->
                mLlUserPageWallCount?.apply {
                    if (it.isShowMedalWall) {
                        text = resources.getString(R.string.wall_count_txt, entity.acquiredTotal.toString())
                    } else {
                        text = resources.getString(R.string.wall_count_txt_other)
                    }
                }
                entity.profilePage?.let { list ->
                    medalWallInformationAdapter.setData(list)
                }
            }
        }


    }

    /**
     * 注销帐号
     */
    fun bindCancellationWholeInformation(mAccountRemoveInfo: AccountRemoveInfo?) {
        // Passes 0 as the animation id, so a cancelled account never starts the flip loop.
        mAccountRemoveInfo?.let {
            bindBasicInformation(it.userEntity, 0)
            if (it.userEntity?.userId == ins.userIdInt) {
                mPavUserPageAvatarView?.displayAvatarAndPendant(it.userEntity?.portrait, ins.userDressPendantUri)
            }

            mTvUserPageCharmView?.let { charmView ->
                charmView.text = if (type == 2) {
                    // Role 2 shows the level title, using level 0 when the entity is missing.
                    // Other roles show the unmasked charm from the removal info.
                    parseEditName(charmView.context, it.userEntity?.level ?: 0)
                } else {
                    String.format(charmView.context.getString(R.string.user_charm_num),
                            NumberUtil.formatNumber(charmView.context, it.charm))
                }
            }

            if (type == 2) {
                // The figures match the labels setView gives role 2: contribution, charm and
                // fashion.
                mTvUserPageAttentionNum?.text = NumberUtil.formatNumber(mTvUserPageAttentionNum?.context, it.contribution)
                mTvUserPageFansNum?.text = NumberUtil.formatNumber(mTvUserPageFansNum?.context, it.charm)

                mLlUserPageBrowseNum?.visibility = View.VISIBLE
                mTvUserPageBrowseNum?.text = NumberUtil.formatNumber(mTvUserPageBrowseNum?.context, it.fashion)

            }
        }
    }

    /**
     * Masks the attention and fans counters with stars, hides the visitor counter and gender, and
     * replaces the nickname with the logged-out text.
     */
    fun showLogOutUI() {
        mLlUserPageBrowseNum?.visibility = View.GONE
        mIvUserPageGender?.visibility = View.GONE
        mTvUserPageAttentionNum?.let {
            it.setTypeface(Typeface.DEFAULT_BOLD)
            it.setText(R.string.string_star)
        }
        mTvUserPageFansNum?.let {
            it.setTypeface(Typeface.DEFAULT_BOLD)
            it.setText(R.string.string_star)
        }
        mTvUserPageNicknameView?.let {
            it.setNickname(R.string.account_has_been_logout, null, 0f)
        }

    }

    fun buildBgEffect(hasBg: Boolean, showEffect: Boolean, file: File?) {
        // Three cases: no background restores the default image, an effect hides the image and
        // loops the video from file, and otherwise the file is shown as a still image.
        if (!hasBg) {
            cleanBg()
        } else {
            if (showEffect) {
                bgView?.let {
                    it.visibility = View.INVISIBLE
                }

                bgEffectView?.let {
                    it.setLoopCount(-1)
                    it.visibility = View.VISIBLE
                    it.start(file)
                }
            } else {
                bgEffectView?.let {
                    it.visibility = View.GONE
                    it.stop()
                }

                bgView?.let {
                    it.visibility = View.VISIBLE
                    // A null file falls back to the default drawable.
                    if (file != null) {
                        ImageLoader.ins().displayLocalResource(file.absolutePath, it)
                    } else {
                        it.setImageResource(R.drawable.me_bg_default_750)
                    }
                }
            }
        }

    }

    /**
     * Stops any video effect and makes the default image visible again.
     */
    fun cleanBg() {
        bgEffectView?.let {
            it.visibility = View.GONE
            it.stop()
        }

        bgView?.let {
            it.visibility = View.VISIBLE
            it.setImageResource(R.drawable.me_bg_default_750)
        }

    }

    /**
     * INVISIBLE keeps the background's layout space, unlike GONE.
     */
    fun invisibleBg() {
        bgView?.let {
            it.visibility = View.INVISIBLE
        }
    }

    //////////////////////////////////////////////
    /**
     * 设置座驾动画
     */

    internal fun setLottieViewData(localAnimationId: Int) {
        // Reloads only when the id changes. The build callback may arrive later, and it uses
        // whatever yacht view is current at that time. Role 2 prepares the animation without
        // playing it, and the other roles prepare and play it looped.
        if (currentLocalAnimationId != localAnimationId) {
            currentLocalAnimationId = localAnimationId
            mIvUserPageLottieView?.clear()
            LottieAnimationManager.ins().generateLocalAnimation(localAnimationId, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                    entity?.let {
                        mIvUserPageLottieView?.let {
                            it?.setLoop(true)
                            if (type == 2) {
                                it?.prepareLottieAnimation(entity, 0)
                            } else {
                                it?.prepareAndPlayAnimation(entity)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs a two-phase scaleX flip on the yacht view. The id is stored before the old set is
     * ended, and the new listener is installed only afterwards, so the old set's end callbacks see
     * no listener and do not chain into this flip.
     */
    internal fun startOverturnToBackgroundAnimation(localAnimationIdAfter: Int, animationListener: AnimatorListenerAdapter, delayTime: Long) {
        currentAnimationListener = null
        currentAnimationId = localAnimationIdAfter

        mOverturnBackgroundAnimation?.end()

        currentAnimationListener = animationListener

        mIvUserPageLottieView?.let {
            mOverturnBackgroundAnimation = AnimatorSet()

            val view = it
            // First phase: width shrinks from 1 to 0.2 in 200 ms, speeding up.
            val animator = ObjectAnimator.ofFloat(view, getPropertyName(), 1f, 0.2f)
            animator.duration = mOverturnAnimationDuration.toLong()
            animator.interpolator = AccelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    view.scaleX = 1f
                    mOverturnBackgroundAnimation?.let {
                        // Forwards the start to the caller's listener, which the loop uses to hide
                        // the label.
                        currentAnimationListener?.onAnimationStart(it)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.scaleX = 0.2f
                }
            })

            // Second phase: width springs back from 0.2 through 0.9, 1.1, 0.95 and 1.05 to 1 in
            // 800 ms. The Lottie is swapped at its start, while the view is narrow.
            val animatorNext = ObjectAnimator.ofFloat(view, getPropertyName(), 0.2f, 1f, 0.9f, 1.1f, 0.95f, 1.05f, 1f)
            animatorNext.duration = mOverturnAnimationNextDuration.toLong()
            animatorNext.interpolator = DecelerateInterpolator()//个人座驾动画 - 折返 - 后半段

            animatorNext.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    view.scaleX = 0.2f
                    setLottieViewData(currentAnimationId)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.scaleX = 1f
                    // The listener is read here at end time, so the loop continues only if no one
                    // replaced or cleared it during the flip.
                    currentAnimationListener?.onAnimationEnd(animation)
                }
            })


            mOverturnBackgroundAnimation?.playSequentially(animator, animatorNext)

            // The pivot needs the measured size, so a view that has not been laid out waits for
            // its first layout with a non-zero size.
            if (view.width > 0 && view.height > 0) {
                playOverturnAnimation(view, this, delayTime)
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        if (right - left > 0 && bottom - top > 0) {
                            // Removed on the first usable layout, so the flip starts only once.
                            view.removeOnLayoutChangeListener(this)
                            playOverturnAnimation(view, this@UserHomeHeaderManagerV2, delayTime)
                        }
                    }
                })
            }
        }
    }

    private fun playOverturnAnimation(it: View, manager: UserHomeHeaderManagerV2, delayTime: Long) {
        // Pivots at the centre so the flip narrows symmetrically. The delay applies before the
        // first phase starts.
        it.pivotX = it.width / 2f
        it.pivotY = it.height / 2f
        manager.mOverturnBackgroundAnimation?.startDelay = delayTime
        manager.mOverturnBackgroundAnimation?.start()
    }

    /**
     * Resets scale and alpha to 0, then grows them to 1 together over 200 ms. If the label view is
     * null, the listener never fires and the loop stops at this step.
     */
    internal fun startYachtInformationAnimation(animationListener: AnimatorListenerAdapter) {
        if (mTvUserPageCollectOrFillUp != null) {
            val durationMs = 200

            val popInAnimator = AnimatorSet()
            val scaleXAnimation = ObjectAnimator.ofFloat(mTvUserPageCollectOrFillUp, "scaleX", 1f)
            val scaleYAnimation = ObjectAnimator.ofFloat(mTvUserPageCollectOrFillUp, "scaleY", 1f)
            val alphaAnimation = ObjectAnimator.ofFloat(mTvUserPageCollectOrFillUp, "alpha", 1f)
            popInAnimator.playTogether(scaleXAnimation, scaleYAnimation, alphaAnimation)

            mTvUserPageCollectOrFillUp?.translationX = 0f
            mTvUserPageCollectOrFillUp?.scaleX = 0f
            mTvUserPageCollectOrFillUp?.scaleY = 0f
            mTvUserPageCollectOrFillUp?.alpha = 0f
            popInAnimator.duration = durationMs.toLong()
            popInAnimator.addListener(animationListener)
            popInAnimator.start()
        }
    }

    private fun getPropertyName(): String {
        return "scaleX"
    }

    /**
     * 处理文本
     */
    private fun parseEditName(context: Context, level: Int): String {
        // Returns an empty string when the level has no config or no title. Otherwise it formats
        // the level number and its title into the resource string.
        val levelConfigInfo = LevelConfigManager.ins().getLevelConfigInfo(level)
        val levelTitle: String? = levelConfigInfo?.levelTitle
        val result = levelTitle?.let {
            context.getString(R.string.account_manage_user_level, level.toString(), levelTitle)
        } ?: ""

        return result
    }

    /**
     * 刷新勋章墙数据
     */
    fun onPostResume() {
        // Reloads the medal items from the wall stored in config. The adapter keeps its current
        // data when that wall or its list is null.
        val config = BaseUserConfig.ins()
        val userWall = if (config != null) config.userWall else null
       val profilePage : ArrayList<SimpleMedalWallEntity>? = userWall?.let {
            it.profilePage ?: null
        }

        profilePage?.let {
            medalWallInformationAdapter.setData(profilePage)
        }
    }
}
