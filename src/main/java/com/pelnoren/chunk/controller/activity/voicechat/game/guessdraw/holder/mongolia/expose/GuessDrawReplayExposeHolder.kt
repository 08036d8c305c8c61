/*
 * Shows a replay notice overlay that stays on screen until its "know" view is tapped, which calls
 * dismiss. Unlike the background holder, attaching adds the view at once and ignores the finish
 * time, so nothing dismisses it automatically.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.expose

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.mood.OnBaseTouchListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.party.R

class GuessDrawReplayExposeHolder(container: ViewGroup) : GuessDrawMongoliaHolder(container)
{
	override fun onCreateView(container: ViewGroup): View?
	{
		val layout = LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_replay_expose, container, false)
		// The click handler is wired during inflation, before onViewCreated runs.
		mGuessDrawReplayExposeHolderTvKnow = layout?.findViewById<View>(R.id.guessDrawReplayExposeHolder_tv_know)?.also { tv ->
			tv?.setOnClickListener(object : OnBaseClickListener()
			{
				override fun onBaseClick(v: View?)
				{
					dismiss()
				}
			})
		}
		return layout
	}

	private var mGuessDrawReplayExposeHolderTvKnow: View? = null
	override fun onViewCreated(viewRoot: View)
	{
		viewRoot.setOnTouchListener(object : OnBaseTouchListener(viewRoot.context)
		{
			override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
		})
	}

	/**
	 * finishDisplayTimeMillis is unused, so no timed dismiss is scheduled.
	 */
	override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long)
	{
		container.addView(viewRoot)
	}

}
