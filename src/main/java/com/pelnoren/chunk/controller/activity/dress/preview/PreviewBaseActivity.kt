/*
 * Base screen for previewing a dress item, with subclasses supplying the view ids, dress type and
 * item id. receiveParam turns intent extras into nullable flags, where null means the extra was
 * absent. initViews and isShowSelfView read those flags, so receiveParam must run before them.
 * initData asks DressCollectionModel for mic-queue effect details and can switch the apply button
 * into a link button for getting the item. Clicks on the button either apply or clear the dress
 * through the model, open that link, or finish the activity.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.IModel.IDressApplyListener
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionModel
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.user.dress.DecorationInfo
import com.pelnoren.party.R

abstract class PreviewBaseActivity : BaseActivity() {
    protected var mRootView: View? = null
    protected var isFormHyperlink: Boolean? = null //是否通过连接或者扫一扫跳转
    protected var tvFlavourDesc: BaseTextView? = null
    protected var mOwnFlavourDesc: String? = null
    private var tvApplyOrDisApplyView: TextView? = null
    private var tvLimitTime: BaseTextView? = null //限时
    private var dressModel: DressCollectionModel? = null
    /**
     * Only a value of true counts in isShowSelfView; null (extra absent) and false both fail the
     * check.
     */
    private var isUserSatisfyTheConditionToApply: Boolean? = null
    /**
     * The click handler applies only when this is false; true or null send a clear request
     * instead.
     */
    var isApply: Boolean? = null
    protected var id: Int = 0
    protected var isCanShowGetView: Boolean? = null //是否能展示获取道具view
    protected var isFromDressCollection: Boolean? = null
    protected var isFromLevelOrCharm: Boolean? = null
    /**
     * Stays 0 without the "limit_time" extra, and only a positive value shows the limit label.
     */
    private var limitTime: Long = 0
    private var isObtain: Boolean? = null
    protected var dressInfo: DressInfo? = null
    protected var userEntity: BaseUserEntity? = null


    /**
     * Only the OnMicQueue and InMicQueue types trigger a request; other types leave the screen as
     * initViews set it. A failed request is ignored.
     */
    override fun initData() {
        val dressModel = DressCollectionModel()
        this.dressModel = dressModel
        val dressType = provideDressType()
        if (dressType == DressCollectionContract.DressType.OnMicQueue
            || dressType == DressCollectionContract.DressType.InMicQueue
        ) {
            dressModel.requestMicEffectInfo(
                this@PreviewBaseActivity,
                dressType,
                id,
                object :
                    DressCollectionContract.IModel.IDressDetailListener {
                    override fun onRequestSuccess(decorationInfo: DecorationInfo) {
                        onUpdateDecorationInfo(decorationInfo)
                        if (this@PreviewBaseActivity.isCanShowGetView == true) {
                            // The comparison with false skips a null isAcquired, so an unknown
                            // state never shows the obtain button.
                            if (decorationInfo.isAcquired == false) {
                                decorationInfo.link?.let {
                                    if (it.isNotEmpty()) onNotObtainDressShow(it)
                                }
                            }
                        }
                    }

                    override fun onRequestFail() {
                    }
                })
        }
    }


    override fun receiveParam() {
        if (intent.hasExtra("dressCollection")) isFromDressCollection =
            intent.getBooleanExtra("dressCollection", false)
        if (intent.hasExtra("levelCharm")) isFromLevelOrCharm =
            intent.getBooleanExtra("levelCharm", false)
        if (intent.hasExtra("satisfyCondition")) {
            isUserSatisfyTheConditionToApply =
                intent.getBooleanExtra("satisfyCondition", false)
        }
        if (intent.hasExtra("dressApply")) isApply = intent.getBooleanExtra("dressApply", false)
        if (intent.hasExtra("dressObtain")) isObtain = intent.getBooleanExtra("dressObtain", false)
        // setCanShowGetView ORs this with any earlier value instead of overwriting it.
        if (intent.hasExtra("preview_from_box")) {
            setCanShowGetView( intent.getBooleanExtra("preview_from_box", false))
        }
        if (intent.hasExtra("limit_time")) limitTime = intent.getLongExtra("limit_time", 0)
        if (intent.hasExtra("IS_FORM_HYPERLINK")) {
            isFormHyperlink = intent.getBooleanExtra("IS_FORM_HYPERLINK", false)
        }

        // RESULT_CANCELED is the default reply, so backing out tells the caller nothing changed;
        // only the click handler replaces it with RESULT_OK.
        if (isFromDressCollection == true) {
            setCanShowGetView( true)
            dressInfo = intent.getParcelableExtraCompat("dressInfo", DressInfo::class.java)
            userEntity = intent.getParcelableExtraCompat("base_user_entity", BaseUserEntity::class.java)
            setResult(RESULT_CANCELED)

        }
    }


    /**
     * The same id is used in onBaseClickListener to tell apply-button clicks apart from every
     * other click, which finishes the activity.
     */
    abstract fun provideApplyViewRes(): Int

    abstract fun provideLimitTimeViewRes(): Int

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        tvApplyOrDisApplyView = findViewById(provideApplyViewRes())
        tvLimitTime = findViewById(provideLimitTimeViewRes())

        // For example, an item opened from the collection with no userEntity counts as one's own,
        // so the button shows with its apply or disable style.
        if (isShowSelfView()) {
            tvApplyOrDisApplyView?.visibility = View.VISIBLE
            setTvApplyOrDisApplyAttr()
            tvApplyOrDisApplyView?.setOnClickListener(onBaseClickListener)
        } else {
            tvApplyOrDisApplyView?.visibility = View.GONE
        }

        // The label text is still set whenever limitTime > 0, even when the label is hidden
        // because isShowSelfView is false.
        tvLimitTime?.visibility = (if (isShowSelfView() && limitTime > 0) View.VISIBLE else View.GONE)
        if (limitTime > 0) tvLimitTime?.text = TimeFormat.getHoursDaysOrHourAndMinutes(this,limitTime,false)
    }

    /**
     * The first path needs three flags that are all exactly true (from level or charm, obtained,
     * conditions met). The second path needs only a collection launch on the current user's own
     * preview.
     */
    protected fun isShowSelfView(): Boolean {
        return (isFromLevelOrCharm == true && isObtain == true && isUserSatisfyTheConditionToApply == true)
                || (isFromDressCollection == true && isMyDressPreview)
    }

    /**
     * A null isApply is styled like false, showing the apply text in white on a filled red shape;
     * true shows the disable text in red on an outlined shape.
     */
    fun setTvApplyOrDisApplyAttr() {
        tvApplyOrDisApplyView?.text = (
                getString(
                    if (isApply == true) R.string.dress_collection_preview_disable
                    else R.string.dress_collection_preview_apply
                )
                )
        tvApplyOrDisApplyView?.setTextColor(ContextCompat.getColor(this,if(isApply == true)R.color.color_ff583c else R.color.white))
        tvApplyOrDisApplyView?.background = ContextCompat.getDrawable(this,if(isApply == true)R.drawable.shape_half_circle_solid_transparent_storke_ff583c else R.drawable.shape_half_circle_solid_ff583c)

    }

    /**
     * The first call stores the value; later calls OR with it, so once true it stays true. For
     * example, "preview_from_box" false followed by a collection launch gives true.
     */
    private fun setCanShowGetView( canShow: Boolean) {
        isCanShowGetView = (if (isCanShowGetView==null) canShow else isCanShowGetView as Boolean || canShow)
    }

    protected val onBaseClickListener: OnBaseClickListener =object  :OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            if (v != null && v.id == provideApplyViewRes()) {
                if (isObtain == true) {
                    val requestDressApplyOperate = object : IDressApplyListener {
                        // A collection launch reports type, id and the flipped apply state to the
                        // caller and closes; other launches flip isApply locally and restyle the
                        // button.
                        override fun onRequestSuccess(dressType: DressType) {
                            if (isFromDressCollection == true) {
                                val intent = Intent()
                                intent.putExtra("type", provideDressType());
                                intent.putExtra("id", provideId());
                                intent.putExtra("dressApply", !isApply!!)
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                //状态反转
                                isApply = !isApply!!
                                setTvApplyOrDisApplyAttr()
                            }
                        }

                        // Only these three codes act; the activity's own launch intent receives
                        // type, id and "refresh_time_limit" and is returned as RESULT_OK with the
                        // server message shown. Any other code leaves the screen unchanged.
                        override fun onRequestFail(dressType: DressType, errorMsg: String?, errorCode: Int) {
                            if (errorCode == 450014 || errorCode == 900015 || errorCode == 900019) {
                                intent.putExtra("type", provideDressType());
                                intent.putExtra("id", provideId());
                                intent.putExtra("refresh_time_limit", true);
                                setResult(RESULT_OK, intent);
                                ToastUtils.showText(errorMsg);
                                finish();
                            }
                        }

                    }

                    if (isApply == false) {
                        dressModel?.requestApply(
                            this@PreviewBaseActivity,
                            provideDressType()!!,
                            provideId(),
                            "preview",
                            requestDressApplyOperate
                        )
                    } else {
                        dressModel?.requestClearApply(
                            this@PreviewBaseActivity,
                            provideDressType()!!, provideId(), requestDressApplyOperate
                        )
                    }
                } else {
                    // The tag is a String only after onNotObtainDressShow stored the link, so
                    // without it a click on an unobtained item does nothing.
                    val tag = v.tag
                    if (tag is String) { //道具时有link
                        onOpenToGetDress(tag)
                    }
                }
            } else {
                finish();
            }

        }

    }

    abstract fun provideDressType(): DressType?

    abstract fun provideId(): Int



    open fun onUpdateDecorationInfo(decorationInfo: DecorationInfo) {
        // The intro is kept only when assertSelfNonNull passes, so mOwnFlavourDesc otherwise keeps
        // its earlier value.
        if (decorationInfo.assertSelfNonNull()) {
            mOwnFlavourDesc = decorationInfo.intro
        }
    }

    /**
     * Turns the apply button into a get button that carries the link in its tag. The click handler
     * reaches that tag only when isObtain is not true.
     */
    open fun onNotObtainDressShow(link: String) {
        tvApplyOrDisApplyView?.setBackgroundResource(R.drawable.shape_half_circle_solid_white_10) //白色 不透明度 0.1
        // 37.5dp is converted to pixels and used for left and right padding only; the top and
        // bottom padding stay as they were.
        val dip2px: Int = DipPxConversion.dip2px(this, 37.5f)
        ((tvApplyOrDisApplyView?.let{
                it.setPadding(dip2px, it.getPaddingTop(), dip2px, it.getPaddingBottom())
            })
        )
        tvApplyOrDisApplyView?.setVisibility(View.VISIBLE)
        tvApplyOrDisApplyView?.text = getString(R.string.dress_anim_obtain_button)
        tvApplyOrDisApplyView?.tag = link
        tvApplyOrDisApplyView?.setOnClickListener(onBaseClickListener)
    }

    open fun onOpenToGetDress(link: String) {
        WebIntent.Builder(this).setData(link).build().show()
    }

    /**
     * Hides the apply or get button; nothing in this class shows it again except
     * onNotObtainDressShow.
     */
    fun onObtainDressFromBox() {
        tvApplyOrDisApplyView?.setVisibility(View.GONE)
    }

    /**
     * A missing userEntity counts as the current user's own preview, which makes a collection
     * launch without a user show the apply button.
     */
    val isMyDressPreview: Boolean
        get() {
            return (userEntity == null || userEntity?.userId == BaseUserConfig.ins().getUserIdInt())
        }

}
