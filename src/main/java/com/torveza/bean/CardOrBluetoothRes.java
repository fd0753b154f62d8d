/*
 * Holds a list of entries from a reply, each with identifiers, three times and the openDoor flag,
 * all as strings.
 */
package com.torveza.bean;

import java.util.List;

public class CardOrBluetoothRes extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String cardNumber;
        public String cardFaceId;
        public String createTime;
        public String startTime;
        public String overTime;
        /** "0" enabled, "1" disabled. */
        public String openDoor;
    }
}
