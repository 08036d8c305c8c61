/*
 * Shows a list of friends to invite plus a search mode, driven by a presenter whose view callbacks
 * switch which header views are visible and which state the state frame layout shows. onInitViews
 * binds the views, attaches the presenter's adapter to the list and wires the search box. Taps on
 * the back button, search entry row, clear icon and cancel button go to one shared click listener,
 * which forwards navigation and search-mode changes to a ShareBatchInviteInterface listener. The
 * fragment and its presenter share that listener; it is set in onAttach and passed to the
 * presenter when the presenter exists.
 */
package com.pelnoren.chunk.controller.activity.share.batchinvite

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.party.R

class ShareBatchInviteFragment :BaseMVPFrameFragment2<ShareBatchInviteContract.IPresenter,ShareBatchInviteContract.IModel>(), ShareBatchInviteContract.IView{
    var mListener: ShareBatchInviteInterface? = null



    /**
     * mListener may still be null when this runs; setListener also pushes the listener to the
     * presenter later, so the presenter ends up with it whichever of the two happens first.
     */
    override fun providePresenter(): ShareBatchInviteContract.IPresenter? {
        val presenter = ShareBatchInvitePresenter()
        presenter.setListener(mListener)
        return presenter
    }

    override fun provideModel(): ShareBatchInviteContract.IModel? {
        return ShareBatchInviteModel()
    }

    private var mShareBatchInviteStateFrameLayout: StateFrameLayout?=null
    private var mShareBatchInviteRecycleView: RecyclerView?=null
    private var mShareBatchInviteConstraintLayout: ConstraintLayout?=null
    private var mShareBatchInviteTopView: TopView?=null
    private var mShareBatchInviteLlSearchItem: LinearLayout?=null
    private var mShareBatchInviteEtSearch: BaseEditText?=null
    private var mShareBatchInviteIvClear: ImageView?=null
    private var mShareBatchInviteTvCancel: BaseTextView?=null
    private var mShareBatchInviteFollowed: BaseTextView?=null
    private var mShareBatchSearchLlLayoutRoot: LinearLayout?=null

    /**
     * Views are bound first because the listeners, state layout and adapter set up below all use
     * these fields.
     */
    override fun onInitViews(root: View) {

        mShareBatchInviteStateFrameLayout = root.findViewById(R.id.mShareBatchInviteStateFrameLayout)
        mShareBatchInviteRecycleView = root.findViewById(R.id.mShareBatchInviteRecycleView)
        mShareBatchInviteConstraintLayout = root.findViewById(R.id.mShareBatchInviteConstraintLayout)
        mShareBatchInviteTopView = root.findViewById(R.id.mShareBatchInviteTopView)
        mShareBatchSearchLlLayoutRoot = root.findViewById(R.id.mShareBatchSearchLlLayoutRoot)
        mShareBatchInviteLlSearchItem = root.findViewById(R.id.mShareBatchInviteLlSearchItem)
        mShareBatchInviteEtSearch = root.findViewById(R.id.mShareBatchInviteEtSearch)
        mShareBatchInviteIvClear = root.findViewById(R.id.mShareBatchInviteIvClear)
        mShareBatchInviteTvCancel = root.findViewById(R.id.mShareBatchInviteTvCancel)
        mShareBatchInviteFollowed = root.findViewById(R.id.mShareBatchInviteFollowed)

        mShareBatchInviteTopView?.initCommonTop(R.string.local_choose_friend_title)
        mShareBatchInviteTopView?.leftlayout?.setOnClickListener(mOnBaseClickListener)
        mShareBatchInviteTvCancel?.setOnClickListener(mOnBaseClickListener)
        mShareBatchSearchLlLayoutRoot?.setOnClickListener(mOnBaseClickListener)
        mShareBatchInviteIvClear?.setOnClickListener(mOnBaseClickListener)


        // The layout starts in state 1, and a retry puts it back in state 1 before asking the
        // presenter to request again; with no presenter it stays in state 1.
        mShareBatchInviteStateFrameLayout?.apply {
            setState(1)
            resetOnRetryListener {
                setState(1)
                if(mPresenter == null)
                    return@resetOnRetryListener
                mPresenter?.request()
            }
        }



        mShareBatchInviteRecycleView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            // Needs the presenter to exist by the time views are initialised, since the adapter
            // comes from it.
            it.adapter = mPresenter!!.getAdapter()
        }

        mShareBatchInviteEtSearch?.let {
            it.setOnEditorActionListener(object:TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action starts a search, and it is consumed by
                    // returning true; any other action falls through to default handling.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        startSearch()
                        return true
                    }
                    return false
                }
            })
            it.addTextChangedListener(object:TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // The clear icon is shown and clickable only while there is text, e.g. typing
                    // "a" shows it and deleting back to empty hides and disables it.
                    if(s.isNotEmpty()){
                        mShareBatchInviteIvClear?.run {
                            visibility = View.VISIBLE
                            isEnabled = true
                        }
                    }else{
                        mShareBatchInviteIvClear?.run {
                            visibility = View.GONE
                            isEnabled = false
                        }
                    }
                }
            })
        }
    }

    override fun onInviteBatchFriendSuccess() {
        mShareBatchInviteStateFrameLayout?.setState(3)
    }

    /**
     * The error state is shown only when the adapter has no items, so a failure after a list is
     * already shown leaves that list on screen.
     */
    override fun onInviteBatchFriendFailure(errno: Int, msg: String?) {
        if(mShareBatchInviteStateFrameLayout != null && mPresenter != null && mPresenter!!.getAdapter().itemCount == 0)
            mShareBatchInviteStateFrameLayout?.setState(2)
    }

    override fun onInviteBatchFriendEmpty() {
        mShareBatchInviteStateFrameLayout?.setState(4)
    }

    /**
     * Normal list mode without the search entry row or the followed label; the search input row is
     * hidden.
     */
    override fun onInviteBatchFriendInit(){
        mShareBatchInviteConstraintLayout?.visibility = View.VISIBLE
        mShareBatchInviteTopView?.visibility = View.VISIBLE
        mShareBatchSearchLlLayoutRoot?.visibility = View.GONE
        mShareBatchInviteLlSearchItem?.visibility = View.GONE
        mShareBatchInviteFollowed?.visibility = View.GONE
    }

    /**
     * Normal list mode with the search entry row and the followed label shown.
     */
    override fun onInviteBatchFriendStateSuccess(){
        mShareBatchInviteConstraintLayout?.visibility = View.VISIBLE
        mShareBatchInviteTopView?.visibility = View.VISIBLE
        mShareBatchSearchLlLayoutRoot?.visibility = View.VISIBLE
        mShareBatchInviteLlSearchItem?.visibility = View.GONE
        mShareBatchInviteFollowed?.visibility = View.VISIBLE
    }


    /**
     * Search mode: the top bar and search entry row hide and only the search input row stays.
     */
    override fun onInviteBatchFriendSearchInit() {
        mShareBatchInviteConstraintLayout?.visibility = View.VISIBLE
        mShareBatchInviteTopView?.visibility = View.GONE
        mShareBatchSearchLlLayoutRoot?.visibility = View.GONE
        mShareBatchInviteLlSearchItem?.visibility = View.VISIBLE
        mShareBatchInviteFollowed?.visibility = View.GONE
        mShareBatchInviteStateFrameLayout?.setState(3)

        mShareBatchInviteRecycleView?.removeAllViews()
        //进入搜索界面后，设置焦点，自动弹出键盘
        mShareBatchInviteEtSearch?.let {
            // Clearing the text first also hides the clear icon through the text watcher; focus
            // and the keyboard follow 150 ms later on the view's queue, and the listener is told
            // the input is shown.
            it.setText("")
            it.postDelayed({
               it.requestFocus()
               mListener?.onShowOrHideInput(true)
               SoftKeyboardUtils.showSoftInput(it.context,it)
            },150)
        }


    }

    /**
     * Runs only from the keyboard search action.
     */
    private fun startSearch(){
        mShareBatchInviteEtSearch?.let {
            // Null text becomes "", and surrounding spaces are trimmed, so "  " yields "" and the
            // method returns without touching state or the keyboard.
            val search = it.text?.trim()?.toString()?:""
            if(TextUtils.isEmpty(search))
                return
            mShareBatchInviteStateFrameLayout?.setState(1)
            SoftKeyboardUtils.closeSoftKeyBoard(it)
            // The presenter's count is reset before the new query is requested.
            mPresenter?.run {
                resetCount()
                requestSearch(search)
            }
        }
    }


    /**
     * Built lazily on first access in onInitViews; one instance serves all four clickable views
     * and picks the action by view id.
     */
    private val mOnBaseClickListener by lazy {
        object:OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                when(v?.id){
                    // This id belongs to the top bar's left layout, the back button registered in
                    // onInitViews.
                    R.id.ll_back_layout -> {
                        mListener?.onShareBatchInviteBack()
                    }
                    R.id.mShareBatchInviteIvClear -> {//清除输入框内容
                        mShareBatchInviteEtSearch?.run {
                            setText("")
                        }
                    }R.id.mShareBatchInviteTvCancel -> {//取消搜索
                        mListener?.onShareBatchInviteSearchCancel()
                        mShareBatchInviteEtSearch?.let {
                            SoftKeyboardUtils.closeSoftKeyBoard(it)
                            mListener?.onShowOrHideInput(false)
                        }
                    }R.id.mShareBatchSearchLlLayoutRoot -> {//搜索好友
                        mListener?.onShareBatchInviteToSearch()
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host is a ShareBatchInviteActivity; under any other
        // host mListener stays null and every forwarded callback is skipped.
        if(activity != null && activity is ShareBatchInviteActivity){
            setListener(activity as ShareBatchInviteActivity)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_share_batch_invite
    }

    /**
     * Keeps the fragment and its presenter on the same listener; the safe call skips the presenter
     * when it does not exist yet.
     */
    private fun setListener(listener: ShareBatchInviteInterface?){
        mListener = listener
        mPresenter?.setListener(listener)
    }

    companion object{
        /**
         * Stores type under the "type" key in the fragment's arguments, defaulting to 0.
         */
        fun newInstance(type:Int = 0):ShareBatchInviteFragment{

            val fragment = ShareBatchInviteFragment()
            val bundle = Bundle()
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
