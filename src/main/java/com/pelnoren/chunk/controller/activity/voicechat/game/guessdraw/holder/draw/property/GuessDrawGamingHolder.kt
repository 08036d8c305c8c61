/*
 * Hosts six drawing boards, one per seat. Each board is a GuessDrawGamingSingleHolder placed in
 * its own FrameLayout, and game updates reach it by array index, where index i is seat i+1.
 * Bitmaps that the single holders report are stored in a shared six-slot array of
 * StickyMutableLiveData. That same array is handed to the outer Listener on board clicks and is
 * returned by onReceivedGuessDrawAllPaintingBitmap. Requests that need measured views (saving all
 * bitmaps, the vote guide and the publish-word guide) run at once if the view is laid out;
 * otherwise they wait for the first global layout with a nonzero width and then unregister. A flag
 * set by a bulk bitmap request and cleared by reset makes each seat save its bitmap again when its
 * drawing data loads.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

//猜画游戏中管理六个画板的holder
class GuessDrawGamingHolder(val inflater: LayoutInflater, parent: ViewGroup?, private val listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_gaming_layout) {
	/**
	 * Callbacks to the owner. onBottomBtnOrBoardClick and both guide callbacks are raised by this
	 * holder itself; the rest arrive through mGuessDrawGamingSingleHolderListener and are passed
	 * on.
	 */
	interface Listener {
		fun onSaveBitmap(seatNo: Int, bitmap: Bitmap?)
		fun onOpenWord()
		/**
		 * seatNo is 1-6 for a board tap and -1 for the drawn-detail entry; this holder always
		 * passes isVoteOrSkip as false.
		 */
		fun onBottomBtnOrBoardClick(works: Array<StickyMutableLiveData<Bitmap?>>, seatNo: Int, isVoteOrSkip: Boolean = false)
		fun onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo: Int)
		fun onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo: Int)
		fun onReceivedGuessDrawPublicWordSound()
		fun onReceivedVoteStatusChangedPlaySound()
		fun onReceivedSubmitStatusChangedPlaySound()
		fun onReceivedGuessDrawGuideVote(painterSeatNo: Int, displayWorks: List<Int>?, hideWorks: List<Int>?)
		fun onReceivedGuessDrawGuidePublishWord(mySeatNo: Int)
	}
	
	/**
	 * Slot seatNo-1 holds the latest bitmap for that seat. The same array instance is given out on
	 * every click and bulk request, so holders of it see later saves; reset sets every slot back
	 * to null.
	 */
	private val mTempBitmapLiveDataArrays = Array(6) { StickyMutableLiveData<Bitmap?>() }//给子div使用的bitmap临时存储
	private var mWidth = 0
	
	//控制子div的layoutHolder
	private val mDrawGamingSingleHolders = arrayOfNulls<GuessDrawGamingSingleHolder>(6)
	/**
	 * Set by onReceivedGuessDrawAllPaintingBitmap and cleared only by reset; while true, each
	 * data-load success saves that seat's bitmap.
	 */
	private var mWaitForLoadDrawDataSuccessAndSaveBitmap = false
	
	private lateinit var mFlGuessDrawGamingHolderDrawOne: FrameLayout
	private lateinit var mFlGuessDrawGamingHolderDrawTwo: FrameLayout
	private lateinit var mFlGuessDrawGamingHolderDrawThree: FrameLayout
	private lateinit var mFlGuessDrawGamingHolderDrawFour: FrameLayout
	private lateinit var mFlGuessDrawGamingHolderDrawFive: FrameLayout
	private lateinit var mFlGuessDrawGamingHolderDrawSix: FrameLayout
	
	private lateinit var mClGuessDrawGamingHolderDrawRoot: ConstraintLayout
	
	override fun initView(view: View) {
		mClGuessDrawGamingHolderDrawRoot = view.findViewById(R.id.mClGuessDrawGamingHolderDrawRoot)
		mFlGuessDrawGamingHolderDrawOne = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawOne)
		mFlGuessDrawGamingHolderDrawTwo = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawTwo)
		mFlGuessDrawGamingHolderDrawThree = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawThree)
		mFlGuessDrawGamingHolderDrawFour = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawFour)
		mFlGuessDrawGamingHolderDrawFive = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawFive)
		mFlGuessDrawGamingHolderDrawSix = view.findViewById(R.id.mFlGuessDrawGamingHolderDrawSix)
		
		// Each single holder gets its own FrameLayout as both parent and container, and gets seat
		// numbers 1-6 in the same order as indices 0-5, so mDrawGamingSingleHolders[seat-1] always
		// belongs to that seat.
		mDrawGamingSingleHolders[0] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawOne, mGuessDrawGamingSingleHolderListener, 1).apply { addToContainer(mFlGuessDrawGamingHolderDrawOne) }
		mDrawGamingSingleHolders[1] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawTwo, mGuessDrawGamingSingleHolderListener, 2).apply { addToContainer(mFlGuessDrawGamingHolderDrawTwo) }
		mDrawGamingSingleHolders[2] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawThree, mGuessDrawGamingSingleHolderListener, 3).apply { addToContainer(mFlGuessDrawGamingHolderDrawThree) }
		mDrawGamingSingleHolders[3] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawFour, mGuessDrawGamingSingleHolderListener, 4).apply { addToContainer(mFlGuessDrawGamingHolderDrawFour) }
		mDrawGamingSingleHolders[4] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawFive, mGuessDrawGamingSingleHolderListener, 5).apply { addToContainer(mFlGuessDrawGamingHolderDrawFive) }
		mDrawGamingSingleHolders[5] = GuessDrawGamingSingleHolder(inflater, mFlGuessDrawGamingHolderDrawSix, mGuessDrawGamingSingleHolderListener, 6).apply { addToContainer(mFlGuessDrawGamingHolderDrawSix) }
		
		// All six frames share one click listener, which tells the boards apart by view id.
		mFlGuessDrawGamingHolderDrawOne.setOnClickListener(mOnBaseClickListener)
		mFlGuessDrawGamingHolderDrawTwo.setOnClickListener(mOnBaseClickListener)
		mFlGuessDrawGamingHolderDrawThree.setOnClickListener(mOnBaseClickListener)
		mFlGuessDrawGamingHolderDrawFour.setOnClickListener(mOnBaseClickListener)
		mFlGuessDrawGamingHolderDrawFive.setOnClickListener(mOnBaseClickListener)
		mFlGuessDrawGamingHolderDrawSix.setOnClickListener(mOnBaseClickListener)
	}
	
	/**
	 * Resets the boards, clears all stored bitmaps, shows the holder again and ends any pending
	 * bulk-save wait.
	 */
	override fun reset() {
		mDrawGamingSingleHolders.forEach { it?.reset() }
		mTempBitmapLiveDataArrays.forEach { it.value = null }
		onReceivedDrawHolderVisible(true)
		mWaitForLoadDrawDataSuccessAndSaveBitmap = false
	}
	
	//下标0-5对应座位1-6
	fun onReceivedGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity?>) {
		// getOrNull means a shorter array binds the remaining boards to null instead of throwing,
		// and entries beyond the sixth are ignored.
		mDrawGamingSingleHolders.forEachIndexed { i, e ->
			e?.bind(seatPlayStatus.getOrNull(i))
		}
	}
	
	//下标0-5对应座位1-6
	fun onReceivedGuessDrawCanvasUpdate(canvas: Array<CanvasModule?>) {
		// Uses the same index rule as the seat status: missing entries bind null canvases.
		mDrawGamingSingleHolders.forEachIndexed { i, e ->
			e?.bindCanvas(canvas.getOrNull(i))
		}
	}
	
	
	fun onReceivedDrawHolderVisible(isShow: Boolean) {
		// INVISIBLE rather than GONE keeps the holder's space in the layout.
		getMLayout().visibility = if (isShow) View.VISIBLE else View.INVISIBLE
	}
	
	fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
		mWidth = width
		
		// When the root's params are ConstraintLayout.LayoutParams, the top offset becomes its top
		// margin. Otherwise it becomes top padding on the outer layout, which also sets left,
		// right and bottom padding to 0. Width and height are set on the root params either way,
		// and requestLayout then applies them.
		mClGuessDrawGamingHolderDrawRoot.layoutParams.apply {
			if (this is ConstraintLayout.LayoutParams) {
				this.topMargin = topMargin
			} else {
				getMLayout().setPadding(0, topMargin, 0, 0)
			}
			
			this.width = width
			this.height = height
		}.run {
			mClGuessDrawGamingHolderDrawRoot.requestLayout()
		}
	}
	
	fun onReceivedGuessDrawDrawnDetailClick() {
		// Passes seat -1 rather than a board number, together with the shared bitmap array.
		listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, -1, false)
	}
	
	//保存第seatNo个画板的bitmap，isGetAll为true时全部保存
	fun onReceivedGuessDrawSaveBitmap(seatNo: Int = -1, isGetAll: Boolean = false) {
		// Without isGetAll, only seats 1 to 6 are saved; seatNo 3 saves index 2, while the default
		// -1 or any value out of range does nothing.
		if (isGetAll) mDrawGamingSingleHolders.forEach { it?.onReceivedGuessDrawSaveBitmap() }
		else if (seatNo > 0 && seatNo <= mDrawGamingSingleHolders.size) mDrawGamingSingleHolders[seatNo - 1]?.onReceivedGuessDrawSaveBitmap()
	}
	
	fun onReceivedGuessDrawPublishedWord(isShow: Boolean) {
		mDrawGamingSingleHolders.forEach {
			it?.onReceivedGuessDrawPublishedWord(isShow)
		}
	}
	
	//获取所有的作品bitmap，缓存到livedata中
	fun onReceivedGuessDrawAllPaintingBitmap(): Array<StickyMutableLiveData<Bitmap?>> {
		// When the root has not yet been through layout, the save waits for the first global
		// layout with a nonzero width, and the listener then removes itself so the save runs only
		// once.
		if (mClGuessDrawGamingHolderDrawRoot.isLaidOut) {
			onReceivedGuessDrawSaveBitmap(isGetAll = true)
		} else {
			mClGuessDrawGamingHolderDrawRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					if (mClGuessDrawGamingHolderDrawRoot.width > 0) {
						onReceivedGuessDrawSaveBitmap(isGetAll = true)
						mClGuessDrawGamingHolderDrawRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
					}
				}
				
			})
		}
		// The flag is set in both branches, so every later data-load success saves that seat
		// again. Slots are filled through onSaveBitmap, which may happen after this returns.
		mWaitForLoadDrawDataSuccessAndSaveBitmap = true
		return mTempBitmapLiveDataArrays
	}
	
	//seatNo从1开始
	fun onReceivedGuessDrawWorkLikeAnimationStart(seatNo: Int, userEntity: BaseUserEntity) {
		// seatNo 1 maps to index 0 and seatNo 6 to index 5; the egg animation below uses the same
		// mapping.
		mDrawGamingSingleHolders[seatNo - 1]?.onReceivedGuessDrawWorkLikeAnimationStart(userEntity)
	}
	
	fun onReceivedGuessDrawWorkEggAnimationStart(seatNo: Int, userEntity: BaseUserEntity) {
		mDrawGamingSingleHolders[seatNo - 1]?.onReceivedGuessDrawWorkEggAnimationStart(userEntity)
	}
	
	fun onReceivedGuessDrawLocation(location: IntArray, seatNo: Int) {
		// Any seatNo outside 1-5 resolves to board six.
		val view = when (seatNo) {
			1 -> mFlGuessDrawGamingHolderDrawOne
			2 -> mFlGuessDrawGamingHolderDrawTwo
			3 -> mFlGuessDrawGamingHolderDrawThree
			4 -> mFlGuessDrawGamingHolderDrawFour
			5 -> mFlGuessDrawGamingHolderDrawFive
			else -> mFlGuessDrawGamingHolderDrawSix
		}
		// getLocationInWindow writes x into location[0] and y into location[1].
		view.getLocationInWindow(location)
		// Shifts the window position forward by the board's padding, e.g. a board at x=120 with
		// paddingLeft 8 yields 128.
		location[0] = location[0] + view.paddingLeft
		location[1] = location[1] + view.paddingTop
	}
	
	//拿到子div的作画区域宽度，因为画的区域并不是全部，要减去的padding
	fun onReceivedGuessDrawPanelWidth(): Int {
		// Only board one is measured; for example, a width of 300 with paddingStart and paddingEnd
		// of 10 gives 280.
		return mFlGuessDrawGamingHolderDrawOne.width - mFlGuessDrawGamingHolderDrawOne.paddingStart - mFlGuessDrawGamingHolderDrawOne.paddingEnd
	}
	
	//获取座位对应画板中词语控件在窗口中的位置
	fun onReceivedGuessDrawWordLocation(location: IntArray, seatNo: Int) {
		// A seat outside 1-6, a missing holder or a null word view leaves location unchanged.
		if (seatNo - 1 < mDrawGamingSingleHolders.size && seatNo - 1 >= 0) mDrawGamingSingleHolders[seatNo - 1]?.onReceivedGuessDrawWordLocation()?.getLocationInWindow(location)
	}
	
	fun onReceivedGuessDrawGuideVote(painterSeatNo: Int, displayWorks: List<Int>?, hideWorks: List<Int>?) {
		// Uses the same deferral as the bulk save: the callback fires now if the root is laid out,
		// otherwise once on the first layout with a nonzero width, and its arguments pass through
		// unchanged.
		if (mClGuessDrawGamingHolderDrawRoot.isLaidOut) listener.onReceivedGuessDrawGuideVote(painterSeatNo, displayWorks, hideWorks)
		else {
			mClGuessDrawGamingHolderDrawRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					if (mClGuessDrawGamingHolderDrawRoot.width > 0) {
						listener.onReceivedGuessDrawGuideVote(painterSeatNo, displayWorks, hideWorks)
						mClGuessDrawGamingHolderDrawRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
					}
				}
				
			})
		}
	}
	
	fun onReceivedGuessDrawGuidePublishWord(mySeatNo: Int) {
		// Waits on the word view of the player's own board rather than on the root. On both paths
		// the callback is posted 250 ms after that view is laid out, and seats outside 1-6 do
		// nothing.
		if (mySeatNo - 1 < mDrawGamingSingleHolders.size && mySeatNo - 1 >= 0) {
			mDrawGamingSingleHolders[mySeatNo - 1]?.onReceivedGuessDrawWordLocation()?.apply {
				if (isLaidOut) {
					postDelayed({ listener.onReceivedGuessDrawGuidePublishWord(mySeatNo) }, 250L)
				} else {
					viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
						override fun onGlobalLayout() {
							if (width > 0) {
								postDelayed({ listener.onReceivedGuessDrawGuidePublishWord(mySeatNo) }, 250L)
								viewTreeObserver.removeOnGlobalLayoutListener(this)
							}
						}
						
					})
				}
			}
		}
	}
	
	
	/**
	 * Positions 1-6 hide a board while keeping its space, and any other value is ignored;
	 * showAllWorkState makes all six visible again.
	 */
	fun setDrawStateInvisible(position: Int) {
		when (position) {
			1 -> mFlGuessDrawGamingHolderDrawOne.visibility = View.INVISIBLE
			2 -> mFlGuessDrawGamingHolderDrawTwo.visibility = View.INVISIBLE
			3 -> mFlGuessDrawGamingHolderDrawThree.visibility = View.INVISIBLE
			4 -> mFlGuessDrawGamingHolderDrawFour.visibility = View.INVISIBLE
			5 -> mFlGuessDrawGamingHolderDrawFive.visibility = View.INVISIBLE
			6 -> mFlGuessDrawGamingHolderDrawSix.visibility = View.INVISIBLE
		}
	}
	
	fun showAllWorkState() {
		mFlGuessDrawGamingHolderDrawOne.visibility = View.VISIBLE
		mFlGuessDrawGamingHolderDrawTwo.visibility = View.VISIBLE
		mFlGuessDrawGamingHolderDrawThree.visibility = View.VISIBLE
		mFlGuessDrawGamingHolderDrawFour.visibility = View.VISIBLE
		mFlGuessDrawGamingHolderDrawFive.visibility = View.VISIBLE
		mFlGuessDrawGamingHolderDrawSix.visibility = View.VISIBLE
	}
	
	private fun checkSaveBitmap() {
		// Saves all boards again only while some slot has an observer, so a load that nothing is
		// watching causes no bulk save.
		if (mTempBitmapLiveDataArrays.any { it.hasObservers() }) {
			onReceivedGuessDrawSaveBitmap(isGetAll = true)
		}
	}
	
	private val mOnBaseClickListener = object : OnBaseClickListener() {
		override fun onBaseClick(v: View?) {
			when (v?.id) {
				R.id.mFlGuessDrawGamingHolderDrawOne -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 1, false)
				}
				R.id.mFlGuessDrawGamingHolderDrawTwo -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 2, false)
				}
				R.id.mFlGuessDrawGamingHolderDrawThree -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 3, false)
				}
				R.id.mFlGuessDrawGamingHolderDrawFour -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 4, false)
				}
				R.id.mFlGuessDrawGamingHolderDrawFive -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 5, false)
				}
				R.id.mFlGuessDrawGamingHolderDrawSix -> {
					listener.onBottomBtnOrBoardClick(mTempBitmapLiveDataArrays, 6, false)
				}
			}
		}
	}
	
	
	/**
	 * onSaveBitmap stores the bitmap in slot seatNo-1 before forwarding it, so the shared array
	 * matches what the owner receives.
	 */
	private val mGuessDrawGamingSingleHolderListener = object : GuessDrawGamingSingleHolder.Listener {
		override fun onSaveBitmap(seatNo: Int, bitmap: Bitmap?) {
			mTempBitmapLiveDataArrays[seatNo - 1].value = bitmap
			listener.onSaveBitmap(seatNo, bitmap)
		}
		
		override fun onOpenWord() {
			listener.onOpenWord()
		}
		
		override fun onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo: Int) {
			listener.onReceivedGuessDrawWorkEvaluateAnimationEnd(seatNo)
		}
		
		override fun onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo: Int) {
			listener.onReceivedGuessDrawWorkEvaluateAnimationClear(seatNo)
		}
		
		override fun onReceivedGuessDrawPublicWordSound() {
			listener.onReceivedGuessDrawPublicWordSound()
		}
		
		override fun onReceivedGuessDrawObtainDrawDataSuccess(seatNo: Int) {
			// While a bulk request is pending, this seat is saved on its own, and checkSaveBitmap
			// may then save all six, so one seat can be saved twice for a single load.
			if (mWaitForLoadDrawDataSuccessAndSaveBitmap) {
				onReceivedGuessDrawSaveBitmap(seatNo)
			}
			checkSaveBitmap()
		}
		
		//提交状态变化转给投票状态的回调
		override fun onReceivedSubmitStatusChangedPlaySound() {
			listener.onReceivedVoteStatusChangedPlaySound()
		}
		
		//投票状态变化转给提交状态的回调
		override fun onReceivedVoteStatusChangedPlaySound() {
			listener.onReceivedSubmitStatusChangedPlaySound()
		}
		
	}
	
	init {
		// The init block runs after the property initializers declared above it, so both listener
		// objects already exist when initView wires the boards and clicks; moving this block above
		// them would hand null listeners to the boards.
		initView(getMLayout())
	}
}
