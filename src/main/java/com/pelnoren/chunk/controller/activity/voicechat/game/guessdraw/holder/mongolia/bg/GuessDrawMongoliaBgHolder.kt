/*
 * Shows a full-screen grey overlay with a spotlight cut into it, driven by the
 * IMongoliaAnimationCallback methods, which pass their values straight to the SpotLightView:
 * alpha, spotlight drawable and size, and spotlight offset. On attach it compares the server clock
 * with the finish time. If that time has already passed, it dismisses at once without adding the
 * view. Otherwise it adds the view and posts a delayed dismiss, which detaching cancels. The close
 * button is moved below the status bar and reports an exit to the listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.bg

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.SpotLightView
import com.pelnoren.chunk.app.widget.mood.OnBaseTouchListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

/**
 *	描述:灰色背景/探照灯
 */
class GuessDrawMongoliaBgHolder(container: ViewGroup, private val mListener: IGuessDrawMongoliaBgHolder) : GuessDrawMongoliaHolder(container), IMongoliaAnimationCallback
{
	// Implemented by the owner to leave the room when the close button is tapped.
	interface IGuessDrawMongoliaBgHolder
	{
		fun onExitRoomClick()
	}

	override fun onCreateView(container: ViewGroup): View
	{
		return LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_mongolia_bg_holder, container, false)
	}

	private var mBackgroundView: SpotLightView? = null
	private var mCloseView: View? = null
	override fun onViewCreated(viewRoot: View)
	{
		this.mBackgroundView = viewRoot.findViewById(R.id.voiceChatRoom_mongoliaBgHolder_slv_bg)
		// The close button's top margin equals the status bar height, so it sits below the system
		// bar.
		mCloseView = viewRoot.findViewById<View>(R.id.voiceChatRoom_mongoliaBgHolder_iv_close)?.also { iv ->
			(iv.layoutParams as? ViewGroup.MarginLayoutParams)?.also { lp ->
				lp.topMargin = StatusBarUtil.getStatusBarHeight(iv.context)
				iv.layoutParams = lp
			}
			iv.setOnClickListener(object : OnBaseClickListener()
			{
				override fun onBaseClick(v: View?)
				{
					mListener.onExitRoomClick()
				}
			})
		}

		viewRoot.setOnTouchListener(object : OnBaseTouchListener(viewRoot.context)
		{
			// This listener itself reports every touch as unhandled.
			override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
		})

		// The background starts fully transparent until an animation callback raises its alpha.
		onAlphaChanged(0F)
	}

	// Attach posts this one instance and detach removes it, so removeCallbacks can match it.
	private val mDismissRunnable = Runnable {
		Log.i("动画蒙层", "蒙层关闭")
		dismiss()
	}

	override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long)
	{
		val currentTimeMillis = VoiceChatRoomConfig.provideServerTimeMillis()
		// Example: with a finish time of 10000 and a server time of 7500, the view is added and
		// dismiss runs after 2500 ms. With a server time of 10000 or later, the view is never
		// added.
		if (currentTimeMillis >= finishDisplayTimeMillis)
		{
			mDismissRunnable.run()
		} else
		{
			container.addView(viewRoot)
			container.postDelayed(mDismissRunnable, finishDisplayTimeMillis - currentTimeMillis)
		}
	}

	override fun performDetachFromContainer(container: ViewGroup, viewRoot: View)
	{
		super.performDetachFromContainer(container, viewRoot)
		// Drops a pending dismiss so it cannot run after the view has left the container.
		container.removeCallbacks(mDismissRunnable)
	}

	override fun onAlphaChanged(alpha: Float)
	{
		this.mBackgroundView?.alpha = alpha
	}

	override fun onSpotLightInit(size: Int, drawable: Drawable?)
	{
		// The size is applied before the drawable is set.
		this.mBackgroundView?.also { view ->
			view.setSpotLightDrawableSize(size)
			view.setSpotLightDrawable(drawable)

		}
	}

	override fun onTranslationChanged(tx: Float, ty: Float)
	{
		this.mBackgroundView?.setSpotLightTranslation(tx, ty)
	}

}
