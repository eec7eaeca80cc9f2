/*
 * Colors every case-insensitive occurrence of each non-empty keyword in the text with one
 * foreground color.
 */
package com.solrotra.hjtsupervise.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.util.regex.Pattern

/**
 * 关键字高亮
 */
class KeywordUtil {
    companion object {

        /**
         * 把 text 中出现的每个关键字（不区分大小写）标成 color
         */
        fun matcherSearchTitle(color: Int, text: String?, keywords: Array<String>): CharSequence {
            val s = SpannableString(text ?: "")
            // Pattern.quote makes characters such as . or * in a keyword match literally. Empty
            // keywords are dropped because they would match at every position.
            keywords.filter { it.isNotEmpty() }.forEach { keyword ->
                val m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(s)
                // When keywords overlap, each gets its own span over the shared range, and the
                // later keyword's span draws on top.
                while (m.find()) {
                    s.setSpan(ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return s
        }
    }
}
