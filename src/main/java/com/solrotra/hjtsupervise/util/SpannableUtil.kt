/*
 * Builds styled text piece by piece. Each append adds a run of text with its own size and color,
 * applied only to that run, and create returns the accumulated text.
 */
package com.solrotra.hjtsupervise.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * 拼接不同字号、颜色的文字
 */
class SpannableUtil {

    class Builder {
        private val builder = SpannableStringBuilder()

        /**
         * 追加一段文字，sizeSp 为字号（sp），color 为颜色值
         */
        fun append(text: String, sizeSp: Int, color: Int): Builder {
            val start = builder.length
            builder.append(text)
            // Exclusive-exclusive bounds keep text appended later outside this run's spans.
            builder.setSpan(AbsoluteSizeSpan(sizeSp, true), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        /**
         * Returns the live builder, so appending after create also changes the text that was
         * returned.
         */
        fun create(): CharSequence = builder
    }

    companion object {
        fun builder(text: String, sizeSp: Int, color: Int): Builder = Builder().append(text, sizeSp, color)
    }
}
