/*
 * Wraps one DataBean record holding string and integer fields; each field is read and written only
 * through its plain getter and setter, with no checks or conversion.
 */
package com.torveza.bean;

public class FaceResponse extends BaseResponse {
    /**
     * Null until setData is called, so callers of getData must handle a missing record.
     */
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unset int fields (furId, id, status) read as 0 and unset strings as null; nothing here
     * assigns defaults or validates values.
     */
    public static class DataBean {

        /**
         * faceSubmitTime is kept as a raw string; nothing here parses it as a time.
         */
        private String faceSubmitTime;
        private String faceImg;
        private String requId;
        private int furId;
        private String memberId;
        private int id;
        private int status;

        public String getFaceImg() {
            return faceImg;
        }

        public void setFaceImg(String faceImg) {
            this.faceImg = faceImg;
        }

        public String getFaceSubmitTime() {
            return faceSubmitTime;
        }

        public void setFaceSubmitTime(String faceSubmitTime) {
            this.faceSubmitTime = faceSubmitTime;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getRequId() {
            return requId;
        }

        public void setRequId(String requId) {
            this.requId = requId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getFurId() {
            return furId;
        }

        public void setFurId(int furId) {
            this.furId = furId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
