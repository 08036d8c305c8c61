/*
 * After a family nameplate view finishes loading, draws it off screen into a bitmap and shows that
 * bitmap as an inline image after the family name. First the name is shortened so that it and the
 * image fit nameView's width and max lines. Then a space and placeholder text are appended, and
 * the image span covers the placeholder.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.pelnoren.chunk.app.tools.span.CenterAlignImageSpanCompat
import com.pelnoren.chunk.app.utils.AutoTextSizeUtils
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.model.family.FamilyEntity

class FamilyNameplateLoadSuccessListener(
    private val nameplateView: FamilyNameplateView,
    private val applyView: FamilyNameplateView,
    private val applyTextView: TextView,
    private val family: FamilyEntity,
    private val nameView: TextView
) : FamilyNameplateView.IOnFamilyNameplateClickListener {
    override fun onFamilyNameplateLoadSuccess() {
        // UNSPECIFIED lets the nameplate take its natural size, and layout must follow so the draw
        // uses that size.
        nameplateView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        nameplateView.layout(0, 0, nameplateView.measuredWidth, nameplateView.measuredHeight)
        // Bitmap.createBitmap throws if the measured width or height is zero.
        val bitmap: Bitmap = Bitmap.createBitmap(nameplateView.measuredWidth, nameplateView.measuredHeight, Bitmap.Config.ARGB_8888)
        nameplateView.drawInBackground(Canvas(bitmap))
        val compatSpan: CenterAlignImageSpanCompat = CenterAlignImageSpanCompat(applyView.context!!, bitmap)
        // Measures with applyTextView's paint, but takes width and line limit from nameView. A
        // null result becomes an empty name, which leaves only the space and the image.
        val name:String = AutoTextSizeUtils.ellipsizeWithImageSpan(applyTextView.paint, family.name, compatSpan,
            nameView.width, nameView.maxLines) ?: ""
        val spannableStr = SpannableStringBuilder(name)
        spannableStr.append(" ")
        val start: Int = spannableStr.length
        // placeholder text replaced by the nameplate image span
        spannableStr.append("nameplate")
        // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join it, while text appended
        // after stays outside.
        spannableStr.setSpan(compatSpan, start, spannableStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        nameView.text = spannableStr
    }

}
