/*
 * Shows a ranking of families, either weekly or total, with the top three in a header and the rest
 * in a list. newInstance stores the weekly flag in the arguments, and setArguments copies it into
 * isWeeklyRank. onViewCreated finds the header views, attaches the adapter and hides the app bar.
 * Each onResume calls onRequestData until a request succeeds. A successful result fills the header
 * and list or shows the empty state, and a failure shows the failed state, whose click requests
 * again.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivityV2
import com.pelnoren.chunk.controller.adapter.rank.RankingFamilyAdapter
import com.pelnoren.chunk.model.family.FamilyRankEntity
import com.pelnoren.chunk.model.rank.RankData
import com.pelnoren.party.R

class RankFamilyFragment : BaseFragment() {
    /**
     * Passed unchanged with every showLoading call to the host activity.
     */
    private val mRankType = 3
    private var mRankingAppBar: AppBarLayout? = null
    private var headView: View? = null
    /**
     * Defaults to weekly and is overwritten by setArguments when a bundle is supplied.
     */
    private var isWeeklyRank = true

    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var familyCoverIv1: ImageView? = null
    private var familyCoverIv2: ImageView? = null
    private var familyCoverIv3: ImageView? = null
    private var familyNameplateTv1: FamilyNameplateView? = null
    private var familyNameplateTv2: FamilyNameplateView? = null
    private var familyNameplateTv3: FamilyNameplateView? = null
    private var familyNameTv1: BaseTextView? = null
    private var familyNameTv2: BaseTextView? = null
    private var familyNameTv3: BaseTextView? = null
    private var numberTv: BaseTextView? = null
    private var numberTv1: BaseTextView? = null
    private var numberTv3: BaseTextView? = null

    /**
     * Only bindDataSuccess sets this to true, and onViewCreated resets it to false, so a failed
     * request or a recreated view makes the next onResume request again.
     */
    private var isRequestData = false
    companion object {
        private const val IS_WEEKLY_RANK = "isWeeklyRank"

        /**
         * Putting the flag in the arguments means setArguments sets isWeeklyRank, and the flag is
         * restored if the fragment is recreated from its arguments.
         */
        fun newInstance(isWeeklyRank: Boolean): RankFamilyFragment {
            val fragment = RankFamilyFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_WEEKLY_RANK, isWeeklyRank)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each list row click opens that row's family home. Created on first use in onViewCreated.
     */
    private val mRankingAdapter: RankingFamilyAdapter by lazy {
        RankingFamilyAdapter().apply {
            setOnItemClickListener(object : RankingFamilyAdapter.OnItemClickListener {
                override fun onItemClick(familyEntity: FamilyRankEntity) {
                    toFamilyHomeActivity(familyEntity.familyId)
                }

            })
        }
    }

    /**
     * White placeholder that clears the three header covers before new images load.
     */
    private val mDefaultDrawable: ColorDrawable by lazy {
        ColorDrawable(Color.WHITE)
    }

    /**
     * Header covers are drawn with corners rounded by 10 dp, converted to pixels.
     */
    private val mDisplayImageOptionsOfItemAvatar: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder().displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f))).build()
    }

    /**
     * The header covers get their FamilyRankEntity tag in setHeadValue. Until then the tag is not
     * an entity, so a click does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                val id = v.id
                when (id) {
                    R.id.familyCoverIv1, R.id.familyCoverIv2, R.id.familyCoverIv3 -> {
                        val tag = v.tag
                        if (tag is FamilyRankEntity) {
                            toFamilyHomeActivity(tag.familyId)
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the family home only while the host activity exists and is not finishing.
     */
    private fun toFamilyHomeActivity(familyId: Int) {
        val activity = activity
        if (null != activity && !activity.isFinishing) {
            FamilyHomeActivity.open(activity, familyId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lookups go through BaseFragment's findViewById and are cast as nullable, so a
        // missing view leaves the field null.
        stateFrameLayout = findViewById(R.id.stateFrameLayout) as NestedStateFrameLayout?
        mRankingAppBar = findViewById(R.id.mRankingAppBar) as AppBarLayout?
        headView = findViewById(R.id.headView)
        // Must run after headView is assigned, because initHeadView reads its children from it.
        initHeadView()

        val rankingRecycleView = findViewById(R.id.rankingRecycleView) as RecyclerView
        rankingRecycleView.layoutManager = LinearLayoutManager(context)
        rankingRecycleView.adapter = mRankingAdapter
        // A retry sets state 3, and onRequestData immediately replaces it with 1 unless checkRun
        // stops it.
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                stateFrameLayout?.state = 3
                onRequestData()
            }
        })

        // The app bar stays hidden until bindDataSuccess makes it visible.
        mRankingAppBar?.visibility = View.GONE
        isRequestData = false
    }

    private fun initHeadView() {
        headView?.run {
            // The number views map to slots as follows: numberTv is slot 2, numberTv1 is slot 1
            // and numberTv3 is slot 3. bindDataSuccess relies on this mapping.
            familyCoverIv2 = headView?.findViewById(R.id.familyCoverIv2)
            familyNameplateTv2 = headView?.findViewById(R.id.familyNameplateTv2)
            familyNameTv2 = headView?.findViewById(R.id.familyNameTv2)
            numberTv = headView?.findViewById(R.id.numberTv)
            familyCoverIv1 = headView?.findViewById(R.id.familyCoverIv1)
            familyNameplateTv1 = headView?.findViewById(R.id.familyNameplateTv1)
            familyNameTv1 = headView?.findViewById(R.id.familyNameTv1)
            numberTv1 = headView?.findViewById(R.id.numberTv1)
            familyCoverIv3 = headView?.findViewById(R.id.familyCoverIv3)
            familyNameplateTv3 = headView?.findViewById(R.id.familyNameplateTv3)
            familyNameTv3 = headView?.findViewById(R.id.familyNameTv3)
            numberTv3 = headView?.findViewById(R.id.numberTv3)
            familyCoverIv1?.setOnClickListener(mClickListener)
            familyCoverIv2?.setOnClickListener(mClickListener)
            familyCoverIv3?.setOnClickListener(mClickListener)
        }
    }

    override fun onResume() {
        super.onResume()

        // The request is repeated on every resume until one succeeds.
        if (!isRequestData) {
            onRequestData()
        }

        // The loader stays shown only while state is still 1, the value onRequestData sets at
        // request start. Passing true also sets isAlwaysCancel for the host.
        showLoading(stateFrameLayout?.state == 1, true)
    }

    /**
     * A null bundle keeps the current flag, and a bundle without the key yields weekly.
     */
    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        bundle?.let {
            isWeeklyRank = it.getBoolean(IS_WEEKLY_RANK, true)
        }
    }

    private var rankData: RankData? = null

    private fun onRequestData() {
        val activity = activity
        // If checkRun rejects the activity, neither the state nor the loading indicator changes.
        if (!checkRun(activity)) {
            return
        }

        stateFrameLayout?.state = 1
        showLoading(true)
        // A single RankData is created lazily and reused by later requests and retries.
        if (rankData == null) {
            rankData = RankData(activity)
        }
        rankData?.apply {
            // The period string sent to the request is "week" or "total".
            val week = if (isWeeklyRank) {
                "week"
            } else {
                "total"
            }
            requestRankFamilyList(week, object : RankData.IRankFamilyListener {
                override fun onRequestSuccess(rankInfoList: MutableList<FamilyRankEntity>?) {
                    showLoading(false)
                    // A null list hides the loader but leaves state at 1 and isRequestData false,
                    // so the next onResume requests again.
                    if (null != rankInfoList) {
                        bindDataSuccess(rankInfoList)
                    }

                }

                override fun onFail(errno: Int, errMsg: String) {
                    showLoading(false)
                    bindDataFail()
                }

            })
        }
    }

    /**
     * With 5 entries, index 0 fills slot 1, index 1 fills slot 2, index 2 fills slot 3, and
     * indexes 3 and 4 go to the adapter. With 3 or fewer entries the header is filled, but the
     * empty state is shown.
     */
    private fun bindDataSuccess(rankInfoList: MutableList<FamilyRankEntity>) {
        isRequestData = true
        stateFrameLayout?.state = 3
        mRankingAppBar?.visibility = View.VISIBLE
        // Expands the now-visible app bar with animation, posted 100 ms later.
        mRankingAppBar?.postDelayed({
            mRankingAppBar?.setExpanded(true, true)
        }, 100)
        headView?.visibility = View.VISIBLE
        // Resetting the covers keeps a shorter list from leaving earlier images in unused slots.
        familyCoverIv1?.setImageDrawable(mDefaultDrawable)
        familyCoverIv2?.setImageDrawable(mDefaultDrawable)
        familyCoverIv3?.setImageDrawable(mDefaultDrawable)
        if (rankInfoList.isNotEmpty()) {
            // Slot 1 is filled only when the fragment still has a context.
            if (null != context) {
                setHeadValue(rankInfoList[0], familyCoverIv1, familyNameplateTv1, familyNameTv1, numberTv1)
            }

            if (rankInfoList.size > 1)
                setHeadValue(rankInfoList[1], familyCoverIv2, familyNameplateTv2, familyNameTv2, numberTv)

            if (rankInfoList.size > 2)
                setHeadValue(rankInfoList[2], familyCoverIv3, familyNameplateTv3, familyNameTv3, numberTv3)

            if (rankInfoList.size > 3) {
                // subList is a view backed by rankInfoList, starting at the fourth entry.
                mRankingAdapter.setDataList(rankInfoList.subList(3, rankInfoList.size))
            } else {
                initEmptyView()
            }
        } else {
            initEmptyView()
        }
    }

    private fun initEmptyView() {
        stateFrameLayout?.apply {
            // Only this method sets state 4.
            state = 4
            val activity = activity
            if (activity != null) {
                val textView =
                    findViewById(R.id.mEmptyMsg) as BaseTextView?
                if (null != textView) {
                    // Recolors the empty-state message view, if present, inside stateFrameLayout.
                    textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_645eff))
                }
            }
        }
    }

    private fun bindDataFail() {
        // On failure the header is hidden, while the app bar keeps its current visibility.
        headView?.visibility = View.GONE
        stateFrameLayout?.state = 2
    }

    /**
     * The entity is stored as the cover's tag for mClickListener. The cover, nameplate and name
     * are set even without a context, but the score is set only when a context exists.
     */
    private fun setHeadValue(familyEntity: FamilyRankEntity, familyCoverIv: ImageView?, familyNameplateTv: FamilyNameplateView?, familyNameTv: BaseTextView?, numberTv: BaseTextView?) {
        ImageLoader.ins().displayImage(familyEntity.cover, familyCoverIv, mDisplayImageOptionsOfItemAvatar)
        familyCoverIv?.tag = familyEntity
        familyNameplateTv?.loadResById(familyEntity.level, familyEntity.nameplateText, familyEntity.nameplateId)
        familyNameTv?.setText(familyEntity.name)
        val context = context ?: return
        numberTv?.setText(NumberUtil.formatNumber(context, familyEntity.activeScore).toString())
    }

    /**
     * Loading state is shown only through the host. Without an attached, non-finishing
     * UserRankingActivityV2 this does nothing.
     */
    fun showLoading(isShow: Boolean, isAlwaysCancel: Boolean = false) {
        val activity = activity ?: return
        if (activity.isFinishing) return
        if (activity is UserRankingActivityV2) {
            activity.showLoading(isShow, mRankType, isWeeklyRank, isAlwaysCancel)
        }
    }
}
