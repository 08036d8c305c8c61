/*
 * Shows the singers already chosen, together with a checkbox, and keeps the host's submit button
 * in step with both. The host must call setCallback before the view is built, because initView
 * ends by calling init on it. Results then arrive through onReceivedSingerSucceed,
 * onReceivedSingerFailed or onRevertAddSingerToLocal. Every data change ends in
 * onSubmissionStatus, which allows submission when there is at least one singer or the box is
 * ticked. A tap on a row goes to onRemoveSingerToLocal, and the clear button asks for confirmation
 * before onRequestSingerEmpty.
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
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.roomsub.limit.call.LimitSingerViewPageAdapterCallback
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.chunk.controller.adapter.roomsub.limit.singer.LimitSingerSelectedBaseFragmentAdapter
import com.pelnoren.party.R

import java.util.ArrayList

class LimitSingerSelectedBaseFragment : BaseFragment() {

    private var stateFrameLayout: StateFrameLayout? = null
    private var cb_display_comment: CheckBox? = null
    private var pullToRefreshListView: RecyclerView? = null
    private var callback: LimitSingerViewPageAdapterCallback? = null
    private var mLimitSingerSelectedBaseFragmentAdapter: LimitSingerSelectedBaseFragmentAdapter? = null
    /**
     * songsOperation and line are visible only while the list has singers.
     */
    private var songsOperation: View? = null
    private var line: View? = null

    fun setCallback(call: LimitSingerViewPageAdapterCallback) {
        callback = call
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.limit_singer_selected_layout, container, false)
        if (view != null) {
            initView(view)
        }
        return view
    }


    private fun initView(view: View) {
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout)
        cb_display_comment = view.findViewById<CheckBox>(R.id.cb_display_comment)
        // Android also runs this listener when isChecked is set from code and the value changes,
        // so onReceivedSingerSucceed with singAllowed and onReceivedSingerSetWitch trigger
        // setDataChanges too.
        cb_display_comment?.setOnCheckedChangeListener { _, isChecked ->
            callback?.setDataChanges()
            if (isChecked) {
                callback?.onAllowSubmissionStatus()
            } else {
                // Unticking prohibits submission only if the list is empty; with, say, two singers
                // nothing is called and the allowed state stays.
                mLimitSingerSelectedBaseFragmentAdapter?.apply {
                    if (itemCount == 0) {
                        callback?.onProhibitSubmissionStatus()
                    }
                }
            }
        }
        pullToRefreshListView = view.findViewById<RecyclerView>(R.id.pullToRefreshListView)
        pullToRefreshListView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            mLimitSingerSelectedBaseFragmentAdapter = LimitSingerSelectedBaseFragmentAdapter(mOnBaseClickListener)
            adapter = mLimitSingerSelectedBaseFragmentAdapter
        }
        stateFrameLayout?.apply {
            resetOnRetryListener {
                setState(1)
                callback?.onSingerSelectedRetry()
            }
        }
        songsOperation = view.findViewById(R.id.songsOperation)
        line = view.findViewById(R.id.line)
        view.findViewById<View>(R.id.emptyView).setOnClickListener(mOnBaseClickListener)
        // This is the only call to init, so it is skipped if setCallback has not run yet.
        callback?.init()
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.emptyView -> {
                    // Nothing is shown once the fragment is detached and activity is null.
                    activity?.apply {
                        // A cancelable dialog; only the confirm button calls onRequestSingerEmpty,
                        // and the cancel button gets no action.
                        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.limit_singer_sure_tips, R.string.str_confirm, {
                            callback?.onRequestSingerEmpty()
                        }, R.string.cancel, null).show()
                    }
                }
                R.id.selectedView -> {
                    val info = v.tag
                    if (info is LimitSingerEntity) {
                        callback?.onRemoveSingerToLocal(info)
                    }
                }
            }
        }
    }

    fun onReceivedSingerSucceed(singers: ArrayList<LimitSingerEntity>?) {
        // A null list is treated like an empty one: state 4 with the operation bar and divider
        // hidden, and null is still passed to setData.
        if (singers == null || singers?.size == 0) {
            stateFrameLayout?.setState(4)
            songsOperation?.visibility = View.GONE
            line?.visibility = View.GONE
        } else {
            stateFrameLayout?.setState(3)
            songsOperation?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
        }
        mLimitSingerSelectedBaseFragmentAdapter?.setData(singers)
        onSubmissionStatus()
    }

    /**
     * Applies the list first and the checkbox second, so the checkbox listener may then call the
     * allow or prohibit callback again if the value changes.
     */
    fun onReceivedSingerSucceed(singers: ArrayList<LimitSingerEntity>?,singAllowed:Boolean) {
        onReceivedSingerSucceed(singers)
        cb_display_comment?.isChecked=singAllowed
    }

    fun onReceivedSingerFailed() {
        stateFrameLayout?.setState(2)
    }

    fun onRevertAddSingerToLocal(singer: LimitSingerEntity?) {
        // A null singer leaves the list and the state alone but still recomputes the submit
        // status.
        singer?.apply {
            stateFrameLayout?.setState(3)
            mLimitSingerSelectedBaseFragmentAdapter?.addData(this)
            songsOperation?.visibility = View.VISIBLE
            line?.visibility = View.VISIBLE
        }
        onSubmissionStatus()
    }

    private fun onSubmissionStatus() {
        var finish = false
        // No adapter counts as zero rows and no checkbox as unticked: 0 rows and unticked
        // prohibits, while 2 rows unticked or 0 rows ticked allows.
        if ((mLimitSingerSelectedBaseFragmentAdapter?.itemCount ?: 0) == 0 && cb_display_comment?.isChecked != true) {
            finish = true
        }
        if (finish) {
            callback?.onProhibitSubmissionStatus()
        } else {
            callback?.onAllowSubmissionStatus()
        }
    }

    fun getSingerAllowed(): Boolean {
        // Returns false before the view exists.
        return cb_display_comment?.isChecked ?: false
    }

    fun onReceivedSingerSetWitch(singAllowed: Boolean) {
        cb_display_comment?.isChecked = singAllowed
    }

}
