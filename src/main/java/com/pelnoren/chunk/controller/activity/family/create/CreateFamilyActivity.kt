/*
 * Builds the screen for creating a family or editing an existing one, as the view side of an MVP
 * trio with CreateFamilyPresenter and CreateFamilyModel. initViews inflates the layout, attaches
 * one shared click listener and two text watchers, and puts the cover area in its "add" state.
 * Every user action goes to mPresenter, which answers through the onReceived* callbacks: they swap
 * the cover hint views, rewrite input text, enable or disable the submit area and pick title and
 * button labels by edit mode. Cost and charm numbers are read back from the presenter, not stored
 * here. buildBundle packs the three config numbers into a Bundle under the companion keys.
 */
package com.pelnoren.chunk.controller.activity.family.create

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyContract.IModel
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyContract.IPresenter
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyContract.IView
import com.pelnoren.party.R

class CreateFamilyActivity : BaseSoftKeyboardMVPFrameActivity<IPresenter, IModel>(), IView {

    /**
     * View references are captured once in initViews and are all nullable, so every later access
     * uses ?. and a missing layout id means that update is skipped.
     */
    private var mCreateFamilyTvTitleView: DesignV100TitleView? = null
    private var mCreateFamilyIvFamilyCover: ImageView? = null
    private var mCreateFamilyIvFamilyCoverAdd: View? = null
    private var mCreateFamilyIvFamilyCoverChange: View? = null
    private var mCreateFamilyTvFamilyCoverAdd: View? = null
    private var mCreateFamilyEtvFamilyNameEditText: EditText? = null
    private var mCreateFamilyEtvFamilyNameplateEditText: EditText? = null
    private var mCreateFamilyFnvFamilyNameplateView: FamilyNameplateView? = null
    private var mCreateFamilyTvFamilyTip1: TextView? = null
    private var mCreateFamilyTvFamilyTip3: TextView? = null
    private var mCreateFamilyTvCreateFamilyBottom: TextView? = null
    private var mCreateFamilyTvCreateFamilyTop: TextView? = null
    private var mCreateFamilyClCreateFamily: View? = null

    override fun initViews() {

        supportStatusBar(true)

        setContentView(R.layout.layout_create_family)

        // Hands the same title view to the base class, and also keeps it in
        // mCreateFamilyTvTitleView so onReceivedTitle can change its text.
        supportTitleView(findViewById(R.id.createFamily_tv_titleView), true)

        mCreateFamilyTvTitleView = findViewById(R.id.createFamily_tv_titleView)

        // Tapping the cover asks the presenter to start choosing a picture, routed through
        // mOnBaseClickListener by view id.
        mCreateFamilyIvFamilyCover = findViewById<ImageView?>(R.id.createFamily_iv_familyCover)?.apply {
            setOnClickListener(mOnBaseClickListener)
        }

        // Initial cover state: the add icon and label are shown and the change icon is hidden.
        // Both onReceivedFamilyCover* callbacks reverse all three.
        mCreateFamilyIvFamilyCoverAdd = findViewById<View?>(R.id.createFamily_iv_familyCoverAdd)?.apply {
            visibility = View.VISIBLE
        }

        mCreateFamilyTvFamilyCoverAdd = findViewById<View?>(R.id.createFamily_tv_familyCoverAdd)?.apply {
            visibility = View.VISIBLE
        }

        mCreateFamilyIvFamilyCoverChange = findViewById<View?>(R.id.createFamily_iv_familyCoverChange)?.apply {
            visibility = View.GONE
        }

        // Each edit is forwarded to the presenter. Text set later through onReceivedFamilyName
        // also fires this watcher.
        mCreateFamilyEtvFamilyNameEditText = findViewById<EditText?>(R.id.createFamily_etv_familyNameEditText)?.apply {
            addTextChangedListener(mNameTextWatcher)
        }

        mCreateFamilyEtvFamilyNameplateEditText = findViewById<EditText?>(R.id.createFamily_etv_familyNameplateEditText)?.apply {
            addTextChangedListener(mNameplateTextWatcher)
        }

        // Shows a level 1 default style with empty text until a preview is requested.
        mCreateFamilyFnvFamilyNameplateView = findViewById<FamilyNameplateView?>(R.id.createFamily_fnv_familyNameplateView)?.apply {
            loadDefaultLevelStyleByLevel(1, "")
        }

        // The preview label is not kept in a field; it is only wired for clicks and given a
        // trailing arrow drawable.
        findViewById<TextView?>(R.id.createFamily_tv_familyNameplatePreview)?.apply {
            setOnClickListener(mOnBaseClickListener)
            val drawable = ContextCompat.getDrawable(context, R.drawable.public_icn_arrow_50b_36)?.apply {
                setBounds(0, 0, DipPxConversion.dip2px(context, 5.0f), DipPxConversion.dip2px(context, 12.0f))
            }
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        mCreateFamilyTvFamilyTip1 = findViewById(R.id.createFamily_tv_familyTip1)

        mCreateFamilyTvFamilyTip3 = findViewById(R.id.createFamily_tv_familyTip3)

        mCreateFamilyTvCreateFamilyBottom = findViewById(R.id.createFamily_tv_createFamilyBottom)

        mCreateFamilyTvCreateFamilyTop = findViewById(R.id.createFamily_tv_createFamilyTop)

        // The whole submit area is clickable. Its enabled state is driven by
        // onReceivedCreateFamilyEnable.
        mCreateFamilyClCreateFamily = findViewById<View?>(R.id.createFamily_cl_createFamily)?.apply {
            setOnClickListener(mOnBaseClickListener)
        }

    }

    /**
     * Factory hooks the MVP base uses to obtain the presenter and model paired with this view.
     */
    override fun providePresenter(): IPresenter {
        return CreateFamilyPresenter()
    }

    override fun provideModel(): IModel {
        return CreateFamilyModel()
    }

    override fun initData() {
    }

    /**
     * Fills the two tips with numbers from the presenter. Tip 1 gets the create charm formatted by
     * NumberUtil, and tip 3 gets the modify cost as a raw Int format argument.
     */
    override fun onInitViews() {

        mCreateFamilyTvFamilyTip1?.apply {
            text = resources.getString(R.string.create_family_nameplate_tip1,
                    NumberUtil.formatNumber(context, mPresenter.provideCreateFamilyCharm()))
        }

        mCreateFamilyTvFamilyTip3?.apply {
            text = resources.getString(R.string.create_family_nameplate_tip3, mPresenter.provideModifyFamilyCostCoin())
        }

    }

    /**
     * Handles a local file path through displayLocalResource, while onReceivedFamilyCoverUri below
     * uses displayImage with a possibly null string. Both then switch to the "change" state.
     */
    override fun onReceivedFamilyCoverPath(familyCoverPath: String) {

        ImageLoader.ins().displayLocalResource(familyCoverPath, mCreateFamilyIvFamilyCover, mDisplayImageOptions)

        mCreateFamilyIvFamilyCoverAdd?.apply {
            visibility = View.GONE
        }
        mCreateFamilyTvFamilyCoverAdd?.apply {
            visibility = View.GONE
        }
        mCreateFamilyIvFamilyCoverChange?.apply {
            visibility = View.VISIBLE
        }

    }

    override fun onReceivedFamilyCoverUri(uriPath: String?) {

        ImageLoader.ins().displayImage(uriPath, mCreateFamilyIvFamilyCover, mDisplayImageOptions)

        mCreateFamilyIvFamilyCoverAdd?.apply {
            visibility = View.GONE
        }
        mCreateFamilyTvFamilyCoverAdd?.apply {
            visibility = View.GONE
        }
        mCreateFamilyIvFamilyCoverChange?.apply {
            visibility = View.VISIBLE
        }

    }

    override fun onReceivedFamilyName(familyName: String, familyNameLength: Int, familyNameMaxLength: Int, updateName: Boolean) {

        // When updateName is false the field keeps what the user typed. When it is true, setText
        // replaces it and re-triggers mNameTextWatcher, so the presenter receives the pushed text
        // back through onFamilyNameChange.
        if (updateName) {

            mCreateFamilyEtvFamilyNameEditText?.apply {
                setText(familyName)
            }

        }

    }

    override fun onReceivedFamilyNameplate(nameplate: String, nameplateLength: Int, nameplateMaxLength: Int, updateNameplate: Boolean) {
        if (updateNameplate) {
            mCreateFamilyEtvFamilyNameplateEditText?.apply {
                setText(nameplate)
                // Places the caret after the pushed text so further typing appends instead of
                // inserting at the start.
                setSelection(text.length)
            }
        }
    }

    /**
     * The nameplate view is made visible on every preview. Edit mode passes the caller's
     * nameplateId, which may be null, while create mode always passes 1.
     */
    override fun onReceivedPreviewFamilyNameplate(isEditMode: Boolean, nameplate: String, level: Int, nameplateId: Int?) {

        mCreateFamilyFnvFamilyNameplateView?.apply {
            visibility = View.VISIBLE
            if (isEditMode) {
                loadResById(level, nameplate, nameplateId)
            } else {
                loadResById(level, nameplate, 1)
            }
        }

    }

    /**
     * A disabled view delivers no clicks, so onCreateFamilyClick cannot be reached until the
     * presenter enables it.
     */
    override fun onReceivedCreateFamilyEnable(enable: Boolean) {
        mCreateFamilyClCreateFamily?.apply {
            isEnabled = enable
        }
    }

    override fun onReceivedTitle(isEditMode: Boolean) {
        mCreateFamilyTvTitleView?.apply {
            changeTitleText(resources.getString(if (isEditMode) R.string.family_setting_edit else R.string.create_family_title))
        }
    }

    /**
     * The bottom label shows the cost as a bare integer; a modify cost of 100 appears as "100".
     * Edit mode uses the modify cost with the modify label, and create mode uses the create cost
     * with the create label.
     */
    override fun onReceivedButton(isEditMode: Boolean) {
        if (isEditMode) {
            mCreateFamilyTvCreateFamilyTop?.apply {
                text = resources.getString(R.string.str_modify)
            }
            mCreateFamilyTvCreateFamilyBottom?.apply {
                text = mPresenter.provideModifyFamilyCostCoin().toString()
            }
        } else {
            mCreateFamilyTvCreateFamilyTop?.apply {
                text = resources.getString(R.string.create_family_button_create)
            }
            mCreateFamilyTvCreateFamilyBottom?.apply {
                text = mPresenter.provideCreateFamilyCostCoin().toString()
            }
        }
    }

    /**
     * Single listener shared by the cover, the preview label and the submit area, dispatched on
     * view id. Any other id, or a null view, does nothing.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {

            when (v?.id) {

                R.id.createFamily_iv_familyCover -> {
                    //选择头像
                    mPresenter?.onChooseFamilyCoverClick()
                }
                // Sends the nameplate field's current text, or null when the field or its text is
                // missing.
                R.id.createFamily_tv_familyNameplatePreview -> {
                    //预览名牌
                    mPresenter?.onPreviewFamilyNameplateClick(mCreateFamilyEtvFamilyNameplateEditText
                            ?.text
                            ?.toString())
                }
                R.id.createFamily_cl_createFamily -> {
                    //创建家族
                    mPresenter?.onCreateFamilyClick()
                }

            }

        }
    }

    /**
     * Only afterTextChanged acts. A null Editable returns early, and any other change, typed or
     * set in code, reaches the presenter as a String.
     */
    private val mNameTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: return
            mPresenter.onFamilyNameChange(text)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    private val mNameplateTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString() ?: return
            mPresenter.onFamilyNameplateChange(text)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Lazy, so the options are built on first cover display, when the activity can serve as the
     * Context for dip2px. Images get 15dp corners converted to pixels, over the given placeholder
     * drawable.
     */
    private val mDisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.shape_solid_0d9171f7_stroke_none_radius_15dp)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(this@CreateFamilyActivity, 15.0f)))
                .build()
    }

    companion object {

        /**
         * buildBundle stores the create gold under the first key, the create charm under the third
         * and the modify gold under the second, each as an Int.
         */
        private const val KEY_EXTRA_FAMILY_CREATE_COIN = "family_create_gold"
        private const val KEY_EXTRA_FAMILY_MODIFY_CHARM_EXCHANGE_COIN = "family_modify_gold"
        private const val KEY_EXTRA_FAMILY_CREATE_CHARM_EXCHANGE_COIN = "family_create_charm"

        @JvmStatic
        fun buildBundle(goldNumOfCreate: Int, charmNumOfCreate: Int, goldNumOfModifyInfo: Int): Bundle {
            return Bundle().apply {
                putInt(KEY_EXTRA_FAMILY_CREATE_COIN, goldNumOfCreate)
                putInt(KEY_EXTRA_FAMILY_CREATE_CHARM_EXCHANGE_COIN, charmNumOfCreate)
                putInt(KEY_EXTRA_FAMILY_MODIFY_CHARM_EXCHANGE_COIN, goldNumOfModifyInfo)
            }
        }

    }

}
