/*
 * Runs a keyword search screen over accompaniment tracks. It switches between three content
 * states: an empty default view, a search-history chip list, and a tab bar with a two-page
 * ViewPager2 of song and singer result fragments. Searches go through mPresenter, and its
 * onReceivedShow* callbacks come back with a category that decides which fragment gets the result.
 * The fragments call back through AccompanyGroupSongListener for refresh, load-more, add, delete
 * and playback, and the activity forwards those to the presenter or the shared temporary
 * selection. initData dereferences views found in initViews with !!, so initViews must run first.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongFragment
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongListener
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.controller.adapter.accompany.search.AccompanySearchHistoryAdapter
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity
import com.pelnoren.party.R

class AccompanyGroupSearchActivity : BaseMVPFrameActivity<AccompanyGroupSearchAndAddContract.IPresenter, AccompanyGroupSearchAndAddContract.IModel>(), AccompanyGroupSearchAndAddContract.IView, AccompanyGroupSongListener {
    /**
     * Refresh indicator: set on by onRefreshOrRetryClick, off by onLoadMore, and to the
     * "result_key" boolean delivered under "request_key".
     */
    private var mSrlAccompanyGroupAdd: SwipeRefreshSmartMoreLayout? = null
    private var mClAccompanyGroupSearchTitle: ConstraintLayout? = null
    private var mIvAccompanyGroupSearchBack: ImageView? = null
    private var mEtAccompanyGroupSearch: BaseEditText? = null
    private var mIvAccompanyGroupSearchClear: ImageView? = null
    private var mTvAccompanyGroupSearchBtn: BaseTextView? = null
    /**
     * One of three mutually exclusive content states, together with emptyView and the tab bar plus
     * pager; only showDefaultEmptyView, showHistoryView and showViewPager2 switch between them.
     */
    private var historyView: ConstraintLayout? = null
    private var imgClearHistory: ImageView? = null
    private var searchHistoryScrollView: ScrollView? = null
    private var searchHistoryFlowLayout: SingleTypeFlowLayout? = null
    private var mClAccompanyGroupSearchTabView: ConstraintLayout? = null
    private var mTvAccompanyGroupSearchSinger: BaseTextView? = null
    private var mTvAccompanyGroupSearchSong: BaseTextView? = null
    /**
     * Underline moved under the selected tab label by updateTabView, which rewrites its
     * constraints.
     */
    private var mViAccompanyGroupSearchScrollBar: View? = null
    private var mVpAccompanyGroupSearchPager2: ViewPager2? = null
    /**
     * Built in initData; besides search results it also receives check-state updates from
     * onAddSong and onDeleteSong.
     */
    private var mAccompanySingerFragment: AccompanyGroupSongFragment? = null
    private var mAccompanySongFragment: AccompanyGroupSongFragment? = null
    private var emptyView: View? = null

    /**
     * Created lazily by buildSearchHistoryAdapter; while it is null, showDefaultOrHistory treats
     * the history as empty.
     */
    private var mSearchHistoryAdapter: AccompanySearchHistoryAdapter? = null

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the result callback does nothing, and the launcher is handed
     * out through startActivityLauncher.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this@AccompanyGroupSearchActivity, R.color.white, true)
        setContentView(R.layout.activity_accompany_group_search)
        mSrlAccompanyGroupAdd = findViewById<SwipeRefreshSmartMoreLayout>(R.id.mSrlAccompanyGroupAdd)
        mClAccompanyGroupSearchTitle = findViewById<ConstraintLayout>(R.id.mClAccompanyGroupSearchTitle)
        mIvAccompanyGroupSearchBack = findViewById<ImageView>(R.id.mIvAccompanyGroupSearchBack)
        mEtAccompanyGroupSearch = findViewById<BaseEditText>(R.id.mEtAccompanyGroupSearch)
        mIvAccompanyGroupSearchClear = findViewById<ImageView>(R.id.mIvAccompanyGroupSearchClear)
        mTvAccompanyGroupSearchBtn = findViewById<BaseTextView>(R.id.mTvAccompanyGroupSearchBtn)
        historyView = findViewById<ConstraintLayout>(R.id.historyView)
        imgClearHistory = findViewById<ImageView>(R.id.imgClearHistory)
        searchHistoryScrollView = findViewById<ScrollView>(R.id.searchHistoryScrollView)
        searchHistoryFlowLayout = findViewById<SingleTypeFlowLayout>(R.id.searchHistoryFlowLayout)

        mClAccompanyGroupSearchTabView =
            findViewById<ConstraintLayout>(R.id.mClAccompanyGroupSearchTabView)
        mTvAccompanyGroupSearchSinger =
            findViewById<BaseTextView>(R.id.mTvAccompanyGroupSearchSinger)
        mTvAccompanyGroupSearchSong = findViewById<BaseTextView>(R.id.mTvAccompanyGroupSearchSong)
        mViAccompanyGroupSearchScrollBar =
            findViewById<View>(R.id.mViAccompanyGroupSearchScrollBar)
        mVpAccompanyGroupSearchPager2 =
            findViewById<ViewPager2>(R.id.mVpAccompanyGroupSearchPager2)
        emptyView = findViewById(R.id.emptyView)
        val keyBoardListener = mEtAccompanyGroupSearch
        // Replaces any filters already on the view and caps input at 100 characters.
        keyBoardListener!!.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(100)
        )
        keyBoardListener.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Typing never starts a search. Non-empty text shows the clear button and hides
            // history, while empty text restores the default or history view and drops the keyword
            // from the presenter and both fragments.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    if (mIvAccompanyGroupSearchClear != null) {
                        mIvAccompanyGroupSearchClear!!.visibility = View.VISIBLE
                    }
                    if (historyView != null) {
                        historyView!!.visibility = View.GONE
                    }
                } else {
                    if (mIvAccompanyGroupSearchClear != null) {
                        mIvAccompanyGroupSearchClear!!.visibility = View.GONE
                    }
                    showDefaultOrHistory()
                    clearFragmentKeyWord()
                }
            }
        })
        // Only the IME search action is handled. The text is trimmed, so "  abc " searches "abc",
        // while blank text is ignored but the action is still consumed by returning true.
        keyBoardListener.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mEtAccompanyGroupSearch != null) {
                    val editText = mEtAccompanyGroupSearch!!.text
                    if (editText != null && !TextUtils.isEmpty(editText.toString().trim())) {
                        hintKeyBoard()
                        resetFragmentKeyWord(editText.toString().trim())
                    }
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // Focus and keyboard are forced on so the user can type as soon as the screen opens.
        keyBoardListener.isFocusable = true
        keyBoardListener.isFocusableInTouchMode = true
        keyBoardListener.requestFocus()
        SoftKeyboardUtils.showSoftInput(keyBoardListener.context, keyBoardListener)
        //去除底部弹性距离
        val child: View = mVpAccompanyGroupSearchPager2!!.getChildAt(0)
        if (child is RecyclerView) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER)
        }

    }

    override fun providePresenter(): AccompanyGroupSearchAndAddPresenter {
        return AccompanyGroupSearchAndAddPresenter()
    }

    override fun provideModel(): AccompanyGroupSearchAndAddModel {
        return AccompanyGroupSearchAndAddModel()
    }

    override fun initData() {
        mIvAccompanyGroupSearchBack!!.setOnClickListener(mOnBaseClickListener)
        mIvAccompanyGroupSearchClear!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupSearchBtn!!.setOnClickListener(mOnBaseClickListener)
        imgClearHistory!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupSearchSinger!!.setOnClickListener(mOnBaseClickListener)
        mTvAccompanyGroupSearchSong!!.setOnClickListener(mOnBaseClickListener)
        // Both fragments share the presenter's operate enum and differ only in the category type
        // from getSingerType or getSongType.
        mAccompanySingerFragment = AccompanyGroupSongFragment.newInstance(
            mPresenter.getSingerType(), mPresenter.getOperateEnum()
        )
        mAccompanySongFragment = AccompanyGroupSongFragment.newInstance(
            mPresenter.getSongType(), mPresenter.getOperateEnum()
        )
        //加入列表
        mFragments.add(mAccompanySongFragment!!)
        // The add order fixes page indices at 0 for songs and 1 for singers, and every position
        // check in this class (tabs, clicks, playback routing, keyword reset) relies on it.
        mFragments.add(mAccompanySingerFragment!!)
        mVpAccompanyGroupSearchPager2!!.apply {
            // With only two pages, a limit of 2 keeps both fragments attached while the user
            // switches tabs.
            offscreenPageLimit = 2
            setUserInputEnabled(true)
            // Returns the stored instances instead of new ones, so the activity's fragment fields
            // point at the fragments the pager shows.
            adapter = object : FragmentStateAdapter(this@AccompanyGroupSearchActivity) {
                override fun getItemCount(): Int {
                    return mFragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return mFragments[position]
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Fires for swipes and for setCurrentItem calls alike, so tab styling and pausing
                // happen on every page change.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateTabView(position)
                    // 暂停播放
                    MediaPlayerManager.ins().pausePlayback()
                }
            })
        }
        // Keeps the keyboard visible and pans the window while typing; hintKeyBoard later replaces
        // this with ADJUST_NOTHING and ALWAYS_HIDDEN.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // Tied to this activity's lifecycle, so a fragment can toggle the shared refresh indicator
        // by setting a boolean under "result_key".
        supportFragmentManager.setFragmentResultListener("request_key", this) { key, bundle ->
            when (key) {
                "request_key" -> {
                    val result = bundle.getBoolean("result_key")
                    mSrlAccompanyGroupAdd?.setRefreshing(result)
                }
            }
        }
    }

    companion object {
        /**
         * A call with exactly four arguments resolves to this overload, because Kotlin prefers the
         * candidate that needs no default values. A non-activity context gets
         * FLAG_ACTIVITY_NEW_TASK, the group type travels as a Serializable enum, and the operate
         * enum travels as its ordinal Int.
         */
        @JvmStatic
        fun open(
            context: Context,
            playlistId: String?,
            age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum
        ) {
            val intent = Intent(context, AccompanyGroupSearchActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_group_type", age)
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            context.startActivity(intent)
        }

        /**
         * Same extras as the other overload; with a launcher, the result comes back to that
         * launcher's callback instead of a plain startActivity.
         */
        @JvmStatic
        fun open(
            context: Context,
            playlistId: String?,
            age: AccompanyGroupEnum,
            operateEnum: AccompanyOperateEnum,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, AccompanyGroupSearchActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("id", playlistId)
            intent.putExtra("accompany_group_type", age)
            intent.putExtra("accompany_operate", operateEnum.ordinal)
            if (mStartActivityLauncher == null) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }
    }

    /**
     * ++
     * 点击事件
     * --
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        // Dispatches by identity of the clicked view; a click on any other view does nothing.
        override fun onBaseClick(v: View?) {
            if (v === mIvAccompanyGroupSearchBack) {
                onBackPressed()
            } else if (v === mIvAccompanyGroupSearchClear) {
                if (mEtAccompanyGroupSearch != null) {
                    // Setting empty text fires afterTextChanged, which already hides the clear
                    // button and clears the fragment keywords.
                    mEtAccompanyGroupSearch!!.setText("")
                }
                showDefaultOrHistory()
            } else if (v === mTvAccompanyGroupSearchBtn) {
                if (mEtAccompanyGroupSearch != null) {
                    val editText = mEtAccompanyGroupSearch!!.text
                    if (editText != null && !TextUtils.isEmpty(editText.toString().trim())) {
                        resetFragmentKeyWord(editText.toString().trim())
                    }
                }
            } else if (v === imgClearHistory) {
                mPresenter.clearSearchHistory()
            } else if (v === mTvAccompanyGroupSearchSinger) {
                if (mVpAccompanyGroupSearchPager2 != null) {
                    // Playback is stopped only when the tab really changes; onPageSelected then
                    // also pauses. Tapping the current tab leaves playback running.
                    if (mVpAccompanyGroupSearchPager2!!.currentItem != 1) {
                        MediaPlayerManager.ins().stopPlayback()
                    }
                    mVpAccompanyGroupSearchPager2!!.setCurrentItem(1)
                }
            } else if (v === mTvAccompanyGroupSearchSong) {
                if (mVpAccompanyGroupSearchPager2 != null) {
                    if (mVpAccompanyGroupSearchPager2!!.currentItem != 0) {
                        MediaPlayerManager.ins().stopPlayback()
                    }
                    mVpAccompanyGroupSearchPager2!!.setCurrentItem(0)
                }
            }
        }
    }

    override fun startActivityLauncher(): ActivityResultLauncher<Intent> {
        return mStartActivityLauncher
    }

    /**
     * A null or empty list shows the default empty view; otherwise the chips are filled and the
     * history view shown.
     */
    override fun showAccompanySearchHistory(list: List<AccompanySearchEntity>?) {
        if (!CollectionUtils.isEmpty(list)) {
            if (buildSearchHistoryAdapter()) {
                mSearchHistoryAdapter!!.setData(list)
            }
            showHistoryView()
        } else {
            showDefaultEmptyView()
        }
    }

    /**
     * Appends one chip without changing which content state is visible.
     */
    override fun addAccompanySearchHistory(entity: AccompanySearchEntity?) {
        if (buildSearchHistoryAdapter() && entity != null) {
            mSearchHistoryAdapter!!.addData(entity)
        }
    }

    override fun clearAccompanySearchHistory() {
        showDefaultEmptyView()
        if (buildSearchHistoryAdapter()) {
            mSearchHistoryAdapter!!.setData(null)
        }
    }

    override fun onReceivedAddAccompanyTip(tipRes: Int) {

    }

    /**
     * Two singer categories go to the singer fragment and every other category to the song
     * fragment. An offset above zero means a next page to append, while zero replaces the list;
     * for example, offset 20 reaches onReceivedAddData.
     */
    override fun onReceivedShowSuccess(
        list: List<AccompanyInfo>?,
        total: Int, offset: Long,
        category: AccompanyGroupEnum
    ) {
        if (category == AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER
            || category == AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER
        ) {
            mAccompanySingerFragment?.onReceivedShowSuccess()
            if (offset > 0) {
                mAccompanySingerFragment?.onReceivedAddData(list)
            } else {
                mAccompanySingerFragment?.onReceivedSetData(list)
            }
        } else {
            mAccompanySongFragment?.onReceivedShowSuccess()
            if (offset > 0) {
                mAccompanySongFragment?.onReceivedAddData(list)
            } else {
                mAccompanySongFragment?.onReceivedSetData(list)
            }
        }
    }

    override fun onReceivedShowEmpty(category: AccompanyGroupEnum) {
        if (category == AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER
            || category == AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER
        ) {
            mAccompanySingerFragment?.onReceivedShowEmpty()
        } else {
            mAccompanySongFragment?.onReceivedShowEmpty()
        }
    }

    override fun onReceivedShowFail(category: AccompanyGroupEnum) {
        if (category == AccompanyGroupEnum.SEARCH_UPLOADED_ACCOMPANY_SINGER
            || category == AccompanyGroupEnum.SEARCH_COLLECT_ACCOMPANY_SINGER
        ) {
            mAccompanySingerFragment?.onReceivedShowFail()
        } else {
            mAccompanySongFragment?.onReceivedShowFail()
        }
    }

    /**
     * Routed by the page currently shown, not by which fragment started playback.
     */
    override fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
        if (mVpAccompanyGroupSearchPager2 != null) {
            if (mVpAccompanyGroupSearchPager2!!.currentItem == 0) {
                mAccompanySongFragment?.onReceivePlayStartOrPause(beatId, isPlay)
            } else {
                mAccompanySingerFragment?.onReceivePlayStartOrPause(beatId, isPlay)
            }
        }
    }

    /**
     * The apply block only adds side effects, so the Boolean from addTopData is still returned. On
     * true, only the singer fragment is told the beat is now checked; on false, a max-limit toast
     * is shown.
     */
    override fun onAddSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?) = AccompanyGroupSongTemporary.addTopData(beat).apply {
            if (this) {
            mAccompanySingerFragment?.notifyAdapterCheckState(beat!!.beatId, true)
        }else{
            ToastUtils.showText(R.string.accompany_group_edit_max_limit)
        }
    }

    /**
     * Removes the beat from the shared temporary selection, then unchecks it in the singer
     * fragment; beat must not be null.
     */
    override fun onDeleteSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?) {
        AccompanyGroupSongTemporary.removeData(beat)
        mAccompanySingerFragment?.notifyAdapterCheckState(beat!!.beatId, false)
    }

    /**
     * A refresh or retry turns the indicator on while the request runs, whereas load-more turns it
     * off.
     */
    override fun onRefreshOrRetryClick(category: AccompanyGroupEnum?, keyword: String?, offset: Long) {
        mPresenter.searchAccompany(category, keyword, offset)
        mSrlAccompanyGroupAdd?.setRefreshing(true)
    }
    override fun onLoadMore(category: AccompanyGroupEnum?, keyword: String?, offset: Long) {
        mPresenter.searchAccompany(category, keyword, offset)
        mSrlAccompanyGroupAdd?.setRefreshing(false)
    }

    override fun onFragmentLoadSuccess() {}

    override fun onAccompanyPlayOrPause(info: AccompanyInfo) {
        mPresenter.playOrPauseOriginal(info)
    }

    /**
     * ++
     * 搜索历史相关
     * --
     */
    //builder adapter
    private fun buildSearchHistoryAdapter(): Boolean {
        // Builds the adapter once and attaches it to the flow layout, which must already exist.
        // After this block the field is non-null, so every caller's check passes.
        if (mSearchHistoryAdapter == null) {
            mSearchHistoryAdapter = AccompanySearchHistoryAdapter(this)
            // A chip tap fills the field, which hides history through afterTextChanged. It then
            // puts the cursor at the end, hides the keyboard and searches the chip's key.
            mSearchHistoryAdapter!!.setListener { key ->
                if (!TextUtils.isEmpty(key)) {
                    if (mEtAccompanyGroupSearch != null) {
                        mEtAccompanyGroupSearch!!.setText(key)
                        mEtAccompanyGroupSearch!!.setSelection(key.length)
                    }
                    hintKeyBoard()
                    resetFragmentKeyWord(key)
                }
            }
            searchHistoryFlowLayout!!.setAdapter(mSearchHistoryAdapter)
        }
        return mSearchHistoryAdapter != null
    }

    /**
     * Pager pages in index order, filled once in initData.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    /**
     * ++
     * keyword
     * --
     */
    private fun resetFragmentKeyWord(keyword: String?) {
        // If the pager is hidden, as when coming from history or the empty view, it jumps to the
        // song page without animation before showing. A keyword equal to the presenter's current
        // one (case-sensitive) sends no request. Otherwise the visible page's fragment is called
        // with false and the other with the default argument, and a search at offset 0 is sent for
        // the visible page's type. For example, on page 1 with "abc", the singer fragment gets
        // ("abc", false) and the singer type is searched.
        if (mVpAccompanyGroupSearchPager2 != null) {
            if (mVpAccompanyGroupSearchPager2!!.visibility != View.VISIBLE) {
                mVpAccompanyGroupSearchPager2!!.setCurrentItem(0, false)
            }
        }
        showViewPager2()
        if (mPresenter.getSearchKeyword().equals(keyword, false)) {
            return
        }
        if (mVpAccompanyGroupSearchPager2 != null) {
            if (mVpAccompanyGroupSearchPager2!!.currentItem == 0) {
                mAccompanySingerFragment?.resetKeywordAndRefresh(keyword)
                mAccompanySongFragment?.resetKeywordAndRefresh(keyword, false)
                onRefreshOrRetryClick(mPresenter.getSongType(), keyword, 0)
            } else {
                mAccompanySingerFragment?.resetKeywordAndRefresh(keyword, false)
                mAccompanySongFragment?.resetKeywordAndRefresh(keyword)

                onRefreshOrRetryClick(mPresenter.getSingerType(), keyword, 0)
            }
        }
    }

    /**
     * Runs when the field empties, so the duplicate-keyword check in resetFragmentKeyWord compares
     * against the cleared presenter value.
     */
    private fun clearFragmentKeyWord() {
        mPresenter.clearSearchKeyword()
        mAccompanySingerFragment?.clearKeyword()
        mAccompanySongFragment?.clearKeyword()
    }

    /**
     * Besides hiding the keyboard, it switches the soft input mode to always hidden, so the
     * keyboard stays down after a search.
     */
    private fun hintKeyBoard() {
        if (mEtAccompanyGroupSearch != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(mEtAccompanyGroupSearch!!.windowToken, 0)
        }

        if (window != null) {
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    /**
     * Position 0 highlights the song label in bold accent colour and any other position the singer
     * label. The underline is then re-anchored start-to-start and end-to-end on the selected
     * label, which needs its params to be ConstraintLayout.LayoutParams.
     */
    private fun updateTabView(position: Int) {
        if (position == 0) {
            if (mTvAccompanyGroupSearchSinger != null) {
                mTvAccompanyGroupSearchSinger!!.paint.isFakeBoldText = false
                mTvAccompanyGroupSearchSinger!!.setTextColor(
                    ContextCompat.getColor(
                        mTvAccompanyGroupSearchSinger!!.context, R.color.yc_80b
                    )
                )
            }

            if (mTvAccompanyGroupSearchSong != null) {
                mTvAccompanyGroupSearchSong!!.paint.isFakeBoldText = true
                mTvAccompanyGroupSearchSong!!.setTextColor(
                    ContextCompat.getColor(
                        mTvAccompanyGroupSearchSong!!.context, R.color.color_ff583c
                    )
                )
            }
        } else {
            if (mTvAccompanyGroupSearchSinger != null) {
                mTvAccompanyGroupSearchSinger!!.paint.isFakeBoldText = true
                mTvAccompanyGroupSearchSinger!!.setTextColor(
                    ContextCompat.getColor(
                        mTvAccompanyGroupSearchSinger!!.context, R.color.color_ff583c
                    )
                )
            }

            if (mTvAccompanyGroupSearchSong != null) {
                mTvAccompanyGroupSearchSong!!.paint.isFakeBoldText = false
                mTvAccompanyGroupSearchSong!!.setTextColor(
                    ContextCompat.getColor(
                        mTvAccompanyGroupSearchSong!!.context, R.color.yc_80b
                    )
                )
            }
        }
        val layoutParams = mViAccompanyGroupSearchScrollBar?.layoutParams
        val newLayoutParams = layoutParams as ConstraintLayout.LayoutParams
        if (position == 0) {
            newLayoutParams.startToStart = R.id.mTvAccompanyGroupSearchSong
            newLayoutParams.endToEnd = R.id.mTvAccompanyGroupSearchSong
        } else {
            newLayoutParams.startToStart = R.id.mTvAccompanyGroupSearchSinger
            newLayoutParams.endToEnd = R.id.mTvAccompanyGroupSearchSinger
        }
        mViAccompanyGroupSearchScrollBar?.layoutParams = newLayoutParams
    }

    /**
     * Shows history only when the adapter exists and holds at least one entry; otherwise shows the
     * empty default view.
     */
    private fun showDefaultOrHistory() {
        if (mSearchHistoryAdapter != null) {
            if (mSearchHistoryAdapter!!.count > 0) {
                showHistoryView()
                return
            }
        }
        showDefaultEmptyView()
    }

    /**
     * The pager is made INVISIBLE rather than GONE, and resetFragmentKeyWord checks for not
     * VISIBLE to detect that a results state is being entered.
     */
    private fun showDefaultEmptyView() {
        if (emptyView != null) {
            emptyView?.visibility = View.VISIBLE
        }
        if (historyView != null) {
            historyView?.visibility = View.GONE
        }
        if (mClAccompanyGroupSearchTabView != null) {
            mClAccompanyGroupSearchTabView?.visibility = View.GONE
        }
        if (mVpAccompanyGroupSearchPager2 != null) {
            mVpAccompanyGroupSearchPager2?.visibility = View.INVISIBLE
        }
    }

    /**
     * Same pager and tab handling as the empty state; only emptyView and historyView swap.
     */
    private fun showHistoryView() {
        if (emptyView != null) {
            emptyView!!.visibility = View.GONE
        }
        if (historyView != null) {
            historyView!!.visibility = View.VISIBLE
        }
        if (mClAccompanyGroupSearchTabView != null) {
            mClAccompanyGroupSearchTabView!!.visibility = View.GONE
        }
        if (mVpAccompanyGroupSearchPager2 != null) {
            mVpAccompanyGroupSearchPager2!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Results state: the tab bar and pager are shown, and the empty and history views are hidden.
     */
    private fun showViewPager2() {
        if (emptyView != null) {
            emptyView!!.visibility = View.GONE
        }
        if (historyView != null) {
            historyView!!.visibility = View.GONE
        }
        if (mClAccompanyGroupSearchTabView != null) {
            mClAccompanyGroupSearchTabView!!.visibility = View.VISIBLE
        }
        if (mVpAccompanyGroupSearchPager2 != null) {
            mVpAccompanyGroupSearchPager2!!.visibility = View.VISIBLE
        }
    }
}
