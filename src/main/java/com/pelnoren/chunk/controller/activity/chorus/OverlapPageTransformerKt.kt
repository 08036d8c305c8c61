/*
 * Converts a Float in dp to pixels with the system display metrics, exposed to Java as
 * OverlapPageTransformerKt.
 */
@file:JvmName("OverlapPageTransformerKt")

package com.pelnoren.chunk.controller.activity.chorus

import android.content.res.Resources
import android.util.TypedValue

val Float.dp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().getDisplayMetrics())
