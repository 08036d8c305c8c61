/*
 * Wraps a ViewPager2 and inspects each touch event before passing it on, so that a horizontal drag
 * stays with a child that can still scroll horizontally. onFinishInflate finds the ViewPager2
 * among the inflated children, and layout inflation fails without one. dispatchTouchEvent records
 * the down position in mInitialTouchX/Y and measures every move against it. While a drag is mostly
 * horizontal and the first child can still scroll that way, it asks this layout and its ancestors
 * not to intercept. Up and cancel lift that request, and every event still goes through the normal
 * RelativeLayout dispatch.
 */
package com.pelnoren.chunk.app.widget.page

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.utils.LogUtil

/**
 * 包裹在ViewPager2外面使用，解决ViewPager2中嵌套RecyclerView等可以横向滚动的view时的滑动冲突
 */
class ViewPager2Container @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    val TAG: String = "ViewPager2Container"
    /**
     * Set once by onFinishInflate from the first ViewPager2 among the direct children; it is
     * non-null after inflation succeeds, because inflation throws otherwise.
     */
    private var mViewPager2: ViewPager2? = null
    private var startX = 0
    private var startY = 0

    private var disallowParentInterceptDownEvent = false

    /**
     * Position of the latest ACTION_DOWN in this view's coordinates, so each ACTION_MOVE offset is
     * the total for the gesture rather than a step from the previous event.
     */
    var mInitialTouchX = 0f

    var mInitialTouchY = 0f

    /**
     * Runs after the XML children have been added, so the scan can see them; only direct children
     * are checked, and a ViewPager2 nested deeper is not found and triggers the exception.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        //找到所包含的ViewPager2
        val c: Int = this.childCount
        for (i in 0 until c) {
            val child = getChildAt(i)
            if (child is ViewPager2) {
                mViewPager2 = child;
                break;
            }
        }
        if (mViewPager2 == null) {
            throw IllegalStateException("The root child of ViewPager2Container must contains a ViewPager2");
        }

    }

    /**
     * Returns the child at index 0 whatever its type, or null when the layout has no children; the
     * move handling asks this view whether it can still scroll.
     */
    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    /**
     * A null event has a null action, matches none of the constants and falls through to the else
     * branch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        LogUtil.d(TAG, "dispatchTouchEvent ${ev?.action}")

        return when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialTouchX = ev.x
                mInitialTouchY = ev.y
                super.dispatchTouchEvent(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - this.mInitialTouchY
                val dx = ev.x - this.mInitialTouchX


                // A positive dx means the finger moved right, which pulls content back toward its
                // start, hence direction -1; canScrollHorizRight pairs a leftward move with
                // direction 1; both are false when there is no child.
                val canScrollHorizLeft = getChild()?.canScrollHorizontally(-1) ?: false && dx > 0

                val canScrollHorizRight =
                    (getChild()?.canScrollHorizontally(1) ?: false) && dx < 0
                //以横向滑动为主且子view还能继续横向滚动时，禁止父view拦截
                if (Math.abs(dy) / Math.abs(dx) < 0.6f) {
                    // The check above treats a move as horizontal when |dy|/|dx| is under 0.6: dx
                    // = 100, dy = 50 gives 0.5 and passes, while dy = 80 gives 0.8 and fails; with
                    // dx = 0 the float ratio is infinite or NaN, so it fails; once set, the
                    // request is not cleared on later moves.
                    if (canScrollHorizRight || canScrollHorizLeft) {
                        requestDisallowInterceptTouchEvent(true)
                    }
                }
                super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_UP -> {
                // Up and cancel end the gesture, so the flag set during moves is cleared before
                // dispatch; otherwise this layout and its ancestors could keep skipping
                // interception.
                requestDisallowInterceptTouchEvent(false)
                super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_CANCEL -> {
                requestDisallowInterceptTouchEvent(false)
                super.dispatchTouchEvent(ev)

            }
            else -> {
                super.dispatchTouchEvent(ev)
            }
        }

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }


    private fun onHorizontalActionMove(endX: Int, disX: Int, disY: Int) {
        if (mViewPager2?.adapter == null) {
            return
        }
        if (disX > disY && disX * 1.5F >= ViewConfiguration.get(context).scaledTouchSlop) {
            val currentPos = mViewPager2?.currentItem
            val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = mViewPager2?.adapter
            val itemCount = adapter!!.itemCount
            if (currentPos == 0 && endX - startX > 0) {
                LogUtil.d(TAG, "${hashCode()}onHorizontalActionMove========>false")
                getParent().requestDisallowInterceptTouchEvent(false)
            } else {
                LogUtil.d(
                    TAG,
                    "${hashCode()}onHorizontalActionMove=====111===>${!(currentPos == itemCount - 1 && endX - startX < 0)}" +
                            "==1==>${currentPos != itemCount - 1}" +
                            "===2====>${endX - startX >= 0}"
                )
                getParent()
                    .requestDisallowInterceptTouchEvent(!(currentPos == itemCount - 1 && endX - startX < 0) )
            }
        } else {
            LogUtil.d(
                TAG,
                "${hashCode()}onHorizontalActionMove========>横向失败==1==>${disX > disY}==2==>${disX}==3==>${
                    ViewConfiguration.get(
                        context
                    ).scaledTouchSlop
                }"
            )
            getParent().requestDisallowInterceptTouchEvent(false);
        }

    }

    private fun onVerticalActionMove(endY: Int, disX: Int, disY: Int) {
        if (mViewPager2?.adapter == null) {
            return
        }
        val currentPos = mViewPager2?.currentItem
        val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = mViewPager2?.adapter
        val itemCount = adapter!!.itemCount
        if (disY > disX && disY >= ViewConfiguration.get(context).scaledTouchSlop) {
            //如果现在是第一页且向下滑动的话
            if (currentPos == 0 && endY - startY > 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent()
                    .requestDisallowInterceptTouchEvent(!(currentPos == itemCount - 1 && endY - startY < 0) );
            }
        } else {
            println("ViewPager2Container.onVerticalActionMove === 横向失败  $disX  $disY  ${ViewConfiguration.get(context).scaledTouchSlop}")
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
}
