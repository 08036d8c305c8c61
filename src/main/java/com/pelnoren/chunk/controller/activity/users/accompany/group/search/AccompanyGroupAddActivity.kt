/*
 * Shows a list of accompaniment songs that the user can pick from to add to an album or playlist.
 * It hosts an AccompanyGroupSongFragment and acts as that fragment's listener. Refresh, load-more
 * and first-load requests from the fragment become presenter addAccompany calls, and the
 * presenter's results come back through the IView methods, which pass them to the fragment and
 * update the song count. Picked and removed songs go into the shared AccompanyGroupSongTemporary
 * store. The fragment is only created in initData, so every callback that uses mFragment must
 * arrive after that.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongFragment
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongListener
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity
import com.pelnoren.party.R

/**
 * Class: [AccompanyGroupAddActivity]
 * <p>
 * Description: 专辑/歌单 增加演唱歌曲界面
 * <p>
 */
class AccompanyGroupAddActivity :
  BaseMVPFrameActivity<AccompanyGroupSearchAndAddContract.IPresenter, AccompanyGroupSearchAndAddContract.IModel>(),
  AccompanyGroupSearchAndAddContract.IView, AccompanyGroupSongListener {

  private var mTpvAccompanyGroupAdd: TopView? = null
  private var mLlAccompanyGroupAddSearch: LinearLayout? = null
  private var mTvAccompanyGroupAddDesc: BaseTextView? = null
  private var mTvAccompanyGroupAddSongsNum: BaseTextView? = null
  private var mSrlAccompanyGroupAdd: SwipeRefreshSmartMoreLayout? = null
  private var mFlAccompanyGroupAddContainer: FrameLayout? = null
  /**
   * Assigned in initData; the launcher callback and every presenter result dereference it, so they
   * throw if they run before initData.
   */
  private lateinit var mFragment: AccompanyGroupSongFragment

  // 启动其他Activity
  private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { mFragment.onReceivedSynchronizeData() }

  override fun providePresenter(): AccompanyGroupSearchAndAddPresenter {
    return AccompanyGroupSearchAndAddPresenter()
  }

  override fun provideModel(): AccompanyGroupSearchAndAddModel {
    return AccompanyGroupSearchAndAddModel()
  }

  override fun initViews() {
    StatusBarUtil.setStatusBarMode(this, R.color.white, true)
    setContentView(R.layout.activity_accompany_group_add)
    mSrlAccompanyGroupAdd = findViewById(R.id.mSrlAccompanyGroupAdd)
    mTpvAccompanyGroupAdd = findViewById(R.id.mTpvAccompanyGroupAdd)
    mTvAccompanyGroupAddDesc = findViewById(R.id.mTvAccompanyGroupAddDesc)
    mLlAccompanyGroupAddSearch = findViewById(R.id.mLlAccompanyGroupAddSearch)
    mTvAccompanyGroupAddSongsNum = findViewById(R.id.mTvAccompanyGroupAddSongsNum)
    mFlAccompanyGroupAddContainer = findViewById(R.id.mFlAccompanyGroupAddContainer)
    // The !! assumes the layout set just above contains this id; otherwise this throws.
    mTpvAccompanyGroupAdd!!.initCommonTop(R.string.accompany_group_add_accompany)
  }

  override fun initData() {
    // mOnBaseClickListener is declared further down, but property initializers run at
    // construction, so it is already non-null by the time this runs.
    mLlAccompanyGroupAddSearch!!.setOnClickListener(mOnBaseClickListener)
    // No playlist id is passed (null); the operate type comes from the presenter.
    mFragment = AccompanyGroupSongFragment.newInstance(null, mPresenter.getOperateEnum())
    replaceFragment(mFragment)
    // The fragment reports loading state under "request_key", and its boolean "result_key" drives
    // the pull-to-refresh spinner; the listener is tied to this activity's lifecycle.
    supportFragmentManager.setFragmentResultListener(
      "request_key",
      this
    ) { requestKey: String, result: Bundle ->
      when (requestKey) {
        "request_key" -> {
          val isRefresh = result.getBoolean("result_key")
          mSrlAccompanyGroupAdd?.setRefreshing(isRefresh)
        }
      }
    }
  }

  /**
   * Returns true once the commit is scheduled; any exception is swallowed and gives false.
   */
  private fun replaceFragment(fragment: BaseFragment): Boolean {
    val beginTransaction = supportFragmentManager.beginTransaction()
    try {
      beginTransaction.replace(R.id.mFlAccompanyGroupAddContainer, fragment).commit()
      return true
    } catch (e: Exception) {

    }
    return false
  }

  /**
   * The store refuses a song at its limit, shown as a toast; the returned flag tells the fragment
   * whether the song was actually taken.
   */
  override fun onAddSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?): Boolean {
    val addTopData = AccompanyGroupSongTemporary.addTopData(beat)
    if (!addTopData) {
      ToastUtils.showText(R.string.accompany_group_edit_max_limit)
    }
    return addTopData
  }

  override fun onDeleteSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?) {
    AccompanyGroupSongTemporary.removeData(beat)
  }

  /**
   * 刷新或者重试
   */
  override fun onRefreshOrRetryClick(category: AccompanyGroupEnum?, keyword: String?, offset: Long) {
    // All arguments are ignored: a refresh always reloads from offset 0 with no search type or
    // keyword.
    mPresenter.addAccompany( null, null, 0)
  }

  /**
   * 加载更多
   */
  override fun onLoadMore(category: AccompanyGroupEnum?, keyword: String?, offset: Long) {
    var offsetTime = offset

    // For collected accompaniments, paging uses the fragment's offset time instead of the passed
    // offset; other types pass the offset through, e.g. 20 stays 20.
    if (AccompanyGroupEnum.COLLECT_ACCOMPANY === mPresenter.getType()) {
      offsetTime = mFragment.getOffsetTime()
    }

    mPresenter.addAccompany(null, null, offsetTime)
  }

  override fun onFragmentLoadSuccess() {
    mPresenter.addAccompany( null, null, 0)

    // Turns the spinner on after the first request; the fragment result listener turns it off.
    mSrlAccompanyGroupAdd?.setRefreshing(true)
  }

  override fun onAccompanyPlayOrPause(info: AccompanyInfo) {
    mPresenter.playOrPauseOriginal(info)
  }

  override fun onReceivedShowSuccess(list: List<AccompanyInfo>?, total: Int, offset: Long, category: AccompanyGroupEnum) {
    mFragment.onReceivedShowSuccess()
    // A positive offset means a later page, which is appended; 0 means a fresh first page, which
    // replaces the list and updates the count.
    if (offset > 0) {
      mFragment.onReceivedAddData(list)
    } else {
      mFragment.onReceivedSetData(list)
      mTvAccompanyGroupAddSongsNum?.apply {
        visibility = View.VISIBLE
        if (total > 0) {
          text = try {
            // Inside total > 0 the coerceAtLeast never changes total, so 5 songs use the plural
            // form for 5; a resource error leaves the text null.
            context.resources.getQuantityString(R.plurals.local_song_num, 1.coerceAtLeast(total), total)
          } catch (e: IllegalStateException) {
            null
          }
        }
      }
    }
  }

  override fun onReceivedShowEmpty(category: AccompanyGroupEnum) {
    // The count is hidden only when nothing is listed, so an empty later page keeps the count from
    // earlier pages.
    if (!mFragment.hasData()) {
      mTvAccompanyGroupAddSongsNum?.visibility = View.GONE
    }
    mFragment.onReceivedShowEmptyOther()
  }

  override fun onReceivedShowFail(category: AccompanyGroupEnum) {
    if (!mFragment.hasData()) {
      mTvAccompanyGroupAddSongsNum?.visibility = View.GONE
    }
    mFragment.onReceivedShowFail()
  }

  override fun onReceivedAddAccompanyTip(tipRes: Int) {
    mTvAccompanyGroupAddDesc?.apply {
      visibility = View.VISIBLE
      setText(tipRes)
    }
  }

  override fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean) {
    mFragment.onReceivePlayStartOrPause(beatId, isPlay)
  }

  override fun addAccompanySearchHistory(entity: AccompanySearchEntity?) {

  }

  override fun showAccompanySearchHistory(list: List<AccompanySearchEntity>?) {

  }

  override fun clearAccompanySearchHistory() {

  }

  /**
   * Anything started through this launcher makes the fragment resync its data when it returns,
   * whatever the result code.
   */
  override fun startActivityLauncher(): ActivityResultLauncher<Intent>? {
    return mStartActivityLauncher
  }

  /**
   * Only the search row is handled; clicks on any other view do nothing.
   */
  private val mOnBaseClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
      when (v) {
        mLlAccompanyGroupAddSearch -> {
          // 搜索
          mPresenter.openSearchAccompany()

        }

      }

    }
  }

  companion object {
    /**
     * 参数传递
     *
     * @param context       上下文
     * @param playlistId    专辑/歌单ID
     * @param age           音乐类型
     * @param operateEnum   操作类型
     */
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, playlistId: String?, age: AccompanyGroupEnum, operateEnum: AccompanyOperateEnum, mStartActivityLauncher: ActivityResultLauncher<Intent>? = null) {
      val intent = Intent(context, AccompanyGroupAddActivity::class.java)
      // Starting from a non-activity context needs a new task.
      if (context !is ComponentActivity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.putExtra("id", playlistId)
      intent.putExtra("accompany_group_type", age)
      // The operate type is sent as its ordinal, so the reader must map it back with the same enum
      // order.
      intent.putExtra("accompany_operate", operateEnum.ordinal)
      // Without a launcher the caller gets no result; with one, the caller's own result callback
      // runs when this screen closes.
      if (mStartActivityLauncher == null) {
        context.startActivity(intent)
      } else {
        mStartActivityLauncher.launch(intent)
      }

    }

  }
}
