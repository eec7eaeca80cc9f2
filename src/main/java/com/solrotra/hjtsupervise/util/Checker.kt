/*
 * Treats both null and zero-length character sequences as empty.
 */
package com.solrotra.hjtsupervise.util

/**
 * 判空
 */
class Checker {
    companion object {
        fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

        fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)
    }
}
