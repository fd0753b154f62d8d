/*
 * Record of one failed read try: the error code, the low-level message, and the round and try it
 * happened in. Its fields are set only in the constructor and have no getters.
 */
package com.zennevia.readcard.read.bean;

/**
 * describe：读卡过程内部错误Bean
 */
public class ReadErrorBean {
    private String errorCode;//错误码
    private String errorMsg;//底层返回错误消息
    private int roundNumber;//轮数;
    private int timesNumber;//本轮次数;

    public ReadErrorBean(String errorCode, String errorMsg, int roundNumber, int timesNumber) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.roundNumber = roundNumber;
        this.timesNumber = timesNumber;
    }
}
