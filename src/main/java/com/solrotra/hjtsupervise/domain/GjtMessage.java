/*
 * Message list item whose public fields follow the response keys, with read-only getters over
 * them.
 */
package com.solrotra.hjtsupervise.domain;

/**
 * 消息列表项（字段名与接口一致）
 */
public class GjtMessage {
    public String CWR_MESSAGE_ID;
    /**
     * The int flags and the attachment count stay 0 when the response leaves them out; the getters
     * add no logic and there are no setters.
     */
    public int CWR_IS_READ;
    public int CWR_STATUS;
    public int CWR_IS_RECEIPT;
    public int ATTACHMENT_COUNT;
    public String CWR_UNIT_NAME;
    public String CWR_TITLE;
    public String DATEFORMAT;

    public String getCWR_MESSAGE_ID() {
        return CWR_MESSAGE_ID;
    }

    public int getCWR_IS_READ() {
        return CWR_IS_READ;
    }

    public int getCWR_STATUS() {
        return CWR_STATUS;
    }

    public int getCWR_IS_RECEIPT() {
        return CWR_IS_RECEIPT;
    }

    public int getATTACHMENT_COUNT() {
        return ATTACHMENT_COUNT;
    }

    public String getCWR_UNIT_NAME() {
        return CWR_UNIT_NAME;
    }

    public String getCWR_TITLE() {
        return CWR_TITLE;
    }

    public String getDATEFORMAT() {
        return DATEFORMAT;
    }
}
