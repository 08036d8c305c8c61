/*
 * Runs a screen that searches for users by keyword and lists the results with follow and avatar
 * actions. The search runs on a tap of the search text, on release of the Enter key, or on a retry
 * from the state layout. The presenter then reports back through exactly one of the three
 * onReceivedSearch methods, and each one stops the refresh indicator and sets the state layout.
 * Adapter rows share this activity's click listener, which reads a SearchUserEntity from the
 * clicked view's tag and passes it to the presenter.
 */
package com.pelnoren.chunk.controller.activity.chat.add

import android.text.Editable
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseEditText
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.chat.add.adapter.ChatAddFriendAdapter
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

/**
 * @Description: 增加好友页面
 */
class ChatAddFriendActivity : BaseMVPFrameActivity<ChatAddFriendFragmentContract.IPresenter, ChatAddFriendFragmentContract.IModel>(), ChatAddFriendFragmentContract.IView{

    /**
     * These lazy lookups resolve against the content view, so they must not be touched before
     * setContentView runs in initViews.
     */
    private val chatAddFriendActivity_swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout by lazy {
        findViewById<SwipeRefreshSmartMoreLayout>(R.id.chatAddFriendActivity_swipeRefreshSmartMoreLayout)
    }

    private val chatAddFriendActivity_topView: TopView by lazy {
        findViewById<TopView>(R.id.chatAddFriendActivity_topView)
    }

    private val chatAddFriendActivity_stateFrameLayout: StateFrameLayout by lazy {
        findViewById<StateFrameLayout>(R.id.chatAddFriendActivity_stateFrameLayout)
    }

    private val chatAddFriendActivity_searchLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.chatAddFriendActivity_searchLayout)
    }

    private val chatAddFriendActivity_ivSearch: ImageView by lazy {
        findViewById<ImageView>(R.id.chatAddFriendActivity_ivSearch)
    }

    private val chatAddFriendActivity_edSearch: BaseEditText by lazy {
        findViewById<BaseEditText>(R.id.chatAddFriendActivity_edSearch)
    }

    private val chatAddFriendActivity_ivClear: ImageView by lazy {
        findViewById<ImageView>(R.id.chatAddFriendActivity_ivClear)
    }

    private val chatAddFriendActivity_tvSearch: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.chatAddFriendActivity_tvSearch)
    }

    private val chatAddFriendActivity_recyclerView: RecyclerView by lazy {
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.chatAddFriendActivity_recyclerView)
    }

    /**
     * The adapter also gets this listener, which is why it handles the row ids as well as the
     * activity's own views. A row click whose tag is not a SearchUserEntity does nothing.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.chatAddFriendActivity_tvSearch->{
                    search()
                }
                R.id.chatAddFriendActivity_ivClear->{
                    chatAddFriendActivity_edSearch.setText(null)
                }
                R.id.chatAddFriendAdapterHolder_attention->{
                    val tag = v.tag
                    if (tag is SearchUserEntity){
                        mPresenter.onAttentionClicked(tag)
                    }
                }
                R.id.chatAddFriendAdapterHolder_avatar->{
                    val tag = v.tag
                    if (tag is SearchUserEntity){
                        mPresenter.onUserAvatarClicked(tag)
                    }
                }
            }
        }
    }

    /**
     * This initializer runs when the activity is constructed. It depends on clickListener being
     * declared above it, because Kotlin initializes properties in declaration order; moving it
     * higher would pass null.
     */
    private val chatAddFriendAdapter = ChatAddFriendAdapter(clickListener)

    override fun initViews() {
        supportStatusBar(true)
        setContentView(R.layout.chat_add_friend_layout)
        supportTitleView(chatAddFriendActivity_topView,true)
        chatAddFriendActivity_topView.initCommonTop(R.string.chat_add_friend_title)
        chatAddFriendActivity_topView.showBottomLine(false)
        // Pull-to-refresh is disabled, so this layout shows only the loading indicator that search
        // and the result callbacks drive.
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setCanRefresh(false)
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setRefreshing(false)

        chatAddFriendActivity_edSearch.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))   //设置长度100
        chatAddFriendActivity_edSearch.requestFocus()
        // afterTextChanged fires only when the text changes, so the initial visibility of the
        // clear icon and the search button comes from the layout.
        chatAddFriendActivity_edSearch.addTextChangedListener(object : TextWatcherImp(){
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length > 0){
                    chatAddFriendActivity_ivClear.visibility = View.VISIBLE
                    chatAddFriendActivity_tvSearch.isEnabled = true
                }else{
                    chatAddFriendActivity_ivClear.visibility = View.GONE
                    chatAddFriendActivity_tvSearch.isEnabled = false
                }
            }
        })
        // The listener returns true for every Enter event, both down and up, so the key never
        // reaches the editor. The search runs only on ACTION_UP, so one press triggers one search.
        chatAddFriendActivity_edSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER){
                if (event.action == KeyEvent.ACTION_UP){
                    this@ChatAddFriendActivity.search()
                }
            }
            keyCode == KeyEvent.KEYCODE_ENTER
        }

        chatAddFriendActivity_recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        chatAddFriendActivity_recyclerView.adapter = chatAddFriendAdapter

        // A retry reruns search with whatever text is currently in the field.
        chatAddFriendActivity_stateFrameLayout.resetOnRetryListener {
            search()
        }

        chatAddFriendActivity_tvSearch.setOnClickListener(clickListener)
        chatAddFriendActivity_ivClear.setOnClickListener(clickListener)

        // The keyboard is kept visible and the window pans rather than resizes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * The keyboard closes before the input checks, so even an empty search hides it. Text is
     * trimmed before the empty check: "  bob " searches "bob", while "   " passes the length check
     * but returns once trimmed. A valid key shows loading (state 1), asks the presenter to search,
     * and clears the old results.
     */
    private fun search(){
        SoftKeyboardUtils.closeSoftKeyBoard(this)
        val text = chatAddFriendActivity_edSearch.text
        if (text != null && text.length == 0) return
        val key = text.toString().trim()
        if (key.isEmpty()) return
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setRefreshing(true)
        chatAddFriendActivity_stateFrameLayout.setState(1)
        mPresenter.provideSearch(key)
        chatAddFriendAdapter.setData(null)
    }

    override fun initData() {

    }

    override fun providePresenter(): ChatAddFriendFragmentContract.IPresenter {
        return ChatAddFriendFragmentPresenter()
    }

    override fun provideModel(): ChatAddFriendFragmentContract.IModel {
        return ChatAddFriendFragmentModel()
    }

    /**
     * A failed search sets state 2, which is the state layout that offers the retry wired in
     * initViews.
     */
    override fun onReceivedSearchFailed() {
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setRefreshing(false)
        chatAddFriendActivity_stateFrameLayout.setState(2)
    }

    /**
     * An empty result sets state 4 and leaves the adapter cleared by search.
     */
    override fun onReceivedSearchEmp() {
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setRefreshing(false)
        chatAddFriendActivity_stateFrameLayout.setState(4)
    }

    /**
     * Success sets state 3 and replaces the adapter data with the returned list.
     */
    override fun onReceivedSearchSucceed(searchUserEntities: ArrayList<SearchUserEntity>) {
        chatAddFriendActivity_swipeRefreshSmartMoreLayout.setRefreshing(false)
        chatAddFriendActivity_stateFrameLayout.setState(3)
        chatAddFriendAdapter.setData(searchUserEntities)
    }

    /**
     * The follow change is passed to the adapter by user id and relationship value, so the
     * matching row can update without a new search.
     */
    override fun onFollowStatusChanged(userId: Int, relationShip: Int) {
        chatAddFriendAdapter.onFollowStatusChanged(userId,relationShip)
    }
}
