/*
 * One profile record; its bean is Serializable, so it can be put in an Intent or Bundle.
 */
package com.torveza.bean;

import java.io.Serializable;

public class InfoResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String lllwNumber;
        public String nickName;
        public String sex;
        public String birthday;
    }
}
