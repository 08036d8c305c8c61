/*
 * Fits text into a width in two ways. One function shrinks a font size until a single line of text
 * fits the TextView's width. The other wraps text over a fixed number of lines by measuring it one
 * character at a time, and ends it with an ellipsis when it runs out of room, keeping space for an
 * image span on the last line.
 */
package com.pelnoren.chunk.app.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ImageSpan
import android.widget.TextView

class AutoTextSizeUtils {

	companion object {
		@JvmStatic
		fun getAdapterTextSize(
			textView: TextView?,
			text: String,
			defaultTextSize: Float,
			typeface: Typeface?
		): Float {
			// With no view, a zero width, or a size of zero or less, the given size comes back
			// unchanged.
			var textSize = defaultTextSize

			val measureWidth = textView?.width?:0

			if(measureWidth > 0){
				val paint = Paint()

				if(textSize > 0){
					paint.textSize = textSize
					paint.typeface = typeface

					val textWidth = paint.measureText(text)

					if(textWidth > measureWidth){
						// Each pass retries at 90 percent of the previous size, so 20 becomes 18,
						// then 16.2, and the first size whose measured width fits is returned.
						textSize = getAdapterTextSize(textView,text,textSize * 9/10,typeface)
					}
				}
			}

			return textSize
		}

		fun ellipsizeWithImageSpan(textPaint: TextPaint?, text: String?, imageSpan: ImageSpan, width: Int, maxLine: Int): String?{
			if (text.isNullOrEmpty() || textPaint == null) {
				return text
			}

			// Line feeds are dropped so that only the breaks inserted below divide lines.
			val textWithoutLF = text.replace("\n", "")
			val builder = StringBuilder()
			val charArray = textWithoutLF.toCharArray()
			val lastCharIndex = charArray.size - 1

			// Characters are placed by measured width across at most maxLine lines.
			if (lastCharIndex >= 0) {
				var currentCharIndex = 0

				for(line in 0 until maxLine){
					var remainingWidth: Float
					if (line == maxLine - 1) {
						// The last line is shortened by the drawable's intrinsic width so the
						// image span can follow the text.
						remainingWidth = (width - imageSpan.drawable.intrinsicWidth).toFloat()
					}
					else{
						remainingWidth = width.toFloat()
					}

					while(currentCharIndex <= lastCharIndex){
						val charWidth = textPaint.measureText(charArray,currentCharIndex, 1)
						if(remainingWidth >= charWidth){
							builder.append(charArray[currentCharIndex])
							remainingWidth -= charWidth
							currentCharIndex++
						}
						else{
							// A character that does not fit ends the line with a line feed and is
							// tried again at the start of the next line.
							builder.append("\n")
							break
						}
					}
				}

				// Leftover characters mean the text was cut. Characters, including any trailing
				// inserted line feed, are removed from the end until their total width covers the
				// ellipsis; with an ellipsis 12 wide and last characters 5 wide each, three are
				// removed.
				if (currentCharIndex <= lastCharIndex) {
					val resizedCharArray = builder.toString().toCharArray()

					var trimCharIndex = resizedCharArray.size - 1
					val elWidth = textPaint.measureText("\u2026")

					var trimWidth = 0f

					while(trimCharIndex >= 0 && trimWidth < elWidth){
						trimWidth += textPaint.measureText(resizedCharArray, trimCharIndex, 1)
						trimCharIndex--
					}

					val sb = StringBuilder()
					var i = 0
					val len = trimCharIndex
					// trimCharIndex is the last kept index; at -1 nothing is kept and only the
					// ellipsis is returned.
					if (len >= 0) {
						do {
							val nextCharIndex = i + 1
							sb.append(resizedCharArray[i])
							i = nextCharIndex
						} while (i <= len)
					}

					sb.append("\u2026")
					return sb.toString()
				}
			}

			return builder.toString()
		}
	}

}
