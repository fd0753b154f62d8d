/*
 * Groups the timing records for one read session. enterNFC tracks the NFC reading stage, with try
 * and round counts, NFC state and timeout flags. identityConfirm tracks when identity composition
 * started and ended, and readErrorBeans keeps error strings from failed tries. All fields are
 * public and also have setters, and both nested records and the error list stay null until
 * assigned.
 */
package com.zennevia.readcard.read.bean;

import java.util.ArrayList;

/**
 * describe：SDK进入读卡，读取身份信息子过程;
 */
public class ReadDetailsBean {

    public enterNFC enterNFC;//进入NFC读卡的详细信息;

    public identityConfirm identityConfirm;//获取到身份信息后的详细信息;

    /**
     * The setter keeps the caller's own list object, so later changes to that list show up here;
     * the field is null until setReadErrorBeans is called.
     */
    private ArrayList<String> readErrorBeans;//读卡过程中历次失败的错误信息;

    /**
     * NFC读卡详情跟进
     * */
    public static class enterNFC{
        /**
         * Timestamps are raw long values whose unit and clock come from whoever sets them; nothing
         * here checks that leaveTime follows enterTime.
         */
        public long enterTime;//进入NFC读卡的时间戳
        public long leaveTime;//离开NFC读卡的时间戳

        /**
         * Tries are counted within rounds, and both counters start at zero until set.
         */
        public int timesNumber;//次数;
        public int roundNumber;//轮数;

        public boolean handOpenNfc;//是否主动打开NFC;
        public boolean nfcOpened;//NFC打开时的状态;

        public boolean obtainReqId;//是否已获取到reqId
        public boolean overTime;// 读卡过程是否已经超时，并返回异常结果;
        public int overTimeNumber;// 超时的次数;

        public void	setEnterTime(long enterTime){
            this.enterTime = enterTime;
        }

        public void	setLeaveTime(long leaveTime){
            this.leaveTime = leaveTime;
        }

        public void setTimesNumber(int timesNumber){
            this.timesNumber = timesNumber;
        }

        public void setRoundNumber(int roundNumber){
            this.roundNumber = roundNumber;
        }

        public void setHandOpenNfc(boolean handOpenNfc){
            this.handOpenNfc = handOpenNfc;
        }

        public void setNfcOpened(boolean nfcOpened){
            this.nfcOpened = nfcOpened;
        }

        public void setObtainReqId(boolean obtainReqId){
            this.obtainReqId = obtainReqId;
        }

        public void setOverTime(boolean overTime){
            this.overTime = overTime;
        }

        public void setOverTimeNumber(int overTimeNumber){
            this.overTimeNumber = overTimeNumber;
        }


    }

    /**
     * 人证参数合成过程的起止时间;
     * */
    public static class identityConfirm{
        public long enterTime;//合成人证参数开始时间的时间戳
        public long leaveTime;//合成人证参数结束时的时间戳

        public void	setEnterTime(long enterTime){
            this.enterTime = enterTime;
        }

        public void	setLeaveTime(long leaveTime){
            this.leaveTime = leaveTime;
        }

    }

    public void	setEnterNFC(enterNFC enterNFC){
        this.enterNFC = enterNFC;
    }

    public void	setIdentityConfirm(identityConfirm identityConfirm){
        this.identityConfirm = identityConfirm;
    }

    public void setReadErrorBeans(ArrayList<String> readErrorBeans) {
        this.readErrorBeans = readErrorBeans;
    }

    public ArrayList<String> getReadErrorBeans() {
        return readErrorBeans;
    }


}
