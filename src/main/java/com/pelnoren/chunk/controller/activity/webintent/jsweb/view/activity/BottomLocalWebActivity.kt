/*
 * Shows a browser fragment inside a bottom sheet, with pages loaded from a local package first.
 * open packs the URL, peek height, prefixes, version and edit flag into intent extras.
 * receiveParam reads them back, and initViews configures the sheet and attaches the fragment.
 * Closing runs through fragment results: back sends KEY_BROWSER_SEND to the fragment, and the
 * activity finishes when KEY_BROWSER_RECEIVE comes back true, when the fragment's finish callback
 * fires, or when the sheet collapses.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.webintent.jsweb.fragment.BrowserFragment
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.SimpleBrowserFragmentListener
import com.pelnoren.party.R

/**
 * 底部容器的页面Activity
 */
internal class BottomLocalWebActivity: BaseActivity() {

    private var url: String? = null

    private var pageTagPrefix: String? = null

    private var resTagPrefix: String? = null

    private var fileTagPrefix: String? = null

    private var version = 0L

    private var isEdit = false

    private lateinit var mFcvWebBottomContainer: FragmentContainerView

    //基础的webview容器高度
    internal var mBasicWebContainerPeekHeight = DipPxConversion.dip2px(450F)

    /**
     * The container height minus the peek height, used by the fragment as bottom padding.
     */
    internal var mWebContainerLastHeight = 0 //全屏后的web容器高度_表现为Fragment的容器高度


    internal var fragment: BrowserFragment? = null //fragment页面

    private val mBrowserListener = object :SimpleBrowserFragmentListener() {
        override fun onBrowserFragmentFinish() {
            finish()
        }
    }

    /**
     * Reaching the collapsed state closes the activity.
     */
    private val mBottomSheetCallback = object: BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    finish()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

    }

    companion object{
        /**
         * @param context 上下文
         * @param url 在线链接
         * @param containerPeekHeight 起始的页面容器高度
         * @param pageTagPrefix 本地文件index.html页面路径需要添加的url(包含拦截匹配作用)
         * @param resTagPrefix 本地资源拦截器的添加的url(包含拦截匹配作用)
         * @param fileTagPrefix 本地文件路径
         * @param version 本地文件版本
         * @param isEdit 是否可编辑(伪-高的输入框-> 可编辑后可滑动页面)
         */
        @JvmStatic
        fun open(
            context: Context?, url: String?
            , containerPeekHeight: Int = 0,
                pageTagPrefix: String = "https://xpartylocalweb/index",
                resTagPrefix: String = "https://xpartylocalweb",
                fileTagPrefix: String,
                version: Long,
                isEdit :Boolean = true
        ) {
            // Without an Activity context, FLAG_ACTIVITY_NEW_TASK is added so the start is allowed
            // from other contexts. Any exception from the start is dropped.
            if (context == null) return
            val intent = Intent(context,BottomLocalWebActivity::class.java)
            intent.putExtra("url",url)
            intent.putExtra("scope",containerPeekHeight) //页面高度
            intent.putExtra("key_1",pageTagPrefix)
            intent.putExtra("key_2",resTagPrefix)
            intent.putExtra("key_3",fileTagPrefix)
            intent.putExtra("woa_version",version)
            intent.putExtra("key_5",isEdit)
            try {
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                else context.startActivity(intent)
            }catch (exception: Exception) {
            }
        }
    }

    override fun receiveParam() {
        url = intent?.getStringExtra("url")
        // Zero when missing. Non-positive values keep the 450dp default further down.
        val containerPeekHeight = intent?.getIntExtra("scope",0) ?:0
        pageTagPrefix = intent?.getStringExtra("key_1") ?: ""
        resTagPrefix = intent?.getStringExtra("key_2") ?: ""
        fileTagPrefix = intent?.getStringExtra("key_3") ?: ""
        version = intent?.getLongExtra("woa_version",0L) ?: 0L
        isEdit = intent?.getBooleanExtra("key_5",false) ?: false

        mBasicWebContainerPeekHeight = if (containerPeekHeight <= 0) mBasicWebContainerPeekHeight else containerPeekHeight
    }

    override fun initData() {
    }

    override fun initViews() {
        setContentView(R.layout.activity_bottom_local_web)

        mFcvWebBottomContainer = findViewById(R.id.mFcvWebBottomContainer)

        //因为动画设置的高度为固定的高度所以设置后需要重新Req状态
        val behavior = (BottomSheetBehavior.from(mFcvWebBottomContainer)).apply {
            state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        behavior.apply {
            addBottomSheetCallback(mBottomSheetCallback)
            // An editable sheet cannot be hidden.
            isHideable = !isEdit //隐藏
        }
        //默认收起
        if (!isEdit) {
            behavior.apply {
                peekHeight = mBasicWebContainerPeekHeight
                state = BottomSheetBehavior.STATE_COLLAPSED
                addBottomSheetCallback(mBottomSheetCallback)
            }
        } else {
            // A 10000px peek height is above any screen height, so the sheet stays fully expanded.
            behavior.apply {
                peekHeight = 10000
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // The container takes the full screen height, and the peek height decides how much of it
        // shows.
        val screenHeight = windowManager.defaultDisplay.height
        //设置动画容器的高度
        (mFcvWebBottomContainer.layoutParams as ViewGroup.MarginLayoutParams).let { layoutParams ->
            //设置容器的高度
            layoutParams.height = screenHeight
        }

        // The container never shrinks below the peek height.
        mFcvWebBottomContainer.minimumHeight = mBasicWebContainerPeekHeight //设置最小高度与关闭最小高度相同
        mFcvWebBottomContainer.setBackgroundColor(
                ContextCompat.getColor(mFcvWebBottomContainer.context, R.color.white)
        )
        mFcvWebBottomContainer.requestLayout()

        with(mFcvWebBottomContainer) {
            // Runs once at the first non-zero layout. For example, a height of 2000 with a peek of
            // 1350 gives 650 of padding, sent only in non-editable mode.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val height = this@with.height
                    if (height > 0) {
                        mWebContainerLastHeight = this@with.height - mBasicWebContainerPeekHeight
                        if (!isEdit) {
                            fragment?.notifyWebPaddingBottom(mWebContainerLastHeight)
                        }
                        this@with.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }

            })
        }

        // The same URL is passed twice, together with the local prefixes and version that drive
        // local interception.
        fragment  = let {
            BrowserFragment.newInstancePriorityLocal(
                    url, url, pageTagPrefix, resTagPrefix, fileTagPrefix, version
            )
        }

        //设置监听器
        fragment!!.mListener = mBrowserListener

        supportFragmentManager.beginTransaction()
                .replace(R.id.mFcvWebBottomContainer,fragment!!)
                .commitAllowingStateLoss()

        // Finishes when the fragment answers with true.
        supportFragmentManager.setFragmentResultListener(BrowserFragment.KEY_BROWSER_RECEIVE,this) { _, result ->
            if (result.getBoolean(BrowserFragment.KEY_BROWSER_RECEIVE,false)) {
                finish()
            }
        }

    }

    /**
     * Back is consumed and forwarded to the fragment instead of closing. Other keys return false
     * without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            supportFragmentManager.setFragmentResult(BrowserFragment.KEY_BROWSER_SEND, Bundle().apply {
                putBoolean(BrowserFragment.KEY_BROWSER_SEND, true)
            })
            return true
        }
        return false
    }
}
