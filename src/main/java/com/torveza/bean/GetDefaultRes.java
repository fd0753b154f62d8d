package com.torveza.bean;

import java.util.List;

public class GetDefaultRes extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        /** null when the member has no default house. */
        public String floorName;
        public String requName;
        public String requId;
        public int furId;
        /** Lock brands of its doors: "LLLW", "DH", "XS", "LLLW4G". */
        public List<String> equBrandSet;
    }
}
