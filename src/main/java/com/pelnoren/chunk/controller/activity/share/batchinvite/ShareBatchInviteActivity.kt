/*
 * Hosts a two-page, non-swipeable ViewPager2 of ShareBatchInviteFragment pages, an initial friend
 * list and a search page, and switches between them through the ShareBatchInviteInterface
 * callbacks. Both pages share one list of selected users, which is pre-filled from the "data"
 * extra and capped by the "scope" extra. The fragments read that list through
 * onShareBatchInviteSelectUser and toggle entries through onShareBatchInviteAddUser. The confirm
 * button shows the selection count. Confirming or backing out from the initial page returns copies
 * of the selection under "key_1" with RESULT_OK.
 */
package com.pelnoren.chunk.controller.activity.share.batchinvite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R
import java.io.Serializable

class ShareBatchInviteActivity : BaseActivity(), ShareBatchInviteInterface{

	private var mShareBatchInviteSwipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
	private var mShareBatchInviteViewPager2: ViewPager2? = null
	private var mShareBatchInviteTvConfirm: BaseTextView? = null

	private val mFragments: MutableList<Fragment> = ArrayList()
	private val mSelectUsers: ArrayList<BaseUserEntity> = arrayListOf()
	/**
	 * Search page reads this through onResetSearch; true after returning to the initial page,
	 * false once the search page is shown.
	 */
	private var mResetSearch = true

	private var maxNum: Int = ShareBatchInviteActivity.MAX_NUM

	override fun initViews() {
		StatusBarUtil.setStatusBarMode(this, R.color.white)
		setContentView(R.layout.activity_share_batch_invite_layout)

		mShareBatchInviteSwipeRefreshLayout = findViewById(R.id.mShareBatchInviteSwipeRefreshLayout)
		mShareBatchInviteViewPager2 = findViewById(R.id.mShareBatchInviteViewPager2)
		mShareBatchInviteTvConfirm = findViewById(R.id.mShareBatchInviteTvConfirm)
		mShareBatchInviteTvConfirm?.setOnClickListener(mOnBaseClickListener)
	}

	override fun initData() {
		mShareBatchInviteViewPager2?.let {
			it.offscreenPageLimit = 1
			it.isUserInputEnabled = false
			// Pages come from getFragments(), so createFragment hands back the same cached
			// instances rather than new ones.
			it.adapter = object : FragmentStateAdapter(this){
				override fun getItemCount(): Int  = getFragments().size
				override fun createFragment(position: Int): Fragment {
					return getFragments()[position]
				}
			}
		}
		// Fragments post a boolean under "result_key" to show or hide the refresh spinner; the
		// listener follows this activity's lifecycle.
		supportFragmentManager.setFragmentResultListener("request_key",this){
			requestKey, result ->
				when(requestKey){
					"request_key" -> {
						val isShow: Boolean = result.getBoolean("result_key")
						mShareBatchInviteSwipeRefreshLayout?.isRefreshing = isShow
					}
				}
		}
	}

	override fun receiveParam() {
		intent.let {
			// A missing or empty list keeps mSelectUsers unchanged; a missing "scope" falls back
			// to MAX_NUM.
			it.getParcelableArrayListExtraCompat("data",BaseUserEntity::class.java)?.let { result ->
				if(result.isNotEmpty()) {
					mSelectUsers.apply {
						clear()
						addAll(result)
					}
				}
			}
			maxNum = it.getIntExtra("scope",MAX_NUM)
		}
	}

	/**
	 * On the search page back only returns to the initial page; elsewhere it finishes with the
	 * current selection, as confirm does.
	 */
	override fun onBackPressed() {
		mShareBatchInviteViewPager2?.run {
			if(currentItem == TYPE_SEARCH_FRIEND) {
				onShareBatchInviteSearchCancel()
				return
			}
		}
		onShareBatchInviteBack()
	}

	override fun onShareBatchInviteSearchCancel() {
		mShareBatchInviteViewPager2?.setCurrentItem(TYPE_INIT_FRIEND,false)
		//切换回初始页，需要重置
		mResetSearch = true
	}

	override fun onShareBatchInviteToSearch() {
		mShareBatchInviteViewPager2?.setCurrentItem(TYPE_SEARCH_FRIEND,false)
		//切换到搜索页，不用重置
		mResetSearch = false
	}

	override fun onShareBatchInviteBack() {
		returnResult()
	}

	/**
	 * select=true asks to remove a matching userId, select=false to add. Example with maxNum 20
	 * and 20 selected: adding shows the limit toast and returns false, while removing a matching
	 * user leaves 19 and returns true.
	 */
	override fun onShareBatchInviteAddUser(entity: FriendsInfo, select: Boolean): Boolean{
		//上限
		if(mSelectUsers.size >= maxNum) {
			if(!select) {	//添加时已达上限
				ToastUtils.showText(getString(R.string.local_choose_friend_upper_limit_hint, maxNum))
				return false
			}
		}
		// index counts iterations, so after the break it is the position of the matching user.
		var index = -1
		var to = false
		for (user in mSelectUsers) {
			index++
			if(user.userId == entity.userId && select) {
				to = true
				break
			}
		}
		if(to) {
			mSelectUsers.removeAt(index)
		} else {
			mSelectUsers.add(entity)
		}
		setBtnState()
		return true
	}

	/**
	 * Called once a fragment's first load succeeds; slides the button in and sets its label from
	 * the current selection.
	 */
	override fun onShareBatchInviteInitSuccess() {
		showOrHideBtn()
		setBtnState()
	}

	/**
	 * Returns the live list, so fragments see every change made by onShareBatchInviteAddUser.
	 */
	override fun onShareBatchInviteSelectUser(): ArrayList<BaseUserEntity> = mSelectUsers

	override fun onShowOrHideInput(show: Boolean) {
		// Shown input pans the window and forces the keyboard visible; hidden input stops resizing
		// and forces the keyboard hidden.
		window?.setSoftInputMode(if(show) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
									else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
	}

	override fun onResetSearch(): Boolean = mResetSearch

	private val mOnBaseClickListener: OnBaseClickListener by lazy {
		object: OnBaseClickListener() {
			override fun onBaseClick(v: View?) {
				when (v?.id) {
					R.id.mShareBatchInviteTvConfirm -> returnResult()
				}
			}
		}
	}

	/**
	 * Each entry is copied through the BaseUserEntity constructor before being sent; an empty
	 * selection still yields RESULT_OK.
	 */
	private fun returnResult() {
		val intent = Intent()
		val selectUsers = mutableListOf<BaseUserEntity>()
		mSelectUsers.forEach {
			selectUsers.add(BaseUserEntity(it))
		}
		intent.putExtra("key_1",selectUsers as Serializable)
		setResult(Activity.RESULT_OK,intent)
		finish()
	}

	/**
	 * Built once; list order must match TYPE_INIT_FRIEND (0) and TYPE_SEARCH_FRIEND (1), which are
	 * used as page indexes in setCurrentItem.
	 */
	fun getFragments(): MutableList<Fragment> {
		if(mFragments.size > 0) return mFragments
		mFragments.add(ShareBatchInviteFragment.newInstance(TYPE_INIT_FRIEND))
		mFragments.add(ShareBatchInviteFragment.newInstance(TYPE_SEARCH_FRIEND))
		return mFragments
	}

	private fun showOrHideBtn(isShow:Boolean = true) {
		mShareBatchInviteTvConfirm?.run {
			// Already in place: shown means translationY 0, hidden means 70dp, so no animation
			// runs.
			if(isShow && this.translationY == 0f || !isShow && this.translationY == DipPxConversion.dip2px(70F).toFloat()) {
				return@run
			}
			val dip = if(isShow) DipPxConversion.dip2px(70F) else 0
			val dip1 = if(!isShow) DipPxConversion.dip2px(70F) else 0
			// translationY sets the end position, 0 when showing and 70dp when hiding, over 300
			// ms.
			ViewCompat.animate(this).translationYBy(dip.toFloat()).translationY(dip1.toFloat())
				.setDuration(300).setListener(object : ViewPropertyAnimatorListenerAdapter(){
					override fun onAnimationStart(view: View) {
						// Tag is 1 while the animation runs and 0 once it ends.
						mShareBatchInviteTvConfirm?.tag = 1
					}

					override fun onAnimationEnd(view: View) {
						mShareBatchInviteTvConfirm?.tag = 0
					}
				}).start()
		}
	}

	/**
	 * Zero selections disables the button with the default text; otherwise it is enabled and shows
	 * the count.
	 */
	private fun setBtnState() {
		if(0 == mSelectUsers.size){
			onShareLocalInviteButtonToDisable()
		}else{
			onShareLocalInviteButtonToAbleAndNum(mSelectUsers.size)
		}
	}

	private fun onShareLocalInviteButtonToDisable(){
		mShareBatchInviteTvConfirm?.let {
			it.background = ContextCompat.getDrawable(it.context,R.drawable.shape_solid_20b_radius_25dp)
			it.isFocusable = false
			it.isEnabled = false
			it.text = it.context?.getString(R.string.local_choose_friend_invite_default)
		}
	}

	private fun onShareLocalInviteButtonToAbleAndNum(num: Int){
		mShareBatchInviteTvConfirm?.let {
			it.text = it.context?.getString(R.string.local_choose_friend_invite,num)
			// Text is refreshed on every call, but background and focus change only when switching
			// from the disabled state.
			if(!it.isEnabled) {
				it.background = ContextCompat.getDrawable(it.context,R.drawable.selector_solid_white_stroke_red)
				it.isFocusable = true
				it.isEnabled = true
			}
		}
	}

	companion object {

		const val TYPE_INIT_FRIEND = 0
		const val TYPE_SEARCH_FRIEND = 1
		//指定最大数量
		const val MAX_NUM = 20

		@JvmStatic
		fun open(context: Context,mSelectUsers: ArrayList<BaseUserEntity>?,
		         mStartActivityLauncher: ActivityResultLauncher<Intent>? = null) {
			openWithMaxNum(context,mSelectUsers,mStartActivityLauncher, MAX_NUM)
		}

		@JvmStatic
		fun openWithMaxNum(context: Context,mSelectUsers: ArrayList<BaseUserEntity>?,
		         mStartActivityLauncher: ActivityResultLauncher<Intent>? = null,maxNum: Int = MAX_NUM) {
			// A non-Activity context gets FLAG_ACTIVITY_NEW_TASK; without a launcher the activity
			// starts by startActivity, so no result reaches the caller.
			val intent = Intent(context, ShareBatchInviteActivity::class.java)
			intent.putExtra("data",mSelectUsers as Serializable?)
			intent.putExtra("scope",maxNum)
			if(context !is ComponentActivity) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			mStartActivityLauncher?.launch(intent) ?: context.startActivity(intent)
		}
	}
}
