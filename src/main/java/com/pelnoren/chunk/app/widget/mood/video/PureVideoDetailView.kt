/*
 * A video detail player view built on MoodVideoDetailView that drops the collect view and measures
 * its children to its own size minus padding.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pelnoren.party.R

/**
 * 自定义视图，视频详情页播放器视图
 */
class PureVideoDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
												   defStyleAttr: Int = 0, defStyleRes: Int = 0) : MoodVideoDetailView(context, attrs, defStyleAttr, defStyleRes) {


    override fun initView(attrs: AttributeSet?) {
        super.initView(attrs)
		removeCollectView()
    }



    /**
     * Skips the base measuring: it first passes mWidth and mHeight to the presenter, then measures
     * every child at exactly the given size minus padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        presenter.setMeasuredViewDisplay(mWidth, mHeight)
        val widthNewSpec: Int = MeasureSpec.makeMeasureSpec(width - getPaddingStart() - getPaddingEnd(), MeasureSpec.EXACTLY)
        val heightNewSpec: Int = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
        setMeasuredDimension(widthNewSpec, heightNewSpec)
        measureChildren(widthNewSpec, heightNewSpec)
	}

    fun resetVideo() {

        // After pausing, returns the player to its start state: the play icon is shown, both
        // progress bars go to 0 and the time-left view is shown with 0.
        onPause()
        mImageViewPlayPause?.visibility = View.VISIBLE
        mImageViewPlayPause?.setImageResource(R.drawable.mood_video_play)
        mProgressViewTypeTwo?.progress = 0
        mProgressViewTypeOne?.progress = 0
        mProgressViewTypeTwoLayoutText?.visibility = View.VISIBLE
        viewShowLinearLayoutTimeLeft(true, 0)
    }
}
