/*
 * Turns single-finger drags on a View into rotation deltas for a listener. onTouchEvent wraps each
 * event in a TouchPair with Y flipped to grow upward. One-finger move events gather in a tentative
 * list until more than kGestureConfidenceCount have arrived; then ORBIT starts. From then on each
 * move reports the midpoint shift, divided by the view's shorter side and multiplied by
 * _rotateRange degrees. Up or cancel events, or a pointer count that no longer fits the current
 * gesture, reset the state through endGesture.
 */
package com.mc.modelkit.tools

import android.view.MotionEvent
import android.view.View
import com.google.android.filament.utils.Float2
import kotlin.math.sqrt

/**
 * 手势支持 旋转
 * 手势过程中 多点触控 会 取消 手势
 */
class MCGestureDetector(private val view: View) {

  interface GestureDetectorListener {
    fun onRotateBy(dx: Float, dy: Float)
  }

  private var gestureDetectorListener: GestureDetectorListener? = null

  fun setTransformListener(l: GestureDetectorListener?) {
    gestureDetectorListener = l
  }

  private enum class Gesture {
    NONE, ORBIT, ZOOM
  }

  /**
   * Stores at most two pointers. With one pointer, pt1 equals pt0, so the midpoint is that pointer
   * and the separation is 0; count holds the number of pointers captured.
   */
  private data class TouchPair(var pt0: Float2, var pt1: Float2, var count: Int) {
    constructor() : this(Float2(0f), Float2(0f), 0)

    constructor(me: MotionEvent, height: Int) : this() {
      if (me.pointerCount >= 1) {
        pt0 = Float2(me.getX(0), height - me.getY(0))
        pt1 = pt0
        ++count
      }
      if (me.pointerCount >= 2) {
        pt1 = Float2(me.getX(1), height - me.getY(1))
        ++count
      }
    }

    fun getSeparation(): Float {
      val df = Float2(pt0.x - pt1.x, pt0.y - pt1.y)
      return sqrt(df.x * df.x + df.y * df.y)
    }

    fun getMidpoint(): Float2 {
      return Float2(pt0.x * 0.5f + pt1.x * 0.5f, pt0.y * 0.5f + pt1.y * 0.5f)
    }

    /**
     * The midpoint is cut to Int, so movement is measured in whole pixels.
     */
    val x: Int
      get() {
        return getMidpoint().x.toInt()
      }
    val y: Int
      get() {
        return getMidpoint().y.toInt()
      }
  }

  private var currentGesture = Gesture.NONE
  private var previousTouch = TouchPair()
  /**
   * One-finger moves seen before ORBIT starts; only its size is read, and it is cleared only by
   * endGesture.
   */
  private val tentativeOrbitEvents = ArrayList<TouchPair>()

  /**
   * Because the check is size > 10, the 11th one-finger move is the one that starts ORBIT.
   */
  private val kGestureConfidenceCount = 10

  private val kZoomConfidenceDistance = 10

  // TODO: パラメータ化
  private val _rotateRange = 180.0f

  /**
   * 处理触控事件
   */
  fun onTouchEvent(event: MotionEvent) {
    val touch = TouchPair(event, view.height)
    when (event.actionMasked) {
      MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> endGesture()
      MotionEvent.ACTION_MOVE -> {
        // After this reset the list is empty, so a further one-finger drag must again gather 11
        // moves before rotation resumes.
        if (event.pointerCount != 1 && currentGesture == Gesture.ORBIT
          || event.pointerCount != 2 && currentGesture == Gesture.ZOOM
        ) {
          endGesture()
          return
        }

        if (currentGesture == Gesture.ORBIT) {
          val size = view.width.toFloat().coerceAtMost(view.height.toFloat())

          if (size > 0) {
            // 画面の短い方の辺を基準に角度を求める
            val dx = (touch.x - previousTouch.x) / size.toFloat()
            val dy = (previousTouch.y - touch.y) / size.toFloat()

            gestureDetectorListener?.onRotateBy(
              _rotateRange * dx,
              _rotateRange * dy
            )
          }

          // Updated even when size is 0, so the next delta is measured from this event.
          previousTouch = touch
          return
        }

        // 現在状態未設定（ジェスチャ始動時）
        if (event.pointerCount == 1) {
          // Multi-pointer moves are not added here but also do not clear the moves already
          // gathered.
          tentativeOrbitEvents += touch
        }

        if (isOrbitGesture()) {
          currentGesture = Gesture.ORBIT
          // The moves gathered so far cause no rotation; the first orbit delta is measured from
          // this event.
          previousTouch = touch
        }
      }
    }
  }

  private fun endGesture() {
    tentativeOrbitEvents.clear()
    currentGesture = Gesture.NONE
  }

  // 一定数動きがあった場合にのみ回転動作を許可する仕様
  private fun isOrbitGesture(): Boolean {
    return tentativeOrbitEvents.size > kGestureConfidenceCount
  }
}
