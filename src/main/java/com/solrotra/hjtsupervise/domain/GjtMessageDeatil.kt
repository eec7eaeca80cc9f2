/*
 * Message detail response holding the body, the sign-off records and the attachments; each part
 * may be null.
 */
package com.solrotra.hjtsupervise.domain

/**
 * 消息详情：正文、签收记录和附件
 */
class GjtMessageDeatil {
    var messageDetails: GjtMessageDeatilInfo? = null
    var messageDeal: List<GjtMessageDeal>? = null
    var enclosures: List<GjtMessageFile>? = null
}
