/*
 * A reply listing estates by name, id and pinyin initial; ChooseRequartersActivity writes
 * pinYinHeadChar itself when the reply leaves it empty.
 */
package com.torveza.bean;

import java.util.List;

public class RequartersListResponse extends BaseResponse {

    public List<RequartersResponse> data;

    public static class RequartersResponse {
        public String pinYinHeadChar;
        public String quartersName;
        public String requId;

        public String getPinYinHeadChar() {
            return pinYinHeadChar;
        }

        public String getQuartersName() {
            return quartersName;
        }
    }
}
