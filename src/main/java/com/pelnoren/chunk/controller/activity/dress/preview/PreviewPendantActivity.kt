/*
 * Previews a pendant decoration drawn over an avatar: the given user's portrait, or the current
 * user's stored portrait when there is no userEntity. The pendant image URL, decoration id and
 * ownership description arrive as intent extras. receiveParam reads them, initViews binds the
 * views and fits the avatar under the status bar, and initData puts the description and avatar on
 * screen. onNewIntent reruns the read and display steps for a reused activity.
 */
package com.pelnoren.chunk.controller.activity.dress.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class PreviewPendantActivity : PreviewBaseActivity() {

    private var avSingerAvatar: PendantAvatarWithFollowView? = null

    private var mPendantUrl: String? = null
    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        if (intent != null) {
            // A missing decoration id gives -1, which provideId then reports to the base class.
            id = intent.getIntExtra("effect_id", -1)
            mPendantUrl = intent.getStringExtra("pendant_url")
            // A missing description becomes an empty string before it reaches the view.
            mOwnFlavourDesc = intent.getStringExtra("own_flavour_desc")
            if (mOwnFlavourDesc == null) {
                mOwnFlavourDesc = ""
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.activity_preview_pendant_new)
        super.initViews()
        avSingerAvatar = findViewById(R.id.previewPendantActivity_pav_singerAvatar)
        tvFlavourDesc = findViewById(R.id.previewPendantActivity_tv_ownFlavourDesc)
        findViewById<View>(R.id.previewPendantActivity_ll_root).setOnClickListener(onBaseClickListener)
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.previewPendantActivity_ll_root), true)
            StatusBarUtil.supportView(avSingerAvatar, true)
            // The avatar is pulled up by the status bar height through a negative top margin, for
            // example -72 for a 72 px bar; layout params that are not MarginLayoutParams are left
            // unchanged.
            var lp = avSingerAvatar?.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = -StatusBarUtil.getStatusBarHeight(this)
                avSingerAvatar?.layoutParams = lp
            }
        }
    }

    override fun initData() {
        super.initData()
        // Needs initViews to have found both views, since each is dereferenced with !!.
        tvFlavourDesc!!.text = mOwnFlavourDesc
        // Uses userEntity's portrait, otherwise the current user's stored portrait; the pendant
        // URL may be null when the extra was absent.
        avSingerAvatar!!.displayAvatarAndPendant(if (userEntity == null) BaseUserConfig.ins().userPortrait else userEntity!!.portrait, mPendantUrl)
    }

    override fun provideDressType(): DressCollectionContract.DressType {
        return DressCollectionContract.DressType.Pendant
    }

    override fun provideId(): Int {
        return id
    }

    override fun provideApplyViewRes(): Int {
        return R.id.previewPendantActivity_tv_get
    }

    override fun provideLimitTimeViewRes(): Int {
        return R.id.tvLimitTime
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes before receiveParam so every extra is reread from the new intent, and
        // absent ones fall back to -1, null or an empty description.
        setIntent(intent)
        receiveParam()
        initData()
    }


    companion object {
        @JvmStatic
        fun open(context: Context?, pendantUrl: String?, pendantOwnFlavourDesc: String?, decorationId: Int) {
            if (context == null) {
                return
            }
            val intent = Intent(context, PreviewPendantActivity::class.java)
            intent.putExtra("preview_from_box", false)
            intent.putExtra("effect_id", decorationId)
            intent.putExtra("own_flavour_desc", pendantOwnFlavourDesc)
            intent.putExtra("pendant_url", pendantUrl)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Like open, plus the obtain, levelCharm and apply-state extras, with the last two
         * defaulting to false.
         */
        fun openFromLevelOrCharm(context: Context?, pendantUrl: String?, pendantOwnFlavourDesc: String?, decorationId: Int, isObtain: Boolean,
                                 isSatisfyConditionToApply: Boolean = false,
                                 isApply:Boolean = false) {
            if (context == null) {
                return
            }
            val intent = Intent(context, PreviewPendantActivity::class.java)
            intent.putExtra("preview_from_box", false)
            intent.putExtra("effect_id", decorationId)
            intent.putExtra("own_flavour_desc", pendantOwnFlavourDesc)
            intent.putExtra("pendant_url", pendantUrl)
            intent.putExtra("dressObtain", isObtain)
            intent.putExtra("levelCharm", true)
            intent.putExtra("satisfyCondition", isSatisfyConditionToApply)
            intent.putExtra("dressApply", isApply)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun getNewIntent(context: Context, url: String, des: String?): Intent {
            val intent = Intent(context, PreviewPendantActivity::class.java)
            intent.putExtra("preview_from_box", false)
            intent.putExtra("pendant_url", url)
            intent.putExtra("own_flavour_desc", des)
            return intent
        }
    }
}
