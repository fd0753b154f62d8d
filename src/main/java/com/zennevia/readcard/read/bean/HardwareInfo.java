/*
 * Holds one hardware identifier string, which is passed to read callbacks together with the
 * result.
 */
package com.zennevia.readcard.read.bean;

/**
 * describe：硬件相关信息
 */
public class HardwareInfo {
    private String hardWareId;

    public String getHardWareId() {
        return hardWareId;
    }

    public void setHardWareId(String hardWareId) {
        this.hardWareId = hardWareId;
    }
}
