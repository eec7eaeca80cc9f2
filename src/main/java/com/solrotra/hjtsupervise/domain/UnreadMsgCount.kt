/*
 * Carries an unread-message count, which is zero by default.
 */
package com.solrotra.hjtsupervise.domain

data class UnreadMsgCount(
    var unreadCount: Int = 0
)
