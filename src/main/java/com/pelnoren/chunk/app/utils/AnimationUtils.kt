/*
 * Drives a view's alpha, scale or rotation from a clock value supplied by the caller, using one
 * piecewise function for all three properties; each setter writes the view only when the computed
 * value differs from the current one.
 */
package com.pelnoren.chunk.app.utils

import android.view.View

class AnimationUtils {

	companion object {
		/**
		 * Returns the default before startTime and endValue after endTime. In between it ramps
		 * linearly from startValue at speed units per time unit, with no clamp to endValue. For
		 * example, with startTime 100, endTime 300, startValue 0 and speed 0.005, time 200 gives
		 * 0.5 and time 300 gives 1.0.
		 */
		private fun calculateValue(
			currentTime: Float,
			defaultValue: Float,
			startValue: Float,
			endValue: Float,
			startTime: Long,
			endTime: Long,
			speed: Float
		): Float {
			var value = defaultValue
			val time = startTime.toFloat()

			if (currentTime < time) {
				value = defaultValue;
			} else if (currentTime >= time && currentTime <= endTime) {
				value = startValue + (currentTime - time) * speed;
			} else {
				value = endValue;
			}

			return value
		}

		fun alpha(
			view: View,
			currentTime: Float,
			defaultValue: Float,
			startValue: Float,
			endValue: Float,
			startTime: Long,
			endTime: Long,
			speed: Float
		) {
			val value = calculateValue(
				currentTime,
				defaultValue,
				startValue,
				endValue,
				startTime,
				endTime,
				speed
			)
			if (view.alpha != value) {
				view.alpha = value
			}
		}

		fun scale(
			view: View,
			currentTime: Float,
			defaultValue: Float,
			startValue: Float,
			endValue: Float,
			startTime: Long,
			endTime: Long,
			speed: Float
		) {
			val value = calculateValue(
				currentTime,
				defaultValue,
				startValue,
				endValue,
				startTime,
				endTime,
				speed
			)

			// Only scaleX is compared, and both axes are set together to the same value.
			if (view.scaleX != value) {
				view.scaleX = value;
				view.scaleY = value;
			}
		}

		fun rotate(
			view: View,
			currentTime: Float,
			defaultValue: Float,
			startValue: Float,
			endValue: Float,
			startTime: Long,
			endTime: Long,
			speed: Float
		) {
			val value = calculateValue(
				currentTime,
				defaultValue,
				startValue,
				endValue,
				startTime,
				endTime,
				speed
			)

			if (view.rotation != value) {
				view.rotation = value
			}
		}
	}
}
