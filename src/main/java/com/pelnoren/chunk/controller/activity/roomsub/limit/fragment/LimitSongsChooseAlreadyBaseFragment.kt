/*
 * Shows the room's already-chosen limit songs in a vertical RecyclerView inside a
 * StateFrameLayout, and reports every user action and data change to a
 * LimitSongsViewPageAdapterCallback. The host pushes results in through onReceivedSongsSucceed,
 * onReceivedSingerFailed and onRevertAddSongsToLocal, and each of these switches the layout state,
 * updates the adapter or both. Whenever the list or the "allow songs" checkbox changes, the
 * fragment tells the callback whether submission is allowed. setCallback must be called before the
 * view is created, because initView calls callback?.init() at the end and a null callback silently
 * drops that call.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.roomsub.limit.call.LimitSongsViewPageAdapterCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.chunk.controller.adapter.roomsub.limit.songs.LimitSongsHotBaseFragmentAdapter
import com.pelnoren.party.R

/**
 * Layout states used here are 1 loading, 2 load failed, 3 has data and 4 no data; they are passed
 * to StateFrameLayout.setState as bare numbers.
 */
class LimitSongsChooseAlreadyBaseFragment : BaseFragment() {

    private var pullToRefreshListView: RecyclerView? = null
    private var mLimitSongsHotBaseFragmentAdapter: LimitSongsHotBaseFragmentAdapter? = null
    private var callback: LimitSongsViewPageAdapterCallback? = null
    private var stateFrameLayout: StateFrameLayout? = null
    private var songsOperation: View? = null
    private var line: View? = null
    private var cb_display_comment: CheckBox? = null
    private var tipCountView: BaseTextView? = null
    /**
     * initView runs only when inflation returns a view, so the fields stay null otherwise and
     * every later call on them is a null-safe no-op.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.limit_songs_selected_hot_layout, container, false)
        if (null != view) {
            initView(view)
        }
        return view
    }

    fun setCallback(call: LimitSongsViewPageAdapterCallback) {
        this.callback = call
    }


    private fun initView(inflate: View) {
        stateFrameLayout = inflate.findViewById(R.id.stateFrameLayout)
        pullToRefreshListView = inflate.findViewById(R.id.pullToRefreshListView)
        pullToRefreshListView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            // The click listener is a property initialised when the fragment is constructed, so it
            // is already non-null here even though it is declared further down.
            mLimitSongsHotBaseFragmentAdapter = LimitSongsHotBaseFragmentAdapter(mOnBaseClickListener)
            it.adapter = mLimitSongsHotBaseFragmentAdapter
        }
        // 1: loading
        stateFrameLayout?.setState(1)
        songsOperation = inflate.findViewById(R.id.songsOperation)
        cb_display_comment = inflate.findViewById(R.id.cb_display_comment)
        // setDataChanges is reported on every toggle. Checking the box always allows submission;
        // unchecking prohibits it only when the list is empty, so an unchecked box with songs
        // leaves the current status in place.
        cb_display_comment?.setOnCheckedChangeListener { buttonView, isChecked ->
            callback?.setDataChanges()
            if (isChecked) {
                callback?.onAllowSubmissionStatus()
            } else {
                if (null != mLimitSongsHotBaseFragmentAdapter) {
                    val count = mLimitSongsHotBaseFragmentAdapter?.itemCount ?: 0
                    if (count == 0) {
                        callback?.onProhibitSubmissionStatus()
                    }
                }
            }
        }
        // Retry puts the layout back to loading before asking the callback to reload the selected
        // songs, so the failed state is not shown during the new request.
        stateFrameLayout?.resetOnRetryListener {
            stateFrameLayout?.setState(1)
            callback?.onSongsSelectedRetry()
        }
        tipCountView = inflate.findViewById(R.id.tipCountView)
        inflate.findViewById<View>(R.id.emptyView).setOnClickListener(mOnBaseClickListener)
        callback?.init()
    }

    override fun onResume() {
        super.onResume()
        // notify is skipped when the list is empty, and the adapter is asked to refresh with its
        // current item count on every resume.
        if (null != mLimitSongsHotBaseFragmentAdapter) {
            val count = mLimitSongsHotBaseFragmentAdapter?.itemCount ?: 0
            if (count > 0) {
                mLimitSongsHotBaseFragmentAdapter?.notify(count)
            }
        }
    }

    /**
     * A null or empty list gives state 4 and hides the operation bar; otherwise state 3. In both
     * cases the adapter gets the list as passed, null included, and onSubmissionStatus then
     * recomputes the submission flag and the count text.
     */
    fun onReceivedSongsSucceed(songs: ArrayList<LimitSongsEntity>?) {
        if (null == songs || songs.size == 0) {
            // 4: no data
            stateFrameLayout?.setState(4)
            songsOperation?.visibility = View.GONE
            line?.visibility = View.GONE
        } else {
            // 3: has data
            stateFrameLayout?.setState(3)
            songsOperation?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
            tipCountView?.text = getString(R.string.host_music_num)
        }
        mLimitSongsHotBaseFragmentAdapter?.setData(songs)
        onSubmissionStatus()
    }

    fun onReceivedSingerFailed() {
        // 2: load failed
        stateFrameLayout?.setState(2)
    }

    /**
     * Puts one removed song back into the list and forces state 3. A null entity changes nothing
     * except rerunning onSubmissionStatus.
     */
    fun onRevertAddSongsToLocal(singer: LimitSongsEntity?) {
        if (null != singer) {
            stateFrameLayout?.setState(3)
            mLimitSongsHotBaseFragmentAdapter?.addData(singer)
            songsOperation?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
        }
        onSubmissionStatus()
    }


    /**
     * One listener serves the adapter rows and the empty view. Row actions need a LimitSongsEntity
     * in the clicked view's tag; any other tag is ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.selectedView -> {
                        val tag = it.tag
                        if (tag is LimitSongsEntity) {
                            callback?.onRemoveSongsToLocal(tag)
                        }
                    }
                    R.id.collectImg -> {
                        val tag = it.tag
                        if (tag is LimitSongsEntity) {
                            callback?.onRequestCollection(tag)
                        }
                    }

                    R.id.emptyView -> {
                        activity?.let { ac ->
                            val dialog = DialogHint.make(DialogConfig.Type.Cancelable, ac, R.string.limit_singer_sure_tips, R.string.str_confirm, {
                                                            callback?.onRequestSongsEmpty()
                                                        }, R.string.cancel, null)
                            dialog.show()
                        }
                    }
                }

            }
        }
    }


    /**
     * 歌曲提交状态
     */
    private fun onSubmissionStatus() {
        val count = mLimitSongsHotBaseFragmentAdapter?.itemCount ?: 0
        // Submission is prohibited only when the list is empty and the box is not checked. For
        // example, 0 songs and unchecked gives prohibit; 0 songs and checked gives allow with a
        // count of 0; 3 songs gives allow with the text formatted with 3.
        if (count == 0 && cb_display_comment?.isChecked != true) {
            callback?.onProhibitSubmissionStatus()
        } else {
            callback?.onAllowSubmissionStatus()
            tipCountView?.let {
                it.resources?.let { r ->
                    it.text = r.getString(R.string.host_music_num, count)
                }
            }
        }
    }


    fun getSingerAllowed(): Boolean {
        // Returns false when the view has not been created yet.
        return cb_display_comment?.isChecked ?: false
    }


    /**
     * 设置歌曲开关
     */
    fun onReceivedSongsSetWitch(singAllowed: Boolean) {
        // Setting isChecked fires the checkbox listener above when the value actually changes, so
        // this also reports setDataChanges and the submission status to the callback.
        cb_display_comment?.isChecked = singAllowed
    }

    fun onRefreshCollected() {
        mLimitSongsHotBaseFragmentAdapter?.let {
            val count = it.itemCount
            it.notify(count)
        }
    }
}
