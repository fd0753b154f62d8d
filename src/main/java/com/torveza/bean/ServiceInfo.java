/*
 * A named group of entries that each carry just a commodity name; the getters hand back the public
 * fields themselves, list included.
 */
package com.torveza.bean;

import java.util.List;

/**
 * A service category and its entries.
 */
public class ServiceInfo {

    public String name;
    public List<ListBean> list;

    public String getName() {
        return name;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        public String commodityName;

        public String getCommodityName() {
            return commodityName;
        }
    }
}
