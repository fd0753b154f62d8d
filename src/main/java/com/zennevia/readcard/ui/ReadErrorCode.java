package com.zennevia.readcard.ui;

import com.zennevia.readcard.listener.OnReaderListener;

/**
 * Codes the read page passes to OnReaderListener.onReadFailed.
 */
public class ReadErrorCode {
    public static final int READ_OUT_TIME = OnReaderListener.READ_OUT_TIME;//读卡超时
    public static final int READ_ERROR = OnReaderListener.READ_FAILED;//读卡失败
    public static final int READ_CANCEL = 3;//用户返回
    public static final int READ_CANCEL_THREE = 4;//多次失败后选择其他方式
    public static final int READ_NOT_SUPPORT_NFC = 5;//设备不支持NFC
}
