/*
 * Collects string helpers: emptiness checks, MD5 hex digests and an 11-digit mobile-number
 * pattern. It also has password rules that return a message, or an empty string on success, and
 * keyword highlighting within an optional range.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.security.MessageDigest

/**
 * 字符串工具
 */
class StringUtil {
    companion object {

        fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

        fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

        /**
         * UTF-8 文本的 MD5，小写十六进制
         */
        fun md5ToHex(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it.toInt() and 0xff) }

        /**
         * 密码规则：8~20位，含数字、大写字母、小写字母及特殊字符。符合返回 ""，否则返回提示语
         */
        fun checkPwdEx(pwd: String): String {
            // Length is counted in chars and 8..20 includes both ends. The length message is
            // returned before any character-class check.
            if (pwd.length !in 8..20) {
                return "请输入8~20位密码"
            }
            // Only ASCII a-z and A-Z count as letters here, while isDigit also accepts non-ASCII
            // digits. For example, "Abcdefg1!" passes, but "abcdefg1!" fails because it has no
            // uppercase letter.
            if (!pwd.any { it.isDigit() } || !pwd.any { it in 'a'..'z' } || !pwd.any { it in 'A'..'Z' } || !hasSpecial(pwd)) {
                return "密码需包含数字、大写字母、小写字母及特殊字符"
            }
            return ""
        }

        /**
         * 较宽松的密码规则：8~20位，含数字、字母及特殊字符（不区分大小写）。符合返回 ""，否则返回提示语
         */
        fun checkPwdExLess(pwd: String): String {
            if (pwd.length !in 8..20) {
                return "请输入8~20位密码"
            }
            // Any single ASCII letter satisfies the letter rule, so "abcdefg1!" passes here.
            if (!pwd.any { it.isDigit() } || !pwd.any { it in 'a'..'z' || it in 'A'..'Z' } || !hasSpecial(pwd)) {
                return "密码需包含数字、字母及特殊字符"
            }
            return ""
        }

        /**
         * 同时含数字和英文字母（长度由调用方判断）
         */
        fun checkPWD(pwd: String): Boolean =
            pwd.any { it.isDigit() } && pwd.any { it in 'a'..'z' || it in 'A'..'Z' }

        /**
         * A special character is printable ASCII from ! to ~ that is not a letter or digit. Space
         * (code 32) and non-ASCII symbols do not count.
         */
        private fun hasSpecial(pwd: String): Boolean = pwd.any { it.code in 33..126 && !it.isLetterOrDigit() }

        /**
         * 11位手机号，1 开头、第二位 3~9
         */
        fun isPhone(s: String?): Boolean = s != null && Regex("^1[3-9]\\d{9}$").matches(s)

        /**
         * 把 text 中的 keyword 标成 colorHex 颜色；end > start 时只在 [start, end) 内查找，否则查找全文
         */
        fun highlight(ctx: Context, text: String?, keyword: String, colorHex: String, start: Int, end: Int): CharSequence {
            val s = SpannableString(text ?: "")
            if (keyword.isEmpty()) {
                return s
            }
            // When end is not greater than start, the whole text is searched. Otherwise both
            // bounds are clamped to the text; for example, start 2 and end 99 on a 10-char text
            // searches 2 to 10.
            val from = if (end > start) start.coerceIn(0, s.length) else 0
            val to = if (end > start) end.coerceIn(0, s.length) else s.length
            // parseColor throws IllegalArgumentException for a color string it cannot parse.
            val color = Color.parseColor(colorHex)
            var index = s.indexOf(keyword, from, true)
            // A match must end no later than to. Matches never overlap, because each new search
            // starts right after the previous match.
            while (index >= 0 && index + keyword.length <= to) {
                s.setSpan(ForegroundColorSpan(color), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = s.indexOf(keyword, index + keyword.length, true)
            }
            return s
        }
    }
}
