/*
 * Shows a full-screen panel for picking guess-song styles, grouped by difficulty level. A tab
 * strip of level names and a pager of per-level style lists are kept in step by a page-change
 * callback and a tab click listener. Once the views are set up, style data is requested from
 * GuessSongStyleData, which answers through onSuccess or onFailed. onSuccess builds the tab labels
 * and the pages, and it restores any preselected styles. In single mode a tap reports one style
 * and closes the panel at once; in multiple mode taps toggle styles up to maxSelectCount, and the
 * start button reports the whole set.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.util.putAll
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.CenterLinearLayoutManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.StylePagePanelCallback
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.voicechat.style.GuessSongStyleAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.style.GuessSongStyleLevelAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.style.GuessSongStylePageAdapter
import com.pelnoren.chunk.model.guess.style.GuessSongStyleClassifyInfo
import com.pelnoren.chunk.model.guess.style.GuessSongStyleResponseBody
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.party.R

/**
 * Implements the load callback itself, so mData reports its results straight back to this dialog.
 */
class GuessSongStylePanelDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider,
    GuessSongStyleData.ILoadStyleCallback {

    /**
     * Upper bound on selected styles, checked only in multiple mode.
     */
    private var maxSelectCount: Int = 1
    private var callback: StylePagePanelCallback? = null

    /**
     * Preselected style ids from the caller. A style counts as preselected when its id maps to a
     * nonzero value, because SparseIntArray.get returns 0 for absent keys.
     */
    private val defSelectStyle: SparseIntArray = SparseIntArray()
    private var selectCountTv: BaseTextView? = null
    /**
     * Level whose tab and page are shown first; if no loaded level matches, the first level is
     * used.
     */
    private var minLevel: Int? = 0
    private var bottomActionLayout: LinearLayout? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var startGameTv: BaseTextView? = null
    private var isPlayer = false
    private var multiple = false


    private var centerLinearLayoutManager: CenterLinearLayoutManager? = null
    private var recyclerStyleType: RecyclerView? = null
    private var viewPage2: ViewPager2? = null

    private val mData by lazy { GuessSongStyleData() }
    private var mPageAdapter: GuessSongStylePageAdapter? = null
    /**
     * Current selection keyed by styleId. It is shared with the page adapter and handed to the
     * callback.
     */
    private val selectStyle: SparseArray<GuessSongStyleV2Entity> = SparseArray()


    companion object {
        private const val TAG = "GuessSongStylePanelDialog"

        @JvmStatic
        @JvmOverloads
        fun instance(
            activity: FragmentActivity,
            selectStyle: SparseIntArray? = null,
            minLevel: Int = 0,
            isPlayer: Boolean = true,
            multiple: Boolean = false,
            maxSelectCount: Int = 1,
        ): GuessSongStylePanelDialog? {
            // A finishing activity yields null, so callers must handle a missing dialog.
            if (!activity.isFinishing) {
                val instance = GuessSongStylePanelDialog()
                instance.setDependentActivity(activity)
                if (selectStyle != null) {
                    // Copies the caller's entries, so later changes to the caller's array do not
                    // reach this dialog.
                    instance.defSelectStyle.putAll(selectStyle)
                }
                instance.minLevel = minLevel
                instance.isPlayer = isPlayer
                instance.multiple = multiple
                instance.maxSelectCount = maxSelectCount
                return instance
            }
            return null
        }
    }

    fun setCallback(callback: StylePagePanelCallback?) {
        this.callback = callback
    }

    override fun provideTag(): String {
        return TAG
    }

    override fun providePriority(): Int {
        return 150
    }


    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        this.supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_guess_song_style_panel_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stretches the window over the whole screen on a transparent background, so the layout
        // draws its own panel.
        dialog?.window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        // A click that reaches the root view dismisses the dialog.
        view.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                dismiss()
            }
        })
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        // State 1 is set before each load, both here and on retry; onSuccess sets state 3 and
        // onFailed sets state 2.
        stateFrameLayout?.let { frameLayout ->
            frameLayout.setState(1)
            // A click on the failed page resets the state and repeats the same request, again with
            // this dialog as the callback.
            frameLayout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    stateFrameLayout?.setState(1)
                    mData.getStyle(view.context, this@GuessSongStylePanelDialog)
                }

            })
        }

        recyclerStyleType = view.findViewById(R.id.recyclerStyleType)
        viewPage2 = view.findViewById(R.id.vpStyle)

        bottomActionLayout = view.findViewById(R.id.bottomActionLayout)
        // The start button and the counter are only needed when several styles can be chosen.
        bottomActionLayout?.visibility = if (multiple) {
            View.VISIBLE
        } else {
            View.GONE
        }
        startGameTv = view.findViewById(R.id.startGameTv)
        startGameTv?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                // Dismisses, then reports the live selectStyle; an empty selection only shows a
                // hint.
                if (selectStyle.size() > 0) {
                    dismiss()
                    callback?.onSelected(selectStyle)
                } else {
                    ToastUtils.showText(getString(R.string.guess_song_home_select_style_hint))
                }
            }

        })
        selectCountTv = view.findViewById(R.id.selectCountTv)

        view.findViewById<View>(R.id.close).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                dismiss()
            }

        })
        // Both views must have their adapters before mData.getStyle, because onSuccess fills those
        // adapters.
        initTypeRecyclerView()
        initStyleViewPager()

        mData.getStyle(context, this)
    }

    private fun initTypeRecyclerView() {
        recyclerStyleType?.let {
            // Horizontal tab strip. The page callback reuses this layout manager to scroll to the
            // selected tab.
            centerLinearLayoutManager = CenterLinearLayoutManager(it.context).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            it.layoutManager = centerLinearLayoutManager
            it.adapter = mTabAdapter
        }
    }

    private fun initStyleViewPager() {
        activity?.let {
            if (it.isFinishing) return
            viewPage2?.apply {
                mPageAdapter = GuessSongStylePageAdapter(it)
                // Keeps two pages built on each side, so swiping between nearby levels does not
                // rebuild them.
                offscreenPageLimit = 2
                isUserInputEnabled = true
                adapter = mPageAdapter
                registerOnPageChangeCallback(mOnPageChangeListener)
            }
        }
    }

    /**
     * Unregisters the same lazy instance that initStyleViewPager registered, so the pager keeps no
     * reference once the view is gone.
     */
    override fun onViewDestroyed() {
        viewPage2?.apply {
            unregisterOnPageChangeCallback(mOnPageChangeListener)
        }
    }

    /**
     * On each page change, scrolls the tab strip to the matching tab and marks it selected, so tab
     * indices and page indices must line up.
     */
    private val mOnPageChangeListener by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                centerLinearLayoutManager?.let {
                    recyclerStyleType?.let { rv->
                        it.smoothScrollToPosition(rv, null, position)
                    }
                }
                mTabAdapter.tabSelect(position)
            }
        }
    }

    /**
     * A tab tap moves the pager, and the pager then fires onPageSelected to update the tab
     * highlight.
     */
    private val mTabAdapter by lazy {
        GuessSongStyleLevelAdapter().apply {
            setOnItemClickListener(object : GuessSongStyleLevelAdapter.IOnItemClickListener {
                override fun onItemClick(position: Int) {
                    viewPage2?.setCurrentItem(position)
                }
            })
        }
    }

    /**
     * Switches the state layout to its loaded state, then builds the tab labels, the pages and the
     * restored selection, all from the same list in order.
     */
    override fun onSuccess(data: List<GuessSongStyleResponseBody>) {
        stateFrameLayout?.setState(3)
        // Example: levels [1, 2, 3] with minLevel 2 give levelIndex 1. With minLevel 5 the loop
        // never breaks, so levelIndex stays 0.
        var levelIndex = 0
        for ((index, pageData) in data.withIndex()) {
            if (pageData.level == minLevel) {
                levelIndex = index
                break
            }
        }
        val levelList = ArrayList<String>(data.size)
        // Each label comes from the difficulty enum's string resource for that level; with no
        // context, no labels are added.
        context?.let { a ->
            data.forEach { d ->
                levelList.add(a.getString(VoiceChatRoomConfig.GuessSongStyleDifficultyEnum.look(d.level).levelStringResId))
            }
        }

        mTabAdapter.setData(levelList, levelIndex)
        recyclerStyleType?.scrollToPosition(levelIndex)

        // Each page is a flat list in which a GuessSongStyleClassifyInfo header comes before its
        // styles, for example header A, style 1, style 2, header B, style 3.
        val adapterData: ArrayList<ArrayList<Any>> = ArrayList(data.size)
        data.forEach { levelStyle ->
            val adapterList: ArrayList<Any> = ArrayList()
            levelStyle.classifyInfoList?.let { classify ->
                classify.forEach { classifyInfo ->
                    val styles = classifyInfo.styles
                    // A classify with no styles gets neither a header nor entries.
                    if (!styles.isNullOrEmpty()) {
                        adapterList.add(GuessSongStyleClassifyInfo(classifyInfo.classifyId, classifyInfo.classifyName))
                        adapterList.addAll(styles)
                        styles.forEach {
                            // Restores preselection from defSelectStyle only for styles found in
                            // the loaded data; ids not present there are dropped.
                            if (defSelectStyle.get(it.styleId) != 0) {
                                selectStyle.put(it.styleId, it)
                            }
                        }
                    }
                }
                adapterData.add(adapterList)
            }
        }
        // The counter shows how many preselected styles survived the restore.
        selectCountTv?.text = selectCountTv?.context?.getString(R.string.guess_song_home_select_style2, selectStyle.size())
        // The adapter receives this same selectStyle instance. The click handler below changes it
        // and returns a copy.
        mPageAdapter?.setData(adapterData, selectStyle, object : GuessSongStyleAdapter.IOnItemClickListener {
            override fun onItemClick(style: GuessSongStyleV2Entity): Pair<Boolean, SparseArray<GuessSongStyleV2Entity>> {
                // In multiple mode the returned flag is true when the selection changed: an
                // unselected style is added if the count is below maxSelectCount, and a selected
                // one is removed. Example: with maxSelectCount 3 and 3 styles selected, tapping a
                // fourth shows the limit toast and returns false, while tapping a selected one
                // removes it and returns true.
                val noContain = if (multiple) {
                    val noContain = if (selectStyle.get(style.styleId) == null) {
                        if (selectStyle.size() >= maxSelectCount) {
                            ToastUtils.showText(getString(R.string.guess_song_home_select_style_max_hint, maxSelectCount))
                            false
                        } else {
                            selectStyle.put(style.styleId, style)
                            true
                        }
                    } else {
                        selectStyle.remove(style.styleId)
                        true
                    }
                    selectCountTv?.let { t->
                        t.text = t.context?.getString(R.string.guess_song_home_select_style2, selectStyle.size())
                    }
                    noContain
                } else {
                    // 点击后，立即关闭
                    dismiss()
                    // Single mode replaces any restored selection with only the tapped style
                    // before reporting it, and then returns false.
                    selectStyle.clear()
                    selectStyle.put(style.styleId, style)
                    callback?.onSelected(selectStyle)
                    false
                }
                // SparseArray.clone is a shallow copy, so the adapter gets a snapshot of the ids
                // while the style objects stay shared.
                return Pair(noContain, selectStyle.clone())
            }
        }, isPlayer)

        // Jumps without animation to the minLevel page. When the page changes, this fires
        // onPageSelected, which syncs the tab strip.
        viewPage2?.setCurrentItem(levelIndex, false)
    }

    /**
     * Shows the failed state; the click listener set in onViewCreated retries the load from there.
     */
    override fun onFailed() {
        stateFrameLayout?.setState(2)
    }

}
