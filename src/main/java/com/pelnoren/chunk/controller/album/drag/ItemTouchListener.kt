/*
 * Reports touches on RecyclerView items. On each ACTION_DOWN it passes the adapter position of the
 * child under the finger to onEventDown. Every intercepted event also goes to a gesture detector.
 * Its onScroll calls onDragPress for mostly horizontal moves that start and stay over one item.
 * Interception follows the detector's result.
 */
package com.pelnoren.chunk.controller.album.drag

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.utils.LogUtil

/**
 * RecyclerView的item触摸监听：down事件时，若按下位置处于某个item，回调该item的位置；
 * 横向滑动且起止位置处于同一item时，回调拖动。
 */

class ItemTouchListener(private val recyclerView: RecyclerView, private val clickListener: OnItemClickListener) : RecyclerView.SimpleOnItemTouchListener(){

    private var gestureDetector:GestureDetectorCompat? = null
    init {
        gestureDetector = GestureDetectorCompat(recyclerView.context,object : GestureDetector.SimpleOnGestureListener(){

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val child1 = recyclerView.findChildViewUnder(e1.x, e1.y)
                if(child1 != null){
                    LogUtil.d(TAG, "onScroll: e1:(" + e1.x.toInt() + "," + e1.y.toInt() + "),e2:(" + e2.x.toInt() + "," + e2.y.toInt() + "),action:" + e1.action + "," + e2.action)
                    // Horizontal test: a move from (100,50) to (160,70) gives |dx|=60 against
                    // |dy|=20, so it passes. onScroll fires repeatedly while the finger moves, so
                    // onDragPress can be called many times in one gesture.
                    if(Math.abs(e2.x - e1.x)> Math.abs(e2.y- e1.y)){
                        val child2 = recyclerView.findChildViewUnder(e2.x,e2.y)
                        if(child2 != null) {
                            val position = recyclerView.getChildAdapterPosition(child1)
                            if(position == recyclerView.getChildAdapterPosition(child2)){
                                clickListener.onDragPress(child1, position)
                            }
                        }
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY)
            }


        })
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if(e.action == MotionEvent.ACTION_DOWN){
            val childView = recyclerView.findChildViewUnder(e.x,e.y)
            if(childView != null){
                // There is no call when the down lands between children. The position is
                // NO_POSITION if the child has no adapter position.
                clickListener.onEventDown(recyclerView.getChildAdapterPosition(childView))
            }
        }
        return gestureDetector?.onTouchEvent(e) ?: false
    }

    interface OnItemClickListener {

        fun onEventDown(position: Int)

        fun onDragPress(view: View?, position: Int)
    }

    companion object{
        private const val TAG = "ItemTouchListener"
    }
}
