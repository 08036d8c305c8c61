/*
 * Shows a room's label choices in a two-column grid beside a text field whose counter is capped at
 * 14, and submits the adapter's label data with the typed text to RoomLabelPresenter. initViews
 * builds the layout, binds the views and sets up the list. After that, the presenter drives the
 * screen through the IView callbacks: they set the numbered states of labelStateLayout, fill the
 * adapter, put the room name into the field and close the screen once saving succeeds. Label
 * clicks go to the presenter together with the whole adapter list, and the adapter is refreshed
 * afterwards. startRoomLabel opens the screen with the room id and name as extras.
 */
package com.pelnoren.chunk.controller.activity.room.label

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.controller.adapter.room.label.RoomLabelAdapter
import com.pelnoren.chunk.model.room.RoomLabelEntity
import com.pelnoren.chunk.model.room.RoomLabelListEntity
import com.pelnoren.party.R
import java.util.Locale

class RoomLabelChooseActivity : BaseMVPFrameActivity<RoomLabelPresenter, RoomLabelModel>(), RoomLabelConsole.IView {

    private var topView: TopView? = null
    private var tvSubmit: BaseTextView? = null
    private var recyclerLabel: RecyclerView? = null
    private var labelStateLayout: StateFrameLayout? = null
    private var etContent: BaseEditText? = null
    private var tvWordsNum: BaseTextView? = null
    private var tvNoContentCaption: BaseTextView? = null
    private val mAdapter by lazy { RoomLabelAdapter() }
    private var tvLabelHint: View? = null

    /**
     * setContentView must come before findView, whose findViewById calls need the inflated layout,
     * and findView must come before initRecycler, which reads recyclerLabel.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_room_label)
        findView()
        initRecycler()
    }

    private fun findView() {
        topView = findViewById(R.id.topView)
        tvSubmit = findViewById(R.id.tvSubmit)
        recyclerLabel = findViewById(R.id.recyclerLabel)
        labelStateLayout = findViewById(R.id.labelStateLayout)
        etContent = findViewById(R.id.et_content)
        tvWordsNum = findViewById(R.id.tv_words_num)
        tvNoContentCaption = findViewById(R.id.tvNoContentCaption)
        tvLabelHint = findViewById(R.id.tvLabelHint)
        topView?.initCommonTop(R.string.room_label_title)
        // Retrying from an error state is left to the presenter.
        labelStateLayout?.resetOnRetryListener {
            mPresenter.retry()
        }
        tvSubmit?.setOnClickListener(onClickListener)
        findViewById<View>(R.id.rootView).setOnClickListener(onClickListener)
        // Starts at 0 of 14; Locale.ENGLISH keeps the digits from being localized.
        tvWordsNum?.text = String.format(Locale.ENGLISH, "%d/%d", 0, 14)
        etContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val length = FormatRulesUtils.getWordSize(s.toString())
                // Submit is enabled only while the text has a nonzero word size, and this is
                // rechecked on every edit.
                tvSubmit?.isEnabled = length != 0
                // isRoomNameValid signals an invalid name by throwing; the exception message is
                // shown in the caption, and a passing check hides the caption.
                try {
                    FormatRulesUtils.isRoomNameValid(this@RoomLabelChooseActivity, s.toString())
                    tvNoContentCaption?.visibility = View.GONE
                } catch (e: Exception) {
                    tvNoContentCaption?.visibility = View.VISIBLE
                    tvNoContentCaption?.text = e.message
                }

                // Over the limit, the counter uses the str_input_length_ff583c format through
                // fromHtml, so 16 words shows 16 against 14; otherwise the default string is used.
                if (length > 14) {
                    tvWordsNum?.text = CommonUtils.fromHtml(
                        String.format(
                            getString(R.string.str_input_length_ff583c),
                            length,
                            14
                        )
                    )
                } else {
                    tvWordsNum?.text = getString(R.string.str_input_length_default, length, 14)
                }
            }
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        val recycler = recyclerLabel
        if (recycler != null) {
            val manager = GridLayoutManager(this, 2)
            recycler.layoutManager = manager
            // GridDecoration gets a 10dp spacing converted to pixels.
            recycler.addItemDecoration(GridDecoration(DipPxConversion.dip2px(10f), 0, 1))
            recycler.adapter = mAdapter

            mAdapter.setOnItemClickListener(object : RoomLabelAdapter.OnItemClickListener {
                override fun onItemClick(data: RoomLabelListEntity?) {
                    // The count is taken before the presenter handles the click and passed to
                    // notify afterwards, even when data is null.
                    val itemCount = mAdapter.itemCount
                    if (data != null) {
                        // The presenter receives the clicked item together with the adapter's
                        // entire data list.
                        mPresenter.onLabelItemClick(data, mAdapter.data)
                    }
                    mAdapter.notify(itemCount)
                }
            })
        }
    }

    override fun providePresenter(): RoomLabelPresenter {
        return RoomLabelPresenter()
    }

    override fun provideModel(): RoomLabelModel {
        return RoomLabelModel()
    }

    override fun initData() {

    }

    /**
     * 提供点击监听器
     */
    private val onClickListener = object : OnBaseClickListener() {
        // A null view is ignored.
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when (v.id) {
                    R.id.tvSubmit -> {
                        // Trimmed text, or empty when the field is missing.
                        val content = etContent?.text?.toString()?.trim() ?: ""
                        try {
                            // Saving happens only when the check returns true; a thrown error
                            // skips it, and the caption set by the text watcher is then the only
                            // feedback.
                            if(FormatRulesUtils.isRoomNameValid(this@RoomLabelChooseActivity,content)) {
                                mPresenter.onSaveLabel(mAdapter.data, content)
                            }
                        } catch (e: Exception) {
                            // 名称不合法时不保存
                        }
                    }
                    R.id.rootView -> {
                        SoftKeyboardUtils.closeSoftKeyBoard(this@RoomLabelChooseActivity, etContent)
                    }
                }
            }
        }
    }

    /**
     * Setting the text fires the watcher above, so the counter, caption and submit state update as
     * well.
     */
    override fun onReceivedRoomName(roomName: String) {
        etContent?.setText(roomName)
    }

    override fun onRequestLabelSuccess(data: RoomLabelEntity?) {
        // Null data or an empty tag list shows state 4 and hides the hint; otherwise state 3 shows
        // the grid filled with the tags.
        if ((data == null) || (data.tags.isNullOrEmpty())) {
            labelStateLayout?.setState(4)
            tvLabelHint?.visibility = View.GONE
        } else {
            labelStateLayout?.setState(3)
            mAdapter.setData(data.tags)

        }
    }

    /**
     * A load failure uses state 2, the same state as a save failure or a network error.
     */
    override fun onRequestLabelFailed(errno: Int, errMsg: String?) {
        labelStateLayout?.setState(2)
    }

    override fun onRequestSaveLabelSuccess() {
        // A successful save closes the screen.
        onBackPressed()
    }

    override fun onRequestSaveLabelFailed(errno: Int, errMsg: String?) {
        labelStateLayout?.setState(2)
    }

    override fun showLoadingUI() {
        labelStateLayout?.setState(1)
    }

    override fun showNetErrorUI() {
        labelStateLayout?.setState(2)
    }

    companion object {
        /**
         * 启动标签选择的方法，用于打开[RoomLabelChooseActivity]用。
         *
         * @param context  当前的上下文信息
         * @param roomId    房间ID
         * @param roomName  房间名
         */
        fun startRoomLabel(context: Context, roomId: String,roomName:String) {
            // Puts the room id and name under the keys room_id and room_name.
            val intent = Intent(context, RoomLabelChooseActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("room_name", roomName)
            context.startActivity(intent)
        }
    }
}
