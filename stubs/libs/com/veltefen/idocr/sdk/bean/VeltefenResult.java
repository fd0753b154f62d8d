// Stand-in for the vendor eID NFC SDK's read result (com.veltefen.idocr.sdk): the cloud's request id for the card read.
package com.veltefen.idocr.sdk.bean;

public class VeltefenResult {
    public String reqId;

    public VeltefenResult(String reqId) {
        this.reqId = reqId;
    }
}
