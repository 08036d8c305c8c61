/*
 * Shows a family's settings screen, sends the user's taps to a presenter, and draws whatever the
 * presenter reports back. initViews finds and stores the views and connects every tappable row to
 * one shared click listener. The presenter then drives the screen through the loading, success and
 * error callbacks. On success the entity fills in the cover, name, nameplate, intro, join type and
 * join level, and the member's role decides whether the owner-only rows are shown. The current
 * join type text and join level are kept in fields so that clicks can pass them to the presenter,
 * and the change callbacks update both the text and those fields.
 */
package com.pelnoren.chunk.controller.activity.family.setting

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.party.R

/**
 * 族群设置页面
 */
class FamilySettingActivity : BaseMVPFrameActivity<FamilySettingContract.IPresenter, FamilySettingContract.IModel>(),
    FamilySettingContract.IView {
    /**
     * View references are filled once in initViews and stay null if a lookup fails, so every later
     * use goes through a safe call or let.
     */
    private var mFamilySettingTvNameView: TextView? = null
    private var mFamilySettingVTopSeparator: View? = null
    private var mFamilySettingClEditLayout: View? = null
    private var mFamilySettingIvCoverView: ImageView? = null
    private var mFamilySettingSvContent: View? = null
    private var mFamilySettingFnvNameplateView: FamilyNameplateView? = null
    private var mFamilySettingClNameplateLayout: View? = null
    private var mFamilySettingIvBackground: View? = null
    private var mFamilySettingTvIntroDetailView: TextView? = null
    private var mFamilySettingTvJoinTypeView: TextView? = null
    private var mFamilySettingTvJoinConditionView: TextView? = null
    private var mFamilySettingTvTransferView: View? = null
    private var mFamilySettingSflStateFrameLayout: StateFrameLayout? = null
    override fun initViews() {
        supportStatusBar(true)
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.layout_family_setting)
        supportTitleView(findViewById(R.id.familySetting_dtv_title), true)

        mFamilySettingIvBackground = findViewById(R.id.familySetting_iv_background)

        val familySettingSflStateFrameLayout = findViewById<StateFrameLayout?>(R.id.familySetting_sfl_stateFrameLayout)
        // The retry action asks the presenter to run the permission check again, which restarts
        // the same load that ends in onReceivedCheckSuccess or onReceivedCheckError.
        familySettingSflStateFrameLayout?.resetOnRetryListener {
            // 重新加载数据失败,再次点击加载数据。
            mPresenter.onCheckManage()
        }
        mFamilySettingSflStateFrameLayout = familySettingSflStateFrameLayout

        mFamilySettingSvContent = findViewById(R.id.familySetting_sv_content)
        mFamilySettingIvCoverView = findViewById(R.id.familySetting_iv_coverView)
        mFamilySettingTvNameView = findViewById(R.id.familySetting_tv_nameView)
        mFamilySettingFnvNameplateView = findViewById(R.id.familySetting_fnv_nameplateView)
        mFamilySettingClNameplateLayout = findViewById(R.id.familySetting_cl_nameplateLayout)
        mFamilySettingVTopSeparator = findViewById(R.id.familySetting_v_topSeparator)

        val familySettingClEditLayout = findViewById<View?>(R.id.familySetting_cl_editLayout)
        // All clickable rows share mOnClickListener, which tells them apart by view id, so a new
        // row needs both a listener here and a branch there.
        familySettingClEditLayout?.setOnClickListener(mOnClickListener)
        mFamilySettingClEditLayout = familySettingClEditLayout

        val familySettingClIntroLayout = findViewById<View?>(R.id.familySetting_cl_introLayout)
        familySettingClIntroLayout?.setOnClickListener(mOnClickListener)
        mFamilySettingTvIntroDetailView = findViewById(R.id.familySetting_tv_introDetailView)

        val familySettingClJoinTypeLayout = findViewById<View?>(R.id.familySetting_cl_joinTypeLayout)
        familySettingClJoinTypeLayout?.setOnClickListener(mOnClickListener)
        mFamilySettingTvJoinTypeView = findViewById(R.id.familySetting_tv_joinTypeView)

        mFamilySettingTvJoinConditionView = findViewById(R.id.familySetting_tv_joinConditionView)
        val familySettingClJoinConditionLayout = findViewById<View?>(R.id.familySetting_cl_joinConditionLayout)
        familySettingClJoinConditionLayout?.setOnClickListener(mOnClickListener)

        val familySettingTvConfigLogView = findViewById<View?>(R.id.familySetting_tv_manageLogView)
        familySettingTvConfigLogView?.setOnClickListener(mOnClickListener)

        val familySettingTvTransferView = findViewById<View?>(R.id.familySetting_tv_transferView)
        familySettingTvTransferView?.setOnClickListener(mOnClickListener)
        mFamilySettingTvTransferView = familySettingTvTransferView
    }

    override fun providePresenter(): FamilySettingContract.IPresenter {
        return FamilySettingPresenter()
    }

    override fun provideModel(): FamilySettingContract.IModel {
        return FamilySettingModel()
    }

    override fun initData() {

    }

    /**
     * The background and content are hidden only when the state layout exists, because both steps
     * sit inside its let block.
     */
    override fun onReceivedDisplayLoadingInstructions() {
        super.onReceivedDisplayLoadingInstructions()
        mFamilySettingSflStateFrameLayout?.let {
            mFamilySettingIvBackground?.let { v -> v.visibility = View.INVISIBLE }
            mFamilySettingSvContent?.let { v -> v.visibility = View.INVISIBLE }
            it.setState(1)
        }
    }

    override fun onReceivedCheckSuccess(homeEntity: FamilyInformationEntity) {
        // This state value is the one used on the success path; the loading path passes 1 and the
        // error path passes 2.
        mFamilySettingSflStateFrameLayout?.setState(3)
        mFamilySettingIvBackground?.let { it.visibility = View.VISIBLE }
        mFamilySettingSvContent?.let { it.visibility = View.VISIBLE }
        val familyEntity = homeEntity.familyEntity
        // The cover is loaded with a default placeholder and rounded corners of 5 dp, converted to
        // pixels for this view's density.
        mFamilySettingIvCoverView?.let { view ->
            ImageLoader.ins().displayImage(familyEntity.cover, view
                , LoadImageUtils.getBuilder(R.drawable.default_load).displayer(
                    RoundedBitmapDisplayer(DipPxConversion.dip2px(view.context, 5f))
                ).build())
        }
        mFamilySettingTvNameView?.text = familyEntity.name

        mFamilySettingFnvNameplateView?.let {
            it.visibility = View.VISIBLE
            it.loadResById(familyEntity.level, familyEntity.nameplateText, familyEntity.nameplateID)
        }

        // The role decides two things below: whether the edit row is shown and whether the
        // transfer row is shown.
        val memberRole = FamilyConfig.MemberRole.look(homeEntity.userInfo.role)
        mFamilySettingClEditLayout?.let {
            when (memberRole) {
                FamilyConfig.MemberRole.Owner -> {
                    // 只有族长才能编辑信息。
                    it.visibility = View.VISIBLE
                }
                else -> {
                    // 非族长,隐藏【编辑旗帜】选项。
                    it.visibility = View.GONE
                    // For non-owners the edit row and the separator above it are removed, and the
                    // nameplate row gets a background with rounded bottom corners instead.
                    mFamilySettingVTopSeparator?.visibility = View.GONE
                    mFamilySettingClNameplateLayout?.setBackgroundResource(R.drawable.shape_solid_white_bottom_radius_15dp)
                }
            }
        }

        mFamilySettingTvIntroDetailView?.text = familyEntity.intro

        mFamilySettingTvJoinTypeView?.let {
            // Whether applying is needed picks one of two string resources, so the join type is
            // shown as localized text rather than as a flag.
            val applyTypeTitle = it.context.getString(when {
                homeEntity.familySetting.isNeedApply -> R.string.family_setting_apply
                else -> R.string.family_setting_join
            })
            it.text = applyTypeTitle
            // The cached join type is the displayed string itself, and that string is what
            // onJoinTypeClick receives later.
            curSelectJoinType = it.text.toString()
        }

        mFamilySettingTvJoinConditionView?.let {
            // A level above zero is formatted into the level string; for example, 5 becomes
            // family_setting_join_level filled with 5, while 0 or a negative value shows the
            // no-level text.
            curSelectJoinLevel = homeEntity.familySetting.levelRequirement
            val joinConditionTitle = when {
                curSelectJoinLevel > 0 -> {
                    it.context.getString(R.string.family_setting_join_level, curSelectJoinLevel)
                }
                else -> {
                    it.context.getString(R.string.family_setting_join_condition_no_level)
                }
            }
            it.text = joinConditionTitle
        }

        mFamilySettingTvTransferView?.let {
            it.visibility = when (memberRole) {
                FamilyConfig.MemberRole.Owner -> {
                    // 只有族长才能转让族群。
                    View.VISIBLE
                }
                else -> View.GONE
            }
        }
    }

    /**
     * Only the state layout changes here; the background and content stay hidden as the loading
     * callback left them.
     */
    override fun onReceivedCheckError() {
        mFamilySettingSflStateFrameLayout?.setState(2)
    }

    /**
     * 申请加入的类型。
     */
    private var curSelectJoinType: String = ""

    /**
     * 申请加入,需要达到的等级。
     */
    private var curSelectJoinLevel: Int = 0

    /**
     * The text and the cached value are updated together, so the next tap on the join type row
     * passes the new choice to the presenter.
     */
    override fun onReceivedJoinTypeChange(applyTitle: String) {
        mFamilySettingTvJoinTypeView?.let { it.text = applyTitle }
        curSelectJoinType = applyTitle
    }

    /**
     * This uses the same rule as the success path: only a level above zero is formatted, and the
     * cached level changes only while the text view exists.
     */
    override fun onReceivedJoinConditionChange(applyLevel: Int) {
        mFamilySettingTvJoinConditionView?.let {
            curSelectJoinLevel = applyLevel
            val joinConditionTitle = when {
                applyLevel > 0 -> {
                    it.context.getString(R.string.family_setting_join_level, applyLevel)
                }
                else -> {
                    it.context.getString(R.string.family_setting_join_condition_no_level)
                }
            }
            it.text = joinConditionTitle
        }
    }

    /**
     * The intro is not cached in a field, because the intro click handler passes no value to the
     * presenter.
     */
    override fun onReceivedIntroductionChange(intro: String) {
        mFamilySettingTvIntroDetailView?.let { it.text = intro }
    }

    /**
     * Each view id is mapped to one presenter action; the join type and join condition branches
     * also pass the values currently cached in the fields.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.familySetting_cl_editLayout -> {
                    // 编辑旗帜。
                    mPresenter.onEditClick()
                }
                R.id.familySetting_cl_introLayout -> {
                    // 族群简介。
                    mPresenter.onIntroductionClick()
                }
                R.id.familySetting_cl_joinTypeLayout -> {
                    // 加入族群的方式。
                    mPresenter.onJoinTypeClick(curSelectJoinType)
                }
                R.id.familySetting_cl_joinConditionLayout -> {
                    // 加入族群的条件。
                    mPresenter.onJoinConditionClick(curSelectJoinLevel)
                }
                R.id.familySetting_tv_manageLogView -> {
                    // 管理日志。
                    mPresenter.onManageLogClick()
                }
                R.id.familySetting_tv_transferView -> {
                    // 转让族群。
                    mPresenter.onTransferClick()
                }
            }
        }
    }
}
