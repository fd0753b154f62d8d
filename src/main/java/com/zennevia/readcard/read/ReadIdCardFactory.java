/*
 * Hands out the reader interface, which is always the single VelteFenReader instance held in its
 * holder class.
 */
package com.zennevia.readcard.read;

import app.readcard.controller.VelteFenReader;

import com.zennevia.readcard.mamagerse.ReadIdCardSE;

public class ReadIdCardFactory {

    /**
     * 获取读卡业务接口类
     */
    public static ReadIdCardSE getReadIdCardSE() {
        return VelteFenReader.VelteFenReaderInstance.instance;
    }
}
