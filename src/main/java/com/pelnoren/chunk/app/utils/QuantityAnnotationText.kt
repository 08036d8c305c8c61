@file:JvmName("QuantityAnnotationText")

package com.pelnoren.chunk.app.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.annotation.PluralsRes

/**
 * The plural text for quantity with its <annotation> parts styled: bold when [bold], and
 * [textSizeSp] large when [sized]. The quantity is not filled in; format it with SpanFormatter
 * to keep the styles.
 */
fun getQuantityAnnotationText(
    context: Context,
    @PluralsRes id: Int,
    quantity: Int,
    bold: Boolean,
    sized: Boolean = false,
    textSizeSp: Int = 0
): CharSequence {
    val text = context.resources.getQuantityText(id, quantity)
    val builder = SpannableStringBuilder(text)
    if (text is Spanned && (bold || sized)) {
        for (annotation in text.getSpans(0, text.length, Annotation::class.java)) {
            val start = text.getSpanStart(annotation)
            val end = text.getSpanEnd(annotation)
            if (bold) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (sized && textSizeSp > 0) {
                builder.setSpan(AbsoluteSizeSpan(textSizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return builder
}

/**
 * [getQuantityAnnotationText] of this context.
 */
@JvmName("getQuantityAnnotationTextOf")
fun Context.getQuantityAnnotationText(
    @PluralsRes id: Int,
    quantity: Int,
    bold: Boolean,
    sized: Boolean = false,
    textSizeSp: Int = 0
): CharSequence = getQuantityAnnotationText(this, id, quantity, bold, sized, textSizeSp)
