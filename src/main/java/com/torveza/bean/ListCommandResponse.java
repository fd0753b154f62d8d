/*
 * A reply holding a device id, a time and a list of card changes, each a card number with its
 * type.
 */
package com.torveza.bean;

import java.util.List;

public class ListCommandResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public String time;
        public String equId;
        public List<ListBean> list;
    }

    public static class ListBean {
        public String cardNumber;
        /** 0 add to the whitelist, 1 delete. */
        public int type;
    }
}
