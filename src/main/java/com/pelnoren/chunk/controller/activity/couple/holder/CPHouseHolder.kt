/*
 * Drives the first screen of a couple's home page: it inflates one layout, keeps its views, and
 * fills them from a couple entity and a token list passed to bindData. The caller's Listener gives
 * the status bar height at build time and receives every click, hint and preview request. Whether
 * the viewer belongs to the couple decides which views show and which clicks are live. Keepsake
 * artwork is loaded by id through MementoLoadManager, and mLoadingMementoId is shared with the
 * load callback so that only the latest request is drawn. Later pushes such as check-in changes or
 * a newly worn token update single parts without a full rebind.
 */
package com.pelnoren.chunk.controller.activity.couple.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.cosplay.CPCrossdressGenerator
import com.pelnoren.chunk.app.cosplay.CPCrossdressView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.AppUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.couple.adapter.CpTokenAdapter
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * cp 之家 首屏holder
 */
class CPHouseHolder(inflater: LayoutInflater, parent: ConstraintLayout?, listener: Listener?) : CPHouseStateHolder {


    /**
     * Kept apart from the constructor argument so that methods running after init, like bindData
     * and the token adapter callback, can reach the listener; it may be null, and every call on it
     * is null-safe.
     */
    private var mListener: Listener? = listener
    private val mLayout: View
    ///sv
    private val cpHouseScrollView: NestedScrollView
    ///页面的大容器
    private val cpHouseContentView: ConstraintLayout
    /**
     * Shared options for both avatars, built on the default head drawable from LoadImageUtils.
     */
    private var mOptions: DisplayImageOptions

    ///顶部的左边头像item
    private val cpHouseIvLeftAvatar: CircleImageView
    ///顶部的右边头像item
    private val cpHouseIvRightAvatar: CircleImageView
    ///顶部中间的动态头像
    private val cpHouseSivDynamicsMemento: SVGAImageView
    ///顶部中间的静态头像
    private val cpHouseIvStaticMemento: ImageView

    ///顶部 冀CP时间
    private val cpHouseTvTogetherTime: BaseTextView

    ///顶部的 cp 在一起的时间
    private val cpHouseIvCpDate: ImageView
    /**
     * Shown only when the viewer is one of the couple; it holds the start date formatted with its
     * weekday.
     */
    private val cpHouseTvCpDate: BaseTextView
    ///cp值
    val cpHouseLlCpValue: LinearLayout
    /**
     * Label beside the couple value number, inside the clickable value row.
     */
    private val cpHouseTvCpValue: BaseTextView
    /**
     * Holds the formatted couple value; its end drawable is the arrow in the own-couple case and
     * nothing otherwise.
     */
    private val cpHouseTvCpValueNum: BaseTextView

    ///装扮展台
    private val cpHouseIvDressStation: ImageView

    ///cp 的装扮形象展示
    private val cpHouseCpDressView: CPCrossdressView

    ///下半部分的模块容器
    private val cpHouseClBottom: ConstraintLayout

    ///打卡冀CP在一起时间
    private val cpHouseTvTogetherOnTime: BaseTextView

    ///打卡icon
    private val cpHouseIvTogetherOn: LottieAnimationView

    ///打卡文本
    private val cpHouseTvTogetherOn: BaseTextView

    ///回忆墙提示
    private val cpHouseTvKeepsakeWallHint: BaseTextView

    ///回忆墙 马上使用
    private val cpHouseTvKeepsakeWallUse: BaseTextView

    ///相思牌列表
    private val cpHouseRvToken: RecyclerView

    ///相思牌列表适配器
    private var mCpTokenAdapter: CpTokenAdapter? = null

    ///回忆墙加载 中间头像完成资源的回调listener
    private val mMementoLoadListener: IMementoLoadListener by lazy {
        // Built lazily, on first use, so one instance is handed to every loadResource call this
        // holder makes.
        object : IMementoLoadListener() {
            override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
                // Results for an id other than the one last asked for are dropped. Example: the
                // worn token changes from A to B while A is still loading, so A's late result no
                // longer matches mLoadingMementoId and is ignored.
                if (mLoadingMementoId == mementoLoadInfo.mementoId &&
                        mementoLoadInfo.mementoResourceInfo != null) {
                    displayMemento(mementoLoadInfo)
                }
            }

            /**
             * Asks to skip the full resource only when the keepsake has an effect and the preview
             * optimisation check passes; in that case the manager reports back through
             * onLoadCompleteWithIntercept instead.
             */
            override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
                return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 64)
            }

            /**
             * With the effect skipped, only the slice image is shown, through the same static path
             * that non-animated keepsakes use.
             */
            override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
                displayMementoIcon(sliceUrl)
            }
        }
    }

    ///当前正在加载的回忆墙id
    var mLoadingMementoId: String? = null
    /**
     * One click listener shared by every clickable view, which switches on the view id to pick the
     * Listener call.
     */
    private val mOnBaseClickListener: OnBaseClickListener

    init {
        // Inflated without attaching; addToContainer places the view later.
        mLayout = inflater.inflate(R.layout.holder_cp_house_page, parent, false)
        cpHouseScrollView = mLayout.findViewById(R.id.cpHouseScrollView)
        cpHouseContentView = mLayout.findViewById(R.id.cpHouseContentView)
        // Without a listener there is no status bar height, so no padding is changed.
        listener?.let {
            val statusBarHeight = it.getStatusBarHeight()
            // The two paddings work together. The scroll view moves up by the status bar height
            // while the content gets that height added at top and bottom. Example: a 72 px bar
            // gives the scroll view top padding −72, and a content top padding of p becomes p+72
            // with a bottom padding of 72, so content starts below the bar but can scroll beneath
            // it.
            cpHouseScrollView.setPadding(0, -statusBarHeight, 0, 0)
            cpHouseContentView.setPadding(0, cpHouseContentView.paddingTop + statusBarHeight, 0, statusBarHeight)
        }
        // Built before any bindData, because both avatar loads use it.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
        this.cpHouseIvLeftAvatar = mLayout.findViewById(R.id.cpHouseIvLeftAvatar)
        this.cpHouseIvRightAvatar = mLayout.findViewById(R.id.cpHouseIvRightAvatar)
        this.cpHouseSivDynamicsMemento = mLayout.findViewById(R.id.cpHouseSivDynamicsMemento)
        this.cpHouseIvStaticMemento = mLayout.findViewById(R.id.cpHouseIvStaticMemento)
        this.cpHouseTvTogetherTime = mLayout.findViewById(R.id.cpHouseTvTogetherTime)
        this.cpHouseIvCpDate = mLayout.findViewById(R.id.cpHouseIvCpDate)
        this.cpHouseTvCpDate = mLayout.findViewById(R.id.cpHouseTvCpDate)
        this.cpHouseLlCpValue = mLayout.findViewById(R.id.cpHouseLlCpValue)
        this.cpHouseTvCpValue = mLayout.findViewById(R.id.cpHouseTvCpValue)
        this.cpHouseTvCpValueNum = mLayout.findViewById(R.id.cpHouseTvCpValueNum)
        this.cpHouseIvDressStation = mLayout.findViewById(R.id.cpHouseIvDressStation)
        this.cpHouseCpDressView = mLayout.findViewById(R.id.cpHouseCpDressView)


        this.cpHouseClBottom = mLayout.findViewById(R.id.cpHouseClBottom)
        this.cpHouseTvTogetherOnTime = mLayout.findViewById(R.id.cpHouseTvTogetherOnTime)

        this.cpHouseIvTogetherOn = mLayout.findViewById(R.id.cpHouseIvTogetherOn)
        this.cpHouseTvTogetherOn = mLayout.findViewById(R.id.cpHouseTvTogetherOn)

        this.cpHouseTvKeepsakeWallHint = mLayout.findViewById(R.id.cpHouseTvKeepsakeWallHint)
        this.cpHouseTvKeepsakeWallUse = mLayout.findViewById(R.id.cpHouseTvKeepsakeWallUse)
        this.cpHouseRvToken = mLayout.findViewById(R.id.cpHouseRvToken)

        // The check-in icon has a branch here but is not wired in init; bindData attaches it only
        // for the viewer's own couple and detaches it otherwise.
        mOnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.cpHouseIvTogetherOn -> listener?.goCheckOnCP()
                    R.id.cpHouseTvKeepsakeWallUse -> listener?.openKnapsack()
                    R.id.cpHouseIvLeftAvatar -> listener?.openUserPanelLeft()
                    R.id.cpHouseIvRightAvatar -> listener?.openUserPanelRight()
                    R.id.cpHouseLlCpValue -> listener?.lookForCPValueDesc(cpHouseLlCpValue)
                }
            }
        }
        // These four views are wired once, for any couple. The value row stays tappable only while
        // bindData leaves it enabled.
        cpHouseIvLeftAvatar.setOnClickListener(mOnBaseClickListener)
        cpHouseIvRightAvatar.setOnClickListener(mOnBaseClickListener)
        cpHouseLlCpValue.setOnClickListener(mOnBaseClickListener)
        cpHouseTvKeepsakeWallUse.setOnClickListener(mOnBaseClickListener)
    }


    override fun reset() {
    }

    /**
     * Every call rebinds the whole screen. It also builds a fresh token adapter and layout
     * manager, so the list state from an earlier call is replaced. A null couple entity leaves the
     * own-couple views as they were and treats the viewer as not in the couple.
     */
    fun bindData(coupleEntity: CPHouseCoupleEntity?, tokenList: ArrayList<CoupleTokenEntity>?) {
        var isSelf = false
        coupleEntity?.let {
            it.coupleUserEntity?.let { userEntity ->
                ImageLoader.ins().displayImage(userEntity.left?.portrait, cpHouseIvLeftAvatar, mOptions)
                ImageLoader.ins().displayImage(userEntity.right?.portrait, cpHouseIvRightAvatar, mOptions)
                // Decides the rest of this method. It checks the couple's users against the
                // logged-in user id from BaseUserConfig.
                isSelf = userEntity.isSelf(BaseUserConfig.ins().userIdInt)
                if (isSelf) {
                    cpHouseIvCpDate.visibility = View.VISIBLE
                    cpHouseTvCpDate.visibility = View.VISIBLE
                    // The date is formatted only when the text view has a context; without one the
                    // earlier text stays.
                    cpHouseTvCpDate.context?.let {
                        cpHouseTvCpDate.text = TimeFormat.getDateFollowWeek(it, coupleEntity.createTime)
                    }
                    cpHouseTvKeepsakeWallHint.visibility = View.VISIBLE
                    cpHouseTvKeepsakeWallUse.visibility = View.VISIBLE

                    cpHouseIvTogetherOn.setOnClickListener(mOnBaseClickListener)
                    cpHouseTvTogetherOn.visibility = View.VISIBLE
                    // Applies the check-in state carried in the entity, so the icon and its label
                    // match before any later push arrives.
                    onReceivedCheckInStatusChanged(it.checkInStatus)
                    // 仅自己的cp有箭头
                    cpHouseTvCpValueNum.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.public_cp_icn_value_arrow,
                            0
                    )
                    // Enabled only here, so lookForCPValueDesc can fire only for the viewer's own
                    // couple.
                    cpHouseLlCpValue.isEnabled = true
                } else {
                    cpHouseIvCpDate.visibility = View.GONE
                    cpHouseTvCpDate.visibility = View.GONE
                    cpHouseTvKeepsakeWallHint.visibility = View.GONE
                    cpHouseTvKeepsakeWallUse.visibility = View.GONE

                    // Removing the listener makes the icon inert for other couples, and the
                    // all-checked drawable is shown instead of any state.
                    cpHouseIvTogetherOn.setOnClickListener(null)
                    cpHouseTvTogetherOn.visibility = View.GONE
                    cpHouseIvTogetherOn.clearAnimation()
                    cpHouseIvTogetherOn.setImageResource(R.drawable.public_cp_signed_icn_all)//全部打卡

                    // 别人的cp没有事件
                    cpHouseTvCpValueNum.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            0,
                            0
                    )
                    cpHouseLlCpValue.isEnabled = false
                }
            }
        }
        // A missing entity shows a formatted zero, and a view with no context shows empty text.
        cpHouseTvCpValueNum.text = cpHouseTvCpValueNum.context?.let {
            NumberUtil.formatNumber2(it, coupleEntity?.coupleNum ?: 0L)
        } ?: ""
        // 别人的页面，不显示新cp值提示
        if (isSelf && !HelperUtils.getHelperAppInstance().isShowCpValueNewHint() && !AppUtils.isFirstInstall(cpHouseLlCpValue.context)) {
            HelperUtils.getHelperAppInstance().setShowCpValueNewHint()
            mListener?.onShowCpValueHint(cpHouseLlCpValue)
        }
        cpHouseTvTogetherTime.text = coupleEntity?.duration.toString()
        // Always called with forceHide false here, so whether the outfit shows depends on the
        // entity's dress data and the optimisation check.
        changeCpDressVisibility(false, coupleEntity)
        cpHouseTvTogetherOnTime.text = coupleEntity?.checkInDuration.toString()
        cpHouseRvToken.context?.let {
            // Runs before the adapter is built. Because refreshMemento returns early for an
            // unchanged id, rebinding with the same token does not restart its animation.
            refreshMemento(coupleEntity?.tokenId)
            mCpTokenAdapter = CpTokenAdapter(it, object : CpTokenAdapter.CpTokenListener {
                override fun previewToken(entity: CoupleTokenEntity) {
                    mListener?.previewCpToken(entity)
                }

            })
            // Tokens are laid out five to a row.
            cpHouseRvToken.layoutManager = GridLayoutManager(it, 5)
            cpHouseRvToken.adapter = mCpTokenAdapter
            mCpTokenAdapter?.setData(tokenList, coupleEntity?.tokenId, isSelf)
        }
    }

    /**
     * Values other than 0 to 3, including null, change nothing. States 0 and 2 cancel any running
     * Lottie clip and then load and play their own; states 1 and 3 switch to a static drawable.
     * States 0 and 2 share one label, and states 1 and 3 share the other.
     */
    fun onReceivedCheckInStatusChanged(checkInStatus: Int?) {
        when (checkInStatus) {
            0 -> {
                //今日未打卡
                cpHouseIvTogetherOn.cancelAnimation()
                cpHouseIvTogetherOn.setAnimation("anim/-54/data.json")
                cpHouseIvTogetherOn.setImageAssetsFolder("anim/-54/images/")
                cpHouseIvTogetherOn.playAnimation()
                cpHouseTvTogetherOn.setText(R.string.cp_house_check_in)
            }
            1 -> {
                //我打卡 对方没打卡
                cpHouseIvTogetherOn.clearAnimation()
                cpHouseIvTogetherOn.setImageResource(R.drawable.public_cp_signed_icn_half)//半打卡
                cpHouseTvTogetherOn.setText(R.string.cp_house_already_check_in)
            }
            2 -> {
                //对方打卡
                cpHouseIvTogetherOn.cancelAnimation()
                cpHouseIvTogetherOn.setAnimation("anim/-55/data.json")
                cpHouseIvTogetherOn.setImageAssetsFolder("anim/-55/images/")
                cpHouseIvTogetherOn.playAnimation()
                cpHouseTvTogetherOn.setText(R.string.cp_house_check_in)
            }
            3 -> {
                //双方都打卡
                cpHouseIvTogetherOn.clearAnimation()
                cpHouseIvTogetherOn.setImageResource(R.drawable.public_cp_signed_icn_all)//全部打卡
                cpHouseTvTogetherOn.setText(R.string.cp_house_already_check_in)
            }

        }
    }

    /**
     * Tells the adapter which token is now worn, then loads that token's keepsake; the same id as
     * the current one causes no reload.
     */
    fun onReceivedRefreshWearToken(tokenId: String) {
        mCpTokenAdapter?.onReceivedRefreshWearToken(tokenId)
        refreshMemento(tokenId)
    }

    /**
     * Does nothing when the view already sits in this container. Otherwise it detaches the view
     * from any old parent first, since a view with a parent cannot be added again. Index 0 puts
     * the view at the back of the container's drawing order.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        val parent = mLayout.parent
        if (parent != container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout, 0)
        }
    }

    /**
     * Safe to call repeatedly; a view with no ViewGroup parent is left alone.
     */
    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
    }

    /**
     * Switches the lower block between two anchorings. Without dress data, when forced, or when
     * the CP optimisation check passes, the outfit is hidden and the block is pinned to the parent
     * top at a fixed share of the screen height. Otherwise the block sits 30dp below the outfit
     * view, and the outfit is built off the calling flow.
     */
    fun changeCpDressVisibility(forceHide: Boolean, coupleEntity: CPHouseCoupleEntity?) {
        val layoutParams = cpHouseClBottom.layoutParams
        val coupleDressEntity = coupleEntity?.coupleDressEntity
        if (coupleDressEntity == null || forceHide || OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.CP, 128)) {
            cpHouseIvDressStation.visibility = View.GONE
            cpHouseCpDressView.visibility = View.GONE
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0
                // Example: on a 2000 px screen where 10dp is 30 px, the margin is 960 − 30 = 930
                // px, and the next line sets a minimum height of 2000 − 930 = 1070 px, so the
                // block fills the rest of the screen.
                layoutParams.topMargin = (DeviceConfig.displayHeightPixels() * 0.48f).toInt() - DipPxConversion.dip2px(10f).toInt()
                cpHouseClBottom.minHeight = DeviceConfig.displayHeightPixels() - layoutParams.topMargin
            }
        } else {
            cpHouseIvDressStation.visibility = View.VISIBLE
            cpHouseCpDressView.visibility = View.VISIBLE
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToBottom = R.id.cpHouseCpDressView
                layoutParams.bottomToBottom = 0
                layoutParams.topMargin = DipPxConversion.dip2px(30f)
            }
            // The outfit view's current width and height are passed as the build size. The
            // finished result is handed to display through Task.postToUI rather than drawn inside
            // the generator's callback, and a null result draws nothing.
            val generator = CPCrossdressGenerator()
            generator.buildCrossdressCPAsync(cpHouseCpDressView.context,
                    coupleDressEntity.displayCategories,
                    coupleDressEntity.layer ?: 0,
                    coupleDressEntity.leftItems,
                    coupleDressEntity.leftGender ?: 0,
                    coupleDressEntity.rightItems,
                    coupleDressEntity.rightGender ?: 0,
                    true,
                    cpHouseCpDressView.width,
                    cpHouseCpDressView.height
            ) { crossdressEntity, _ ->

                crossdressEntity?.let { dressEntity ->
                    Task(1) { _, _, _ ->
                        cpHouseCpDressView.display(dressEntity)
                    }.postToUI()
                }
            }
        }
    }

    /**
     * Returns early when the layout has no context. A changed id first hides both keepsake views
     * and stops the animation, and only then starts a load. A null or empty id is still stored, so
     * the keepsake stays hidden until a different id arrives.
     */
    private fun refreshMemento(mementoId: String?) {
        val context = mLayout.context ?: return
        if (mLoadingMementoId != mementoId) {
            mLoadingMementoId = mementoId
            cpHouseIvStaticMemento.visibility = View.GONE
            cpHouseSivDynamicsMemento.stopAnimation(true, true)
            cpHouseSivDynamicsMemento.visibility = View.GONE
            if (mementoId != null && mementoId.isNotEmpty()) {
                MementoLoadManager.getLoadManager().loadResource(context, mementoId, mMementoLoadListener)
            }
        }
    }

    /**
     * Animated keepsakes play the entry clip once and then move to the standby clip from
     * onFinished. Without an entry clip, the standby clip starts at once. If neither clip exists,
     * the dynamic view is visible but nothing new plays.
     */
    fun displayMemento(mementoLoadInfo: MementoLoadInfo) {
        if (mementoLoadInfo.hasAnim()) {
            cpHouseIvStaticMemento.visibility = View.GONE
            cpHouseSivDynamicsMemento.visibility = View.VISIBLE
            val enterVideoItem = mementoLoadInfo.enterVideoItem
            val standbyVideoItem = mementoLoadInfo.standbyVideoItem
            if (enterVideoItem != null) {
                // One loop, so onFinished fires after a single pass and can hand over to the
                // standby clip.
                cpHouseSivDynamicsMemento.loops = 1
                cpHouseSivDynamicsMemento.setCallback(object : SVGACallback {
                    override fun onPause() {}

                    override fun onFinished() {
                        standbyVideoItem?.let {
                            playStandbyAnim(it)
                        }
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {

                    }

                })
                cpHouseSivDynamicsMemento.videoItem = enterVideoItem
                cpHouseSivDynamicsMemento.startAnimation()
            } else if (standbyVideoItem != null) {
                playStandbyAnim(standbyVideoItem)
            }
        } else {
            // 静态回忆墙显示裁剪图
            val resourceInfo = mementoLoadInfo.mementoResourceInfo
            displayMementoIcon(resourceInfo?.sliceUrl)
        }
    }

    /**
     * Also reached from the intercept callback. It stops and hides the animation so the static
     * image is the only keepsake view showing; a null URL shows the view without loading an image.
     */
    fun displayMementoIcon(sliceUrl: String?) {
        cpHouseSivDynamicsMemento.stopAnimation()
        cpHouseSivDynamicsMemento.visibility = View.GONE
        cpHouseIvStaticMemento.visibility = View.VISIBLE
        sliceUrl?.let { url ->
            ImageLoader.ins().displayImage(url, cpHouseIvStaticMemento)
        }
    }

    /**
     * Removes the entry callback before the new clip starts, so finishing the standby clip cannot
     * trigger this method again. A loop count of −1 keeps it repeating.
     */
    fun playStandbyAnim(standbyVideoItem: SVGAVideoEntity) {
        cpHouseSivDynamicsMemento.stopAnimation()
        cpHouseSivDynamicsMemento.loops = -1
        cpHouseSivDynamicsMemento.setCallback(null)
        cpHouseSivDynamicsMemento.videoItem = standbyVideoItem
        cpHouseSivDynamicsMemento.startAnimation()
    }

    /**
     * Updates only the check-in icon, the value total and the check-in duration from a push,
     * leaving the rest of the screen as bound.
     */
    fun onRefreshCheckInStatus(coupleCheckInEntity: CoupleCheckInEntity) {
        onReceivedCheckInStatusChanged(coupleCheckInEntity.checkInStatus)
        cpHouseTvCpValueNum.text = cpHouseTvCpValueNum.context?.let {
            NumberUtil.formatNumber2(it, coupleCheckInEntity.totalCoupleNum)
        } ?: ""
        cpHouseTvTogetherOnTime.text = coupleCheckInEntity.checkInDuration.toString()
    }

    interface Listener {
        /**
         * 获取状态栏高度
         */
        fun getStatusBarHeight(): Int

        /**
         * 打开背包
         */
        fun openKnapsack()

        /**
         * 预览相思牌
         */
        fun previewCpToken(entity: CoupleTokenEntity)

        /**
         * 打开左边面板 用户的
         */
        fun openUserPanelLeft()

        /**
         * 打开右边面板 用户的
         */
        fun openUserPanelRight()

        /**
         * 打开用户的主页
         */
        fun openUserPanel(userEntity: BaseUserEntity)

        /**
         * 前往CP打卡
         */
        fun goCheckOnCP()

        /**
         * Called from bindData, at most once while the helper flag stays set, with the value row
         * as anchor.
         */
        fun onShowCpValueHint(anchor: View)

        /**
         * Called on a value row click; the row is enabled only for the viewer's own couple, and it
         * is passed as anchor.
         */
        fun lookForCPValueDesc(anchor: View)
    }


}
