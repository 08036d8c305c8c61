/*
 * Activity that lists the cache entries passed in its intent, lets the user select some and
 * deletes their files. receiveParam reads the list, dropping zero-size entries, along with a
 * header total and a cacheType that chooses the title and confirmation strings. Selection state
 * lives in three places that must change together: each entry's isSelected, selectedList, and the
 * running byte sum selectCacheCount. A confirmed deletion runs as task 257 off the UI thread, then
 * posts task 258 back to refresh the views. It sets RESULT_OK so the calling presenter rescans.
 * Back presses are ignored while the state layout is in state 1, which is set when deletion
 * starts.
 */
package com.pelnoren.chunk.controller.activity.users.cache

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DownloadVideoGiftUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.adapter.cache.IActionListener
import com.pelnoren.chunk.controller.adapter.cache.OtherCacheAdapter
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.cache.CacheFileInfo
import com.pelnoren.party.R

class OtherCacheActivity : BaseActivity(), IActionListener {
    private var selectedCount: BaseTextView? = null
    private var allSelectTv: BaseTextView? = null
    private var deleteTv: BaseTextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: OtherCacheAdapter? = null
    private var allSelectIv: AppCompatImageView? = null
    private var topView: TopView? = null
    /**
     * Holds only entries with size above zero. The adapter is given this same instance, so
     * removals show after a notify.
     */
    private val otherCacheList = ArrayList<CacheFileInfo>()
    /**
     * Comes from the caller's totalCount extra rather than being summed from the list. Each
     * deletion lowers it by the selected bytes.
     */
    private var totalCount = 0L
    /**
     * Always the sum of the sizes in selectedList. addDel and removeDel keep the two in step.
     */
    private var selectCacheCount = 0L
    private val selectedList: MutableList<CacheFileInfo> = ArrayList()
    private var stateFrameLayout: StateFrameLayout? = null
    /**
     * The presenter sends 2 or 4. A value of 4 also clears the chat-bubble cache after deleting.
     */
    private var cacheFileType:Int = 0

    override fun receiveParam() {
        this.intent?.let {
            it.getParcelableArrayListExtraCompat("cacheFileList", CacheFileInfo::class.java)?.let {
                for (cf in it) {
                    // Because zero-size entries are dropped, the "all selected" checks compare
                    // against the visible entries only.
                    if (cf.size > 0) {
                        otherCacheList.add(cf)
                    }
                }
            }
            totalCount = it.getLongExtra("totalCount", 0)
            cacheFileType = it.getIntExtra("cacheType",0)
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.other_cache_layout)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        topView = findViewById(R.id.topView)
        // Only cacheType 2 gets the "other" title; 4 and a missing extra (0) both use the effect
        // title.
        topView?.initCommonTop(getString(if(cacheFileType == 2) R.string.cache_clear_other_can_clear_title else R.string.cache_clear_model_effect2, NumberUtil.fileSizeFormat2(totalCount)))

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        allSelectIv = findViewById<AppCompatImageView>(R.id.allSelectIv)
        allSelectTv = findViewById<BaseTextView>(R.id.allSelectTv)
        deleteTv = findViewById(R.id.deleteTv)
        selectedCount = findViewById(R.id.selectedCount)

        val mContext = this
        val mLayoutManagerView = LinearLayoutManager(mContext)
        mLayoutManagerView.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = mLayoutManagerView

        adapter = OtherCacheAdapter(mContext).apply {
            setActionListener(this@OtherCacheActivity)
            setData(otherCacheList)
            recyclerView?.adapter = this
        }

        allSelectIv?.setOnClickListener(clickListener)
        allSelectTv?.setOnClickListener(clickListener)
        deleteTv?.setOnClickListener(clickListener)
    }

    override fun initData() {
        // Shows state 4 when the filtered list is empty (for example, every entry had size 0) and
        // state 3 otherwise.
        stateFrameLayout?.setState(3)
        if (CollectionUtils.isEmpty(otherCacheList)) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
        }

        refreshBottomLayout()
    }

    override fun onCacheItemClick(cacheFile: CacheFileInfo?) {

        adapter?.let {
            val preCount = it.itemCount
            cacheFile?.let {
                // Toggling flips isSelected, then adds or removes the entry, so the list and the
                // byte sum follow the flag.
                if (it.isSelected) {
                    it.isSelected = false
                    removeDel(it)
                } else {
                    it.isSelected = true
                    addDel(it)
                }
            }
            it.notify(preCount)
            refreshBottomLayout()
        }
    }

    private fun addDel(info: CacheFileInfo) {
        // ArrayList.add always returns true, so callers check isSelected first to avoid counting
        // an entry twice. remove returns false for an absent entry, which keeps the sum from
        // dropping twice.
        if(selectedList.add(info)){
            selectCacheCount += info.size
        }
    }

    private fun removeDel(info: CacheFileInfo) {
        if(selectedList.remove(info)){
            selectCacheCount -= info.size
        }
    }

    private fun allSelectClick() {
        // If the list sizes differ, only unselected entries are added, so nothing is counted
        // twice. For example, with 3 entries and 1 selected, the other 2 sizes are added. If the
        // sizes are equal, including both empty, everything is deselected.
        if (selectedList.size != otherCacheList.size) {
            adapter?.let {
                val preCount = it.itemCount
                for (info in otherCacheList) {
                    if (!info.isSelected) {
                        info.isSelected = true
                        addDel(info)
                    }
                }
                it.notify(preCount)
            }
        } else {
            adapter?.let {
                val preCount = it.itemCount
                for (info in otherCacheList) {
                    if (info.isSelected) {
                        info.isSelected = false
                    }
                }
                it.notify(preCount)
            }
            // Cleared in one step instead of calling removeDel per entry, so the sum is reset
            // directly.
            selectedList.clear()
            selectCacheCount = 0
        }
        refreshBottomLayout()
    }

    private fun refreshBottomLayout() {
        selectedCount?.text = getString(R.string.cache_clear_other_can_clear_remove, NumberUtil.fileSizeFormat2(selectCacheCount))
        // The delete button is grey with nothing selected. The all-select icon shows as selected
        // only when every visible entry is selected.
        if (CollectionUtils.isEmpty(selectedList)) {
            deleteTv?.background = ContextCompat.getDrawable(this, R.drawable.other_cache_delete_gray_bg)
            deleteTv?.setTextColor(ContextCompat.getColor(this, R.color.color_60646b))
            allSelectIv?.setImageResource(R.drawable.checkbox_circle_default)
        } else {
            deleteTv?.setTextColor(ContextCompat.getColor(this, R.color.white))

            deleteTv?.background = ContextCompat.getDrawable(this, R.drawable.other_cache_delete_bg)
            if (selectedList.size == otherCacheList.size) {
                allSelectIv?.setImageResource(R.drawable.checkbox_circle_selected)
            } else {
                allSelectIv?.setImageResource(R.drawable.checkbox_circle_default)
            }
        }
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.allSelectIv, R.id.allSelectTv -> {
                        allSelectClick()
                    }
                    R.id.deleteTv -> {
                        beforeDeleted()
                    }
                }
            }
        }
    }

    private fun beforeDeleted() {
        if (CollectionUtils.isEmpty(selectedList)) {
            ToastUtils.showText(R.string.cache_clear_other_can_clear_not_selected)
            return
        }
        // Types 2 and any other value share the same prompt; only 4 uses the effect hint.
        val idRes = when (cacheFileType) {
            2 -> {
                R.string.cache_clear_other_can_clear_sure_delete
            }

            4 -> {
                R.string.cache_clear_model_effect_hint
            }

            else -> {
                R.string.cache_clear_other_can_clear_sure_delete
            }
        }
        DialogHint.make(DialogConfig.Type.Cancelable, 1, this, idRes, R.string.confirm_two,{
            // State 1 is set before the task is posted, so onBackPressed ignores back presses
            // while files are being deleted.
            stateFrameLayout?.setState(1)
            Task(257, handler).postToBackground()
        }, R.string.cancel, {}).show()

    }

    // 257: delete the selected files in the background; 258: deletion finished, refresh the UI
    private val handler: ITaskHandler =
        ITaskHandler { task: Task?, msg: Int, extra: Any? ->
            when (msg) {
                257 -> {
                    delete()
                }
                258 -> {
                    if(cacheFileType == 4){
                        ChatBubbleLoadManager.loadManager.clearCache()
                    }
                    deleteSuccess()
                }
            }
        }

    private fun delete() {
        for (cacheFile in selectedList) {
            cacheFile.paths.let {
                for (path in it) {
                    // Paths that DownloadVideoGiftUtils reports as downloading are left on disk.
                    // Their entries are still removed from the list and counted in the total
                    // below.
                    if(!DownloadVideoGiftUtils.isDownloading(path)){
                        SDCardUtils.delete(path)
                    }
                }
            }
        }
        for (cacheFile in selectedList) {
            otherCacheList.remove(cacheFile)
        }
        // Worked example: a 50 MB total with 20 MB selected leaves a 30 MB header.
        totalCount -= selectCacheCount
        selectedList.clear()
        selectCacheCount = 0
        // RESULT_OK is what makes CacheClearIPresenter's launcher callback call
        // calculateCache(false).
        setResult(Activity.RESULT_OK)
        // Hands back to the UI thread, because the views are only updated in deleteSuccess.
        Task(258, handler).postToUI()
    }

    private fun deleteSuccess() {
        adapter?.notify(adapter?.itemCount ?: 0)
        topView?.initCommonTop(getString(if(cacheFileType == 2) R.string.cache_clear_other_can_clear_title else R.string.cache_clear_model_effect2, NumberUtil.fileSizeFormat2(totalCount)))
        refreshBottomLayout()
        // Leaving state 1 here lets back presses work again.
        if (CollectionUtils.isEmpty(otherCacheList)) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(3)
        }
    }

    override fun onBackPressed() {
        stateFrameLayout?.let {
            // Back proceeds for any state except 1, and also when stateFrameLayout is null.
            if(it.currentState != 1){
                super.onBackPressed()
            }
        }?: let {
            super.onBackPressed()
        }
    }
}
