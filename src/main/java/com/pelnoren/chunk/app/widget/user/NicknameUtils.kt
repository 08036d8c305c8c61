/*
 * Looks up nickname decorations for VIP and yacht levels and turns a styled nickname into image
 * text. Each decoration is built on its first request and kept in one of two lazily created
 * SparseArrays keyed by level, so later requests for that level get the same instance.
 * buildColorfulNickname lays out a NicknameView off screen and draws it into a bitmap. It then
 * covers the whole string with an ImageSpan of that bitmap, so the text keeps its characters but
 * shows the drawn view. provideServerTimeMillis only forwards to TimeFormat.
 */
package com.pelnoren.chunk.app.widget.user

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.SparseArray
import android.util.TypedValue
import android.view.View.MeasureSpec
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class NicknameUtils {
    companion object {
        private val vipNicknameDecorations: SparseArray<NicknameDecoration> by lazy {
            SparseArray()
        }
        private val yachtNicknameDecorations: SparseArray<NicknameDecoration> by lazy {
            SparseArray()
        }

        const val vipIconDefaultScale = 0.8f
        const val vipIconDefaultSpannableStringScale = 0.8f

        /**
         * 构建彩色文案
         */
        @JvmStatic
        fun buildColorfulNickname(
            context: Context?,
            textSizePx: Float,
            textColor: Int,
            user: BaseUserEntity?,
            expectText: String?,
        ): SpannableStringBuilder {
            val userNickname = user?.nickname
            var expectedNickname: String? = null
            // A non-empty expectText wins over the user's nickname. When neither is non-empty, an
            // empty builder is returned even if user and context are set.
            val span = if (expectText != null && expectText.isNotEmpty()) {
                expectedNickname = expectText
                SpannableStringBuilder(expectText)
            } else if (userNickname != null && userNickname.isNotEmpty()) {
                expectedNickname = userNickname
                SpannableStringBuilder(userNickname)
            } else {
                return SpannableStringBuilder()
            }

            // With no user or context, no view can be built, so the plain text is returned without
            // a span.
            if (user == null || context == null) {
                return span
            }

            // This is the character range the image will cover, which is the whole chosen text.
            val imageSpanLen = span.length

            val nicknameView = NicknameView(context, use2SpannableString = true)
            nicknameView.includeFontPadding(false)
            // The view gets the same text that fills the span, so the image stands in for exactly
            // those characters.
            nicknameView.setNickname(user, expectedNickname)
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            nicknameView.setTextColor(textColor)

            // 开始测量绘制
            val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            nicknameView.measure(widthMeasureSpec,heightMeasureSpec)
            // Laid out at the origin, so the drawable bounds below are 0, 0, width, height.
            nicknameView.layout(0, 0, nicknameView.measuredWidth, nicknameView.measuredHeight)

            // A zero dimension would make Bitmap.createBitmap throw, so the unstyled text is
            // returned instead.
            if (nicknameView.width == 0 || nicknameView.height == 0) {
                return span
            }
            val bitmap = Bitmap.createBitmap(nicknameView.width, nicknameView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            nicknameView.draw(canvas)

            val drawable = BitmapDrawable(context.resources, bitmap)
            drawable.setBounds(
                nicknameView.left,
                nicknameView.top,
                nicknameView.right,
                nicknameView.bottom
            )
            // ALIGN_CENTER exists only from API 29 (Q), so older versions fall back to baseline
            // alignment. INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, while
            // text appended at the end stays outside it.
            span.setSpan(
                ImageSpan(
                    drawable,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE
                ),
                0,
                imageSpanLen,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            return span
        }

        /**
         * Negative levels return null without touching the cache. For example, the first call with
         * level 3 builds the vip_logo_3 decoration and stores it, and later calls return that
         * stored object.
         */
        internal fun getVipDecoration(vipLevel: Int): NicknameDecoration? {
            if (vipLevel < 0) {
                return null
            }
            var d = vipNicknameDecorations.get(vipLevel)
            if (d == null) {
                d = generateVipDecoration(vipLevel)
                if (d != null) {
                    vipNicknameDecorations.put(vipLevel, d)
                }
            }

            return d
        }

        /**
         * Levels 0 to 7 each get their own logo, and every level of 8 and above shares the
         * vip_logo_8 style. Gradient colors start at level 5, and a splash drawable (0 where there
         * is none) starts at level 7. Levels 0 to 4 get no animation asset and no gradient.
         */
        private fun generateVipDecoration(vipLevel: Int): NicknameDecoration? {
            if (vipLevel < 0) {
                return null
            }
            return when (vipLevel) {
                0 -> NicknameDecoration(
                    R.drawable.vip_logo_red, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale, null, null, null
                )

                1 -> NicknameDecoration(
                    R.drawable.vip_logo_1, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale, null, null, null
                )

                2 -> NicknameDecoration(
                    R.drawable.vip_logo_2, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale, null, null, null
                )

                3 -> NicknameDecoration(
                    R.drawable.vip_logo_3, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale, null, null, null
                )

                4 -> NicknameDecoration(
                    R.drawable.vip_logo_4, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale, null, null, null
                )

                5 -> NicknameDecoration(
                    R.drawable.vip_logo_5, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale,
                    intArrayOf(-629428),
                    floatArrayOf(0.0f, 1.0f), null
                )

                6 -> NicknameDecoration(
                    R.drawable.vip_logo_6, null, 0,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale,
                    intArrayOf(-629428),
                    floatArrayOf(0.0f, 1.0f), null
                )

                7 -> NicknameDecoration(
                    R.drawable.vip_logo_7, null, R.drawable.vip_light_white01,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale,
                    intArrayOf(-29707, -5082897),
                    floatArrayOf(0.0f, 1.0f), null
                )

                else -> NicknameDecoration(
                    R.drawable.vip_logo_8, null, R.drawable.vip_light_white01,
                    vipIconDefaultScale, vipIconDefaultSpannableStringScale,
                    intArrayOf(-29707, -5082897),
                    floatArrayOf(0.0f, 1.0f), null
                )
            }
        }

        /**
         * Levels below 10 get no decoration. Levels 10–29 and 30–99 use different icons at scale
         * 1, and 100 and above use a larger icon (1.27, or 1.2 inside an ImageSpan). All three
         * share one animation asset path, one splash drawable and one gradient.
         */
        private fun generateYachtDecoration(yachtLevel: Int): NicknameDecoration? {
            if (yachtLevel < 10) {
                return null
            }

            return when (yachtLevel) {
                in 10..29 -> NicknameDecoration(
                    R.drawable.public_icn_gold,
                    "svg/nickname/nickname_animation_yacht",
                    R.drawable.vip_light_yellow,
                    1f, 1f,
                    intArrayOf(-1984990, -1922746), floatArrayOf(0.0f, 1.0f), null
                )

                in 30..99 -> NicknameDecoration(
                    R.drawable.public_icn_dmd,
                    "svg/nickname/nickname_animation_yacht",
                    R.drawable.vip_light_yellow,
                    1f, 1f,
                    intArrayOf(-1984990, -1922746), floatArrayOf(0.0f, 1.0f), null
                )

                else -> NicknameDecoration(
                    R.drawable.public_icn_emperor,
                    "svg/nickname/nickname_animation_yacht",
                    R.drawable.vip_light_yellow,
                    1.27f, 1.2f,
                    intArrayOf(-1984990, -1922746), floatArrayOf(0.0f, 1.0f), null
                )
            }
        }

        /**
         * The cache is keyed by the calibrated level, not the raw one, so raw levels that
         * calibrate to the same value share one entry.
         */
        internal fun getYachtDecoration(yachtLevel: Int): NicknameDecoration? {
            val calibrationYachtLevel =
                YachtConfig.calibrationYachtLevel(yachtLevel, true)

            // Calibrated values from 1 to 9 pass this check but generateYachtDecoration returns
            // null for them. Because null is never cached, such levels are generated again on
            // every call.
            if (calibrationYachtLevel <= 0) {
                return null
            }

            var d = yachtNicknameDecorations.get(calibrationYachtLevel)
            if (d == null) {
                d = generateYachtDecoration(calibrationYachtLevel)
                if (d != null) {
                    yachtNicknameDecorations.put(calibrationYachtLevel, d)
                }
            }

            return d
        }

        internal fun provideServerTimeMillis(): Long {
            return TimeFormat.getServerTimeMillisByLocal()
        }
    }
}
