package com.torveza.bean;

public class VersionUpdataResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        private boolean isNew;

        /** True when the version asked about is the newest. */
        public boolean isIsNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }
    }
}
