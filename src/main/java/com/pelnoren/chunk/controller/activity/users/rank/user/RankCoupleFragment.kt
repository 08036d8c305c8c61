/*
 * Loads a couple ranking for either the weekly or the total period and shows it in two parts: the
 * first three couples go to a header podium, and the rest go to a RecyclerView. newInstance stores
 * the period flag in the arguments, and setArguments reads it back. onViewCreated binds the views
 * and hides the app bar, then onResume calls initData. initData asks RankData for the list; on
 * success, bindDataSuccess fills each podium slot through setHeadView and loadTokenRes and hands
 * the remainder to CoupleRankingAdapter. The fragment sets stateFrameLayout.state to 1 before each
 * request, 2 on failure, 3 when there is content or on retry, and 4 for the empty view, while the
 * host activity draws the loading indicator.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivityV2
import com.pelnoren.chunk.controller.adapter.rank.CoupleRankingAdapter
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.rank.RankData
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

class RankCoupleFragment : BaseFragment() {

    /**
     * Container of the podium views. initHeadView finds every podium child inside it, so it must
     * be bound before initHeadView runs. It is hidden on failure and shown again on success.
     */
    private var headView: View? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var mRankingAppBar: AppBarLayout? = null

    /**
     * The podium has three slots of identical structure: champion, second and third. Each slot's
     * views are passed together to setHeadView, so any new per-slot view must be added to all
     * three slots and to that parameter list.
     */
    private var imgChampionStaticToken: ImageView? = null
    private var imgChampionSVGAToken: SVGAImageView? = null
    private var imgChampionAvatarLeft: CircleImageView? = null
    private var imgChampionAvatarRight: CircleImageView? = null
    private var llUserInfoChampionLeft: LinearLayout? = null
    private var userLevelViewChampionLeft: UserLevelView? = null
    private var nicknameChampionLeft: NicknameView? = null
    private var llUserInfoChampionRight: LinearLayout? = null
    private var userLevelViewChampionRight: UserLevelView? = null
    private var nicknameChampionRight: NicknameView? = null
    private var tvChampionNum: BaseTextView? = null
    private var imgSecondAvatarLeft: CircleImageView? = null
    private var imgSecondAvatarRight: CircleImageView? = null
    private var imgSecondStaticToken: ImageView? = null
    private var imgSecondSVGAToken: SVGAImageView? = null
    private var llUserInfoSecondLeft: LinearLayout? = null
    private var userLevelViewSecondLeft: UserLevelView? = null
    private var nicknameSecondLeft: NicknameView? = null
    private var llUserInfoSecondRight: LinearLayout? = null
    private var userLevelViewSecondRight: UserLevelView? = null
    private var nicknameSecondRight: NicknameView? = null
    private var tvSecondNum: BaseTextView? = null
    private var imgThirdAvatarLeft: CircleImageView? = null
    private var imgThirdAvatarRight: CircleImageView? = null
    private var imgThirdStaticToken: ImageView? = null
    private var imgThirdSVGAToken: SVGAImageView? = null
    private var llUserInfoThirdLeft: LinearLayout? = null
    private var userLevelViewThirdLeft: UserLevelView? = null
    private var nicknameThirdLeft: NicknameView? = null
    private var llUserInfoThirdRight: LinearLayout? = null
    private var userLevelViewThirdRight: UserLevelView? = null
    private var nicknameThirdRight: NicknameView? = null
    private var tvThirdNum: BaseTextView? = null

    /**
     * Set to true only in bindDataSuccess. Until a request succeeds, every onResume requests
     * again, so a failed load is retried automatically the next time the fragment resumes.
     */
    private var isRequestData = false
    /**
     * One shared white drawable blanks the avatars of any podium slot that has no entry.
     */
    private val writeDrawable by lazy { ColorDrawable(Color.WHITE) }
    private val avatarOption: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .build()
    }
    /**
     * Created on first access in initData, which runs from onResume or the retry click, so the
     * fragment is attached to its activity by then.
     */
    private val rankData: RankData? by lazy { RankData(activity) }

    /**
     * Shows the entries from the fourth onward; tapping a row opens that couple's house by
     * coupleId.
     */
    private val mAdapter by lazy {
        CoupleRankingAdapter().apply {
            setOnItemClickListener(object : CoupleRankingAdapter.OnItemClickListener {
                override fun onItemClick(coupleId: Int) {
                    CPHouseActivity.open(context, coupleId)
                }
            })
        }
    }

    private var isWeeklyRank = true

    /**
     * Overridden so the period flag is known as soon as arguments are attached. Null arguments or
     * a missing key leave the weekly default (true).
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            isWeeklyRank = args.getBoolean(IS_WEEKLY_RANK, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_couple_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateFrameLayout = findViewById(R.id.stateFrameLayout) as NestedStateFrameLayout?
        mRankingAppBar = findViewById(R.id.mRankingAppBar) as AppBarLayout?

        headView = findViewById(R.id.headView)
        val rankingRecycleView = findViewById(R.id.rankingRecycleView) as RecyclerView
        rankingRecycleView.layoutManager = LinearLayoutManager(context)
        rankingRecycleView.adapter = mAdapter

        // The retry click sets state 3 and then calls initData, which immediately sets state 1 and
        // starts a new request.
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                stateFrameLayout?.state = 3
                initData()
            }
        })

        initHeadView()

        // The app bar stays hidden until the first successful response, when bindDataSuccess
        // reveals it.
        mRankingAppBar?.visibility = View.GONE

    }

    /**
     * While no request has succeeded, each resume issues a new request. The host is then asked to
     * show the loading indicator only if the state is still 1, meaning a request is pending. After
     * a load completes, the state is 3 or 4, so the call passes false.
     */
    override fun onResume() {
        super.onResume()
        if (!isRequestData) {
            initData()
        }

        showLoading(stateFrameLayout != null && stateFrameLayout?.state == 1, true)

    }

    private fun initData() {

        stateFrameLayout?.state = 1

        showLoading(true, false)

        // The flag picks the period sent to the server: "week" when true, "total" when false.
        val period = if (isWeeklyRank) "week" else "total"

        rankData?.requestRankCoupleList(period, object : RankData.IRankCoupleListener {
            override fun onRequestSuccess(list: List<CPHouseCoupleEntity>?) {
                showLoading(false, false)

                bindDataSuccess(list)
            }

            // isRequestData is left false here, so the next onResume requests again.
            override fun onFail(errno: Int, errMsg: String?) {
                headView?.visibility = View.GONE
                stateFrameLayout?.state = 2
                showLoading(false, false)

            }
        })


    }

    /**
     * Does nothing if headView was not found. The podium image views share onClickListener, which
     * opens a couple's house from the Int tag that setHeadView assigns.
     */
    private fun initHeadView() {

        headView?.let {
            imgChampionStaticToken = it.findViewById(R.id.imgChampionStaticToken)
            imgChampionSVGAToken = headView?.findViewById(R.id.imgChampionSVGAToken)
            imgChampionAvatarLeft = headView?.findViewById(R.id.imgChampionAvatarLeft)
            imgChampionAvatarRight = headView?.findViewById(R.id.imgChampionAvatarRight)
            llUserInfoChampionLeft = headView?.findViewById(R.id.llUserInfoChampionLeft)
            userLevelViewChampionLeft = headView?.findViewById(R.id.userLevelViewChampionLeft)
            nicknameChampionLeft = headView?.findViewById(R.id.nicknameChampionLeft)
            llUserInfoChampionRight = headView?.findViewById(R.id.llUserInfoChampionRight)
            userLevelViewChampionRight = headView?.findViewById(R.id.userLevelViewChampionRight)
            nicknameChampionRight = headView?.findViewById(R.id.nicknameChampionRight)
            tvChampionNum = headView?.findViewById(R.id.tvChampionNum)
            imgSecondAvatarLeft = headView?.findViewById(R.id.imgSecondAvatarLeft)
            imgSecondAvatarRight = headView?.findViewById(R.id.imgSecondAvatarRight)
            imgSecondStaticToken = headView?.findViewById(R.id.imgSecondStaticToken)
            imgSecondSVGAToken = headView?.findViewById(R.id.imgSecondSVGAToken)
            llUserInfoSecondLeft = headView?.findViewById(R.id.llUserInfoSecondLeft)
            userLevelViewSecondLeft = headView?.findViewById(R.id.userLevelViewSecondLeft)
            nicknameSecondLeft = headView?.findViewById(R.id.nicknameSecondLeft)
            llUserInfoSecondRight = headView?.findViewById(R.id.llUserInfoSecondRight)
            userLevelViewSecondRight = headView?.findViewById(R.id.userLevelViewSecondRight)
            nicknameSecondRight = headView?.findViewById(R.id.nicknameSecondRight)
            tvSecondNum = headView?.findViewById(R.id.tvSecondNum)
            imgThirdAvatarLeft = headView?.findViewById(R.id.imgThirdAvatarLeft)
            imgThirdAvatarRight = headView?.findViewById(R.id.imgThirdAvatarRight)
            imgThirdStaticToken = headView?.findViewById(R.id.imgThirdStaticToken)
            imgThirdSVGAToken = headView?.findViewById(R.id.imgThirdSVGAToken)
            llUserInfoThirdLeft = headView?.findViewById(R.id.llUserInfoThirdLeft)
            userLevelViewThirdLeft = headView?.findViewById(R.id.userLevelViewThirdLeft)
            nicknameThirdLeft = headView?.findViewById(R.id.nicknameThirdLeft)
            llUserInfoThirdRight = headView?.findViewById(R.id.llUserInfoThirdRight)
            userLevelViewThirdRight = headView?.findViewById(R.id.userLevelViewThirdRight)
            nicknameThirdRight = headView?.findViewById(R.id.nicknameThirdRight)
            tvThirdNum = headView?.findViewById(R.id.tvThirdNum)

            // Until setHeadView has set a tag on these views, a click is ignored because the
            // listener only acts on an Int tag.
            imgChampionAvatarLeft?.setOnClickListener(onClickListener)
            imgChampionAvatarRight?.setOnClickListener(onClickListener)
            imgChampionStaticToken?.setOnClickListener(onClickListener)
            imgChampionSVGAToken?.setOnClickListener(onClickListener)
            imgSecondAvatarLeft?.setOnClickListener(onClickListener)
            imgSecondAvatarRight?.setOnClickListener(onClickListener)
            imgSecondStaticToken?.setOnClickListener(onClickListener)
            imgSecondSVGAToken?.setOnClickListener(onClickListener)
            imgThirdAvatarLeft?.setOnClickListener(onClickListener)
            imgThirdAvatarRight?.setOnClickListener(onClickListener)
            imgThirdStaticToken?.setOnClickListener(onClickListener)
            imgThirdSVGAToken?.setOnClickListener(onClickListener)
        }


    }

    /**
     * The list is split by position. With 5 entries, indices 0 to 2 fill the podium and subList(3,
     * 5) gives the adapter 2 rows. With 2 entries, champion and second are filled, third stays
     * blank and the list area shows the empty view. A null or empty list blanks all three slots
     * and shows the empty view.
     */
    private fun bindDataSuccess(list: List<CPHouseCoupleEntity>?) {
        headView?.visibility = View.VISIBLE
        isRequestData = true

        mRankingAppBar?.visibility = View.VISIBLE

        // The expand runs 100 ms after the bar is made visible, so it is applied once the bar is
        // back in the layout.
        mRankingAppBar?.postDelayed({ this.mRankingAppBar?.setExpanded(true, true) }, 100)

        if (!list.isNullOrEmpty()){
            stateFrameLayout?.state = 3

            // Without an attached context the champion slot is skipped. setHeadView would return
            // early in that case anyway.
            context?.let {
                val coupleInfoEntity = list[0]
                tvChampionNum?.visibility = View.VISIBLE

                setHeadView(coupleInfoEntity, imgChampionAvatarLeft, imgChampionAvatarRight, imgChampionStaticToken,
                        imgChampionSVGAToken, llUserInfoChampionLeft, userLevelViewChampionLeft, nicknameChampionLeft,
                        llUserInfoChampionRight, userLevelViewChampionRight, nicknameChampionRight, tvChampionNum)

                // The second and third slots are reset before the checks below, so a slot without
                // an entry does not keep data from an earlier load; slots that do have entries are
                // overwritten right after.
                imgSecondAvatarLeft?.setImageDrawable(writeDrawable)
                imgSecondAvatarRight?.setImageDrawable(writeDrawable)
                imgThirdAvatarLeft?.setImageDrawable(writeDrawable)
                imgThirdAvatarRight?.setImageDrawable(writeDrawable)

                imgSecondStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
                imgThirdStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
            }

            if (list.size > 1) {
                setHeadView(list[1], imgSecondAvatarLeft, imgSecondAvatarRight,
                        imgSecondStaticToken, imgSecondSVGAToken, llUserInfoSecondLeft, userLevelViewSecondLeft, nicknameSecondLeft,
                        llUserInfoSecondRight, userLevelViewSecondRight, nicknameSecondRight, tvSecondNum)

                imgThirdAvatarLeft?.setImageDrawable(writeDrawable)
                imgThirdAvatarRight?.setImageDrawable(writeDrawable)
                imgThirdStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
              }

            if (list.size > 2) {
                setHeadView(list[2], imgThirdAvatarLeft, imgThirdAvatarRight,
                        imgThirdStaticToken, imgThirdSVGAToken, llUserInfoThirdLeft, userLevelViewThirdLeft, nicknameThirdLeft,
                        llUserInfoThirdRight, userLevelViewThirdRight, nicknameThirdRight, tvThirdNum)
             }

            // the top three are shown in the header, the rest go to the list
            if (list.size > 3) {
                // Rows are a sublist view starting at the fourth entry.
                mAdapter.setDataList(list.subList(3, list.size))
            } else {
                // With three or fewer entries everything fits on the podium, so the list area
                // switches to state 4.
                initEmptyView()
            }

        } else {

            imgChampionAvatarLeft?.setImageDrawable(writeDrawable)
            imgChampionAvatarRight?.setImageDrawable(writeDrawable)
            imgSecondAvatarLeft?.setImageDrawable(writeDrawable)
            imgSecondAvatarRight?.setImageDrawable(writeDrawable)
            imgThirdAvatarLeft?.setImageDrawable(writeDrawable)
            imgThirdAvatarRight?.setImageDrawable(writeDrawable)

            imgChampionStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
            imgSecondStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
            imgThirdStaticToken?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)

            initEmptyView()
        }

    }

    /**
     * Switches the state layout to its empty page and recolours the empty message text. The
     * recolour happens only while the fragment has an activity.
     */
    private fun initEmptyView() {
        stateFrameLayout?.state = 4
        activity?.let {
            val mEmptyMsg = stateFrameLayout?.findViewById<BaseTextView>(R.id.mEmptyMsg)
            mEmptyMsg?.let {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_de5dde))
            }
         }
    }

    /**
     * Shared by all podium images. The tag written by setHeadView carries the coupleId; views with
     * no tag or a non-Int tag do nothing.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                val tag = tag
                if (tag is Int) {
                    CPHouseActivity.open(v.context, tag)
                }
            }
        }

    }


    /**
     * Fills one podium slot from one couple entry. If a side's user is missing, its level is set
     * to 0 and its info layout is left as it was, because this method only ever makes layouts
     * visible and never hides them.
     */
    private fun setHeadView(coupleInfoEntity: CPHouseCoupleEntity
                            , leftImg: CircleImageView? , rightImg: CircleImageView?
                            , leftStaticTokenImg: ImageView? , rightSVGATokenImg: SVGAImageView?
                            , leftUserInfoLayout: LinearLayout? , leftUserLevelView: UserLevelView? , leftNickname: NicknameView?
                            , rightUserInfoLayout: LinearLayout? , rightUserLevelView: UserLevelView? , rightNickname: NicknameView?
                            , numTv: BaseTextView?){
        // Returns before touching any view if the fragment is detached.
        val context: Context = context ?: return

        val leftUserInfo = coupleInfoEntity.coupleUserEntity?.left
        val rightUserInfo = coupleInfoEntity.coupleUserEntity?.right

        ImageLoader.ins().displayImage(leftUserInfo?.portrait, leftImg, avatarOption)
        ImageLoader.ins().displayImage(rightUserInfo?.portrait, rightImg, avatarOption)

        // The same coupleId goes on both avatars and both token views, so tapping any of them
        // opens the same couple's house.
        leftImg?.tag = coupleInfoEntity.coupleId
        rightImg?.tag = coupleInfoEntity.coupleId
        leftStaticTokenImg?.tag = coupleInfoEntity.coupleId
        rightSVGATokenImg?.tag = coupleInfoEntity.coupleId

        leftUserLevelView?.setUserLevel(leftUserInfo?.level ?: 0)
        rightUserLevelView?.setUserLevel(rightUserInfo?.level ?: 0)

        if (leftUserInfo != null) {
            leftUserInfoLayout?.visibility = View.VISIBLE
            leftNickname?.setNickname(leftUserInfo)
        }

        if (rightUserInfo != null) {
            rightUserInfoLayout?.visibility = View.VISIBLE
            rightNickname?.setNickname(rightUserInfo)
        }

        // The couple value is formatted through NumberUtil with the context, which is why a
        // context is needed above.
        numTv?.text = NumberUtil.formatNumber(context, coupleInfoEntity.coupleNum)

        loadTokenRes(context, coupleInfoEntity.tokenId, leftStaticTokenImg, rightSVGATokenImg)
    }

    /**
     * Shows the slot's token in one of three ways. With no token id, the default ring appears on
     * the static image. If the loaded resource has an animated item, it plays in the SVGA view.
     * Otherwise, or when loading is intercepted, a static slice image is shown. Exactly one of the
     * two views is left visible in each case.
     */
    private fun loadTokenRes(context: Context,  mementoId:String? , bgImg: ImageView? , bgSVGAImg: SVGAImageView?){
        if (mementoId == null) {
            bgSVGAImg?.visibility = View.INVISIBLE
            bgImg?.visibility = View.VISIBLE
            bgImg?.setBackgroundResource(R.drawable.public_ranking_img_cp_ring)
            return
        }
        // Clears the ring background before the asynchronous load, so a loaded token is not drawn
        // over it.
        bgImg?.background = null
        MementoLoadManager.loadManager.loadResource(context, mementoId, object : IMementoLoadListener() {
            override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
                val standbyVideoItem = mementoLoadInfo.standbyVideoItem
                // The animated item takes precedence; the static slice URL is used only when no
                // animated item was loaded.
                if (standbyVideoItem != null) {
                    bgSVGAImg?.visibility = View.VISIBLE
                    bgImg?.visibility = View.INVISIBLE
                    bgSVGAImg?.setVideoItem(standbyVideoItem)
                    bgSVGAImg?.startAnimation()
                } else {
                    bgSVGAImg?.visibility = View.INVISIBLE
                    bgImg?.visibility = View.VISIBLE
                    val mementoResourceInfo = mementoLoadInfo.mementoResourceInfo
                    ImageLoader.ins().displayImage(mementoResourceInfo?.sliceUrl, bgImg)
                }
            }

            // Loading is intercepted only for tokens that have an effect, and only when
            // OptimizeOpenConfig reports the Ranking module with argument 64 as one whose
            // resources should be hidden.
            override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
                return (hasEffect
                        && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Ranking, 64))
            }

            // When loading is intercepted, the static slice URL passed to this callback is shown
            // instead of the animation.
            override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
                bgSVGAImg?.visibility = View.INVISIBLE
                bgImg?.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(sliceUrl, bgImg)
            }
        })
    }


    /**
     * Forwards to the host only when the host is a UserRankingActivityV2 that is not finishing,
     * passing the constant 2 and the period flag. It does nothing when the fragment is detached or
     * hosted elsewhere.
     */
    fun showLoading(isShow: Boolean, isAlwaysCancel: Boolean = false) {
        val activity = activity ?: return
        if (!activity.isFinishing) {
            if (activity is UserRankingActivityV2) {
                activity.showLoading(isShow, 2, isWeeklyRank, isAlwaysCancel)
            }
        }
    }

    companion object {
        private const val IS_WEEKLY_RANK = "isWeeklyRank"
        /**
         * Stores the period flag under IS_WEEKLY_RANK so that setArguments can read it back when
         * the fragment is recreated.
         */
        fun newInstance(isWeeklyRank: Boolean): RankCoupleFragment {
            val fragment = RankCoupleFragment()
            val args = Bundle()
            args.putBoolean(IS_WEEKLY_RANK, isWeeklyRank)
            fragment.setArguments(args)
            return fragment
        }
    }

}
