package com.pelnoren.chunk.controller.activity.users.cache

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CacheClearAnimView
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.adapter.cache.CacheClearAdapter
import com.pelnoren.chunk.controller.adapter.cache.IActionListener
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.party.R

/**
 * Cache clear screen: scans the app's caches, offers one-tap clearing of the fast-clear part (with
 * the clearing animation) and lists the caches that are cleared one by one.
 */
class CacheClearActivity : BaseMVPFrameActivity<CacheClearContract.IPresenter, CacheClearContract.IModel>(), CacheClearContract.IView, IActionListener {
    private var cacheClearActivity_ccav_anim: CacheClearAnimView? = null
    private var cacheClearActivity_tv_fastClearSize: TextView? = null
    private var cacheClearActivity_tv_fastClear: TextView? = null
    private var cacheClearActivity_tv_specificSize: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CacheClearAdapter? = null

    /** bytes the fast clear will free, as last scanned */
    private var fastClearCount = 0L
    /** bytes held by the listed caches */
    private var specificCacheCount = 0L

    override fun providePresenter(): CacheClearContract.IPresenter {
        return CacheClearIPresenter()
    }

    /**
     * The model reports to the presenter, which is already set when the model is asked for.
     */
    override fun provideModel(): CacheClearContract.IModel {
        return CacheClearModel(mPresenter as CacheClearIPresenter)
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_cache_clear)
        findViewById<TopView>(R.id.topView)?.initCommonTop(getString(R.string.cache_clear_str))
        cacheClearActivity_ccav_anim = findViewById(R.id.cacheClearActivity_ccav_anim)
        cacheClearActivity_tv_fastClearSize = findViewById(R.id.cacheClearActivity_tv_fastClearSize)
        cacheClearActivity_tv_fastClear = findViewById(R.id.cacheClearActivity_tv_fastClear)
        cacheClearActivity_tv_specificSize = findViewById(R.id.cacheClearActivity_tv_specificSize)
        cacheClearActivity_tv_fastClear?.setOnClickListener(clickListener)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CacheClearAdapter(this).apply {
            setActionListener(this@CacheClearActivity)
            recyclerView?.adapter = this
        }
    }

    override fun initData() {
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.id == R.id.cacheClearActivity_tv_fastClear) {
                mPresenter.requestFastClear()
            }
        }
    }

    override fun onCacheItemClick(cacheFile: CacheFileInfo?) {
        mPresenter.onSpecialClick(cacheFile)
    }

    override fun onStartScan() {
        // no clearing while a scan runs
        cacheClearActivity_tv_fastClear?.isEnabled = false
    }

    override fun onStartTransitionAnim() {
        recyclerView?.visibility = View.VISIBLE
    }

    override fun onCalculateCacheComplete(fastClearCount: Long, cacheFileList: List<CacheFileInfo>?, specificCacheCount: Long) {
        this.fastClearCount = fastClearCount
        this.specificCacheCount = specificCacheCount
        cacheClearActivity_tv_fastClearSize?.text = NumberUtil.fileSizeFormat2(fastClearCount)
        cacheClearActivity_tv_specificSize?.text = NumberUtil.fileSizeFormat2(specificCacheCount)
        cacheClearActivity_tv_fastClear?.isEnabled = true
        adapter?.setData(cacheFileList ?: emptyList())
    }

    /**
     * The size counts down with the animation's middle part; at the end the icons turn grey.
     */
    override fun onReceivedPlayClearAnimationInstructions(clearAnimDuration: Long) {
        cacheClearActivity_tv_fastClear?.isEnabled = false
        val cleared = fastClearCount
        cacheClearActivity_ccav_anim?.startClearAnimation(clearAnimDuration, object : CacheClearAnimView.CacheClearAnimationViewListener {
            override fun onPart2ProgressUpdated(progress: Float) {
                cacheClearActivity_tv_fastClearSize?.text = NumberUtil.fileSizeFormat2((cleared * (1f - progress)).toLong())
            }

            override fun onAnimationFinished() {
                fastClearCount = 0
                cacheClearActivity_tv_fastClearSize?.text = NumberUtil.fileSizeFormat2(0L)
                cacheClearActivity_ccav_anim?.clearGrey()
                cacheClearActivity_tv_fastClear?.isEnabled = true
            }
        })
    }

    override fun onReceivedClearCosplayResourceComplete(cosPlayResourceSize: Long) {
        adapter?.clearCosplayResourceComplete()
        specificCacheCount = (specificCacheCount - cosPlayResourceSize).coerceAtLeast(0L)
        cacheClearActivity_tv_specificSize?.text = NumberUtil.fileSizeFormat2(specificCacheCount)
    }
}
