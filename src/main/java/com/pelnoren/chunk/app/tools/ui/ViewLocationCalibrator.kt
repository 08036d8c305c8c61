/*
 * Moves a view by changing its translation so that its center lands on the anchor view's
 * window-rect center plus an offset. calibrateOnce positions the view one time. calibrateAlways
 * also attaches a layout-change listener that repeats the positioning whenever the tracked view is
 * laid out again. One view at a time is tracked through _calibratingView, and starting either mode
 * first detaches the listener from the previously tracked view.
 */
package com.pelnoren.chunk.app.tools.ui

import android.graphics.Rect
import android.graphics.RectF
import android.view.View

@Suppress("MemberVisibilityCanBePrivate")
class ViewLocationCalibrator(
    private val _anchor: ViewLocationProvider
) {

    /** 单次定位, 无需重复定位 **/
    fun calibrateOnce(view: View, gravity: Int, offsetX: Int, offsetY: Int) {
        _calibratingView
            ?.let {
                it.view?.removeOnLayoutChangeListener(_layoutChangedListener)
            }
        innerCalibrate(ViewCalibrateRecord(view, offsetX, offsetY, Rect()))
    }

    /** 持续定位, 每次view布局发生变化时重新定位 **/
    fun calibrateAlways(view: View, gravity: Int, offsetX: Int, offsetY: Int) {
        _calibratingView
            ?.let {
                it.view?.removeOnLayoutChangeListener(_layoutChangedListener)
            }
        val record = ViewCalibrateRecord(view, offsetX, offsetY, Rect())
        innerCalibrate(record)
        // A strong reference keeps this record alive while the layout listener tracks it.
        _calibratingView = record
        view.addOnLayoutChangeListener(_layoutChangedListener)
    }

    internal fun innerCalibrate(record: ViewCalibrateRecord) {
        // An unmeasured view has zero size and no usable center, so nothing moves until a later
        // call or layout pass.
        if (record.view.width <= 0 || record.view.height <= 0) {
            return
        }
        // If the anchor's view has been collected, the view keeps its current position.
        val anchorRect = _anchor.provideViewRectInWindow(null)
            ?: return

        record.view.getLocationInWindow(_location)
        record.area.set(
            _location[0],
            _location[1],
            _location[0] + record.view.width,
            _location[1] + record.view.height
        )

        // Translation is added to rather than set, because the window location already includes
        // the current translation. Example: anchor centerX 300, offsetX 10, view left 100 and
        // width 80 gives center 140, so translationX grows by 170.
        record.view.translationX += anchorRect.centerX() + record.offsetX - record.area.centerX()
        record.view.translationY += anchorRect.centerY() + record.offsetY - record.area.centerY()
    }

    internal var _calibratingView: ViewCalibrateRecord? = null
    private val _location: IntArray by lazy { IntArray(2) }
    private val _layoutChangedListener: View.OnLayoutChangeListener by lazy {
        // One listener instance is shared, so the check against the tracked view keeps a listener
        // left on another view from moving anything.
        View.OnLayoutChangeListener { v, left, top, right, bottom,
                                      oldLeft, oldTop, oldRight, oldBottom ->
            _calibratingView
                ?.let {
                    if (it.view == v) {
                        innerCalibrate(it)
                    }
                }
        }
    }

    /**
     * area is overwritten with the view's window bounds on each calibration; the offsets are added
     * to the anchor center.
     */
    internal class ViewCalibrateRecord(val view: View, var offsetX: Int, var offsetY: Int, var area: Rect)
}
